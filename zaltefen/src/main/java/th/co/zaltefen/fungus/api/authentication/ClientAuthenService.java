package th.co.zaltefen.fungus.api.authentication;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.ServiceData;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckNetworkResponse;
import th.co.zaltefen.fungus.api.authentication.service.ServiceCheckNetwork;
import th.co.zaltefen.fungus.api.authentication.service.ServiceKeepAlive;
import th.co.zaltefen.fungus.api.authentication.service.biz.AuthenServiceKeepAlive;
import th.co.zaltefen.fungus.api.authentication.service.biz.AuthenServiceLogout;
import th.co.zaltefen.fungus.api.authentication.service.biz.FungusHeartBeat;
import th.co.zaltefen.fungus.api.authentication.service.biz.LoginByRuleProcess;
import th.co.zaltefen.fungus.api.authentication.utils.BasicAuthenUtils;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusCacheData;
import th.co.zaltefen.fungus.data.FungusDataManager;
import th.co.zaltefen.fungus.exception.FungusException;

/**
 * <h1>ClientAuthenService</h1> 
 * Fungus allow client for used any service that keep under this class.<br/>
 * 
 */
public final class ClientAuthenService {

    /**
     * Constructor
     */
    protected ClientAuthenService() {

    }

    /**
     * Initial all basic data to used in Fungus
     * 
     * @param context is an application context.
     * @return AppAuthenResponse object that keep all application information
     *         and credential data.
     * @throws FungusException
     */
    public static AppAuthenResponse initialApplication(Context context) throws FungusException {
        // Properties are loaded before the log directory and saved data are restored. The
        // keep-alive check below reads the cached login session, so it must stay after
        // restoreUserData.
        FungusDataManager.readFileProperties(context);
        FungusDataManager.readSpecificProperties(context);
        FungusLog.createAppDir();
        FungusDataManager.restoreApiGwData(context);
        Log.i("StartupSDK", "Initial SDK v1.2.2");
        FungusDataManager.restoreUserData(context);

        // Wake up keep-alive if accessToken available and not expired
        if (!FungusCacheData.getInstance().getLoginSession().getAccessToken().isEmpty() && !FungusCacheData.isAccessTokenExpire()) {
            // The heartbeat starts only when a non-empty access token exists and FungusCacheData
            // reports it as unexpired.
            Log.i("StartupSDK", "Waking up Keep-Alive");
            FungusHeartBeat.heartbeating(context);
        }

        // The response is built from the cached login session whether or not the heartbeat was
        // started.
        return BasicAuthenUtils.getAppAuthenResponseFromLoginSession(FungusCacheData.getInstance().getLoginSession());
    }

    /**
     * Start request 'login' service.<br/>
     * The callback method (onSuccess or onError) will return after the request
     * is finish or error.
     * 
     * @param activity
     *            is the activity that launch this request.
     * @param callback
     *            is the callback listener that will return after result of
     *            request return to this activity.
     */
    public static final void login(Activity activity, ICallbackService<AppAuthenResponse> callback) {
        // Returns at once; the outcome arrives only through the callback's onSuccess or onError.
        // Each call creates a new request object.
        new LoginByRuleProcess(activity, callback).fungusRequest();
    }

    /**
     * Start request 'keep-alive' service.<br/>
     * The callback method (onSuccess or onError) will return after the request
     * is finish or error.
     * 
     * @param activity
     *            is the activity that launch this request.
     * @param param
     *            are basic parameter that used to request the service.
     * @param callback
     *            is the callback listener that will return after result of
     *            request return to this activity.
     */
    public static final void keepAlive(Activity activity, AuthenParameters param, ICallbackService<AppAuthenResponse> callback) {
        // Defaults to the foreground path. Any exception while reading the "default" keep-alive
        // rule is logged and leaves this false.
        boolean isRunOnBackground = false;
        try {
            isRunOnBackground = ApiGwData.getInstance().getRule().getRuleKeeplive("default").isAllowBackgroundProcess();
        } catch (Exception ex) {
            Debugger.logE("Get Keep-Alive event error: " + ex.getMessage());
        }
        // AuthenServiceKeepAlive is used when the rule allows background processing, and
        // ServiceKeepAlive otherwise. Both get the same activity, parameters and callback.
        if (isRunOnBackground) {
            new AuthenServiceKeepAlive(activity, param, callback).fungusRequest();
        } else {
            new ServiceKeepAlive(activity, param, callback).fungusRequest();
        }
    }

    /**
     * Start request 'logout' service.<br/>
     * The callback method (onSuccess or onError) will return after the request
     * is finish or error.
     * 
     * @param activity
     *            is the activity that launch this request.
     * @param params
     *            are basic parameter that used to request the service.
     * @param callback
     *            is the callback listener that will return after result of
     *            request return to this activity.
     */
    public static final void logout(Activity activity, AuthenParameters params, ICallbackService<ServiceData> callback) {
        // Logout reports a plain ServiceData rather than an AppAuthenResponse.
        new AuthenServiceLogout(activity, params, callback).fungusRequest();
    }

    /**
     * Start request 'check network' service.<br/>
     * The callback method (onSuccess or onError) will return after the request
     * is finish or error.
     * 
     * @param activity
     *            is the activity that launch this request.
     * @param callback
     *            is the callback listener that will return after result of
     *            request return to this activity.
     */
    public static final void checkNetwork(Activity activity, ICallbackService<CheckNetworkResponse> callback) {
        // Unlike keep-alive and logout, check network takes no AuthenParameters.
        new ServiceCheckNetwork(activity, callback).fungusRequest();
    }
}
