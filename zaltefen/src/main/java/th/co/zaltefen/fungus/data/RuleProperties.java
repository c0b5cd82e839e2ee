/*
 * Reads the properties rule: an event name with a retry count and a delay between retries.
 */
package th.co.zaltefen.fungus.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleProperties {
	
	private String event = "";
	private int retry = 0;
	private int delayRetry = 0;

	/**
	 * event, detail.retry and detail.delay are all required. A missing one throws JSONException.
	 * The delay is in seconds.
	 */
	public RuleProperties(JSONObject jsonRule) throws JSONException {
		
		event = jsonRule.getString("event");
		
		JSONObject jsonDetail = jsonRule.getJSONObject("detail");
		// getInt accepts a number or a numeric string and truncates a fraction, so 2.9 gives 2;
		// zero and negative values are kept as given.
		retry = jsonDetail.getInt("retry");
		delayRetry = jsonDetail.getInt("delay");
	}

	public String getEvent() {
		return event;
	}

	public int getRetry() {
		return retry;
	}

	public int getDelayRetry() {
		return delayRetry;
	}
	
}
