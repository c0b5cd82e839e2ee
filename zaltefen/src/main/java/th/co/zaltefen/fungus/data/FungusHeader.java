/*
 * A plain mutable holder of string values: msisdn, cookie, app, user id, access token, order
 * reference and session id. Each starts empty, except the requester, which is fixed.
 */
package th.co.zaltefen.fungus.data;

public class FungusHeader {

	/**
	 * There is no setter, so every instance reports "Fungus".
	 */
	private String xRequester = "Fungus";
	private String xMsisdn = "";
	private String cookie = "";
	private String xApp = "";
	private String xUserId = "";
	private String xAccessToken = "";
	private String xOrderRef = "";
	private String xSessionId = "";

		
	public String getRequester() {
		return xRequester;
	}
	
	/**
	 * Setters store their argument as given, null included, and the matching getter then returns
	 * that null.
	 */
	public void setMsisdn(String value) {
		this.xMsisdn = value;
	}

	public String getMsisdn() {
		return xMsisdn;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getCookie() {
		return cookie;
	}

	public String getApp() {
		return xApp;
	}

	public void setApp(String xApp) {
		this.xApp = xApp;
	}
	
	public String getUserId() {
		return xUserId;
	}

	public void setUserId(String xUserId) {
		this.xUserId = xUserId;
	}


	public String getAccessToken() {
		return xAccessToken;
	}

	public void setAccessToken(String xAccessToken) {
		this.xAccessToken = xAccessToken;
	}
	
	public String getOrderRef() {
		return xOrderRef;
	}

	public void setOrderRef(String xOrderRef) {
		this.xOrderRef = xOrderRef;
	}
	
	public String getSessionId() {
		return xSessionId;
	}

	public void setSessionId(String xSessionId) {
		this.xSessionId = xSessionId;
	}
	
	
}
