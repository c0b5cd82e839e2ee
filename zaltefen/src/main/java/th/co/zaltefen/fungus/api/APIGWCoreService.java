/*
 * Runs one gateway request as a template. fungusRequest first calls fungusValidate, which loads
 * the subclass's FungusServiceProperties into a field that every URL and flag getter reads, so
 * nothing else may run before it. It then takes the header and body from subclass hooks, encrypts
 * the body when asked, builds the URL from the properties and the environment, logs the request,
 * shows an optional progress dialog and passes everything to APIGWConnection with a callback. The
 * callback dismisses the dialog and routes each reply to exactly one of handlerSuccessed,
 * handlerServiceError or handlerFungusError. Overridable hooks switch individual checks on or off.
 */
package th.co.zaltefen.fungus.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.configuration.APIGWConfig;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.callback.CallbackConnection;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.security.FungusSecurity;
import th.co.zaltefen.fungus.utils.FungusUtilities;
import th.co.zaltefen.fungus.utils.ValidateFungusParameter;

public abstract class APIGWCoreService {

	/**
	 * Created by showProgress and dismissed by dissmissProgress; stays null when loading is off or
	 * there is no activity.
	 */
	private ProgressDialog progressDialog;
	protected Activity _activity;
	/**
	 * Stays empty until setCommandId is called.
	 */
	private String _commandId = "";
	private boolean _isShowLoading = true;
	/**
	 * Null until fungusValidate runs; the getters below dereference it, so calling them earlier
	 * throws NullPointerException.
	 */
	private FungusServiceProperties properties;

	public APIGWCoreService(Activity activity) {
		_activity = activity;
		// Starts from the global dialog flag; setShowLoading can still change it before
		// fungusRequest.
		setShowLoading(FungusParameter.getDialogFlag());
	}

	protected abstract HashMap<String, String> getHeader() throws FungusException;

	protected abstract String getRequestData() throws JSONException, FungusException;

	protected abstract FungusServiceProperties getServiceProperties();

	protected abstract void handlerSuccessed(String result);

	protected abstract void handlerServiceError(String serviceResponse);

	protected abstract void handlerFungusError(ResponseStatus status);

	protected abstract void validateApiParam() throws FungusException;

	/**
	 * Properties are loaded first because the permission check reads the permission name from
	 * them. The first failing check throws FungusException and stops the rest: 90006 when
	 * permission is denied, 90107 when there is no network.
	 */
	protected void fungusValidate() throws FungusException {
		setServiceProperties();
		if (isValidateParam()) {
			ValidateFungusParameter.validateFungusParams();
		}
		ValidateFungusParameter.validateLiveKey(FungusParameter.getLiveKey());
		validateApiParam();
		if (!isPermissionAllow(getPermissionName())) {
			FungusCode.showErrorLog("Permission deny.");
			throw new FungusException(FungusCode.ERROR_CODE_90006);
		}
		// Skipped entirely when a subclass returns false from isCheckInternet.
		if (isCheckInternet() && !FungusUtilities.isInternetEnable(_activity)) {
			FungusCode.showErrorLog("Can't access the internet.");
			throw new FungusException(FungusCode.ERROR_CODE_90107);
		}
	}

	/**
	 * Never throws: every validation, encoding or request-building failure is reported through
	 * handlerFungusError, so callers learn the outcome only from the handlers.
	 */
	public void fungusRequest() {
		try {
			fungusValidate();
		} catch (FungusException e) {
			handlerFungusError(new ResponseStatus(e.getFungusCode()));
			return;
		}

		try {
			CallbackConnection callback = new CallbackConnection() {
				public void onServiceSuccessed(String result, String header, int httpStatus) {
					dissmissProgress();
					// isValidateHttpStatus is false by default, so the body of a non-200 reply is
					// still judged below; only subclasses that enable it reroute such replies to
					// onServiceError.
					if (isValidateHttpStatus()) {
						if (httpStatus != 200) {
							onServiceError(result, header);
							return;
						}
					}
					boolean isSuccess = false;
					try {
						// A FungusException here, from a bad format or a header hook, is reported
						// as a Fungus error rather than a service error.
						isSuccess = isValidateApiGwResponseSuccessed(result, header);
					} catch (FungusException e) {
						Debugger.logE("Validate Header or Respose Failed: " + e.getCode());
						handlerFungusError(new ResponseStatus(e.getFungusCode()));
						return;
					}
					if (isSuccess) {
						handlerSuccessed(result);
					} else {
						Debugger.logE("API Error !!");
						handlerServiceError(result);
					}
				}

				public void onServiceError(String serviceResponse, String header) {
					dissmissProgress();
					try {
						// The default header hook does nothing; an override that throws turns the
						// reply into a Fungus error before the body is inspected.
						validateAndSetFungusHeaderError(header);
					} catch (FungusException e) {
						handlerFungusError(new ResponseStatus(e.getFungusCode()));
						return;
					}
					// Session expiry (40102) goes to the service handler ahead of the
					// gateway-format test, which would otherwise claim it.
					if (isSessionExpired(serviceResponse)) {
						handlerServiceError(serviceResponse);
						return;
					} else {
						// A body carrying both a result code and a developer message is treated as
						// a gateway status and parsed into a ResponseStatus; anything else is
						// handed over raw.
						if (ResponseStatus.isErrorFromAPIGateWay(serviceResponse)) {
							handlerFungusError(new ResponseStatus(serviceResponse));
						} else {
							handlerServiceError(serviceResponse);
						}
					}
				}

				public void onFungusError(ResponseStatus status) {
					dissmissProgress();
					handlerFungusError(status);
				}
			};
			// When Debugger reports offline mode, no connection is made and a fixed success body
			// is returned instead.
			if (isOnline()) {
				HashMap<String, String> header = getHeader();
				String requestData = getRequestData();
				// A null result means encryption failed; it is reported as 90005 through the catch
				// below.
				byte[] reqData = FungusSecurity.getFungusEncryptData(requestData, isSecure());
				if (reqData == null) {
					throw new FungusException(FungusCode.ERROR_CODE_90005, "Request encryption failed.");
				}
				// getQueryString returns an empty string unless overridden, so by default the URL
				// is just getUrl().
				String url = getUrl() + getQueryString();
				FungusLog.addLog("@@@@@@@@@@@@@@@@ Request LOG @@@@@@@@@@@@@@@@");
				FungusLog.addLog("-------- Connect to " + getServiceName() + " --------\n" + url);
				FungusLog.addLog("Method = " + getHttpMethod());
				FungusLog.addLog("SSL Bypass = " + isByPassSSL() + "\n");
				FungusLog.addLog("-------- Request HEADER --------");
				// The header map may be null; it is only logged here and passed on unchanged.
				if (header != null) {
					Iterator<Map.Entry<String, String>> it = header.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> pairs = it.next();
						FungusLog.addLog(pairs.getKey().toString() + " = " + pairs.getValue().toString());
					}
				}
				FungusLog.addLog("-------- Request JSON --------\n" + requestData);
				// Shown just before dispatch; every callback path dismisses it first.
				showProgress();
				Debugger.logD("Requesting to " + url);
				APIGWConnection.requestServer(url, header, reqData, getRequestTextFormat(), getHttpMethod(), isSecure(),
						isByPassSSL(), callback);
			} else {
				// This fixed reply goes straight to handlerSuccessed and skips
				// isValidateApiGwResponseSuccessed.
				String response = String.format("{\"%s\":\"20000\", \"%s\":\"Successed\" }", StartUpParameter.APIGWResonseParameter.RESULT_CODE
						.getName(), StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName());
				handlerSuccessed(response);
			}

		} catch (JSONException e) {
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90004, "Invalid request JSON format."));
		} catch (FungusException e) {
			handlerFungusError(new ResponseStatus(e.getFungusCode()));
			Log.e("StartupSDK", "Request Service Failed: " + e.getMessage());
		}
	}

	/**
	 * Decides success in one of two modes chosen by isValidateApiGwResponse. In gateway mode the
	 * body must hold a non-empty result code and developer message. A code equal to
	 * SUCCESS_CODE_20000 runs the success header hook and returns true. 40101 or 20001 run the
	 * error header hook and return false. 40102 and any other code return false. With gateway mode
	 * off, the subclass's isValidateApiSuccess decides.
	 */
	private boolean isValidateApiGwResponseSuccessed(String result, String header) throws FungusException {
		String code = "";
		String devMessage = "";
		// Null becomes an empty string, which JSONObject rejects, so it lands in the catch like
		// any unparsable body.
		if(result == null){
			result = "";
			Debugger.logE("Result null.");
		}
		try {
			JSONObject jsonResult = new JSONObject(result);
			// getString throws when a key is missing, which also ends in the catch; the empty
			// check below covers keys that are present but empty.
			code = jsonResult.getString(StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName());
			devMessage = jsonResult.getString(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName());

			if (isValidateApiGwResponse()) {
				if (code.isEmpty() || devMessage.isEmpty()) {
					Debugger.logE("Validate resultCode failed (Missing resultCode or developerMessage).");
					throw new FungusException(FungusCode.ERROR_CODE_90005, "Invalid response format\n" + result);
				} else {
					Debugger.log("Validating header. Result Code: " + code);
					if (code.equals(FungusCode.SUCCESS_CODE_20000.getCode())) {
						Debugger.logE("resultCode Validate header success case.");
						validateAndSetFungusHeaderSuccess(header);
						return true;
					} else if (code.equals(FungusCode.ERROR_CODE_40101.getCode()) ||
							code.equals(FungusCode.SUCCESS_CODE_20001.getCode())){
						Debugger.logE("resultCode Validate header error case.");
						validateAndSetFungusHeaderError(header);
						return false;
					} else if (code.equals(FungusCode.ERROR_CODE_40102.getCode())) {
						Debugger.logE("resultCode Validate session Expire.");
						return false;
					} else {
						return false;
					}
				}
			} else {
				boolean isValidateApiSuccess = isValidateApiSuccess(result);
				if (isValidateApiSuccess) {
					Debugger.logE("Validate API parameters secceeded.");
					return true;
				} else {
					return false;
				}
			}
		} catch (JSONException ex) {
			Debugger.logE("APIGWCoreService validate resultCode error: " + ex.getMessage());
			if (isValidateApiGwResponse()) {
				throw new FungusException(FungusCode.ERROR_CODE_90005);
			} else {
				return isValidateApiSuccess(result);
			}
		}
	}

	private void setServiceProperties() throws FungusException {
		this.properties = getServiceProperties();
	}

	protected String getEnvironment() {
		return ApiGwData.getInstance().getAppEnveronment();
	}

	/**
	 * Only production honours the property's isByPassSsl; every other environment returns true.
	 */
	protected boolean isByPassSSL() {
		if (getEnvironment().equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())) {
			return this.properties.isByPassSsl;
		} else {
			return true;
		}
	}

	protected int getPort() {
		return this.properties.getPort(getEnvironment());
	}

	protected String getSdkVersion() {
		return this.properties.sdkVersion;
	}

	protected String getServiceName() {
		return this.properties.serviceName;
	}

	protected int getUrlType() {
		return this.properties.urlType;
	}

	protected String getPrefix() {
		return this.properties.urlPrefix;
	}

	protected String getSuffix() {
		return this.properties.urlSuffix;
	}

	private String getApiVersion() {
		return this.properties.urlApiVersion;
	}

	protected String getHttpMethod() {
		return this.properties.httpMethod;
	}

	protected String getRequestTextFormat() {
		return this.properties.requestBodyFormat;
	}

	protected String getPermissionName() {
		return this.properties.permissionName;
	}

	protected boolean isSSL() {
		return this.properties.isSSLConnection(getEnvironment());
	}

	protected boolean isSecure() {
		return this.properties.isEncryptRequestBody;
	}

	/**
	 * Picks the base from the URL type. Custom uses getCustomUrl. The back-end type is scheme,
	 * back-end host and port plus the suffix. Any other type is scheme, host and port followed by
	 * prefix, API version and suffix; for example prefix "p/", version "v1/" and suffix "x" append
	 * "p/v1/x".
	 */
	protected String getUrl() {
		String environment = getEnvironment();

		Debugger.log("Environment: " + environment);
		Debugger.log("URL Type: " + getUrlType());
		if (getUrlType() == FungusServiceProperties.URL_CUSTOM) {
			return getCustomUrl();
		} else if (getUrlType() == FungusServiceProperties.URL_HUMMUS) { // back end
			return FungusUrl.getBackEndUrl(environment, getPort(), isSSL()) + getSuffix();
		} else {
			return FungusUrl.getUrl(environment, getPort(), isSSL()) + getPrefix() + getApiVersion() + getSuffix();
		}
	}

	/**
	 * Defaults to the authentication base URL for the current environment; subclasses may override
	 * it.
	 */
	protected String getCustomUrl() {
		return FungusUrl.getAuthenUrl(getEnvironment());
	}

	protected String getQueryString() throws JSONException, FungusException {
		return "";
	}

	/**
	 * Compares a ResponseStatus built from the body with the 40102 code; a true result sends the
	 * error to handlerServiceError.
	 */
	protected boolean isSessionExpired(String jsonResult) {
		ResponseStatus status = new ResponseStatus(jsonResult);
		if (status.equals(FungusCode.ERROR_CODE_40102.getCode())) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean isOnline() {
		return Debugger.isOnline();
	}

	/**
	 * The defaults below are hooks for subclasses: HTTP status checks off; global parameter,
	 * gateway-format and internet checks on; both header hooks no-ops; and isValidateApiSuccess
	 * rejecting everything.
	 */
	protected boolean isValidateHttpStatus() {
		return false;
	}

	protected boolean isValidateParam() {
		return true;
	}

	protected void validateAndSetFungusHeaderError(String header) throws FungusException {
		
	}

	protected void validateAndSetFungusHeaderSuccess(String header) throws FungusException {
		
	}

	protected boolean isValidateApiGwResponse() {
		return true;
	}

	protected boolean isValidateApiSuccess(String result) throws FungusException {
		return false;
	}

	protected boolean isCheckInternet() {
		return true;
	}

	/**
	 * The literal name "Excepted Permission" skips the lookup; any exception while reading the
	 * authentication data counts as denied.
	 */
	protected boolean isPermissionAllow(String permissionName) {
		if (permissionName.equals("Excepted Permission")) {
			return true;
		}
		try {
			return ApiGwData.getInstance().getAuthenticationData().isPermissionAllow(permissionName);
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * getCommandId returns an empty string until this has been called.
	 */
	public void setCommandId() {
		_commandId = FungusUtilities.getCommandId(FungusParameter.getPartnerAppName());
	}

	public String getCommandId() {
		return _commandId;
	}

	/**
	 * Counts both 20000 and 20001 as success; resultCode must not be null.
	 */
	public boolean isResponseSuccessed(String resultCode) {
		return resultCode.equals(FungusCode.SUCCESS_CODE_20000.getCode()) || 
				resultCode.equals(FungusCode.SUCCESS_CODE_20001.getCode());
	}

	public void setShowLoading(boolean isShowLoading) {
		_isShowLoading = isShowLoading;
	}

	protected boolean isShowLoading() {
		return _isShowLoading;
	}

	/**
	 * Needs both the loading flag and an activity; the dialog has an empty title and fixed text.
	 */
	private void showProgress() {
		if (isShowLoading() && _activity != null) {
			progressDialog = ProgressDialog.show(_activity, "", "Loading...");
		}
	}

	/**
	 * Falls back to hide() when dismiss() throws, and keeps the dialog object.
	 */
	private void dissmissProgress() {
		if (isShowLoading() && progressDialog != null) {
			if (progressDialog.isShowing()) {
				try {
					Debugger.log("progressDialog", "dismiss");
					progressDialog.dismiss();
				} catch (Exception ex) {
					progressDialog.hide();
					ex.printStackTrace();
				}
			}
		}
	}
}
