/*
 * Logs a user in through the gateway with caller-supplied B2C parameters and returns an auth code
 * plus the user's ids and credential. getHeader and getRequestData build the request from the
 * parameters and shared ApiGwData state. When Interim.isForTestKiwiWatch() is true, fixed test ids
 * replace the caller's ids and the credential is dropped. The header validators run on the gateway
 * response and fill the privateIdFromApiGw, publicIdFromApiGw and credentialFromApiGw fields.
 * handlerSuccessed and handlerFungusError then read those fields, so the results they report
 * depend on header validation having run first. The success path also stores the auth code,
 * cookie, session id, user id and the app name and version parsed from the response headers into
 * ApiGwData.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.admin.Interim;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.APIGWConfig;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusHeader;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.utils.JSONParser;

public class ServiceLoginByB2C extends APIGWCoreService {

	// Constance
	private static final String TAG = "ServicePostLogin";

	// Property
	private ICallbackService<LoginB2CResponse> _callback;
	/**
	 * Supplies the request values. It is also the fallback for the public id and credential when
	 * the gateway headers carry none.
	 */
	private LoginB2CParameters _serviceParam;
	private LoginB2CResponse _response;
	/**
	 * These three fields are set only by the header validators. An empty string means the gateway
	 * sent no value.
	 */
	private String privateIdFromApiGw = "";
	private String publicIdFromApiGw = "";
	private String credentialFromApiGw = "";

	/**
	 * Constructor
	 */
	public ServiceLoginByB2C(Activity activity, LoginB2CParameters param,
			ICallbackService<LoginB2CResponse> service) {
		super(activity);

		_callback = service;

		_serviceParam = param;

		// Clears any lost private id left by an earlier attempt. validateAndSetFungusHeaderError
		// sets it again when an error header carries one.
		ApiGwData.getInstance().setLostPrivateId("");

		Debugger.log("publicId: " + _serviceParam.getPublicId());
	}

	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_LOGIN_B2C);
	}

	/**
	 * Nothing is checked, so any parameters reach getRequestData.
	 */
	@Override
	protected void validateApiParam() throws FungusException {

	}

	@Override
	protected HashMap<String, String> getHeader() throws FungusException {

		HashMap<String, String> header = new HashMap<String, String>();

		// Request Header
		header.put(
				StartUpParameter.ServiceHeader.REQUEST.getName(),
				ApiGwData.getInstance().getFungusHeader().getRequester());

		// Session Id Header
		header.put(
				StartUpParameter.ServiceHeader.SESSION_ID.getName(),
				ApiGwData.getInstance().getFungusHeader().getSessionId());

		// SDK Version
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(),
				getSdkVersion());

		// private id
		if (Interim.isForTestKiwiWatch()) { // Case: For kiwi Watch
			// In test-watch mode a fixed private id is sent in place of the caller's.
			String testPrivateId = "test-private-id-0001@mail.example";
			header.put(StartUpParameter.ServiceHeader.PRIVATE_ID.getName(),
					testPrivateId);
		} else { // Case: normal

			String privateId = _serviceParam.getPrivateId();

			header.put(StartUpParameter.ServiceHeader.PRIVATE_ID.getName(),
					privateId);
		} // end

		// Add msisdn header if available
		String msisdn = ApiGwData.getInstance().getFungusHeader().getMsisdn();
		// The MSISDN header is sent only when the shared header holds a non-empty value.
		if (!msisdn.equals("")) {
			header.put(StartUpParameter.ServiceHeader.MSISDN.getName(), msisdn);
		}

		return header;
	}

	@Override
	protected String getRequestData() throws FungusException {

		FungusRequestPackage req = new FungusRequestPackage(
				FungusRequestPackage.DataFormat.JSON, "PostLogin");

		// Client Info
		req.addParameter(StartUpParameter.ServiceRequestTag.CLIENT_ID
				.getName(), FungusParameter.getClientId());

		// Redirect Url
		req.addParameter(StartUpParameter.ServiceRequestTag.REDIRECT_URL
				.getName(), FungusParameter.getBackendUrl());

		// Command Id
		setCommandId();

		// Uses the id generated just above by setCommandId.
		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID
				.getName(), getCommandId());

		// App name
		req.addParameter(StartUpParameter.ServiceRequestTag.APP_NAME.getName(),
				FungusParameter.getPartnerAppName());

		// Language
		req.addParameter(StartUpParameter.ServiceRequestTag.LANG.getName(),
				FungusParameter.getAppLanguage());

		// Default template
		req.addParameter(StartUpParameter.ServiceRequestTag.DEFAULT_TEMPLATE
				.getName(), FungusParameter.getDefaultTemplate() + "");

		// Channel
		req.addParameter(StartUpParameter.ServiceRequestTag.CHANNEL.getName(),
				APIGWConfig.CHANNEL.APP.getName());

		// b2c
		if (_serviceParam != null) {

			// Authen Type
			String authenType = _serviceParam.getAuthenType();

			// private id
			String privateId = _serviceParam.getPrivateId();

			// public id
			String publicId = _serviceParam.getPublicId();

			// Credential
			String credential = _serviceParam.getCredential();

			// When true, the private and public ids are replaced with fixed values and the
			// credential is cleared, so no credential is sent in that mode.
			boolean isForKiwiWatch = Interim.isForTestKiwiWatch();

			Debugger.logE("For kiwi WATCH: " + isForKiwiWatch);

			// Case: ON
			if (isForKiwiWatch) {
				privateId = "test-private-id-0001@mail.example";
				publicId = "66900000001";

				credential = "";
			} // end if

			// Add Authen Type
			req.addParameter(StartUpParameter.ServiceRequestTag.AUTHEN_TYPE
					.getName(), authenType);

			// Add Credential
			if (!credential.equals("")) {
				// Credential, private id and public id are each omitted when empty. The authen
				// type is always added.
				req.addParameter(StartUpParameter.ServiceRequestTag.CREDENTIAL
						.getName(), credential);
			} // end if

			// Add Private Id
			if (!privateId.equals("")) {
				req.addParameter(StartUpParameter.ServiceRequestTag.PRIVATE_ID
						.getName(), privateId);
			} // end if

			// Add Public Id
			if (!publicId.equals("")) {
				req.addParameter(StartUpParameter.ServiceRequestTag.PUBLIC_ID
						.getName(), publicId);
			} // end if
		} // end if

		return req.getFullPackage();
	}

	@Override
	protected void handlerSuccessed(String response) {

		try {

			JSONObject json = new JSONObject(response);

			// Get Status
			String resultCode = json
					.getString(StartUpParameter.APIGWResonseParameter.RESULT_CODE
							.getName());

			// Case: Not complete
			if (resultCode.equals(FungusCode.SUCCESS_CODE_20001.getCode())) {

				// Result code 20001 is reported as error 90009 instead of going to
				// handlerServiceError, which would build the status from the raw response.
				handlerFungusError(new ResponseStatus(
						FungusCode.ERROR_CODE_90009));
				return;
			} // end if

			// Case: Not success
			if (!resultCode.equals(FungusCode.SUCCESS_CODE_20000.getCode())) {

				// Every code other than 20000 and 20001 becomes a service error built from the
				// response body.
				handlerServiceError(response);
				return;
			} // end if

			// Success
			Debugger.logI(TAG, "Logging in successed.");

			// Get Authentication code for API
			String authCode = json
					.getString(StartUpParameter.ServiceResponseTag.AUTH_CODE
							.getName());

			// Validate response parameter
			if (authCode.isEmpty()) {

				// A missing auth-code key throws instead and reaches the catch. Both cases end
				// with 90005.
				Debugger.logE("StartupSDK", "Invalid authCode.");

				handlerFungusError(new ResponseStatus(
						FungusCode.ERROR_CODE_90005,
						"Missing or invalid response parameter. (LoginB2C)"));

				return;
			} // end if

			// Save authCode
			ApiGwData.getInstance().setAuthCode(authCode);

			// Getter
			Debugger.logI(TAG, "authCode received (length " + authCode.length() + ")");

			// Init LoginB2CResponse
			_response = new LoginB2CResponse(authCode, "0");

			// Private Id
			_response.setPrivateId(privateIdFromApiGw);

			// Public id
			String publicId = "";

			// Check public ID from backend
			if (!publicIdFromApiGw.isEmpty()) {

				// Header values win over request values. For example, a header public id "A" with
				// a request public id "B" gives "A", and an empty header value gives "B".
				publicId = publicIdFromApiGw; // Set public from backend

			} else {

				publicId = _serviceParam.getPublicId(); // Set public from
														// request
			}

			_response.setPublicId(publicId);

			// Get credential from api gateway
			String credential = "";

			// Check credential from backend
			if (!credentialFromApiGw.isEmpty()) {

				credential = credentialFromApiGw; // Set credential from
													// backend

			} else {

				credential = _serviceParam.getCredential(); // Set credential
															// from request
			}

			// Same rule as the public id: the credential from the success header is used if
			// non-empty, otherwise the request credential.
			_response.setCredential(credential);

			// Callback
			_callback.callbackServiceSuccessed(_response);

		} catch (JSONException ex) {

			// Log
			Debugger.logE("StartupSDK", "Login missing server parameter.");

			// Response
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));

		} // end try

	}

	@Override
	protected void handlerServiceError(String result) {

		handlerFungusError(new ResponseStatus(result));

	}

	@Override
	protected void handlerFungusError(ResponseStatus status) {

		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode()
				+ ": " + status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");

		// Check for send privateId to application layer
		if (!privateIdFromApiGw.isEmpty()
				&& status.getResultCode().equals(
						FungusCode.ERROR_CODE_40101.getCode())) {

			/**
			 * Case: Error 40101, but has private id
			 * 
			 * Response through callback with privateId and publicId
			 */
			Debugger.logE("40101 with privateId: " + privateIdFromApiGw);

			// On 40101 with a private id from the error header, both ids are attached under
			// "privateId" and "publicId" keys. The public id may be an empty string.
			HashMap<String, String> data = new HashMap<String, String>();

			data.put("privateId", privateIdFromApiGw);

			data.put("publicId", publicIdFromApiGw);

			status.setResponseData(data);

		}

		FungusCode.showErrorLog(FungusLog.getLog());

		_callback.callbackServiceError(status);

	}

	@Override
	protected void validateAndSetFungusHeaderError(String header)
			throws FungusException {

		try {

			// Any JSONException from parsing becomes 90005 in the catch below.
			JSONParser headers = new JSONParser(header);

			// Get session Id
			String sessionId = headers
					.getString(StartUpParameter.ServiceHeader.SESSION_ID
							.getName());

			// Get private id
			String privateId = headers
					.getString(StartUpParameter.ServiceHeader.PRIVATE_ID
							.getName());

			// Get public id
			String publicId = headers
					.getString(StartUpParameter.ServiceHeader.PUBLIC_ID
							.getName());

			Debugger.logE("LoginB2C validate error header privateId="
					+ privateId);

			// Validate response param
			if (sessionId.isEmpty()) {

				// Only the session id is mandatory in an error header; the private and public ids
				// are optional.
				throw new FungusException(FungusCode.ERROR_CODE_90005,
						"Missing or invalid header parameter. (LoginB2C)");
			} // end if

			// Get private id if has
			if (!privateId.isEmpty()) {
				privateIdFromApiGw = privateId;

				// Kept both in this instance, for the 40101 data in handlerFungusError, and in
				// ApiGwData for use outside this service.
				ApiGwData.getInstance().setLostPrivateId(privateId);
			} // end if

			// Get public id if has
			if (!publicId.isEmpty()) {
				publicIdFromApiGw = publicId;
			} // end if

		} catch (JSONException ex) {

			throw new FungusException(FungusCode.ERROR_CODE_90005,
					"Missing or invalid header parameter. (LoginB2C)");

		} // end try

	}

	@Override
	protected void validateAndSetFungusHeaderSuccess(String header)
			throws FungusException {

		try {

			JSONParser headers = new JSONParser(header);

			// Parser header
			String cookie = headers
					.getString(StartUpParameter.ServiceHeader.SET_COOKIE
							.getName());

			String sessionId = headers
					.getString(StartUpParameter.ServiceHeader.SESSION_ID
							.getName());

			String app = headers
					.getString(StartUpParameter.ServiceHeader.APP.getName());

			String userId = headers
					.getString(StartUpParameter.ServiceHeader.USER_ID.getName());

			String privateId = headers
					.getString(StartUpParameter.ServiceHeader.PRIVATE_ID
							.getName());

			String publicId = headers
					.getString(StartUpParameter.ServiceHeader.PUBLIC_ID
							.getName());

			String credential = headers
					.getString(StartUpParameter.ServiceHeader.CREDENTIAL
							.getName());

			Debugger.logE("LoginB2C validate success header privateId="
					+ privateId);

			Debugger.logE("LoginB2C validate success header publicId="
					+ publicId);

			Debugger.logE("LoginB2C validate success header credential present="
					+ !credential.isEmpty());

			// Validate response param
			if (cookie.length() <= 1 || sessionId.isEmpty() || app.isEmpty()
					|| userId.isEmpty() || privateId.isEmpty()) {

				// Requires a cookie longer than one character and non-empty session id, app, user
				// id and private id. The public id and credential may be empty.
				throw new FungusException(FungusCode.ERROR_CODE_90005,
						"Missing or invalid header parameter. (LoginB2C)");
			} // end if

			FungusHeader fungusHeader = ApiGwData.getInstance()
					.getFungusHeader();

			// Set cookie
			if (!cookie.equals("")) {
				Debugger.log("App Set-Cookie: " + cookie);
				fungusHeader.setCookie(cookie);
			} // end if

			// Set Session Id
			if (!sessionId.equals("")) {
				Debugger.log("App Session ID: " + sessionId);
				fungusHeader.setSessionId(sessionId);
			} // end if

			// Set app
			if (!app.equals("")) {

				/**
				 * 
				 * [wording]
				 * 
				 * x-app: ptsAppKeyName=DEMO APPLICATION|ptsAppVersionID=1.0|ptsAppID=1.0
				 */

				// Set origin to memory
				fungusHeader.setApp(app);

				// Trims the x-app value, splits it on ";" and takes the first segment containing
				// ptsAppKeyName=. The text after that key is split on "|"; the first part becomes
				// the name, and the text after "=" in the second part becomes the version. For
				// "ptsAppKeyName=DEMO APPLICATION|ptsAppVersionID=1.0|ptsAppID=1.0" this gives
				// name "DEMO APPLICATION" and version "1.0". Without a "|", the version is empty.
				app = app.trim();

				String x_app[] = app.split(";");

				String keyword = "ptsAppKeyName=";

				// Extract application name and version from the x-app entry
				for (String splitApp : x_app) {

					Debugger.log("Split X-App: " + splitApp);

					int keywordIndex = splitApp.indexOf(keyword);

					if (keywordIndex >= 0) {

						int offset = keywordIndex + keyword.length();

						splitApp = splitApp.substring(offset);

						Debugger.log("App: " + splitApp);

						String[] parts = splitApp.split("\\|");

						String appName = parts[0];

						String appVersion = parts.length > 1 ? parts[1].substring(parts[1].indexOf('=') + 1) : "";

						ApiGwData.getInstance().setApplicationName(appName);

						ApiGwData.getInstance()
								.setApplicationVersion(appVersion);

						// Only the first matching segment is used.
						break;
					}

				}

			} // end if

			// Set user id
			if (!userId.equals("")) {
				fungusHeader.setUserId(userId);
			} // end if

			// Set private id, public id and credential
			if (!privateId.equals("")) {
				// These values feed the response built in handlerSuccessed and the 40101 data in
				// handlerFungusError.
				privateIdFromApiGw = privateId;
				publicIdFromApiGw = publicId;
				credentialFromApiGw = credential;
			} // end if

			// Stores the updated header so later services send the new cookie, session id and user
			// id.
			ApiGwData.getInstance().setFungusHeader(fungusHeader);

		} catch (JSONException ex) {

			// Unlike the other 90005 errors, this one is thrown without a message.
			throw new FungusException(FungusCode.ERROR_CODE_90005);

		} // end try
	}
}
