/*
 * Loads the SDK settings from the asset file ais_sdk_configuration.properties into the static
 * FungusParameter and the ApiGwData singleton. It also saves and restores the gateway session and
 * login state through three SharedPreferences files: APIGWShare for the session,
 * share_apigw_user_data for the identity values, and user_authen for the first-login flag and
 * expiry time. storeUserData caches the session, writes the expiry, then calls storeApiGwData,
 * which ends by calling storeSetPrivateId. restoreApiGwData must run before restoreUserData,
 * because restoreUserData rebuilds the LoginSession from the authentication data that
 * restoreApiGwData loads. On logout, clearAllData reads the logout rule before clearFungusSession
 * resets ApiGwData.
 */
package th.co.zaltefen.fungus.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.configuration.APIGWConfig;
import th.co.zaltefen.fungus.configuration.FungusConfig;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.security.FungusSecurity;
import th.co.zaltefen.fungus.utils.AssetsPropertyReader;
import th.co.zaltefen.fungus.utils.FungusUtilities;
import th.co.zaltefen.utils.Hex;

/**
 * Holds only static methods and constants and keeps no instance state; all state lives in the
 * ApiGwData and FungusCacheData singletons, in FungusParameter and in SharedPreferences.
 */
public class FungusDataManager {

	/**
	 * Used as the log tag only by fungusSharePreference and restoreUserData; the other methods log
	 * without a tag.
	 */
	private static final String TAG = FungusDataManager.class.getSimpleName();

	// ApiGw Data declare private parameter.
	private static final String APIGW_SHARE_PREFERENCE = "APIGWShare";
	/**
	 * Kept as a file apart from APIGWShare so that clearFungusSession can wipe the session and
	 * still keep the identity values unless the logout rule asks to delete them.
	 */
	private static final String APIGW_SHARE_PREFERENCE_USER_DATA = "share_apigw_user_data";
	/**
	 * Every key below is shared by the store and restore methods, so renaming one leaves values
	 * saved under the old name unreadable; APIGW_AUTHEN_TYPE is written to both preference files.
	 */
	private static final String AES_SECRET_KEY = "apiGwKey";
	private static final String AES_IV = "iv";
	private static final String APIGW_HEADER_MSISDN = "xMsisdn";
	private static final String APIGW_HEADER_COOKIE = "cookie";
	private static final String APIGW_HEADER_APP = "xApp";
	private static final String APIGW_HEADER_USER_ID = "xUserId";
	private static final String APIGW_HEADER_SESSION_ID = "xSessionId";
	private static final String APIGW_AUTHEN_JSON_DATA = "authenJsonData";
	private static final String APIGW_APP_VERSION = "appVersion";
	private static final String APIGW_APP_NAME = "appName";
	private static final String APIGW_AUTHCODE = "authCode";
	private static final String APIGW_REDIRECT_URL = "redirectUrl";
	/**
	 * restoreApiGwData reads this key and the public id and credential keys first from APIGWShare,
	 * but uses those values only as defaults when share_apigw_user_data lacks the key.
	 */
	private static final String APIGW_PRIVATE_ID = "privateId";
	private static final String APIGW_AUTHEN_TYPE = "authenType";
	private static final String APIGW_APP_ENVIRONMENT = "appEnvironment";
	private static final String APIGW_JSON_RULE_BIZ = "json_rule_biz";
	private static final String APIGW_PUBLIC_ID = "publicId";
	private static final String APIGW_CREDENTIAL_ID = "credential";

	/**
	 * Preference file for login bookkeeping; the first-login flag is stored as the text "true" or
	 * "false" and the expiry as epoch milliseconds in decimal text.
	 */
	private static final String FUNGUS_PREFERENCES_AUTHEN = "user_authen";
	private static final String PLAYBOX_PROP_FISRT_LOGIN_FLAG = "playbox_first_login_flag";
	private static final String PLAYBOX_PROP_LAST_EXPIRE_IN = "playbox_last_expire_in";

	/**
	 * Validates in two stages. Missing or empty values throw ERROR_CODE_90001 before any parsing.
	 * Otherwise both parse blocks run even if the first fails, so every bad value is logged before
	 * a single ERROR_CODE_90002 is thrown.
	 */
	public static void readSpecificProperties(Context context) throws FungusException {

		AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
		Properties p = assetsPropertyReader.getProperties("ais_sdk_configuration.properties");

		String appEnvironment = p.getProperty(FungusConfig.PROPERTIES_NAME.APP_ENVIRONMENT.getName());
		String authenType = p.getProperty(FungusConfig.PROPERTIES_NAME.AUTHEN_TYPE.getName());

		boolean isMissingParam = false;

		if (appEnvironment == null || appEnvironment.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing appEnvironment parameter.");
		}

		if (authenType == null || authenType.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing authenByMSISDN parameter.");
		}

		if (isMissingParam) {
			throw new FungusException(FungusCode.ERROR_CODE_90001);
		}

		try {
			Debugger.log("appEnvironment: " + appEnvironment);
			// A non-numeric value such as "abc" makes parseInt throw; that exception, or any from
			// the lookups, falls into the catch below and ApiGwData keeps its previous
			// environment.
			int code = Integer.parseInt(appEnvironment);
			Debugger.log("code: " + code);

			appEnvironment = APIGWConfig.APP_ENV_TYPE.findByKey(code).getName();
			// The round trip back to a code feeds only the log line, as a check that name and code
			// map to each other.
			int testCode = APIGWConfig.APP_ENV_TYPE.findByName(appEnvironment).getCode();
			
			Debugger.log("appEnvironment: " + appEnvironment + " / " + testCode);
			ApiGwData.getInstance().setAppEnveronment(appEnvironment);
		} catch (Exception ex) {
			// Reusing the flag defers the throw until after the authentication block, so an
			// invalid authentication value is reported in the same pass.
			isMissingParam = true;
			FungusCode.showErrorLog("Invalid appEnvironment value (valid value should be 1 or 2).");
		}

		try {
			Debugger.log("authenByMSISDN: " + authenType);
			// parseBoolean gives true only for "true" in any letter case; any other text, for
			// example "yes", selects BY_USERPWD rather than failing.
			boolean isAuthenByMsisdn = Boolean.parseBoolean(authenType);
			Debugger.log("isAuthenByMsisdn: " + isAuthenByMsisdn);

			if (isAuthenByMsisdn) {
				authenType = APIGWConfig.AUTHEN_TYPE.BY_MSISDN.getName();
			} else {
				authenType = APIGWConfig.AUTHEN_TYPE.BY_USERPWD.getName();
			}
			ApiGwData.getInstance().setAuthenType(authenType);
		} catch (Exception ex) {
			isMissingParam = true;
			FungusCode.showErrorLog("Invalid authenByMSISDN value (valid value should be true or false).");
		}

		if (isMissingParam) {
			throw new FungusException(FungusCode.ERROR_CODE_90002);
		}
	}

	/**
	 * Reads the main configuration. Each required value that is present goes into FungusParameter
	 * at once, so when the method throws ERROR_CODE_90001 the valid values are already set, and
	 * logParameters shows that partial state.
	 */
	public static void readFileProperties(Context context) throws FungusException {

		AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);

		Properties p = assetsPropertyReader.getProperties("ais_sdk_configuration.properties");

		String partnerId = p.getProperty(FungusConfig.PROPERTIES_NAME.PARTNER_ID.getName());
		String clientId = p.getProperty(FungusConfig.PROPERTIES_NAME.CLIENT_ID.getName());
		String email = p.getProperty(FungusConfig.PROPERTIES_NAME.EMAIL.getName());
		String registUrl = p.getProperty(FungusConfig.PROPERTIES_NAME.REGIST_URL.getName());
		String backendUrl = p.getProperty(FungusConfig.PROPERTIES_NAME.BACKEND_URL.getName());
		String appName = p.getProperty(FungusConfig.PROPERTIES_NAME.APP_NAME.getName());
		String lang = p.getProperty(FungusConfig.PROPERTIES_NAME.LANGUAGE.getName());
		String prime = p.getProperty(FungusConfig.PROPERTIES_NAME.PRIME.getName());
		String primitiveRoot = p.getProperty(FungusConfig.PROPERTIES_NAME.PRIMITIVE_ROOT.getName());
		String liveKey = FungusUtilities.getLiveKey(context);

		// The live key is stored before validation, so it is set even when the method later
		// throws.
		FungusParameter.setLiveKey(liveKey);

		boolean isMissingParam = false;

		if (partnerId == null || partnerId.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing partnerId.");
		} else {
			FungusParameter.setPartnerId(partnerId);
		}

		if (email == null || email.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing email.");
		} else {
			FungusParameter.setEmail(email);
		}

		if (clientId == null || clientId.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing clientId.");
		} else {
			FungusParameter.setClientId(clientId);
		}

		if (registUrl == null || registUrl.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing Register URL.");
		} else {
			FungusParameter.setRegistUrl(registUrl);
		}

		if (backendUrl == null || backendUrl.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing Back-End URL.");
		} else {
			FungusParameter.setBackendUrl(backendUrl);
		}

		if (appName == null || appName.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing appName.");
		} else {
			FungusParameter.setPartnerAppName(appName);
		}

		// prime and primitiveRoot are checked here but only stored, together through setAuthenKey,
		// after every required value has passed.
		if (prime == null || prime.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing prime value.");
		}

		if (primitiveRoot == null || primitiveRoot.equals("")) {
			isMissingParam = true;
			FungusCode.showErrorLog("Missing primitiveRoot value.");
		}

		if (isMissingParam) {
			FungusParameter.logParameters();
			throw new FungusException(FungusCode.ERROR_CODE_90001);
		}

		// The language is optional and not validated, so a missing property passes null to
		// setAppLanguage.
		FungusParameter.setAppLanguage(lang);
		FungusParameter.setAuthenKey(prime, primitiveRoot);

		String dialogFlag = p.getProperty(FungusConfig.PROPERTIES_NAME.FLAG_SHOW_LOADING_DIALOG.getName());
		Debugger.log("dialogFlag: " + dialogFlag);
		// Optional; when the property is absent FungusParameter keeps its current flag, and any
		// value other than "true" turns the dialog off.
		if (dialogFlag != null) {
			boolean showLoadingDialogFlag = Boolean.parseBoolean(dialogFlag);
			Debugger.log("showLoadingDialogFlag: " + showLoadingDialogFlag);
			FungusParameter.setDialogFlag(showLoadingDialogFlag);
		}
		

		/*
		 * Get property value if config properties file added properties PORT_TEST and LOGIN_URL_TEST
		 */
		String portTest = p.getProperty(FungusConfig.PROPERTIES_NAME.PORT_TEST.getName());
		// An invalid port such as "80a" is logged and skipped rather than failing the whole load,
		// because these test values are optional.
		if (portTest != null && !portTest.isEmpty()) {
			try {
				final int port = Integer.parseInt(portTest);
				FungusParameter.setPortTest(port);
			} catch (Exception ex ) {
				Debugger.logE("Invalid Port Test.");
			}
		}

		String loginUrlTest = p.getProperty(FungusConfig.PROPERTIES_NAME.LOGIN_URL_TEST.getName());
		if (loginUrlTest != null && !loginUrlTest.isEmpty()) {
			try {
				// The login URL is stored as given, without parsing or format checks.
				FungusParameter.setLoginUrlTest(loginUrlTest);
			} catch (Exception ex ) {
				Debugger.logE("Invalid Login URL Test.");
			}
		}

		FungusParameter.logParameters();
	}

	/**
	 * Copies the ApiGwData singleton into APIGWShare. The AES key is saved as hex text, which
	 * restoreApiGwData turns back into bytes. Secret values are masked as *** in the logs. The
	 * authentication data and the rule are dereferenced directly, so both must be set before this
	 * runs.
	 */
	public static void storeApiGwData(Context appContext) {

		SharedPreferences prefs = FungusUtilities.getSharePreferences(appContext, APIGW_SHARE_PREFERENCE);
		Debugger.logI("Store APIGW Session.");

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AES_SECRET_KEY, ApiGwData.getInstance().getHexApiGwKey());
		Debugger.logI("store --> " + AES_SECRET_KEY + ": ***");
		editor.putString(AES_IV, ApiGwData.getInstance().getApiGwIv());
		Debugger.logI("store --> " + AES_IV + ": " + ApiGwData.getInstance().getApiGwIv());

		editor.putString(APIGW_HEADER_MSISDN, ApiGwData.getInstance().getFungusHeader().getMsisdn());
		Debugger.logI("store --> " + APIGW_HEADER_MSISDN + ": " + ApiGwData.getInstance().getFungusHeader().getMsisdn());
		editor.putString(APIGW_HEADER_COOKIE, ApiGwData.getInstance().getFungusHeader().getCookie());
		Debugger.logI("store --> " + APIGW_HEADER_COOKIE + ": ***");
		editor.putString(APIGW_HEADER_APP, ApiGwData.getInstance().getFungusHeader().getApp());
		Debugger.logI("store --> " + APIGW_HEADER_APP + ": " + ApiGwData.getInstance().getFungusHeader().getApp());
		editor.putString(APIGW_HEADER_USER_ID, ApiGwData.getInstance().getFungusHeader().getUserId());
		Debugger.logI("store --> " + APIGW_HEADER_USER_ID + ": " + ApiGwData.getInstance().getFungusHeader().getUserId());
		editor.putString(APIGW_HEADER_SESSION_ID, ApiGwData.getInstance().getFungusHeader().getSessionId());
		Debugger.logI("store --> " + APIGW_HEADER_SESSION_ID + ": ***");
		editor.putString(APIGW_APP_VERSION, ApiGwData.getInstance().getApplicationVersion());
		Debugger.logI("store --> " + APIGW_APP_VERSION + ": " + ApiGwData.getInstance().getApplicationVersion());
		editor.putString(APIGW_APP_NAME, ApiGwData.getInstance().getApplicationName());
		Debugger.logI("store --> " + APIGW_APP_NAME + ": " + ApiGwData.getInstance().getApplicationName());
		editor.putString(APIGW_AUTHCODE, ApiGwData.getInstance().getAuthCode());
		Debugger.logI("store --> " + APIGW_AUTHCODE + ": ***");
		editor.putString(APIGW_REDIRECT_URL, ApiGwData.getInstance().getRedirectURL());
		Debugger.logI("store --> " + APIGW_REDIRECT_URL + ": " + ApiGwData.getInstance().getRedirectURL());

		editor.putString(APIGW_APP_ENVIRONMENT, ApiGwData.getInstance().getAppEnveronment());
		Debugger.logI("store --> " + APIGW_APP_ENVIRONMENT + ": " + ApiGwData.getInstance().getAppEnveronment());

		editor.putString(APIGW_AUTHEN_JSON_DATA, ApiGwData.getInstance().getAuthenticationData().getJsonString());
		Debugger.logI("store --> " + APIGW_AUTHEN_JSON_DATA + ": " + ApiGwData.getInstance().getAuthenticationData().getJsonString());
		editor.putString(APIGW_AUTHEN_TYPE, ApiGwData.getInstance().getAuthenType());
		Debugger.logI("store --> " + APIGW_AUTHEN_TYPE + ": " + ApiGwData.getInstance().getAuthenType());

		editor.putString(APIGW_JSON_RULE_BIZ, ApiGwData.getInstance().getRule().getPantryHandShakeResponse());
		Debugger.logI("store --> " + APIGW_JSON_RULE_BIZ + ": " + ApiGwData.getInstance().getRule().getPantryHandShakeResponse());

		// commit writes synchronously, so the session file is on disk before storeSetPrivateId
		// writes the second file.
		editor.commit();
		
		storeSetPrivateId(appContext);
	}
	
	
	
	/**
	 * Writes the private id, public id, credential and authentication type to
	 * share_apigw_user_data. This file is cleared only when a logout rule asks for it, so these
	 * values can outlive the session.
	 */
	public static void storeSetPrivateId(Context appContext) {
		SharedPreferences prefs = FungusUtilities.getSharePreferences(appContext, APIGW_SHARE_PREFERENCE_USER_DATA);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(APIGW_PRIVATE_ID, ApiGwData.getInstance().getPrivateId());
		Debugger.logI("store --> " + APIGW_PRIVATE_ID + ": " + ApiGwData.getInstance().getPrivateId());
		editor.putString(APIGW_AUTHEN_TYPE, ApiGwData.getInstance().getAuthenType());
		Debugger.logI("store --> " + APIGW_AUTHEN_TYPE + ": " + ApiGwData.getInstance().getAuthenType());
		
		editor.putString(APIGW_PUBLIC_ID, ApiGwData.getInstance().getPublicIdFromApiGw());
		Debugger.logI("store --> " + APIGW_PUBLIC_ID + ": " + ApiGwData.getInstance().getPublicIdFromApiGw());
		editor.putString(APIGW_CREDENTIAL_ID, ApiGwData.getInstance().getCredentialFromApiGw());
		Debugger.logI("store --> " + APIGW_CREDENTIAL_ID + ": ***");

		editor.commit();
	}
	
	

	/**
	 * Reverses storeApiGwData. Any key that is absent reads as the empty string, and each field
	 * below either skips an empty value or overwrites the in-memory value with it.
	 */
	public static void restoreApiGwData(Context appContext) {
		Debugger.logI("Restore APIGW Session.");
		SharedPreferences prefs = FungusUtilities.getSharePreferences(appContext, APIGW_SHARE_PREFERENCE);

		String hexApiGwKey = prefs.getString(AES_SECRET_KEY, "");
		String iv = prefs.getString(AES_IV, "");

		String xMsisdn = prefs.getString(APIGW_HEADER_MSISDN, "");
		String cookie = prefs.getString(APIGW_HEADER_COOKIE, "");
		String xApp = prefs.getString(APIGW_HEADER_APP, "");
		String xUserId = prefs.getString(APIGW_HEADER_USER_ID, "");
		String xSessionId = prefs.getString(APIGW_HEADER_SESSION_ID, "");
		String authenJson = prefs.getString(APIGW_AUTHEN_JSON_DATA, "");
		String appVersion = prefs.getString(APIGW_APP_VERSION, "");
		String appName = prefs.getString(APIGW_APP_NAME, "");
		String authCode = prefs.getString(APIGW_AUTHCODE, "");
		String redirectUtl = prefs.getString(APIGW_REDIRECT_URL, "");
		String appEnvironment = prefs.getString(APIGW_APP_ENVIRONMENT, "");
		String authenType = prefs.getString(APIGW_AUTHEN_TYPE, "");

		Debugger.logI("Restore --> " + AES_SECRET_KEY + ": ***");
		Debugger.logI("Restore --> " + AES_IV + ": " + iv);
		Debugger.logI("Restore --> " + APIGW_HEADER_MSISDN + ": " + xMsisdn);
		Debugger.logI("Restore --> " + APIGW_HEADER_COOKIE + ": ***");
		Debugger.logI("Restore --> " + APIGW_HEADER_APP + ": " + xApp);
		Debugger.logI("Restore --> " + APIGW_HEADER_USER_ID + ": " + xUserId);
		Debugger.logI("Restore --> " + APIGW_HEADER_SESSION_ID + ": ***");
		Debugger.logI("Restore --> " + APIGW_AUTHEN_JSON_DATA + ": " + authenJson);
		Debugger.logI("Restore --> " + APIGW_APP_VERSION + ": " + appVersion);
		Debugger.logI("Restore --> " + APIGW_APP_NAME + ": " + appName);
		Debugger.logI("Restore --> " + APIGW_AUTHCODE + ": ***");
		Debugger.logI("Restore --> " + APIGW_REDIRECT_URL + ": " + redirectUtl);
		Debugger.logI("Restore --> " + APIGW_APP_ENVIRONMENT + ": " + appEnvironment);
		Debugger.logI("Restore --> " + APIGW_AUTHEN_TYPE + ": " + authenType);
		
		
		/*
		 * Restore private id set
		 */
		String privateId = prefs.getString(APIGW_PRIVATE_ID, "");
		String publicId = prefs.getString(APIGW_PUBLIC_ID, "");
		String credential = prefs.getString(APIGW_CREDENTIAL_ID, "");
		Debugger.logI("Restore (v 1.0.1) --> " + APIGW_PRIVATE_ID + ": " + privateId);
		Debugger.logI("Restore (v 1.0.1) --> " + APIGW_PUBLIC_ID + ": " + publicId);
		Debugger.logI("Restore (v 1.0.1) --> " + APIGW_CREDENTIAL_ID + ": ***");

		// The key is rebuilt only when one was saved. The IV text is converted with getBytes,
		// which uses the platform default charset, to create the AES key; with no saved key,
		// ApiGwData keeps its current key.
		if (!hexApiGwKey.isEmpty()) {
			byte[] secretKey = Hex.hexStringToByteArray(hexApiGwKey);
			ApiGwData.getInstance().setApiGwKey(secretKey, iv);

			FungusSecurity.createFungusKeyAES(secretKey, iv.getBytes());
		}

		// Header and application fields are set even when empty, so a missing value clears
		// whatever was in memory.
		ApiGwData.getInstance().getFungusHeader().setMsisdn(xMsisdn);
		ApiGwData.getInstance().getFungusHeader().setCookie(cookie);
		ApiGwData.getInstance().getFungusHeader().setApp(xApp);
		ApiGwData.getInstance().getFungusHeader().setUserId(xUserId);
		ApiGwData.getInstance().getFungusHeader().setSessionId(xSessionId);
		ApiGwData.getInstance().setApplicationName(appName);
		ApiGwData.getInstance().setApplicationVersion(appVersion);

		// Authentication type and environment are overwritten only when saved, so values set
		// earlier by readSpecificProperties survive an empty store.
		if (!authenType.isEmpty()) {
			ApiGwData.getInstance().setAuthenType(authenType);
		}

		ApiGwData.getInstance().setAuthCode(authCode);
		ApiGwData.getInstance().setRedirectURL(redirectUtl);

		if (!appEnvironment.isEmpty()) {
			ApiGwData.getInstance().setAppEnveronment(appEnvironment);
		}

		// A parse failure is printed and ignored, so ApiGwData keeps its previous authentication
		// data instead of stopping the restore.
		if (!authenJson.isEmpty()) {
			AuthenticationData authenData;

			try {
				authenData = new AuthenticationData(new JSONObject(authenJson));
				ApiGwData.getInstance().setAuthenticationData(authenData);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FungusException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String ruleBiz = prefs.getString(APIGW_JSON_RULE_BIZ, "");
		Debugger.logI("ruleBiz --> " + APIGW_JSON_RULE_BIZ + ": " + ruleBiz);

		// The rule is restored only from non-empty JSON, and any failure leaves the current rule
		// in place.
		if (!ruleBiz.isEmpty()) {
			BasicAuthenRule rule;
			try {
				rule = new BasicAuthenRule(ruleBiz);
				ApiGwData.getInstance().setRule(rule);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ApiGwData.logParameters();


		/*
		 * Restore private id set
		 */
		prefs = FungusUtilities.getSharePreferences(appContext, APIGW_SHARE_PREFERENCE_USER_DATA);
		// A value in share_apigw_user_data takes precedence; the APIGWShare value read earlier is
		// used only when that key is absent.
		String newPrivateId = prefs.getString(APIGW_PRIVATE_ID, privateId);
		String newPublicId = prefs.getString(APIGW_PUBLIC_ID, publicId);
		String newCredential = prefs.getString(APIGW_CREDENTIAL_ID, credential);


		Debugger.logI("Restore (v 1.1.0) --> new " + APIGW_PRIVATE_ID + ": " + (newPrivateId.isEmpty()? "no " + APIGW_PRIVATE_ID : newPrivateId));
		Debugger.logI("Restore (v 1.1.0) --> new " + APIGW_PUBLIC_ID + ": " + (newPublicId.isEmpty()? "no " + APIGW_PUBLIC_ID : newPublicId));
		Debugger.logI("Restore (v 1.1.0) --> new " + APIGW_CREDENTIAL_ID + ": " + (newCredential.isEmpty()? "no " + APIGW_CREDENTIAL_ID : "***"));

		// An identity value already in memory is never replaced; the restored value fills it only
		// when it is empty, which requires these getters to return non-null.
		if (ApiGwData.getInstance().getPrivateId().isEmpty()) {
			ApiGwData.getInstance().setPrivateId(newPrivateId);
		}

		if (ApiGwData.getInstance().getPublicIdFromApiGw().isEmpty()) {
			ApiGwData.getInstance().setPublicIdFromApiGw(newPublicId);
		}

		if (ApiGwData.getInstance().getCredentialFromApiGw().isEmpty()) {
			ApiGwData.getInstance().setCredentialFromApiGw(newCredential);
		}

	}

	/**
	 * Merges the pairs into the named file without clearing the keys already there; a null map
	 * still commits, and every key and value must be non-null because toString is called on each.
	 */
	public static void fungusSharePreference(Context context, String preference, HashMap<String, String> sharePairs) {
		SharedPreferences prefs = FungusUtilities.getSharePreferences(context, preference);
		Debugger.logI(TAG, "Saving Preference '" + preference + "'");

		SharedPreferences.Editor editor = prefs.edit();
		if (sharePairs != null) {
			 Iterator<Map.Entry<String, String>> it = sharePairs.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry<String, String> pairs = it.next();
			        editor.putString(pairs.getKey().toString(), pairs.getValue().toString());
			        Debugger.logD(TAG, "put --> " + pairs.getKey().toString() + " = " + pairs.getValue().toString());
			    }
		}

		editor.commit();
		Debugger.logD(TAG, "Complete commit SharePreference " + preference);
	}

	/**
	 * Caches the session in memory, saves its absolute expiry time, then saves the whole gateway
	 * session; the first-login flag is not written here.
	 */
	public static void storeUserData(Context context, LoginSession loginSession) {

		FungusCacheData.getInstance().setLoginSession(loginSession);
		HashMap<String, String> cachingData = new HashMap<String, String>();

		// set last expire-in with adding 10 seconds
		final int delayTime = 10;
		// The relative expiry in seconds is extended by 10 s and turned into epoch milliseconds;
		// for example, expireIn 3600 gives now + (3600 + 10) × 1000 = now + 3,610,000 ms.
		long lastExpireIn = System.currentTimeMillis() + ( (loginSession.getExpireIn() + delayTime) * 1000);
		FungusCacheData.getInstance().setLastExpireIn(lastExpireIn);
		cachingData.put(PLAYBOX_PROP_LAST_EXPIRE_IN, lastExpireIn + "");

		fungusSharePreference(context, FUNGUS_PREFERENCES_AUTHEN, cachingData);

		storeApiGwData(context);
	}

	/**
	 * Loads login bookkeeping into FungusCacheData. A missing first-login flag reads as "true", so
	 * first login is assumed until clearAllData stores "false".
	 */
	public static void restoreUserData(Context context) {
		SharedPreferences prefs = FungusUtilities.getSharePreferences(context, FUNGUS_PREFERENCES_AUTHEN);

		boolean isFisrtLogin = prefs.getString(PLAYBOX_PROP_FISRT_LOGIN_FLAG, "true").equals("true");
		// A missing expiry defaults to the current time, which makes the session count as expiring
		// now; stored text that is not a number makes parseLong throw, and it is not caught here.
		long lastExpireIn = Long.parseLong(prefs.getString(PLAYBOX_PROP_LAST_EXPIRE_IN, System.currentTimeMillis() + ""));

		// store to cacheData
		FungusCacheData.getInstance().setFirstTimeLogin(isFisrtLogin);
		FungusCacheData.getInstance().setLastExpireIn(lastExpireIn);

		// The stored session comes back from the authentication data that restoreApiGwData read.
		AuthenticationData authenData = ApiGwData.getInstance().getAuthenticationData();
		// A LoginSession is built only when an access token was restored; otherwise the cached
		// session is left as it was. The private id comes from ApiGwData, not from the
		// authentication data.
		if (!authenData.getAccessToken().isEmpty()) {
			FungusCacheData.getInstance().setLoginSession(new LoginSession(authenData.getAccessToken(), authenData.getIdValue(),
					authenData.getIdType(), ApiGwData.getInstance().getPrivateId(), authenData.getExpireIn(),
					authenData.newPrivateIdFlag(), authenData.getCredential()));
		}

		Debugger.logD(TAG, "Reading Preference '" + FUNGUS_PREFERENCES_AUTHEN + "'");
		Debugger.logD(TAG, "firstLoginFlag: " + isFisrtLogin);
		Debugger.logD(TAG, "lastExpireIn: " + lastExpireIn);
	}

	public static void clearAllData(Context context, String logoutEvent) {

		// Storing "false" means that a restore after logout no longer treats the user as logging
		// in for the first time.
		FungusCacheData.getInstance().setFirstTimeLogin(false);
		HashMap<String, String> cachingData = new HashMap<String, String>();
		cachingData.put(PLAYBOX_PROP_FISRT_LOGIN_FLAG, FungusCacheData.getInstance().isFirstTimeLogin()+"");

		
		// The logout rule is read before clearFungusSession resets ApiGwData, so the decision
		// comes from the rule of the session being ended. With no rule loaded (an emulator
		// session), the private id is kept.
		BasicAuthenRule rule = ApiGwData.getInstance().getRule();
		boolean isDeletePrivateId = rule != null && rule.getRuleLogout(logoutEvent).isDeleteprivateId();
		
		// Only the flag is merged into user_authen; this file is never cleared, so the stored
		// expiry stays until the next storeUserData.
		fungusSharePreference(context, FUNGUS_PREFERENCES_AUTHEN, cachingData);

		clearFungusSession(context, isDeletePrivateId);

		FungusCacheData.getInstance().clearLoginData();
	}

	/**
	 * Resets the in-memory state first, through FungusParameter.initialize and
	 * ApiGwData.clearSession, and then wipes APIGWShare; share_apigw_user_data is wiped only when
	 * isDeletePrivateId is true.
	 */
	public static void clearFungusSession(Context appContext, boolean isDeletePrivateId) {
		Debugger.logI("Remove APIGW Session.");

		FungusParameter.initialize();
		ApiGwData.getInstance().clearSession();

		SharedPreferences prefs = FungusUtilities.getSharePreferences(appContext, APIGW_SHARE_PREFERENCE);
		prefs.edit().clear().commit();
		
		if (isDeletePrivateId) {
			prefs = FungusUtilities.getSharePreferences(appContext, APIGW_SHARE_PREFERENCE_USER_DATA);
			prefs.edit().clear().commit();
		}
	}
}
