/*
 * Runs the "appAuthen" call on the API gateway. The URL is chosen from the environment and the
 * partner ID, and the request headers mix the shared FungusHeader with the access token and
 * private ID from LoginB2CParameters. On a successful reply, the six required response headers are
 * checked and copied into the shared header, the X-App entry gives the application name and
 * version, and the private ID is kept on this instance. The body is then parsed into
 * AuthenticationData, checked, stored in ApiGwData and sent to the callback as a LoginSession.
 * Every failure goes through handlerFungusError to the callback's error method.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CParameters;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.APIGWConfig;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.AuthenticationData;
import th.co.zaltefen.fungus.data.FungusHeader;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.data.LoginSession;
import th.co.zaltefen.fungus.exception.FungusException;

public final class ServiceAppAuthen extends APIGWCoreService {

	private static final String TAG = "ServiceAppAuthen";
	/**
	 * Holds the private ID from the last accepted response header, and handlerSuccessed copies it
	 * into the LoginSession. It stays empty unless validateAndSetFungusHeaderSuccess stored a
	 * value on this instance first.
	 */
	private String privateId = "";

	private LoginB2CParameters _params = null;
	private ICallbackService<LoginSession> _callback = null;

	public ServiceAppAuthen(Activity activity, LoginB2CParameters params,
			ICallbackService<LoginSession> callback) {
		super(activity);
		this._params = params;
		this._callback = callback;
	}

	@Override
	protected boolean isSSL() {
		// SSL is used in every environment except load test, which matches the plain http address
		// that getCustomUrl builds for that environment.
		return !ApiGwData.getInstance().getAppEnveronment()
				.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName());
	}

	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_APP_AUTHEN);
	}

	@Override
	protected String getCustomUrl() {
		// In production and IoT, partners 30000 and 30005 go to a dedicated endpoint and every
		// other partner goes to the registration URL. Internal always uses the registration URL,
		// and any environment not listed here falls back to the backend URL.
		if (ApiGwData.getInstance().getAppEnveronment()
				.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())) {
			if (FungusParameter.getPartnerId().equals("30000")
					|| FungusParameter.getPartnerId().equals("30005"))
				return FungusParameter.getBackendUrl();
			else
				return FungusParameter.getRegistUrl();
		} else if (ApiGwData.getInstance().getAppEnveronment()
				.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_IOT.getName())) {
			if (FungusParameter.getPartnerId().equals("30000")
					|| FungusParameter.getPartnerId().equals("30005"))
				return "https://iot-apigw.example:14203/hummus";
			else
				return FungusParameter.getRegistUrl();
		} else if (ApiGwData.getInstance().getAppEnveronment()
				.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_INTERNAL.getName())) {
			return FungusParameter.getRegistUrl();
		} else if (ApiGwData.getInstance().getAppEnveronment()
				.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName())) {
			// Only the port of the load-test address comes from configuration, through
			// FungusParameter.getPortTest.
			return "http://10.104.240.172:"+ FungusParameter.getPortTest()+"/hummus";
		} else {
			return FungusParameter.getBackendUrl();
		}

	}

	@Override
	protected void validateAndSetFungusHeaderSuccess(String header)
			throws FungusException {
		String cookie = "";
		String sessionId = "";
		String app = "";
		String userId = "";
		String accessToken = "";
		// This local hides the field of the same name. The field is assigned only near the end,
		// after every check has passed.
		String privateId = "";
		try {
			JSONObject headers = new JSONObject(header);
			// A missing header makes getIgnoreCase throw JSONException. The catch below turns that
			// into the same 90005 error as an empty value, so nothing is stored in either case.
			cookie = (String) getIgnoreCase(headers,
					StartUpParameter.ServiceHeader.SET_COOKIE.getName());
			sessionId = (String) getIgnoreCase(headers,
					StartUpParameter.ServiceHeader.SESSION_ID.getName());
			app = (String) getIgnoreCase(headers, StartUpParameter.ServiceHeader.APP.getName());
			userId = (String) getIgnoreCase(headers,
					StartUpParameter.ServiceHeader.USER_ID.getName());
			accessToken = (String) getIgnoreCase(headers,
					StartUpParameter.ServiceHeader.ACCESS_TOKEN.getName());
			privateId = (String) getIgnoreCase(headers,
					StartUpParameter.ServiceHeader.PRIVATE_ID.getName());

			// An empty value ends the answer with error 90005, and nothing is stored in the shared
			// header.
			if (cookie.isEmpty() || sessionId.isEmpty() || app.isEmpty()
					|| userId.isEmpty() || accessToken.isEmpty()
					|| privateId.isEmpty()) {
				throw new FungusException(
						FungusCode.ERROR_CODE_90005,
						"Missing or invalid header parameter. (Obtian)");
			}

		} catch (JSONException ex) {
			throw new FungusException(FungusCode.ERROR_CODE_90005,
					"Missing or invalid header parameter. (Obtian)");
		}

		// This point is reached only when all six values are non-empty, so each branch below runs.
		// The shared header object is changed in place and then set back into ApiGwData.
		FungusHeader fungusHeader = ApiGwData.getInstance().getFungusHeader();

		if (!cookie.equals("")) {
			Debugger.log("App Set-Cookie received.");
			fungusHeader.setCookie(cookie);
		}

		if (!sessionId.equals("")) {
			Debugger.log("App Session ID received.");
			fungusHeader.setSessionId(sessionId);
		}

		if (!app.equals("")) {
			// The header keeps the untrimmed value, and the trimmed copy is used only for the
			// parsing below.
			fungusHeader.setApp(app);
			app = app.trim();
			String[] x_app = app.split(";");
			String keyword = "ptsAppKeyName=";

			// The X-App header carries "ptsAppKeyName=<name>|ptsAppVersionID=<version>|ptsAppID=<id>" among ';'-separated entries
			for (String splitApp : x_app) {
				Debugger.log("Split X-App: " + splitApp);
				int keywordIndex = splitApp.indexOf(keyword);

				// Only the first entry containing the keyword is used. For example,
				// "ptsAppKeyName=MyApp|ptsAppVersionID=1.2|ptsAppID=7" gives name "MyApp" and version
				// "1.2"; without a second '|' part the version is empty.
				if (keywordIndex >= 0) {
					int offset = keywordIndex + keyword.length();
					splitApp = splitApp.substring(offset);
					Debugger.log("App: " + splitApp);
					// The bar is escaped because split takes a regular expression, in which '|'
					// means alternation.
					String[] parts = splitApp.split("\\|");
					String appName = parts[0];
					// Everything after the first '=' of the second part is kept. If that part has
					// no '=', indexOf returns -1, so the whole part becomes the version.
					String appVersion = parts.length > 1 ? parts[1].substring(parts[1].indexOf('=') + 1) : "";
					ApiGwData.getInstance().setApplicationName(appName);
					ApiGwData.getInstance().setApplicationVersion(appVersion);
					break;
				}
			}
		}

		if (!userId.equals("")) {
			fungusHeader.setUserId(userId);
		}

		if (!accessToken.equals("")) {
			fungusHeader.setAccessToken(accessToken);
		}

		if (!privateId.equals("")) {
			// The private ID is kept on this instance, not in the shared header. Outgoing requests
			// take their private ID from _params instead.
			this.privateId = privateId;
		}

		ApiGwData.getInstance().setFungusHeader(fungusHeader);

	}

	/**
	 * Header names can arrive in any letter case, so keys are compared ignoring case. The first
	 * match wins, and a missing key throws JSONException, as JSONObject.get does.
	 */
	public Object getIgnoreCase(JSONObject jobj, String key)
			throws JSONException {
		Iterator<String> iter = jobj.keys();
		while (iter.hasNext()) {
			String key1 = iter.next();
			if (key1.equalsIgnoreCase(key)) {
				return jobj.get(key1);
			}
		}
		throw new JSONException("No value for " + key);
	}

	@Override
	protected void validateApiParam() throws FungusException {

	}

	@Override
	protected HashMap<String, String> getHeader() throws FungusException {

		// Cookie, session ID, app, user ID and requester come from the shared header filled by an
		// earlier response. The access token and private ID come from the parameters given to the
		// constructor.
		HashMap<String, String> header = new HashMap<String, String>();
		header.put(StartUpParameter.ServiceHeader.COOKIE.getName(), ApiGwData.getInstance()
				.getFungusHeader().getCookie());
		header.put(StartUpParameter.ServiceHeader.SESSION_ID.getName(), ApiGwData.getInstance()
				.getFungusHeader().getSessionId());
		header.put(StartUpParameter.ServiceHeader.APP.getName(), ApiGwData.getInstance()
				.getFungusHeader().getApp());
		header.put(StartUpParameter.ServiceHeader.USER_ID.getName(), ApiGwData.getInstance()
				.getFungusHeader().getUserId());
		header.put(StartUpParameter.ServiceHeader.ACCESS_TOKEN.getName(), _params.getAccessToken());
		header.put(StartUpParameter.ServiceHeader.PRIVATE_ID.getName(), _params.getPrivateId());
		header.put(StartUpParameter.ServiceHeader.REQUEST.getName(), ApiGwData.getInstance()
				.getFungusHeader().getRequester());
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(), getSdkVersion());
		return header;
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected String getRequestData() throws FungusException {
		FungusRequestPackage req = new FungusRequestPackage(
				FungusRequestPackage.DataFormat.JSON,
				"appAuthen");
		// setCommandId runs before getCommandId is read into the body, so the body carries the ID
		// set for this request.
		setCommandId();
		req.addParameter(StartUpParameter.ServiceRequestTag.PARTNER_ID.getName(),FungusParameter.getPartnerId());
		req.addParameter(StartUpParameter.ServiceRequestTag.CLIENT_ID.getName(),FungusParameter.getClientId());
		req.addParameter(StartUpParameter.ServiceRequestTag.AUTH_CODE.getName(), ApiGwData.getInstance().getAuthCode());
		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID.getName(),getCommandId());
		// The platform name is lowercased with the default locale, which is the lint warning that
		// the annotation suppresses.
		req.addParameter(StartUpParameter.ServiceRequestTag.PLATFORM.getName(),StartUpParameter.Keyword.ANDROID.getName().toLowerCase());
		req.addParameter(StartUpParameter.ServiceRequestTag.APP_ENVIRONMENT_TYPE.getName(),ApiGwData.getInstance().getAppEnveronment());
		// The redirect URL is the backend URL in every environment, even when getCustomUrl chose a
		// different endpoint.
		req.addParameter(StartUpParameter.ServiceRequestTag.REDIRECT_URL.getName(),FungusParameter.getBackendUrl());
		return req.getFullPackage();
	}

	@Override
	protected void handlerSuccessed(String response) {
		// When Debugger reports offline mode, the callback receives a fixed session with expiry 60
		// and a false new-ID flag, and the response is never read.
		if (!Debugger.isOnline()) {
			LoginSession appData = new LoginSession(
					"RpnBZYmFGkbLfkJsU8gYBuwkSX0##@i0df", "", "",
					"private-id-xxxx@mail.example", 60, false, "");
			_callback.callbackServiceSuccessed(appData);
			return;
		}

		try {
			JSONObject json = new JSONObject(response);
			AuthenticationData authenData = null;
			try {
				// Any exception while building AuthenticationData, not only JSONException, is
				// reported as 90005 and ends the call before anything is stored.
				authenData = new AuthenticationData(json);
			} catch (Exception ex) {
				handlerFungusError(new ResponseStatus(
						FungusCode.ERROR_CODE_90005,
						"Missing or invalid response parameter. (Obtian)"));
				Debugger.logE("StartupSDK",
						"Invalid 'AuthenticationData' parameters from server.");
				ex.printStackTrace();
				return;
			}

			// An empty access token, or an expiry of zero or less, is rejected. For example,
			// expireIn 0 gives 90005, and the callback never receives a session.
			if ((authenData.getAccessToken().isEmpty())) {

				Debugger.log("Invalid AccessToken.");
				handlerFungusError(new ResponseStatus(
						FungusCode.ERROR_CODE_90005,
						"Missing or invalid response parameter. (Obtian)"));
				return;
			} else if (authenData.getExpireIn() <= 0) {

				Debugger.log("Invalid ExpireIn.");
				handlerFungusError(new ResponseStatus(
						FungusCode.ERROR_CODE_90005,
						"Missing or invalid response parameter. (Obtian)"));
				return;
			}

			Debugger.logD(TAG, authenData.toString());

			// Shared data changes only after both checks pass, so a rejected response leaves the
			// earlier AuthenticationData in place.
			ApiGwData.getInstance().setAuthenticationData(authenData);
			String privateId = this.privateId;
			LoginSession appData = new LoginSession(
					authenData.getAccessToken(), authenData.getIdValue(),
					authenData.getIdType(), privateId,
					authenData.getExpireIn(), authenData.newPrivateIdFlag(),
					authenData.getCredential());

			_callback.callbackServiceSuccessed(appData);

		} catch (JSONException ex) {
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005,
					"Missing or invalid response parameter. (Obtian)"));
			Debugger.logE("StartupSDK", "AppAuthen missing server parameter.");
		}
	}

	@Override
	protected void handlerServiceError(String result) {
		// The raw service result is turned into a ResponseStatus and then follows the same path as
		// local errors.
		handlerFungusError(new ResponseStatus(result));
	}

	@Override
	protected void handlerFungusError(ResponseStatus status) {
		// Each error is appended to FungusLog, the whole accumulated log is shown, and then the
		// callback is told, so the callback is how the caller learns of any failure.
		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode()
				+ ": " + status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
		FungusCode.showErrorLog(FungusLog.getLog());
		_callback.callbackServiceError(status);
	}

}
