/*
 * Parses an authentication response JSON object into fields that are read through getters, plus a
 * list of permitted APIs, each with its methods. Required keys are read with getString, getInt or
 * getJSONArray, so a missing one throws JSONException out of the constructor. These are the access
 * token, expiry, open ID flag, environment type, app ID and the API list. Optional keys are caught
 * and fall back to defaults. Each API entry is a delimited string decoded by the nested
 * PtsListOfAPI and ListOfMethod classes. isPermissionAllow and toString walk that list, so both
 * need an object built from JSON; the no-argument constructor leaves the list null and the access
 * token empty.
 */
package th.co.zaltefen.fungus.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.exception.FungusException;

public final class AuthenticationData {

	private final static String TAG = "AuthenticationData";

	public class PtsListOfAPI {

		public class ListOfMethod {

			private String method = "";
			private String apiAuthenRequire = "";

			// Pattern: "method:authenRequire"
			public ListOfMethod(String methodPantern) {
				String []result = methodPantern.split(":");
				method = result[0];
				apiAuthenRequire = result[1];
				
				Debugger.logI(TAG, "method: " + method);
				Debugger.logI(TAG, "apiAuthenRequire: " + apiAuthenRequire);
			}

			public String getMethod() {
				return method;
			}

			public String getApiAuthenRequire() {
				return apiAuthenRequire;
			}

		}

		private String apiName = "";
		private String consentFlag = "";
		private List<ListOfMethod> ptsListOfMethod;

		// Pattern: "apiName|method:authenRequire,...|consentFlag"
		public PtsListOfAPI(String apiPantern) throws Exception {
			// The pipe is escaped because split takes a regular expression. For
			// "profile|GET:Y,POST:N|1" this gives apiName profile, consentFlag 1 and two methods.
			// Fewer than three parts throws ArrayIndexOutOfBoundsException, including an empty
			// trailing flag such as "profile|GET:Y|", because split drops trailing empty strings.
			String[] result = apiPantern.split("\\|");

			apiName = result[0];
			consentFlag = result[2];
			
			Debugger.logI(TAG, "apiName: " + apiName);
			Debugger.logI(TAG, "consentFlag: " + consentFlag);
			
			// Each comma-separated entry must follow the method:flag form, or ListOfMethod throws
			// and this whole entry fails.
			String[] methods = result[1].split(",");
			this.ptsListOfMethod = new ArrayList<AuthenticationData.PtsListOfAPI.ListOfMethod>();
			for (String method : methods) {
				this.ptsListOfMethod.add(new ListOfMethod(method));
			}
		}

		public String getApiName() {
			return apiName;
		}

		public String getConsentFlag() {
			return consentFlag;
		}

		public List<ListOfMethod> getPtsListOfMethod() {
			return ptsListOfMethod;
		}
	};


	private String jsonString = "";
	private String accessToken = "";
	private int expireIn;
	/**
	 * idType and idValue stay null with the no-argument constructor, but the JSON constructor sets
	 * them to empty strings when their keys are missing.
	 */
	private String idType;
	private String idValue;
	private String gupAuthenLevel = "";
	private String gupRegistrationLevel = "";
	private String openIDFlag = "";
	private String appEnvironmentType = "";

	private String appId = "";


	/**
	 * Starts as true and keeps that value when the JSON key is absent or is not a boolean.
	 */
	private boolean newPrivateIdFlag = true;
	private String credential = "";


	/**
	 * Null until the JSON constructor fills it.
	 */
	private List<PtsListOfAPI> ptsListOfAPI;

	public AuthenticationData() {
	}

	public AuthenticationData(JSONObject json) throws FungusException,
			JSONException, Exception {
		jsonString = json.toString();
		accessToken = json.getString(StartUpParameter.ServiceResponseTag.ACCESS_TOKEN.getName());
		expireIn = json.getInt(StartUpParameter.ServiceResponseTag.EXPIRE_IN.getName());
		openIDFlag = json.getString(StartUpParameter.ServiceResponseTag.OPEN_ID_FLAG.getName());
		appEnvironmentType = json
				.getString(StartUpParameter.ServiceResponseTag.APP_ENVIRONMENT_TYPE.getName());

		appId = json.getString(StartUpParameter.ServiceResponseTag.APP_ID.getName());


		// Both levels share one try block. If the authentication level is missing, the
		// registration level is never read and both stay empty. If only the registration level is
		// missing, the authentication level is kept.
		try {
			gupAuthenLevel = json.getString(StartUpParameter.ServiceResponseTag.AUTHEN_LEVEL.getName());
			gupRegistrationLevel = json.getString(StartUpParameter.ServiceResponseTag.REGISTRATION_LEVEL.getName());
		} catch (JSONException e) {
			Debugger.logE("StartupSDK",
					"missing value of 'gupAuthenLevel', 'gupRegistrationLevel' parameter.");
		}

		try {
			idType = json.getString(StartUpParameter.ServiceResponseTag.ID_TYPE.getName());
		} catch (JSONException e) {
			idType = "";
		}

		try {
			idValue = json.getString(StartUpParameter.ServiceResponseTag.ID_VALUE.getName());
		} catch (JSONException e) {
			idValue = "";
		}

		try {
			newPrivateIdFlag = json
					.getBoolean(StartUpParameter.ServiceResponseTag.NEW_PRIVATE_ID_FLAG.getName());
		} catch (JSONException e) {
			Log.e("StartupSDK", "invalid value of '"
					+ StartUpParameter.ServiceResponseTag.NEW_PRIVATE_ID_FLAG.getName() + "' parameter.");
		}

		try {
			// Read with a literal key rather than a StartUpParameter tag; when it is absent, the
			// credential is an empty string.
			credential = json.getString("credential");
		} catch (JSONException e) {
			credential = "";
		}

		// Required: if the list is missing, this throws before any of the logging below runs.
		JSONArray ptsListOfAPIJson = json
				.getJSONArray(StartUpParameter.ServiceResponseTag.LIST_OF_API.getName());
		this.ptsListOfAPI = new ArrayList<PtsListOfAPI>();

		Debugger.logI(TAG, "accessToken: <hidden>");
		Debugger.logI(TAG, "expireIn: " + expireIn);
		Debugger.logI(TAG, "idType: " + idType);
		Debugger.logI(TAG, "idValue: " + idValue);
		Debugger.logI(TAG, "authenLevel: " + gupAuthenLevel);
		Debugger.logI(TAG, "registerLevel: " + gupRegistrationLevel);
		Debugger.logI(TAG, "openIDFlag: " + openIDFlag);
		Debugger.logI(TAG, "ptsAppEnvironmentType: " + appEnvironmentType);
		Debugger.logI(TAG, "ptsAppId: " + appId);

		Debugger.logI(TAG, "listOfAPI lenght: " + ptsListOfAPIJson.length());
		Debugger.logI(TAG, "credential: <hidden>");
		

		// Each element is read as a string and parsed; one malformed entry throws out of the
		// constructor, so no partially filled object is returned.
		for (int i = 0; i < ptsListOfAPIJson.length(); i++) {
			PtsListOfAPI pts = new PtsListOfAPI(
					ptsListOfAPIJson.getString(i));
			this.ptsListOfAPI.add(pts);
		}
		
	}

	public String getJsonString() {
		return this.jsonString;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public int getExpireIn() {
		return expireIn;
	}

	public String getIdType() {
		return idType;
	}

	public String getIdValue() {
		return idValue;
	}

	public String getGupAuthenLevel() {
		return gupAuthenLevel;
	}

	public String getGupRegistrationLevel() {
		return gupRegistrationLevel;
	}

	public String getOpenIDFlag() {
		return openIDFlag;
	}

	public String getPtsAppEnvironmentType() {
		return appEnvironmentType;
	}

	public String getAppId() {
		return appId;
	}

	public List<PtsListOfAPI> getPtsListOfAPI() {
		return ptsListOfAPI;
	}

	public boolean newPrivateIdFlag() {
		return newPrivateIdFlag;
	}

	public String getCredential() {
		return credential;
	}
	
	/**
	 * Matches apiName exactly and case-sensitively; methods and consent flags are not consulted.
	 * The list must be non-null, which only the JSON constructor guarantees.
	 */
	public boolean isPermissionAllow(String permissionName) {
		for (AuthenticationData.PtsListOfAPI list : this.getPtsListOfAPI()) {
			if (list.getApiName().equals(permissionName)) {
				return true;
			}
		}
		return false;

	}


	@Override
	public String toString() {
		String data = "";

		data += "List API:\n";
		
		int count = 0;
		int countMethod = 0;
		
		for (AuthenticationData.PtsListOfAPI list : this.getPtsListOfAPI()) {
			
			// Each API advances count twice. The first API yields "1. name, flag" and then "2.
			// apiName: name, consentFlag: flag", its methods are numbered 2.1., 2.2. and so on,
			// and the next API starts at 3.
			data += String.format((++count) + ". " + list.getApiName() + ", " + list.getConsentFlag() + "\n");
			
			data += String.format("%d. apiName: %s, consentFlag: %s\n",
					++ count,
					list.getApiName(),
					list.getConsentFlag()
					);

			countMethod = 0;
			for (AuthenticationData.PtsListOfAPI.ListOfMethod method : list
					.getPtsListOfMethod()) {
				data += String.format((count) + "." + (++countMethod) + ". " + method.getMethod() + ", " + method.getApiAuthenRequire() + "\n");

			}

		}

		// The privateId slot prints a fixed sentence instead of a stored value.
		data += String
				.format("accessToken:%s,\nexpire_in:%d,\nidType:%s,\nidValue:%s,\nauthenLevel:%s,\nregistrationLevel:%s,\nopenIdFlag:%s,\nsetAppEnvironmentType:%s,\nappId:%s,\nprivateId:%s,\nnewPrivateIdFlag:%b",
						accessToken, expireIn, idType, idValue, gupAuthenLevel,
						gupRegistrationLevel, openIDFlag, appEnvironmentType,
						appId, "No privateId have send.", newPrivateIdFlag);
		return data;
	}

}
