/*
 * Holds the SDK's gateway session state as a lazily created shared instance: the gateway key and
 * IV, request header values, the parsed authentication response, and identifiers set during login.
 * Callers reach it through getInstance, which builds a fresh object with a new header and a
 * default AuthenticationData the first time, or again after the instance has been dropped.
 * clearSession and clearAuthentication both leave the static instance null, so the next
 * getInstance starts over. Application name and version live in static fields and survive that
 * reset. The status checks read these fields back: isAuthenticationRequired tests for an empty
 * access token and isSessionExisted tests for an empty header session id.
 */
package th.co.zaltefen.fungus.data;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.configuration.APIGWConfig;
import th.co.zaltefen.utils.Hex;

public class ApiGwData {
	///////////////////////////////////////////////////
	private byte[] secretKey = null;
	private String initialVector = null;
	private FungusHeader fungusHeader = new FungusHeader();
	private AuthenticationData authenData = null;

	/**
	 * Static, so one value is shared by every instance and survives clearSession; the instance
	 * setters below write to the class, not to the object.
	 */
	private static String applicationName = "";
	private static String applicationVersion = "";
	private String authCode = "";
	private String redirectURL = "";
	private String appEnvironment = "";
	private String authenType = "";
	private String privateId = "";
	private String lostPrivateId = "";

	private String publicIdFromApiGw = "";
	private String credentialFromApiGw = "";

	///////////////////////////////////////////////////

	private static ApiGwData _instance = null;

	private BasicAuthenRule rule = null;

	public ApiGwData() {
		fungusHeader = new FungusHeader();
		authenData = new AuthenticationData();

	}

	public static ApiGwData getInstance() {

		if (_instance == null) {
			_instance = new ApiGwData();
		}
		return _instance;
	}

	/**
	 * isApiGwKeyExisted checks only the key, so a key can count as present while the IV is null.
	 */
	public void setApiGwKey(byte[] secretKey, String initialVector) {
		this.secretKey = secretKey;
		this.initialVector = initialVector;
	}

	public boolean isApiGwKeyExisted() {
		return (this.secretKey != null);
	}

	public String getHexApiGwKey() {
		return Hex.getHexString(this.secretKey);
	}

	public String getApiGwIv() {
		return initialVector;

	}

	public void setFungusHeader(FungusHeader header) {
		fungusHeader = header;
	}

	public FungusHeader getFungusHeader() {
		return fungusHeader;
	}

	public void setAuthenticationData(AuthenticationData data) {
		authenData = data;
	}

	public AuthenticationData getAuthenticationData() {
		return authenData;
	}

	public void setApplicationName(String name) {
		ApiGwData.applicationName = name;
	}

	public String getApplicationName() {
		return ApiGwData.applicationName;
	}

	public void setApplicationVersion(String version) {
		ApiGwData.applicationVersion = version;
	}

	public String getApplicationVersion() {
		return ApiGwData.applicationVersion;
	}

	public void setRedirectURL(String url) {
		redirectURL = url;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAppEnveronment(String appEnv) {
		appEnvironment = appEnv;
	}

	public String getAppEnveronment() {
		return appEnvironment;
	}

	public void setPrivateId(String privateId) {
		this.privateId = privateId;
	}

	public String getPrivateId() {
		return this.privateId;
	}

	public void setLostPrivateId(String lostPrivateId) {
		this.lostPrivateId = lostPrivateId;
		Debugger.logE("Set lostPrivateId: " + this.lostPrivateId);
	}

	public String getLostPrivateId() {
		return this.lostPrivateId;
	}

	public void setPublicIdFromApiGw(String publicId) {
		this.publicIdFromApiGw = publicId;
		Debugger.logE("Set publicIdFromApiGw: " + this.publicIdFromApiGw);
	}

	public String getPublicIdFromApiGw() {
		return this.publicIdFromApiGw;
	}

	public void setCredentialFromApiGw(String credentialFromApiGw) {
		this.credentialFromApiGw = credentialFromApiGw;
		// The credential value itself stays out of the log, unlike the ids set above.
		Debugger.logE("Set credentialFromApiGw: <hidden>");
	}

	public String getCredentialFromApiGw() {
		return this.credentialFromApiGw;

	}

	public void setAuthenType(String authenType) {
		this.authenType = authenType;
	}

	public String getAuthenType() {
		return this.authenType;
	}

	/**
	 * An empty environment also counts as production, so an instance whose environment was never
	 * set reports true; any value other than the production name gives false.
	 */
	public boolean isProduction() {
		return this.getAppEnveronment().equals(
				APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())
				|| this.getAppEnveronment().equals("");
	}

	/**
	 * First replaces the shared instance with a new one, then clearAuthentication sets it to null,
	 * so afterwards the next getInstance creates another fresh object; the object this was called
	 * on keeps its own fields.
	 */
	public void clearSession() {
		_instance = new ApiGwData();
		clearAuthentication();

	}

	/**
	 * True until an AuthenticationData with a non-empty access token is stored; the default one
	 * made by the constructor has an empty token, so a fresh instance reports true.
	 */
	public boolean isAuthenticationRequired() {
		return this.getAuthenticationData().getAccessToken().equals("");
	}

	public void clearAuthentication() {
		_instance = null;
	}

	/**
	 * Goes through getInstance, so after a reset it creates a new instance and reports on that
	 * instance's header.
	 */
	public static boolean isSessionExisted() {

		return !getInstance().getFungusHeader().getSessionId().equals("");
	}

	/**
	 * Always reports on the shared instance. The secret key and the authentication JSON are never
	 * printed; only whether the key exists and the length of the JSON are logged.
	 */
	public static void logParameters() {
		Debugger.log(ApiGwData.class.getName(), "Secret Key: "
				+ (getInstance().isApiGwKeyExisted() ? "<hidden>" : "null"));
		Debugger.log(ApiGwData.class.getName(), "Initial Vector: "
				+ getInstance().getApiGwIv());
		Debugger.log(
				ApiGwData.class.getName(),
				"Header Cookie: "
						+ getInstance().getFungusHeader().getCookie());
		Debugger.log(ApiGwData.class.getName(), "Header xMsisdn: "
				+ getInstance().getFungusHeader().getMsisdn());
		Debugger.log(ApiGwData.class.getName(), "Header xSessionId: "
				+ getInstance().getFungusHeader().getSessionId());
		Debugger.log(ApiGwData.class.getName(), "Header xUserId: "
				+ getInstance().getFungusHeader().getUserId());
		Debugger.log(ApiGwData.class.getName(), "Header xApp: "
				+ getInstance().getFungusHeader().getApp());

		// Any exception while reading the JSON length is printed, and the remaining lines are
		// still logged.
		try {
			Debugger.log(ApiGwData.class.getName(), "Authentication Json length: "
					+ getInstance().getAuthenticationData().getJsonString().length());
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		Debugger.log(ApiGwData.class.getName(), "App Name: "
				+ getInstance().getApplicationName());
		Debugger.log(ApiGwData.class.getName(), "App Version: "
				+ getInstance().getApplicationVersion());
		Debugger.log(ApiGwData.class.getName(), "authCode: "
				+ getInstance().getAuthCode());
		Debugger.log(ApiGwData.class.getName(), "App Environment: "
				+ getInstance().getAppEnveronment());
		Debugger.log(ApiGwData.class.getName(), "Redirect URL: "
				+ getInstance().getRedirectURL());
		Debugger.log(ApiGwData.class.getName(), "Private ID: "
				+ getInstance().getPrivateId());
		Debugger.log(ApiGwData.class.getName(), "Authen Type: "
				+ getInstance().getAuthenType());
	}

	public void setRule(BasicAuthenRule rule) {
		this.rule = rule;

	}

	public BasicAuthenRule getRule() {
		return rule;
	}

	///////////////////////////////////////////////////

}
