/*
 * Asks the check-IP endpoint for the caller's address, sending no headers, no query and no body,
 * to a URL made from a resource bundle entry plus getSuffix(). A reply is accepted only if it
 * carries a non-empty X-FORWARDED-FOR header. That header is stored and later handed to
 * CheckIpResponse together with the body. Result code 20000 goes to the success callback, and any
 * other code, a parse failure or a FungusException goes to the error callback.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.util.HashMap;
import java.util.ResourceBundle;

import org.json.JSONException;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckIpResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.APIGWConfig;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.utils.JSONParser;

public class ServiceCheckIp extends APIGWCoreService {

	private ICallbackService<CheckIpResponse> _callback;
	private String forwardedFor = "";

	public ServiceCheckIp(Activity activity,
			ICallbackService<CheckIpResponse> callback) {
		super(activity);
		this._callback = callback;
	}

	@Override
	public String getCustomUrl() {

		return getUrlfromResource() + getSuffix();
	}

	private String getUrlfromResource() {
		Debugger.logE("initialApplication !!");
		// The bundle is loaded on every call. Internal and IoT both read the url_iot key.
		ResourceBundle res = ResourceBundle.getBundle("resource.bundle");
		String url = "";
		String environment = getEnvironment();
		if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())) {
			url = res.getString("url_prod");
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_IOT.getName())) {
			url = res.getString("url_iot");
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_INTERNAL
				.getName())) {
			url = res.getString("url_iot");
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST
				.getName())) {
			// Load test builds the host and port from the port setting instead of the bundle. An
			// unrecognised environment leaves the URL empty, so only the suffix remains.
			url = "http://10.104.240.172" +":"+ FungusParameter.getPortTest();
		}
		Debugger.logE("ResourceBundle url: " + url);
		return url;
	}

	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_CHECK_IP);
	}

	@Override
	protected boolean isShowLoading() {
		// No loading indicator is shown for this call.
		return false;
	}

	@Override
	protected void validateApiParam() throws FungusException {

	}

	@Override
	protected HashMap<String, String> getHeader() throws FungusException {
		return new HashMap<String, String>();
	}

	@Override
	protected String getQueryString() throws JSONException, FungusException {
		return "";
	}

	@Override
	protected String getRequestData() throws FungusException {
		return "";
	}

	@Override
	protected void validateAndSetFungusHeaderSuccess(String header)
			throws FungusException {
		try {
			JSONParser headers = new JSONParser(header);
			// A missing key throws JSONException, which is swallowed here. Both the missing case
			// and the empty case therefore reach the 90005 throw below.
			forwardedFor = headers
					.getString("X-FORWARDED-FOR");
			if (!forwardedFor.isEmpty()) {
				return;
			}

		} catch (JSONException ex) {
		}

		Debugger.logE("Madatory header are missed.");
		throw new FungusException(FungusCode.ERROR_CODE_90005);

	}

	@Override
	protected void handlerSuccessed(String response) {

		try {

			// forwardedFor was filled during header validation, so the response object pairs the
			// body with the address taken from the header.
			CheckIpResponse result = new CheckIpResponse(response, forwardedFor);
			if (result.getResultCode().equals(
					FungusCode.SUCCESS_CODE_20000.getCode())) {
				_callback.callbackServiceSuccessed(result);
			} else {
				// Any code other than 20000 is sent through handlerServiceError with the raw
				// response, so the error status is rebuilt from that same text.
				handlerServiceError(response);
			}
		} catch (JSONException e) {
			Debugger.logE(e.getMessage());
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));
		} catch (FungusException e) {
			Debugger.logE(e.getMessage());
			// A FungusException thrown while building the result keeps its own code in the status
			// passed to the callback.
			handlerFungusError(new ResponseStatus(e.getFungusCode()));
		}
	}

	@Override
	protected void handlerServiceError(String result) {
		handlerFungusError(new ResponseStatus(result));
	}

	@Override
	protected void handlerFungusError(ResponseStatus status) {
		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode()
				+ ": " + status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
		FungusCode.showErrorLog(FungusLog.getLog());
		_callback.callbackServiceError(status);
	}
}
