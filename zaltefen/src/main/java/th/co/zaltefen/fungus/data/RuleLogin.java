/*
 * Parses a login rule from the handshake rule JSON into an event name and one RuleLoginDetail per
 * network name. All details are built in the constructor, so one bad detail fails the whole rule.
 */
package th.co.zaltefen.fungus.data;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleLogin {
	
	private String event = "";
	/**
	 * Filled only by the constructor; the keys are the JSON's network names exactly as written.
	 */
	private HashMap<String, RuleLoginDetail> ruleLoginDetails = new HashMap<String, RuleLoginDetail>();

	/**
	 * event and detail are required. detail maps each network name (such as "PRIVATE" or
	 * "OTHERWISE") to its login detail. A detail that is not an object, or lacks authentype, throws
	 * JSONException.
	 */
	public RuleLogin(JSONObject jsonRule) throws JSONException {
		
		event = jsonRule.getString("event");
		
		JSONObject jsonDetail = jsonRule.getJSONObject("detail");
		Iterator<String> networks = jsonDetail.keys();
		// Every key of detail becomes an entry, so an unknown network name is kept too; an empty
		// detail object leaves the map empty, and every lookup then returns null.
		while (networks.hasNext()) {
			String network = networks.next();
			ruleLoginDetails.put(network, new RuleLoginDetail(jsonDetail.getJSONObject(network)));
		}
	}

	public String getEvent() {
		return event;
	}

	/**
	 * The network name must match exactly. Returns null for a network the rule doesn't name.
	 */
	public RuleLoginDetail getRuleLoginDetail(String network) {
		return ruleLoginDetails.get(network);
	}
	
}
