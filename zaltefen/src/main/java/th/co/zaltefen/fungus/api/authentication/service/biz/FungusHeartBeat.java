/*
 * Runs a timer-driven background keep-alive for the cached login session, using static state
 * shared by all callers. heartbeating schedules one requestKeepAlive run a few seconds before the
 * session's expireIn, unless the rule forbids background work or a timer already exists. A
 * successful keep-alive stores the refreshed session and reschedules through stopHeartBeat and
 * then heartbeating. A failed one retries after a delay set by the rule, until the retry limit is
 * exceeded or the token expires, and then stops.
 */
package th.co.zaltefen.fungus.api.authentication.service.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.AuthenParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.authentication.service.ServiceKeepAlive;
import th.co.zaltefen.fungus.api.authentication.utils.BasicAuthenUtils;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.BasicAuthenRule;
import th.co.zaltefen.fungus.data.FungusCacheData;
import th.co.zaltefen.fungus.data.FungusDataManager;

public class FungusHeartBeat {

	private static Handler handler;
	private static Runnable runnable;
	
	public static void heartbeating(final Context context){
		
		if( !isAutoKeepAlive("new") ){
			Debugger.logD("StartupSDK", "No keep-alive background process.");
			return;
		}
		
		// expireIn is treated as seconds and turned into milliseconds below. For expireIn 300, the
		// run is posted after 295,000 ms; an expireIn of 5 gives no delay.
		final int expireIn = FungusCacheData.getInstance().getLoginSession().getExpireIn();
		// Only one timer may exist at a time, so a second call while one is pending does nothing.
		if( (handler != null) && (runnable != null)){
			Debugger.logE("Keep-Alive existed.");
			return;
		}
		
		// The failure counter starts again from zero with each newly scheduled timer.
		countKeepAliveFailed = 0;
		
		 // new Handler() binds to the Looper of the calling thread, so the runnable runs on that
		 // thread.
		 handler = new Handler();
		 runnable = new Runnable() {
	        @Override 
	        public void run() {
	        	requestKeepAlive(context);
	        }
	    };
	    
	    // Fire the keep-alive 5 seconds before the session expires.
	    handler.postDelayed(runnable, (expireIn -5) * 1000 );

	    Debugger.logE("StartupSDK", "Start Keep-Alive.");
	}

	private static BasicAuthenRule getRule(){
		return ApiGwData.getInstance().getRule();
	}
	
	/**
	 * If the rule is missing or the lookup throws, background keep-alive is allowed by default.
	 */
	private static boolean isAutoKeepAlive(String event){
        try
        {
        	return getRule().getRuleKeeplive(event).isAllowBackgroundProcess();
        }
        catch(Exception ex)
        {
        	return true;
        }
	}
	
	/**
	 * Falls back to 0 retries when the rule cannot be read, so the first failure (count 1 > 0)
	 * cancels the heartbeat.
	 */
	private static int getMaxRetry(String event){
		try{
			return getRule().getRuleProperty(event).getRetry();
		}catch(Exception ex){
        	return 0;
        }
	}
	
	private static int getDelayRetry(String event){
		try{
			return getRule().getRuleProperty(event).getDelayRetry();
		}catch(Exception ex){
        	return 0;
        }
	}
	
	private static void delayRequest(String event){
		try{
			// Blocks the current thread for the rule's delay in milliseconds, which is 0 when the
			// rule cannot be read.
			Thread.sleep(getDelayRetry(event));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private static int countKeepAliveFailed = 0;
	/**
	 * context must be an Activity because of the cast below. The call runs only while the cached
	 * token is non-empty and not expired; otherwise it only logs, and nothing is rescheduled.
	 */
	synchronized private static void requestKeepAlive(final Context context){
		if ( !FungusCacheData.getInstance().getLoginSession().getAccessToken().isEmpty()
				&& !FungusCacheData.isAccessTokenExpire() ){
			//Request KeepAlive 
			AuthenParameters params = new AuthenParameters(
					FungusCacheData.getInstance().getLoginSession().getAccessToken() );
	
			ServiceKeepAlive request = new ServiceKeepAlive((Activity)context, params,  
					new ICallbackService<AppAuthenResponse>() {
				
					@Override
					public void callbackServiceSuccessed(AppAuthenResponse response) {
						Log.i("StartupSDK", "Keep-Alive succeeded.");
						countKeepAliveFailed = 0;
						
						//Save keep-alive
						FungusDataManager.storeUserData(context, BasicAuthenUtils.getLoginSessionFormAppAuthenResponse(response));
						
						//run keep-alive callback again.
						stopHeartBeat();
						// heartbeating returns early while handler and runnable are set, which is
						// why stopHeartBeat is called just before. The new timer uses the expireIn
						// of the session just stored.
						heartbeating(context);
					}
	
					@Override
					public void callbackServiceError(ResponseStatus status) {
						countKeepAliveFailed++;
						
						int maxRetry = getMaxRetry("keepAlive");
						boolean isExpired = FungusCacheData.isAccessTokenExpire();
						
						Log.i("StartupSDK", "Keep-Alive failed. ("+countKeepAliveFailed+"), Expired: "+isExpired);
						
						// With maxRetry 2, failures 1 and 2 retry and the third cancels, giving at
						// most three attempts in a row. An expired token cancels at once.
						if( (countKeepAliveFailed > maxRetry) 
								|| isExpired){
							Debugger.logE("StartupSDK", "Cancel Keep-Alive ("+countKeepAliveFailed+" / "+maxRetry+").");
							countKeepAliveFailed = 0;
							stopHeartBeat();
							return;
						}
						
						Debugger.logE("StartupSDK", "Retry Keep-Alive ("+countKeepAliveFailed+" / "+maxRetry+").");
						delayRequest("keepAlive");
						// The retry calls requestKeepAlive directly, not through the handler, so
						// it runs right after the sleep.
						requestKeepAlive(context);
					}
			});
			
			request.fungusRequest();
		}
		else{
			Debugger.logE("StartupSDK", "Can't Keep-Alive (AccessToken expired or missing).");
		}
	}
	
	public static void stopHeartBeat(){
		if( (handler != null) && (runnable != null)){
			// Removing the pending runnable and setting both fields to null is what lets a later
			// heartbeating call schedule again.
			handler.removeCallbacks(runnable);
				runnable = null;
				handler = null;
			Debugger.logE("StartupSDK", "Stop Keep-Alive.");
		}else{
			Debugger.logE("No need to stop heart beat.");
		}
	}
}
