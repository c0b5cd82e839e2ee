/*
 * Stands in for the B2C login call. It runs through the API gateway core service with the login
 * service properties, but it skips validation and sends an empty header map and an empty body. On
 * success it answers with the fixed login response from LoopbackConstance, and errors are logged
 * before they reach the callback.
 */
package th.co.zaltefen.fungus.api.authentication.service.biz;

import android.app.Activity;

import java.util.HashMap;

import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.LoopbackConstance;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.exception.FungusException;

class MockLoginService extends APIGWCoreService{

	private static final String TAG = "MockLoginService";
	private ICallbackService<AppAuthenResponse> _callback;
	
	protected MockLoginService(Activity activity, ICallbackService<AppAuthenResponse> service) {
		super(activity);
		_callback = service;
	}
	
	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_LOGIN_B2C);
	}
	
	@Override
	protected void validateApiParam() throws FungusException {
	}

	@Override
	protected HashMap<String, String> getHeader() throws FungusException {
		return new HashMap<String, String>();
	}

	@Override
	protected String getRequestData() throws FungusException {
		return "";
	}
	
	@Override
	protected void handlerSuccessed(String response) {
		// The server's response text is ignored, so every success returns the same
		// AppAuthenResponse from LoopbackConstance.
		AppAuthenResponse authenResponse = LoopbackConstance.getMockLoginResponse();
		_callback.callbackServiceSuccessed(authenResponse);
	}

	@Override
	protected void handlerServiceError(String result) {
		// The raw error text is wrapped directly into a ResponseStatus and then handled like any
		// other error.
		handlerFungusError(new ResponseStatus(result) );
	}

	@Override
	protected void handlerFungusError(ResponseStatus status) {
		// The whole accumulated FungusLog is printed as an error log before the caller's error
		// callback runs.
		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode()
				+ ": " + status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
		FungusCode.showErrorLog(FungusLog.getLog());
		_callback.callbackServiceError(status);
	}
}
