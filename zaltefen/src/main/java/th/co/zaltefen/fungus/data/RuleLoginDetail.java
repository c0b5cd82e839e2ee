/*
 * Holds how to log in on one network, read from lower-case JSON keys such as authentype and
 * templatename.
 */
package th.co.zaltefen.fungus.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleLoginDetail {
	
	private String authenType = "";
	private String channel = "";
	private boolean isDefaultTemplate = true;
	private String templateName = "";

	/**
	 * Only authentype is required. A missing channel or templatename stays empty, and a missing
	 * defaulttemplate stays true (the same default as LoginB2CParameters). An empty channel lets
	 * the authen type decide between auto and manual login.
	 */
	public RuleLoginDetail(JSONObject jsonDetail) throws JSONException {
		
		authenType = jsonDetail.getString("authentype");
		// optString also turns a non-string value into text, so a number 2 becomes "2".
		channel = jsonDetail.optString("channel", "");
		// optBoolean also accepts the strings "true" and "false" in any case; any other value
		// gives the default, true.
		isDefaultTemplate = jsonDetail.optBoolean("defaulttemplate", true);
		templateName = jsonDetail.optString("templatename", "");
	}

	public String getAuthenType() {
		return authenType;
	}

	public String getChannel() {
		return channel;
	}

	public boolean isDefualtTemplate() {
		return isDefaultTemplate;
	}

	public String getTemplateName() {
		return templateName;
	}
	
}
