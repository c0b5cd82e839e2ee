/*
 * Answers a keep-alive request from the login session cached on the device, without calling the
 * server. fungusRequest first validates the SDK parameters, the live key and the access token; on
 * failure it reports the FungusException code to the error callback and stops. It then compares
 * the cached last-expire time with the current time and logs both. Finally it passes the result to
 * requestKeepAliveOffline, which reports success with a response rebuilt from FungusCacheData's
 * login session.
 */
package th.co.zaltefen.fungus.api.authentication.service.biz;

import android.app.Activity;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.AuthenParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.authentication.service.ServiceKeepAlive;
import th.co.zaltefen.fungus.api.authentication.utils.BasicAuthenUtils;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.data.FungusCacheData;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.utils.FungusUtilities;
import th.co.zaltefen.fungus.utils.ValidateFungusParameter;

public class AuthenServiceKeepAlive{
	
	private static final String TAG = AuthenServiceKeepAlive.class.getSimpleName();
	private ICallbackService<AppAuthenResponse> _callback;
	private AuthenParameters _params;
	private Activity _activity;
	
	public AuthenServiceKeepAlive(Activity activity, AuthenParameters params, 
			ICallbackService<AppAuthenResponse> callback ){
		this._activity = activity;
		this._params = params;
		this._callback = callback;
	}

	public void fungusRequest()	{
		
		try {
			validateApiParam();
		} catch (FungusException e) {
			_callback.callbackServiceError(new ResponseStatus(e.getFungusCode()) );
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		// True once the cached expiry time, in milliseconds, lies before the current time.
		boolean isOverExpireIn = FungusCacheData.getInstance().getLastExpireIn() < currentTime;
		
		Debugger.log(TAG, "Current Time: "+FungusUtilities.getFungusTimeFormat(currentTime) );
		Debugger.log(TAG, "Expire Time: "+FungusUtilities.getFungusTimeFormat(FungusCacheData.getInstance().getLastExpireIn()) );
		// Remaining seconds use integer division, so 90,500 ms left is logged as 90. An expiry
		// already passed is logged as a negative number.
		Debugger.log(TAG, "Remain Time: " + (FungusCacheData.getInstance().getLastExpireIn() - currentTime)/1000 + ("(sec.)") );
		Debugger.log(TAG, "isOverExpireIn: " + isOverExpireIn);

		requestKeepAliveOffline(isOverExpireIn);
	}

	private void requestKeepAliveOnline(){
		// Only the access token is carried into the new parameters. Both outcomes of
		// ServiceKeepAlive are forwarded unchanged to the caller's callback.
		AuthenParameters params = new AuthenParameters(_params.getAccessToken());
		ServiceKeepAlive keepAlive = new ServiceKeepAlive(_activity, params, new ICallbackService<AppAuthenResponse>() {
			
			@Override
			public void callbackServiceSuccessed(AppAuthenResponse response) {
				_callback.callbackServiceSuccessed(response);
			}
			
			@Override
			public void callbackServiceError(ResponseStatus status) {
				_callback.callbackServiceError(status);
			}
		});
		
		keepAlive.fungusRequest();
	}
	
	private void requestKeepAliveOffline(boolean isExpired){
		// The expiry flag only chooses the toast text; the cached session is returned in both
		// cases.
		if(isExpired){
			FungusLog.toast(_activity, "Excess token Expired.");
		}else{
			FungusLog.toast(_activity, "Request Offline Keep-Alive.");
		}

		AppAuthenResponse appAuthenResponse = BasicAuthenUtils.getAppAuthenResponseFromLoginSession(
				FungusCacheData.getInstance().getLoginSession() );

		_callback.callbackServiceSuccessed(appAuthenResponse);
	}
	
	protected void validateApiParam() throws FungusException {
		ValidateFungusParameter.validateFungusParams();
		ValidateFungusParameter.validateLiveKey(FungusParameter.getLiveKey());
		
		// This check runs after the global SDK parameters and the live key are validated, so their
		// failures are reported first.
		if(_params.getAccessToken().equals("")){
			FungusCode.showErrorLog("Missing Access Token.");
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
	}
}
