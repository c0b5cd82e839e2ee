/*
 * Logs the user out and clears the local session once the access token passes validation.
 * fungusRequest picks an event name. It is "logout" when offline or when the server call succeeds,
 * "forcelogout" when the server call fails, and "timeout" when the cached expiry has already
 * passed, in which case the server is not called. Each path ends in onfinishSuccess, which clears
 * data, re-initialises the application, stops the heartbeat and reports success.
 */
package th.co.zaltefen.fungus.api.authentication.service.biz;

import android.app.Activity;
import android.util.Log;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.ServiceData;
import th.co.zaltefen.fungus.api.authentication.AuthenParameters;
import th.co.zaltefen.fungus.api.authentication.ClientAuthenService;
import th.co.zaltefen.fungus.api.authentication.service.ServiceLogout;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.data.FungusCacheData;
import th.co.zaltefen.fungus.data.FungusDataManager;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.utils.FungusUtilities;

public class AuthenServiceLogout {
	
	private static final String TAG = AuthenServiceLogout.class.getSimpleName();
	private ICallbackService<ServiceData> _callback; 
	private AuthenParameters _params;
	private Activity _activity;
	
	public AuthenServiceLogout(Activity activity, AuthenParameters params, ICallbackService<ServiceData> callback ){
		_activity = activity;
		_params = params;
		_callback = callback;
	}

	public void fungusRequest(){
		
		try {
			validateParams();
		} catch (FungusException e) {
			_callback.callbackServiceError(new ResponseStatus(e.getFungusCode()) );
			return;
		}
		
		// When offline, the server is not asked; local data is cleared and the heartbeat stopped.
		if(!Debugger.isOnline()){
			onfinishSuccess("logout");
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		boolean isOverExpireIn = FungusCacheData.getInstance().getLastExpireIn() < currentTime;
		
		Debugger.log(TAG, "Current Time: "+FungusUtilities.getFungusTimeFormat(currentTime) );
		Debugger.log(TAG, "Expire Time: "+FungusUtilities.getFungusTimeFormat(FungusCacheData.getInstance().getLastExpireIn()) );
		Debugger.log(TAG, "Remain Time: " + (FungusCacheData.getInstance().getLastExpireIn() - currentTime)/1000 + ("(sec.)") );
		Debugger.log(TAG, "isOverExpireIn: " + isOverExpireIn);
		
		// Only a session whose cached expiry is still ahead is sent to the server. A server error
		// still counts as a logout, just under a different event name.
		if(!isOverExpireIn){
			ServiceLogout service = new ServiceLogout(_activity, _params, new ICallbackService<ServiceData>() {
				
				@Override
				public void callbackServiceSuccessed(ServiceData response) {
					onfinishSuccess("logout");
				}
				
				@Override
				public void callbackServiceError(ResponseStatus status) {
					onfinishSuccess("forcelogout");
				}
			});
			
			service.fungusRequest();
		}else{
			onfinishSuccess("timeout");
		}
	}

	private void validateParams() throws FungusException{

		// A null params object and an empty token both end in code 90003.
		if(_params != null){
			if( !_params.getAccessToken().isEmpty() ){
				return;
			}
		}

		Log.e("StartupSDK", "'accessToken' parameter is missing.");
		throw new FungusException(FungusCode.ERROR_CODE_90003);
	}
	
	private void onfinishSuccess(String event){
		
		// The event name is passed to clearAllData, so the three outcomes can be told apart there.
		FungusDataManager.clearAllData(_activity, event);
		
		try {
			ClientAuthenService.initialApplication(_activity);
		} catch (FungusException e) {
			// A failed re-initialisation is only printed. Logout still completes and the caller
			// still gets success.
			e.printStackTrace();
		}
		
		FungusLog.toast(_activity, "Logout event: "+event);
		
		FungusHeartBeat.stopHeartBeat();
		// An empty ServiceData is reported, so callers learn only that logout finished, not which
		// event occurred.
		_callback.callbackServiceSuccessed(new ServiceData());
	}
	
}
