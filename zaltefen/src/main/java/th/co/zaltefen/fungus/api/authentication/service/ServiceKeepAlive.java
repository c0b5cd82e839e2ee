/*
 * Keeps an authenticated session alive in two chained requests. First a KeepAlive request is sent
 * with the access token and private id. An authCode from its response is stored in ApiGwData, and
 * then ServiceAppAuthen is run. That service's LoginSession is cached in FungusCacheData,
 * converted to an AppAuthenResponse and passed to the callback. A successful response header
 * refreshes the cookie, session id, app and user id in the shared FungusHeader, which later
 * requests read. When isServiceOnQueue is set, fungusRequest hands the service to
 * FungusServiceManagement instead of sending. onStartRequest then sends it, and onFinish reports
 * didComplete.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.AuthenParameters;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CParameters;
import th.co.zaltefen.fungus.api.authentication.utils.BasicAuthenUtils;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusCacheData;
import th.co.zaltefen.fungus.data.FungusHeader;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.data.LoginSession;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.management.FungusServiceManagement;
import th.co.zaltefen.fungus.management.callback.IServiceManagement;
import th.co.zaltefen.utils.JSONParser;

public class ServiceKeepAlive extends APIGWCoreService implements IServiceManagement {

	private AuthenParameters serviceParam;
	private ICallbackService<AppAuthenResponse> _callback;
	/**
	 * Starts false, so fungusRequest sends directly unless this flag is changed. When it is true,
	 * onFinish also reports completion to the queue.
	 */
	private boolean isServiceOnQueue = false; 
	
	public ServiceKeepAlive(Activity activity, AuthenParameters param, ICallbackService<AppAuthenResponse> service) {
		super(activity);
		this.serviceParam = param;
		this._callback = service; 
	}

	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_KEEP_ALIVE);
	}

	@Override
	protected boolean isShowLoading() {
		return false;
	}
	
	@Override
	protected boolean isCheckInternet() {
		return false;
	}

	@Override
	protected void validateApiParam() throws FungusException {
		// Only the access token is required. The private id and header values come from ApiGwData
		// and are not checked here.
		if(serviceParam.getAccessToken().equals("")){
			FungusCode.showErrorLog("Missing Access Token.");
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
	}
	
	@Override
	public void fungusRequest() {
		// A queued service is pushed to FungusServiceManagement and only sent when onStartRequest
		// is called.
		if(isServiceOnQueue)
			FungusServiceManagement.getInstance().push(this);
		else
			super.fungusRequest();
	}
	
	@Override
	public void onStartRequest() {
		// Calls the base fungusRequest directly, skipping this class's override, so a service
		// started from the queue is not pushed again.
		super.fungusRequest();
	}
	
	@Override
	protected HashMap<String, String> getHeader() throws FungusException {
		HashMap<String, String> header = new HashMap<String, String>();
		
		header.put(StartUpParameter.ServiceHeader.COOKIE.getName(),		ApiGwData.getInstance().getFungusHeader().getCookie());
		header.put(StartUpParameter.ServiceHeader.SESSION_ID.getName(),	ApiGwData.getInstance().getFungusHeader().getSessionId());
		header.put(StartUpParameter.ServiceHeader.APP.getName(),		ApiGwData.getInstance().getFungusHeader().getApp());
		header.put(StartUpParameter.ServiceHeader.USER_ID.getName(),	ApiGwData.getInstance().getFungusHeader().getUserId());
		header.put(StartUpParameter.ServiceHeader.REQUEST.getName(),	ApiGwData.getInstance().getFungusHeader().getRequester());
		
		header.put(StartUpParameter.ServiceHeader.PRIVATE_ID.getName(), 	ApiGwData.getInstance().getPrivateId());
		header.put(StartUpParameter.ServiceHeader.ACCESS_TOKEN.getName(),   serviceParam.getAccessToken());
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(), 	getSdkVersion());

		return header;
	}

	@Override
	protected String getRequestData() throws FungusException {
		
		FungusRequestPackage req = new FungusRequestPackage(FungusRequestPackage.DataFormat.JSON, "KeepAlive");

		// set command id
		setCommandId();

		// create package
		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID.getName(), 		getCommandId());
		req.addParameter(StartUpParameter.ServiceRequestTag.CLIENT_ID.getName(), 		FungusParameter.getClientId());
		req.addParameter(StartUpParameter.ServiceRequestTag.PRIVATE_ID.getName(), 		ApiGwData.getInstance().getPrivateId());
		// DEVICE_ID is always sent as an empty string.
		req.addParameter(StartUpParameter.ServiceRequestTag.DEVICE_ID.getName(), 		"");
		req.addParameter(StartUpParameter.ServiceRequestTag.ACCESS_TOKEN.getName(), 	serviceParam.getAccessToken());

		return req.getFullPackage();
	}
	
	/**
	 * Builds LoginB2CParameters from the stored private id and an empty second argument, then adds
	 * the same access token. Both the success and error outcomes of ServiceAppAuthen end in
	 * onFinish.
	 */
	private void requestAuthen(){
		// Request AppAuthen API
		LoginB2CParameters params = new LoginB2CParameters(ApiGwData.getInstance().getPrivateId(), "");
		params.setAccessToken(serviceParam.getAccessToken());
		ServiceAppAuthen service = new ServiceAppAuthen(_activity, params, new ICallbackService<LoginSession>() {
			@Override
			public void callbackServiceSuccessed(LoginSession response) {
				// The session is cached before onFinish because onFinish reads it back from
				// FungusCacheData to build the response.
				FungusCacheData.getInstance().setLoginSession(response);
				onFinish(true, null);
			}
			@Override
			public void callbackServiceError(ResponseStatus status) {
				onFinish(false, status);
			}
		});
		service.setShowLoading(false);
		service.fungusRequest();
	}
	
	@Override
	protected void validateAndSetFungusHeaderError(String header) throws FungusException {
		
		try {
			
			JSONParser headers = new JSONParser(header);
			String sessionId = headers.getString(StartUpParameter.ServiceHeader.SESSION_ID.getName());
			
			if(sessionId.isEmpty())
				throw new FungusException(FungusCode.ERROR_CODE_90005, "Missing or invalid header parameter. (Keep-Alive)");
		} catch (JSONException ex) {
			throw new FungusException(FungusCode.ERROR_CODE_90005, "Missing or invalid header parameter. (Keep-Alive)");
		}
	}
	@Override
	protected void validateAndSetFungusHeaderSuccess(String header) throws FungusException {

		try {
			
			JSONParser headers = new JSONParser(header);
			
			String cookie = headers.getString(StartUpParameter.ServiceHeader.SET_COOKIE.getName());
			String sessionId = headers.getString(StartUpParameter.ServiceHeader.SESSION_ID.getName());
			String app = headers.getString(StartUpParameter.ServiceHeader.APP.getName());
			String userId = headers.getString(StartUpParameter.ServiceHeader.USER_ID.getName());
			String privateId = headers.getString(StartUpParameter.ServiceHeader.PRIVATE_ID.getName());
			String accessToken = headers.getString(StartUpParameter.ServiceHeader.ACCESS_TOKEN.getName());
			
			// A cookie of one character or fewer is rejected. For example, "a" (length 1) fails
			// and "ab" passes. The private id and access token are checked for emptiness here but
			// are not stored below.
			if(cookie.length() <= 1 ||
	 		   sessionId.isEmpty() ||
	 		   app.isEmpty() ||
	 		   userId.isEmpty() ||
	 		   privateId.isEmpty() ||
	 		   accessToken.isEmpty())
				throw new FungusException(FungusCode.ERROR_CODE_90005, "Missing or invalid header parameter. (Keep-Alive)");
			
			// The refreshed values replace the stored ones, so later requests send them.
			FungusHeader fungusHeader = ApiGwData.getInstance().getFungusHeader();
			fungusHeader.setCookie(cookie);
			fungusHeader.setSessionId(sessionId);
			fungusHeader.setApp(app);
			fungusHeader.setUserId(userId);
			ApiGwData.getInstance().setFungusHeader(fungusHeader);
		} catch (JSONException ex) {
			throw new FungusException(FungusCode.ERROR_CODE_90005);
		}
	}
	
	/**
	 * Every outcome passes through here once, so success and failure both reach the callback. The
	 * queue is then notified whether or not the request succeeded.
	 */
	private void onFinish(boolean isSuccess, ResponseStatus status){
		
		if(isSuccess){
			// last step. 
			AppAuthenResponse appAuthenResponse = BasicAuthenUtils.getAppAuthenResponseFromLoginSession(FungusCacheData.getInstance().getLoginSession());
			_callback.callbackServiceSuccessed(appAuthenResponse);
		} else {
			FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode() + ": " +  status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
			FungusCode.showErrorLog(FungusLog.getLog());
			_callback.callbackServiceError(status);
		}
		
		if(isServiceOnQueue)
			FungusServiceManagement.getInstance().didComplete(this);
	}
	
	@Override
	protected void handlerSuccessed(String response) {
		
		// When Debugger.isOnline() is false, the response is not parsed and AppAuthen is requested
		// straight away.
		if(!Debugger.isOnline()){
			requestAuthen();
		}else{
			
			try {
				
				JSONObject json = new JSONObject(response);
				String authCode = json.getString(StartUpParameter.ServiceResponseTag.AUTH_CODE.getName());
				
				// The method returns after reporting the error, so AppAuthen is never requested
				// without an authCode.
				if(authCode.isEmpty()){
					Debugger.logE("StartupSDK", "Invalid authCode.");
					handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005, "Missing or invalid response parameter. (Keep-Alive)"));
					return;
				}
				
				// The authCode is saved in shared ApiGwData before the AppAuthen request starts.
				ApiGwData.getInstance().setAuthCode(authCode);
				Debugger.log("authCode received.");
				requestAuthen();
				
			} catch (JSONException e) {
				e.printStackTrace();
				handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005, "Invalid response format. (Keep-Alive)"));
			}
		}
	}

	@Override
	protected void handlerServiceError(String result) {
		handlerFungusError(new ResponseStatus(result));
		
	}

	@Override
	protected void handlerFungusError(ResponseStatus status) {
		// Every error path ends in onFinish, so a queued service is still marked complete on
		// failure.
		onFinish(false, status);		
	}
}
