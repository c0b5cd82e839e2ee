/*
 * Reads one keepalive rule from JSON: the "event" name and the "allowbackground" boolean inside
 * the nested "detail" object. A missing or wrongly typed key throws JSONException to the caller.
 */
package th.co.zaltefen.fungus.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleKeepAlive {
	
	private String event = "";
	private boolean isAllowBackgroundProcess = true;

	public RuleKeepAlive(JSONObject jsonRule) throws JSONException {
		
		event = jsonRule.getString("event");
		
		JSONObject jsonDetail = jsonRule.getJSONObject("detail");		
		isAllowBackgroundProcess = jsonDetail.getBoolean("allowbackground"); 
	}

	public String getEvent() {
		return event;
	}

	public boolean isAllowBackgroundProcess() {
		return isAllowBackgroundProcess;
	}
	
}
