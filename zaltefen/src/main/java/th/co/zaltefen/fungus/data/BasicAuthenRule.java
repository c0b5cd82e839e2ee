/*
 * Turns one handshake response in JSON into the client IP, the current network and four lookup
 * tables of rules, one each for properties, login, logout and keepalive, each keyed by its rule's
 * event name. The constructor does all the parsing, and everything after it is a read-only lookup.
 * A getter returns null for an event it does not hold. The keepalive section is the only one
 * allowed to fail: its error is logged and construction goes on, while a failure in any other
 * section throws JSONException to the caller.
 */
package th.co.zaltefen.fungus.data;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.ConstancePantryHandShake.ResponseParams;

public class BasicAuthenRule implements Serializable {

	private static final long serialVersionUID = -104678126706280560L;
	
	/**
	 * The raw response is kept so getPantryHandShakeResponse can return it exactly as received.
	 */
	private String pantryHandShakeResponse = "";
	private String mClientIp = "";
	private String mCurrentNetwork = "";
	private HashMap<String, RuleLogin> ruleLogin = new HashMap<String, RuleLogin>();
	private HashMap<String, RuleLogout> ruleLogout = new HashMap<String, RuleLogout>();
	private HashMap<String, RuleProperties> ruleProperties = new HashMap<String, RuleProperties>();
	private HashMap<String, RuleKeepAlive> ruleKeepAlive = new HashMap<String, RuleKeepAlive>();

	public BasicAuthenRule(String response) throws JSONException {

		this.pantryHandShakeResponse = response;

		// getString, getJSONArray and getJSONObject throw JSONException when a key is missing or
		// holds the wrong type. Outside the keepalive block that exception leaves the constructor.
		JSONObject json = new JSONObject(response);
		
		mClientIp = json.getString(ResponseParams.clientIp.name());
		mCurrentNetwork = json.getString(ResponseParams.currentNetwork.name());
		
		// Only the first object in the objectClassRule array is read and any later ones are
		// ignored. An empty array throws.
		int objectClassIndex = 0;
		JSONObject jsonObjectClass = json.getJSONArray(ResponseParams.objectClassRule.name()).getJSONObject(
				objectClassIndex);
		
		JSONObject jsonRules = jsonObjectClass.getJSONObject(ResponseParams.rule.name());
		
		JSONArray jsonArrRuleProperties = jsonRules.getJSONArray(ResponseParams.properties.name());
		Debugger.log("ruleProperties size: "+jsonArrRuleProperties.length());
		ruleProperties = new HashMap<String, RuleProperties>();
		for(int i = 0; i < jsonArrRuleProperties.length(); i++){
			JSONObject jsonEvent = jsonArrRuleProperties.getJSONObject(i);
			RuleProperties rule = new RuleProperties(jsonEvent);
			// HashMap.put overwrites, so if two entries share an event name the later one wins.
			// For example, two login entries with event "a" leave only the second.
			ruleProperties.put(rule.getEvent(), rule);
		}
		
		JSONArray jsonArrRuleLogin = jsonRules.getJSONArray(ResponseParams.login.name());
		Debugger.log("ruleLogin size: "+jsonArrRuleLogin.length());
		ruleLogin = new HashMap<String, RuleLogin>();
		for(int i = 0; i < jsonArrRuleLogin.length(); i++){			
			JSONObject jsonEvent = jsonArrRuleLogin.getJSONObject(i);
			RuleLogin rule = new RuleLogin(jsonEvent);
			ruleLogin.put(rule.getEvent(), rule);
		}
		
		JSONArray jsonArrRuleLogout = jsonRules.getJSONArray(ResponseParams.logout.name());
		ruleLogout = new HashMap<String, RuleLogout>();
		for(int i = 0; i < jsonArrRuleLogout.length(); i++){
			JSONObject jsonEvent = jsonArrRuleLogout.getJSONObject(i);
			RuleLogout rule = new RuleLogout(jsonEvent);
			ruleLogout.put(rule.getEvent(), rule);
		}
		
		// getJSONArray throws before the map is reassigned when keepalive is absent. ruleKeepAlive
		// then stays the empty map from its initialiser, so getRuleKeeplive returns null instead
		// of failing. If one element fails partway through, the entries before it stay in the map.
		try {
			// handle exception for keepalive -> if server no send this params, can't parse rule
			JSONArray jsonArrRuleKeepAlive = jsonRules.getJSONArray(ResponseParams.keepalive.name());
			ruleKeepAlive = new HashMap<String, RuleKeepAlive>();
			for(int i = 0; i < jsonArrRuleKeepAlive.length(); i++){
				JSONObject jsonEvent = jsonArrRuleKeepAlive.getJSONObject(i);
				RuleKeepAlive rule = new RuleKeepAlive(jsonEvent);
				ruleKeepAlive.put(rule.getEvent(), rule);
			}		
		} catch (Exception ex) {
			Debugger.logE("Get Rule keepAlive error: "+ex.getMessage());
		}
		
	}

	public String getPantryHandShakeResponse() {
		return pantryHandShakeResponse;
	}

	public String getClientIp() {
		return mClientIp;
	}

	public String getCurrentNetwork() {
		return mCurrentNetwork;
	}
		
	public RuleProperties getRuleProperty(String event){
		return ruleProperties.get(event);
	}
	
	public RuleLogin getRuleLogin(String event) {
		return ruleLogin.get(event);
	}

	public RuleLogout getRuleLogout(String event) {
		return ruleLogout.get(event);
	}
	
	public RuleKeepAlive getRuleKeeplive(String event) {
		return ruleKeepAlive.get(event);
	}
	
	@Override
	public String toString() {
		// Only the IP and network are shown; the rule tables are left out.
		return String.format("clientIp: %s, currentNetwork: %s", mClientIp, mCurrentNetwork);
	}

}
