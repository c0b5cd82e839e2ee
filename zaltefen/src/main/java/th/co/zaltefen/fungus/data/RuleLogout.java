/*
 * Reads a logout rule: its event name and whether logout should delete the private id.
 */
package th.co.zaltefen.fungus.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleLogout {
	
	private String event = "";
	private boolean isDeleteprivateId = false;

	/**
	 * event and detail.deleteprivateid are both required. A missing one throws JSONException.
	 */
	public RuleLogout(JSONObject jsonRule) throws JSONException {
		
		event = jsonRule.getString("event");
		
		JSONObject jsonDetail = jsonRule.getJSONObject("detail");
		// getBoolean takes true or false, or those words as strings in any case; any other value
		// throws JSONException.
		isDeleteprivateId = jsonDetail.getBoolean("deleteprivateid");
	}

	public String getEvent() {
		return event;
	}

	public boolean isDeleteprivateId() {
		return isDeleteprivateId;
	}
	
}
