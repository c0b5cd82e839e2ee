/*
 * Holds process-wide configuration in static fields: URLs, partner and client ids, app name and
 * language, email, the two authentication key values, a test port and login URL, and display
 * flags. Static setters fill these fields and static getters read them. Most string getters turn
 * null into "", but getLiveKey and getLoginUrlTest return the stored value as it is. The singleton
 * instance only carries the permission table. initialize resets services and permission levels and
 * replaces that instance. isRequestLogin hands its answer to ApiGwData.
 */
package th.co.zaltefen.fungus.data;

import java.util.Hashtable;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.management.FungusServiceManagement;

/**
 * Configuration is held in static fields shared by the whole process. Only permissionList
 * belongs to the singleton instance.
 */
public final class FungusParameter {

	private static FungusParameter _instance = null;
	
	private static String backendURL = "";
	private static String registUrl = "";
	private static String partnerAppName = "";
	private static String appLang = "";
	private static String email = "";
	private static String partnerId = "";
	private static String clientId = "";
	private static String primeValue = "";
	private static String primitiveValue = "";
	/**
	 * No setter exists in this class, so only getDefaultTemplate and logParameters read it, and it
	 * stays true.
	 */
	private static boolean defaultTemplate = true;
	private static boolean dialogFlag = true;
	
	/**
	 * The test port is 3100 until setPortTest changes it.
	 */
	private static int portTest = 3100;
	private static String loginUrlTest = "";
	
	private static String liveKey = "";
	
	public static void setRegistUrl (String url) {
		registUrl = url;
	}
	
	public static String getRegistUrl() {
		// The setters accept null, so this guard is what keeps callers from ever receiving a null
		// URL.
		if(registUrl == null) {
			return "";
		}
		return registUrl;
	}
	
	public static void setBackendUrl(String url) {
		backendURL = url;
	}
	
	public static String getBackendUrl() {
		if(backendURL == null) {
			return "";
		}
		return backendURL;
	}

	public static void setPartnerAppName(String name) {
		partnerAppName = name;
	}
	
	public static String getPartnerAppName() {
		if(partnerAppName == null) {
			return "";
		}
		return partnerAppName;
	}
	
	public static void setAppLanguage(String lang) {
		appLang = lang;
	}
	
	public static String getAppLanguage() {
		if(appLang == null) {
			return "";
		}
		return appLang;
	}
	
	public static void setEmail(String email) {
		FungusParameter.email = email;
	}
	
	public static String getEmail() {
		if(email == null) {
			return "";
		}
		return email;
	}
	
	public static void setPartnerId(String id) {
		partnerId = id;
	}
	
	public static String getPartnerId() {
		if(partnerId == null) {
			return "";
		}
		return partnerId;
	}
	
	public static void setClientId(String id) {
		clientId = id;
	}
	
	public static String getClientId() {
		if(clientId == null) {
			return "";
		}
		return clientId;
	}
	
	public static void setLiveKey(String key) {
		liveKey = key;
	}
	
	/**
	 * Unlike most getters here, there is no null-to-empty mapping, so a null key comes back as
	 * null.
	 */
	public static String getLiveKey() {
		return liveKey;
	}
	
	/**
	 * Both values are always replaced together in one call, but they are read back through
	 * separate getters.
	 */
	public static void setAuthenKey(String prime, String primitive) {
		primeValue = prime;
		primitiveValue = primitive;
	}
	
	public static String getprimeValue() {
		if(primeValue == null) {
			return "";
		}
		return primeValue;
	}
	
	public static String getPrimitiveValue() {
		if(primitiveValue == null) {
			return "";
		}
		return primitiveValue;
	}
	
	public static void setPortTest(int port) {
		portTest = port;
	}
	
	public static int getPortTest() {
		return portTest;
	}
	
	public static void setLoginUrlTest(String url) {
		loginUrlTest = url;
	}
	
	public static String getLoginUrlTest() {
		return loginUrlTest;
	}
	
	public static void setDialogFlag(boolean flag) {
		dialogFlag = flag;
	}
	
	public static boolean getDialogFlag() {
		return dialogFlag;
	}
	
	/**
	 * The raw fields are logged, so a field set to null prints as "null" rather than as an empty
	 * string.
	 */
	public static void logParameters() {
		Debugger.log(FungusParameter.class.getName(), "partnerId: " + partnerId);
		Debugger.log(FungusParameter.class.getName(), "clientId: " + clientId);
		Debugger.log(FungusParameter.class.getName(), "prime: " + primeValue);
		Debugger.log(FungusParameter.class.getName(), "primitiveRoot: " + primitiveValue);
		Debugger.log(FungusParameter.class.getName(), "email: " + email);
		Debugger.log(FungusParameter.class.getName(), "registUrl: " + registUrl);
		Debugger.log(FungusParameter.class.getName(), "backendUrl: " + backendURL);
		Debugger.log(FungusParameter.class.getName(), "appName: " + partnerAppName);
		Debugger.log(FungusParameter.class.getName(), "language: " + appLang);
		Debugger.log(FungusParameter.class.getName(), "defaultTemplate: " + defaultTemplate);
		Debugger.log(FungusParameter.class.getName(), "dialogFlag: " + dialogFlag);
		Debugger.log(FungusParameter.class.getName(), "portTest: " + portTest);
		Debugger.log(FungusParameter.class.getName(), "loginUrlTest: " + loginUrlTest);
	}
	
	/**
	 * Services are reinitialised and the current permission levels reset before the instance is
	 * replaced. Replacing the instance drops the permission list; static settings
	 * are kept.
	 */
	public static void initialize() {
		FungusServiceManagement.init();
		FungusPermissionManagement.clearPermission();
		// Any caller still holding the old instance keeps its permission table. From now on
		// getInstance returns the new instance, whose table is empty.
		_instance = new FungusParameter();
	}
	
	/**
	 * Creates the instance on first use when initialize was never called.
	 */
	public static FungusParameter getInstance() {
		if(_instance == null) {
			_instance = new FungusParameter();
		}
		return _instance;
	}
	
	public static boolean getDefaultTemplate() {
		return defaultTemplate;
	}
	
	/**
	 * True while no user is logged in: the stored authentication carries no access token.
	 */
	public boolean isRequestLogin(){
		return ApiGwData.getInstance().isAuthenticationRequired();
	}
	
	/**
	 * FungusPermissionManagement looks entries up here by api name. The setter replaces the whole
	 * table by reference. If that reference is null, the lookup there throws and is caught, which
	 * leaves the api without a permission.
	 */
	private Hashtable<String, FungusPermission> permissionList = new Hashtable<String, FungusPermission>();
	public void setPermissionList(Hashtable<String, FungusPermission> permission){
		permissionList = permission;
	}
	/**
	 * Returns the live table, so changes a caller makes to it affect later permission lookups.
	 */
	public Hashtable<String, FungusPermission> getPermissionList(){
		return permissionList;
	}
}
