/*
 * Runs an Android login flow driven by a server-supplied rule set, reporting a single
 * AppAuthenResponse or ResponseStatus to the caller's callback. A call to fungusRequest validates
 * parameters and then either reuses a cached session or starts a chain of asynchronous service
 * calls: handshake, key exchange, then automatic or manual B2C login, and finally app
 * authentication. Each step starts the next from its success callback, and every failure path ends
 * in onfinishFailed. The rule, the current network type, the retry counters and the progress
 * dialog are instance state shared by all these callbacks. Stored ids in ApiGwData feed later
 * login attempts.
 */
package th.co.zaltefen.fungus.api.authentication.service.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.IOException;

import org.json.JSONException;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.admin.Interim;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckIpResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckNetworkResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckPublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckPublicIdResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.KeyExchangeResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.PantryHandShakeResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.RegisterPublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.RegisterPublicIdResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.ReservePublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.ReservePublicIdResponse;
import th.co.zaltefen.fungus.api.authentication.service.ServiceAppAuthen;
import th.co.zaltefen.fungus.api.authentication.service.ServiceCheckIp;
import th.co.zaltefen.fungus.api.authentication.service.ServiceCheckNetwork;
import th.co.zaltefen.fungus.api.authentication.service.ServiceCheckPublicId;
import th.co.zaltefen.fungus.api.authentication.service.ServiceKeyExchange;
import th.co.zaltefen.fungus.api.authentication.service.ServiceLoginByB2C;
import th.co.zaltefen.fungus.api.authentication.service.ServiceLoginByB2CManual;
import th.co.zaltefen.fungus.api.authentication.service.ServicePantryHandShake;
import th.co.zaltefen.fungus.api.authentication.service.ServiceRegisterPublicId;
import th.co.zaltefen.fungus.api.authentication.service.ServiceReservePublicId;
import th.co.zaltefen.fungus.api.authentication.utils.BasicAuthenUtils;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.constance.ConstancePantryHandShake;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.BasicAuthenRule;
import th.co.zaltefen.fungus.data.FungusCacheData;
import th.co.zaltefen.fungus.data.FungusDataManager;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.data.LoginSession;
import th.co.zaltefen.fungus.data.RuleLogin;
import th.co.zaltefen.fungus.data.RuleLoginDetail;
import th.co.zaltefen.fungus.data.RuleProperties;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.utils.FungusUtilities;
import th.co.zaltefen.fungus.utils.ValidateFungusParameter;

public class LoginByRuleProcess {

	private static final String TAG = LoginByRuleProcess.class.getSimpleName();
	/**
	 * Context passed to every service and dialog; it also receives the heartbeat once login
	 * succeeds.
	 */
	private Activity _activity;
	private ICallbackService<AppAuthenResponse> _callback;
	private String loginType = "";
	// Login type
	private static final String FUNGUS_LOGIN_TYPE_MSISDN = "msisdn";
	private static final String FUNGUS_LOGIN_TYPE_PASSWORD = "user_password";
	private static final String FUNGUS_LOGIN_TYPE_OPEN_ID = "open_id";

	// Channel
	private static final String CHANNEL_APP = "app";
	private static final String CHANNEL_WEB = "web";
	private static final String CHANNEL_WEBVIEW = "webview";

	// Event
	private static final String EVENT_NEW = "new";
	private static final String EVENT_OLD = "logout";
	private static final String EVENT_EXPIRED = "timeout";
	private static final String EVENT_MISMATCH = "privateidmismatch";
	private static final String EVENT_MISSING = "privateidmissing";
	private static final String EVENT_EXISTED = "existed";
	private static final String EVENT_DEFAULT = "default";
	private static final String EVENT_REGITER_COMPLETE = "registercomplete";

	// Authen Type
	private static final String AUTHEN_TYPE_MSISDN_AUTO = "msisdnauto";
	private static final String AUTHEN_TYPE_MSISDN_MANUAL = "msisdnmanual";
	private static final String AUTHEN_TYPE_MSISDN_MANUAL_TRUST = "msisdnmanual_trust";
	private static final String AUTHEN_TYPE_ALLOW = "allow";
	private static final String AUTHEN_TYPE_NOT_ALLOW = "notallow";
	private static final String AUTHEN_TYPE_AIS_PARTNER = "aispartner";
	private static final String AUTHEN_TYPE_AIS_EMPLOYEE = "aisemployee";
	private static final String AUTHEN_TYPE_AIS_PARTNER_VERIFY = "aispartnerverify";
	private static final String AUTHEN_TYPE_AIS_EMPLOYEE_VERIFY = "aisemployeeverify";
	private static final String AUTHEN_TYPE_TRUST = "_trust";

	// Network type
	private static final String NETWORK_TYPE_OTHERWISE = "OTHERWISE";

	private static final String RETRY_RULE_LOGIN = "login";
	private static final String RETRY_RULE_DEFAULT = "default";

	/**
	 * Counts retries for the privateidmissing case, bounded by the "login" rule property; it is
	 * reset only in loginLogic.
	 */
	private int mCountLoginRetry = 0;
	/**
	 * Counts re-sends of automatic login after server or connection errors, bounded by the
	 * "default" rule property; it is reset only in loginLogic.
	 */
	private int mCountConnectionRetry = 0;

	/**
	 * Network type used as the key into each RuleLogin; it is set first from the rule and then
	 * replaced by the check-network result.
	 */
	private String mCurrentNetwork = "";
	/**
	 * Rule set that every event, network and retry lookup reads; it must be set through
	 * setRulePantryHandShake before any of those lookups run.
	 */
	private BasicAuthenRule mRule;
	private ProgressDialog mProgressDialog;
	/**
	 * Read once in the constructor; when false, showProgress never creates a dialog.
	 */
	private boolean mIsShowServiceLoadingDialog = true;
	// resultCode Purpose

	private static final String ERROR_CODE_500 = "500";
	private static final String ERROR_CODE_502 = "502";
	private static final String ERROR_CODE_503 = "503";
	private static final String ERROR_CODE_504 = "504";

	private static final int ERROR_LENGTH_50000 = 50000;
	private static final int ERROR_LENGTH_50100 = 50100;
	private static final int ERROR_LENGTH_50200 = 50200;
	private static final int ERROR_LENGTH_50500 = 50500;

	public LoginByRuleProcess(Activity activity, ICallbackService<AppAuthenResponse> callback) {
		_activity = activity;
		_callback = callback;
		mIsShowServiceLoadingDialog = FungusParameter.getDialogFlag();
	}

	/**
	 * Parameter or live-key validation failure is reported through the error callback, and no
	 * request is made.
	 */
	public void fungusRequest() {

		Debugger.log("Login new flow.");
		Debugger.log("isOnline: " + Debugger.isOnline());

		try {
			ValidateFungusParameter.validateFungusParams();
			ValidateFungusParameter.validateLiveKey(FungusParameter.getLiveKey());
		} catch (FungusException ex) {
			_callback.callbackServiceError(new ResponseStatus(ex.getFungusCode()));
			return;
		}

		// Offline mode routes the whole login to MockLoginService and relays its result unchanged.
		if (Debugger.isOnline()) {
			loginLogic();
		} else {
			loginLoopbackLogin();
		}
	}

	private void loginLoopbackLogin() {
		MockLoginService mockLoginService = new MockLoginService(_activity, new ICallbackService<AppAuthenResponse>() {

			@Override
			public void callbackServiceSuccessed(AppAuthenResponse response) {
				_callback.callbackServiceSuccessed(response);
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				_callback.callbackServiceError(error);
			}
		});
		mockLoginService.fungusRequest();
	}

	private void loginLogic() {
		// Both retry budgets start fresh for each login run, so the counts from an earlier run do
		// not carry over.
		mCountLoginRetry = 0;
		mCountConnectionRetry = 0;
		// With no cached access token, a full handshake runs, and the event tells the rules
		// whether this is a first login ("new") or a return after logout.
		if (!isExcessTokenExisted()) {
			String event = (isFirstLogin()) ? EVENT_NEW : EVENT_OLD;
			showProgress();
			requestPantryHandShake(event);
		} else {
			// A rule saved by a previous successful login is preferred; otherwise the bundled
			// default rule JSON is parsed, and a parse or read error leaves rule null.
			BasicAuthenRule rule = ApiGwData.getInstance().getRule();
			if (rule != null) {
				setRulePantryHandShake(rule);
			} else {
				try {
					Debugger.logD("Get Rult default");
					String defaultRule = ConstancePantryHandShake.getDefaultRule();
					rule = new BasicAuthenRule(defaultRule);
					setRulePantryHandShake(rule);
				} catch (IOException e) {
					Debugger.logE("Get Rult default error: " + e.getMessage());
				} catch (JSONException e) {
					Debugger.logE("Parsing Rult default error: " + e.getMessage());
				}
			}

			// A usable rule and an unexpired token only need a network check; otherwise a new
			// handshake runs with the "timeout" event.
			if (rule != null && !isAccessTokenExpired()) {
				requestCheckNetwork(EVENT_EXISTED);
			} else {
				showProgress();
				requestPantryHandShake(EVENT_EXPIRED);
			}
		}
	}

	private String getPrivateId() {
		return ApiGwData.getInstance().getPrivateId();
	}

	private boolean isFirstLogin() {
		return FungusCacheData.getInstance().isFirstTimeLogin();
	}

	private LoginSession getLastLoginSession() {
		return FungusCacheData.getInstance().getLoginSession();
	}

	private boolean isExcessTokenExisted() {
		return !getLastLoginSession().getAccessToken().isEmpty();
	}

	/**
	 * lastExpireIn is compared as epoch milliseconds. For example, an expiry at 1,000,000 with the
	 * current time at 1,005,000 logs a remaining time of -5 sec. and returns true.
	 */
	private boolean isAccessTokenExpired() {
		long currentTime = System.currentTimeMillis();
		boolean isAccessTokenExpired = FungusCacheData.getInstance().getLastExpireIn() < currentTime;
		Debugger.log(TAG, "Current Time: " + FungusUtilities.getFungusTimeFormat(currentTime));
		Debugger.log(TAG, "Expire Time: " + FungusUtilities.getFungusTimeFormat(FungusCacheData.getInstance().getLastExpireIn()));
		Debugger.log(TAG, "Remain Time: " + ((FungusCacheData.getInstance().getLastExpireIn() - currentTime) / 1000) + "(sec.)");
		Debugger.log(TAG, "isOverExpireIn: " + isAccessTokenExpired);
		return isAccessTokenExpired;
	}

	private boolean isLoginAllowed(String authenType) {
		return !authenType.equals(AUTHEN_TYPE_NOT_ALLOW);
	}

	public void setCurrentNetwork(String currentNetwork) {
		mCurrentNetwork = currentNetwork;
	}

	public String getCurrentNetwork() {
		return mCurrentNetwork;
	}

	/**
	 * The authen type comes from the rule detail for the current network and event, or is
	 * "notallow" when none is found. It is lowercased and trimmed so that " MsisdnAuto " matches
	 * the lowercase constants as "msisdnauto".
	 */
	@SuppressLint("DefaultLocale")
	private String getAuthenTypeByCurrentNetwork(String commandName, String event) {
		// The test flag bypasses the rules entirely: it gives "msisdnmanual_trust" until the login
		// retry count exceeds the login max, and "notallow" after that.
		if (Interim.isForTestKiwiWatch()) {
			if (mCountLoginRetry > getMaxRetry(RETRY_RULE_LOGIN)) {
				return AUTHEN_TYPE_NOT_ALLOW;
			} else {
				return AUTHEN_TYPE_MSISDN_MANUAL_TRUST;
			}
		}

		String authenType = "";
		RuleLoginDetail ruleLoginDetail = getRuleDetail(commandName, event);
		if (ruleLoginDetail != null) {
			authenType = ruleLoginDetail.getAuthenType();
		} else {
			authenType = AUTHEN_TYPE_NOT_ALLOW;
		}
		authenType = authenType.toLowerCase().trim();
		Debugger.log("Get authenType by currentNetwork:  '" + getCurrentNetwork() + "' on event " + event + "is " + authenType);
		return authenType;
	}

	/**
	 * Get RuleLoginDetail by current network (PRIVATE or OTHERWISE)
	 * 
	 * @param commandName
	 * @param event
	 * @return
	 */
	private RuleLoginDetail getRuleDetail(String commandName, String event) {

		String currentNetwork = getCurrentNetwork();

		Debugger.logD("Mapping Event " + event + " from currentNetwork " + currentNetwork);

		FungusLog.appendLog("Command: " + commandName);
		FungusLog.appendLog("currentNetwork: " + currentNetwork);
		FungusLog.appendLog("Mapping with event: " + event);

		String msg = "";
		// Lookup runs in two stages, first by event and then by network inside that event. If
		// either stage misses, the "default" event is tried for the same network.
		RuleLogin rule = getLoginRule(event);
		if (rule != null) {
			RuleLoginDetail ruleLoginDetail = rule.getRuleLoginDetail(currentNetwork);
			if (ruleLoginDetail != null) {
				msg = "currentNetwork '" + currentNetwork + "' and Rule event '" + event + "' is 'MATCH'";
				Debugger.logD(msg);
				FungusLog.appendLog(msg);
				return ruleLoginDetail;
			} else {
				msg = "currentNetwork '" + currentNetwork + "' not found within Rule event '" + event + "'";
				Debugger.logE(msg);
				FungusLog.appendLog(msg);
			}
		} else {
			msg = "Rule not found with event '" + event + "'";
			Debugger.logE(msg);
			FungusLog.appendLog(msg);
		}

		// Default rule will be occurred when Rule not found.
		try {
			rule = getLoginRule(EVENT_DEFAULT);
			return rule.getRuleLoginDetail(currentNetwork);
		} catch (Exception ex) {
			Debugger.logE("Get Rule authenType error: " + ex.getMessage());
			FungusLog.appendLog("Rule default not found.");
		}
		return null;
	}

	/**
	 * A property missing for the given event falls back to the "default" event's property, and
	 * null is returned only when both are absent.
	 */
	private RuleProperties getRuleProperties(String event) {
		// get property of rule login
		RuleProperties ruleProperty = mRule.getRuleProperty(event);
		// if not found will get default
		if (ruleProperty == null) {
			ruleProperty = mRule.getRuleProperty(EVENT_DEFAULT);
		}
		return ruleProperty;
	}

	/**
	 * Returns 0 when no property exists, so the retry comparisons then allow no extra attempts.
	 */
	private int getMaxRetry(String event) {
		RuleProperties ruleProperty = getRuleProperties(event);
		if (ruleProperty == null) {
			return 0;
		}
		return ruleProperty.getRetry();
	}

	private int getDelayRetry(String event) {
		RuleProperties ruleProperty = getRuleProperties(event);
		if (ruleProperty == null) {
			return 0;
		}
		return ruleProperty.getDelayRetry();
	}

	private void showProgress() {
		if (mIsShowServiceLoadingDialog) {
			mProgressDialog = ProgressDialog.show(_activity, "", "Loading");
		}
	}

	/**
	 * If dismiss throws, the dialog is hidden instead so it does not stay on screen.
	 */
	private void dissmissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				Debugger.log("progressDialog", "dismiss");
				mProgressDialog.dismiss();
			} catch (Exception ex) {
				mProgressDialog.hide();
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The event is carried through handshake and key exchange to requestLogin unchanged. The
	 * service's own loading indicator is turned off because this class shows its own.
	 */
	private void requestPantryHandShake(final String event) {
		ServicePantryHandShake servicePantryHandShake = new ServicePantryHandShake(_activity, new ICallbackService<PantryHandShakeResponse>() {

			@Override
			public void callbackServiceSuccessed(PantryHandShakeResponse response) {

				// With no handshake response, the error code depends on whether a cached token
				// exists: 90010 if it does, 90009 if not.
				if (response == null) {
					FungusLog.toast(_activity, "currentNetwork: null");
					if (isExcessTokenExisted()) {
						onfinishFailed(new ResponseStatus(FungusCode.ERROR_CODE_90010));
					} else {
						onfinishFailed(new ResponseStatus(FungusCode.ERROR_CODE_90009));
					}
				} else {
					FungusLog.toast(_activity, "currentNetwork: " + response.getBasicAuthenRule().getCurrentNetwork());
					// The rule from the response replaces mRule, and with it the current network,
					// before key exchange and login read them.
					setRulePantryHandShake(response.getBasicAuthenRule());
					requestKeyExchange(event);
				}
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});
		servicePantryHandShake.setShowLoading(false);
		servicePantryHandShake.fungusRequest();
	}

	private void requestKeyExchange(final String event) {
		ServiceKeyExchange serviceKeyExchange = new ServiceKeyExchange(_activity, new ICallbackService<KeyExchangeResponse>() {
			@Override
			public void callbackServiceSuccessed(KeyExchangeResponse response) {

				requestLogin(event);
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});
		serviceKeyExchange.setShowLoading(false);
		serviceKeyExchange.fungusRequest();
	}

	private void requestCheckNetwork(final String event) {
		ServiceCheckNetwork serviceCheckNetwork = new ServiceCheckNetwork(_activity, new ICallbackService<CheckNetworkResponse>() {

			@Override
			public void callbackServiceSuccessed(CheckNetworkResponse response) {
				// The network type returned by the server overrides the one taken from the rule
				// before the authen type is chosen.
				FungusLog.toast(_activity, "Check Current Network: " + response.getNetworkType());
				setCurrentNetwork(response.getNetworkType());
				String authenType = getAuthenTypeByCurrentNetwork("On checknetwork successed.", event);
				if (isLoginAllowed(authenType)) {
					// case on-line and access token not expired
					if (authenType.equals(AUTHEN_TYPE_ALLOW)) {
						onfinishSuccess(getLastLoginSession(), false);
					} else {
						// force to logout
						requestPantryHandShake(EVENT_OLD);
					}
				} else {
					onfinishFailed(new ResponseStatus(FungusCode.ERROR_CODE_90010));
				}
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});
		showProgress();
		serviceCheckNetwork.setShowLoading(false);
		serviceCheckNetwork.fungusRequest();
	}

	@SuppressLint("DefaultLocale")
	private void requestLogin(final String event) {
		// The channel is read from the same rule detail that supplies the authen type; a missing
		// detail gives an empty channel so the authen type alone decides.
		RuleLoginDetail ruleLoginDetail = getRuleDetail("On Login Manual", event);
		// a missing rule detail leaves the channel empty; the authen type then decides
		String channel = ruleLoginDetail != null ? ruleLoginDetail.getChannel() : "";

		String authenType = getAuthenTypeByCurrentNetwork("On requesting loginB2C", event);
		// Automatic MSISDN login sends an empty public id, while every other type sends the public
		// id stored from an earlier login or registration.
		String publicId = authenType.equals(AUTHEN_TYPE_MSISDN_AUTO) ? "" : ApiGwData.getInstance().getPublicIdFromApiGw();

		// Branches are checked in order: auto, manual, notallow. For example, an empty channel
		// with "msisdnmanual_trust" contains "_trust" and goes to auto login.
		if (isMatchRuleAutoLogin(authenType, channel)) {
			LoginB2CParameters loginB2CParameters = new LoginB2CParameters(getPrivateId(), publicId, ApiGwData.getInstance().getCredentialFromApiGw(), authenType, "");
			requestLoginAuto(event, loginB2CParameters);
		} else if (isMatchRuleManualLogin(authenType, channel)) {
			requestLoginManual(event, authenType);
		} else if (isNotAllowLogin(authenType)) {
			if (isExcessTokenExisted()) {
				onfinishFailed(new ResponseStatus(FungusCode.ERROR_CODE_90010));
			} else {
				onfinishFailed(new ResponseStatus(FungusCode.ERROR_CODE_90009));
			}
		} else {
			// A rule that fits no branch is retried once under the "default" event; under
			// "default" itself it fails with 90005, so the recursion stops after one step.
			if (!event.equals(EVENT_DEFAULT)) {
				requestLogin(EVENT_DEFAULT);
			} else {
				Debugger.logE("Invalid Login Rule !!");
				onfinishFailed(new ResponseStatus(FungusCode.ERROR_CODE_90005, "Invalid Login Rule."));
			}
		}
	}

	/**
	 * Channel "app" means auto for any authen type. With an empty channel, only msisdnauto, any
	 * type containing "_trust", or the two verify types qualify, and other channels such as "web"
	 * give false.
	 */
	public boolean isMatchRuleAutoLogin(String authenType, String channel) {
		if (channel.equals(CHANNEL_APP)) {
			return true;
		} else if (channel.isEmpty()) {
			if (authenType.equals(AUTHEN_TYPE_MSISDN_AUTO) || authenType.indexOf(AUTHEN_TYPE_TRUST) != -1 || authenType.equals(AUTHEN_TYPE_AIS_PARTNER_VERIFY) || authenType.equals(AUTHEN_TYPE_AIS_EMPLOYEE_VERIFY)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Channel "webview" means manual for any authen type; with an empty channel, only msisdnmanual
	 * and the two plain partner and employee types qualify.
	 */
	public boolean isMatchRuleManualLogin(String authenType, String channel) {
		if (channel.equals(CHANNEL_WEBVIEW)) {
			return true;
		} else if (channel.isEmpty()) {
			if (authenType.equals(AUTHEN_TYPE_MSISDN_MANUAL) || authenType.equals(AUTHEN_TYPE_AIS_PARTNER) || authenType.equals(AUTHEN_TYPE_AIS_EMPLOYEE)) {
				return true;
			}
		}
		return false;
	}

	public boolean isNotAllowLogin(String authenType) {
		return authenType.equals(AUTHEN_TYPE_NOT_ALLOW);
	}

	/**
	 * Only the privateidmissing event counts against the login retry budget. With a max of 2,
	 * calls see counts 0, 1, 2 and 3: the first runs at once, the next two are delayed, and the
	 * fourth switches to privateidmismatch with an empty private id.
	 */
	@SuppressLint("DefaultLocale")
	private void retryLogin(String event, String privateId, String publicId, String credential) {
		boolean isDelay = false;
		if (event.equals(EVENT_MISSING)) {
			if (mCountLoginRetry > getMaxRetry(RETRY_RULE_LOGIN)) {
				event = EVENT_MISMATCH;
				privateId = "";
			} else if (mCountLoginRetry > 0) {
				isDelay = true;
			}
			mCountLoginRetry++;
		}

		// Final copies are needed because the anonymous Runnable can only capture effectively
		// final variables, and event and privateId may have been reassigned above.
		final String lastEvent = event;
		final String lastPrivateId = privateId;
		if (isDelay) {
			int delay = getDelayRetry(RETRY_RULE_LOGIN);
			String msg = String.format("Rule Login B2C event '%s', Retry event '%s' (%d/%d) with delay %d sec.", lastEvent, RETRY_RULE_LOGIN, mCountLoginRetry, getMaxRetry(RETRY_RULE_LOGIN), delay);
			Debugger.logE(msg);

			// The no-argument Handler binds to the calling thread's Looper, so the delayed retry
			// runs on that same thread; the delay comes from the rule in seconds.
			Handler handler = new Handler();
			Runnable runable = new Runnable() {
				@Override
				public void run() {
					requestRetryLogin(lastEvent, lastPrivateId, publicId, credential);
				}
			};

			handler.postDelayed(runable, delay * 1000);
		} else {
			requestRetryLogin(lastEvent, lastPrivateId, publicId, credential);
		}
	}

	/**
	 * Rule lookups are repeated for the possibly changed event. An allowed type goes to auto login
	 * when it matches the auto rule and to manual login otherwise, and "notallow" fails with
	 * 40101.
	 */
	private void requestRetryLogin(String event, String privateId, String publicId, String credential) {
		String authenType = getAuthenTypeByCurrentNetwork("On retry LoginB2C", event);
		RuleLoginDetail ruleLoginDetail = getRuleDetail("On Login Manual", event);
		String channel = ruleLoginDetail != null ? ruleLoginDetail.getChannel() : "";
		Debugger.log("retry login event: " + event + " & authenType: " + authenType);

		if (isLoginAllowed(authenType)) {
			LoginB2CParameters loginB2CParameters = new LoginB2CParameters(privateId, publicId, credential, authenType, "");
			boolean isAutoLogin = isMatchRuleAutoLogin(authenType, channel);
			if (isAutoLogin) {
				requestLoginAuto(event, loginB2CParameters);
			} else {
				requestLoginManual(event, authenType);
			}
		} else {
			onfinishFailed(new ResponseStatus(FungusCode.ERROR_CODE_40101));
		}
	}

	@SuppressLint("DefaultLocale")
	private void requestLoginAuto(final String event, final LoginB2CParameters params) {
		ServiceLoginByB2C serviceLoginByB2C = new ServiceLoginByB2C(_activity, params, new ICallbackService<LoginB2CResponse>() {

			@Override
			public void callbackServiceSuccessed(LoginB2CResponse response) {

				// Keeps the credential that was sent when the response returns an empty one, so
				// requestAppAuthen can store it afterwards.
				if (!params.getCredential().isEmpty() && response.getCredential().isEmpty()) {
					response.setCredential(params.getCredential());
				}
				requestAppAuthen(response);
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				// For 40101, the privateId in the error data decides the next event: absent means
				// privateidmismatch with empty ids, present means privateidmissing with that id.
				if (error.getResultCode().equals(FungusCode.ERROR_CODE_40101.getCode())) {
					String privateId = error.getResponseData().get("privateId");
					String publicId = error.getResponseData().get("publicId");
					if (privateId == null) {
						Debugger.log("40101 not privateId");
						retryLogin(EVENT_MISMATCH, "", "", "");
					} else {
						Debugger.log("40101 with privateId: " + privateId);
						retryLogin(EVENT_MISSING, privateId, publicId, "");
					}
				} else if (isRetryLoginResultCodeMatching(error.getResultCode()) && mCountConnectionRetry < getMaxRetry(RETRY_RULE_DEFAULT)) {
					mCountConnectionRetry++;

					int delay = getDelayRetry(RETRY_RULE_DEFAULT);
					String msg = String.format("Retry Login B2C event '%s' (%d/%d) with delay %d sec.", RETRY_RULE_DEFAULT, mCountConnectionRetry, getMaxRetry(RETRY_RULE_DEFAULT), delay);

					FungusLog.appendLog(msg);
					Debugger.log(msg);

					Handler handler = new Handler();
					Runnable runable = new Runnable() {
						@Override
						public void run() {
							requestLoginAuto(event, params);
						}
					};

					handler.postDelayed(runable, delay * 1000);
				} else {
					onfinishFailed(error);
				}
			}
		});
		serviceLoginByB2C.setShowLoading(false);
		serviceLoginByB2C.fungusRequest();
	}

	/**
	 * Matches on the first three characters, so "50301" matches "503". A code shorter than three
	 * characters makes substring throw, which is caught and returns false; codes 90007 and 90107
	 * also match.
	 */
	private boolean isRetryLoginResultCodeMatching(String resultCode) {
		try {
			String statusCode = resultCode.substring(0, ERROR_CODE_500.length());
			if (statusCode.equals(ERROR_CODE_500) || statusCode.equals(ERROR_CODE_502) || statusCode.equals(ERROR_CODE_503) || statusCode.equals(ERROR_CODE_504)) {
				return true;
			}
			if (resultCode.equals(FungusCode.ERROR_CODE_90007.getCode()) || resultCode.equals(FungusCode.ERROR_CODE_90107.getCode())) {
				return true;
			}
		} catch (Exception ex) {
			Debugger.logE(TAG, "Integer parsing resultCode error: " + ex.getMessage());
		}
		return false;
	}

	/**
	 * Manual login always starts with empty ids and credential. Only the template settings come
	 * from the rule detail, and they are left unset when no detail is found.
	 */
	private void requestLoginManual(final String event, final String authenType) {
		dissmissProgress();
		String privateId = "";
		String publicId = "";
		String credential = "";
		LoginB2CParameters params = new LoginB2CParameters(privateId, publicId, credential, authenType, "");

		RuleLoginDetail ruleLoginDetail = getRuleDetail("On Login Manual", event);
        if(ruleLoginDetail != null) {
		    params.setDefaultTemplate(ruleLoginDetail.isDefualtTemplate());
		    params.setTemplateName(ruleLoginDetail.getTemplateName());
        }

		ServiceLoginByB2CManual serviceLoginByB2CManual = new ServiceLoginByB2CManual(_activity, params, new ICallbackService<LoginB2CResponse>() {
			@Override
			public void callbackServiceSuccessed(LoginB2CResponse response) {
				String resultCode = response.getResultCode();
				Debugger.log(TAG, "ResultCode from manual login: " + resultCode);

				// Success
				if (resultCode.equals(FungusCode.SUCCESS_CODE_20000.getCode())) {
					showProgress();
					requestAppAuthen(response);
				} else
				// Fail
				if (resultCode.equals(FungusCode.ERROR_CODE_40101.getCode())) {
					// Under 40101: with no ids it retries as mismatch; with only a public id it
					// registers that id through check IP, check public id, reserve and register;
					// with a private id it retries as missing, passing along the returned
					// credential.
					if (response.getPrivateId().isEmpty()) {
						if (response.getPublicId().isEmpty()) {
							retryLogin(EVENT_MISMATCH, "", "", "");
						} else {
							requestCheckIp(response.getPublicId(), authenType);
						}
					} else {
						showProgress();
						retryLogin(EVENT_MISSING, response.getPrivateId(), response.getPublicId(), response.getCredential());
					}
				} else {
					onfinishFailed(new ResponseStatus(FungusCode.ERROR_CODE_90099, "Login  ResultCode out of scope."));
				}
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});

		serviceLoginByB2CManual.fungusRequest();
	}

	/**
	 * The forwarded-for address from the IP check becomes the client IP for the public id steps
	 * that follow.
	 */
	private void requestCheckIp(final String publicId, final String authenType) {
		ServiceCheckIp serviceCheckIp = new ServiceCheckIp(_activity, new ICallbackService<CheckIpResponse>() {

			@Override
			public void callbackServiceSuccessed(CheckIpResponse response) {
				requestCheckPublicId(response.getForwaredFor(), publicId, authenType);
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});

		serviceCheckIp.fungusRequest();
	}

	private void requestCheckPublicId(final String clientIp, final String publicId, final String authenType) {
		// The channel is fixed to "app" for the whole registration chain; it is passed on to
		// reserve and register.
		final String channel = CHANNEL_APP;
		CheckPublicIdParameters parameters = new CheckPublicIdParameters(clientIp, publicId, channel, authenType);
		ServiceCheckPublicId serviceCheckPublicId = new ServiceCheckPublicId(_activity, parameters, new ICallbackService<CheckPublicIdResponse>() {

			@Override
			public void callbackServiceSuccessed(CheckPublicIdResponse response) {
				// The check response is not read; success alone moves on to reserving the public
				// id.
				requestReservePublicId(clientIp, publicId, authenType, channel);
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});

		serviceCheckPublicId.fungusRequest();
	}

	private void requestReservePublicId(final String clientIp, final String publicId, final String authenType, final String channel) {
		ReservePublicIdParameters parameters = new ReservePublicIdParameters(clientIp, publicId, channel, authenType);
		// An empty anPublic id is set here and also passed through to registration.
		final String anPublic = "";
		parameters.setAnPublicId(anPublic);

		ServiceReservePublicId serviceReservePublicId = new ServiceReservePublicId(_activity, parameters, new ICallbackService<ReservePublicIdResponse>() {

			@Override
			public void callbackServiceSuccessed(ReservePublicIdResponse response) {
				// The private id comes from the reservation, while credential and anPublic are
				// sent empty.
				requestRegisterPublicId(response.getPrivateId(), "", "", clientIp, publicId, authenType, channel);
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});

		serviceReservePublicId.fungusRequest();
	}

	private void requestRegisterPublicId(final String privateId, final String credential, final String anPublic, final String clientIp, final String publicId, final String authenType, final String channel) {
		RegisterPublicIdParameters parameters = new RegisterPublicIdParameters(privateId, credential, clientIp, publicId, channel, authenType);
		parameters.setAnPublicId(anPublic);

		ServiceRegisterPublicId servicePublicId = new ServiceRegisterPublicId(_activity, parameters, new ICallbackService<RegisterPublicIdResponse>() {

			@Override
			public void callbackServiceSuccessed(RegisterPublicIdResponse response) {
				// Ids are stored before requestLogin because it reads the private id, public id
				// and credential back from ApiGwData. The "registercomplete" event then selects
				// the rule for the new registration.
				ApiGwData.getInstance().setPrivateId(privateId);
				ApiGwData.getInstance().setPublicIdFromApiGw(publicId);
				ApiGwData.getInstance().setCredentialFromApiGw(credential);
				requestLogin(EVENT_REGITER_COMPLETE);
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});

		servicePublicId.fungusRequest();
	}

	private void requestAppAuthen(final LoginB2CResponse loginResponse) {
		LoginB2CParameters parameters = new LoginB2CParameters(loginResponse.getPrivateId(), "");

		// The auth code from the B2C login is stored in ApiGwData before the app authentication
		// request is sent.
		ApiGwData.getInstance().setAuthCode(loginResponse.getAuthCode());

		ServiceAppAuthen serviceAppAuthen = new ServiceAppAuthen(_activity, parameters, new ICallbackService<LoginSession>() {
			@Override
			public void callbackServiceSuccessed(LoginSession response) {

				String privateId = loginResponse.getPrivateId();
				String publicId = loginResponse.getPublicId();
				String credential = loginResponse.getCredential();

				// Each id is written only when non-empty, so an empty field in the login response
				// does not erase a value stored earlier.
				if (!privateId.isEmpty()) {
					ApiGwData.getInstance().setPrivateId(privateId);
				}

				if (!publicId.isEmpty()) {
					ApiGwData.getInstance().setPublicIdFromApiGw(publicId);
				}

				if (!credential.isEmpty()) {
					ApiGwData.getInstance().setCredentialFromApiGw(credential);
				}

				onfinishSuccess(response, true);
			}

			@Override
			public void callbackServiceError(ResponseStatus error) {
				onfinishFailed(error);
			}
		});

		serviceAppAuthen.setShowLoading(false);
		serviceAppAuthen.fungusRequest();
	}

	/**
	 * The rule and the current network are set together, so a later check-network result is the
	 * only thing that changes the network separately.
	 */
	private void setRulePantryHandShake(BasicAuthenRule rule) {
		Debugger.logE("Set Rule !!");
		mRule = rule;
		setCurrentNetwork(mRule.getCurrentNetwork());
		Debugger.logE("currentNetwork: " + getCurrentNetwork());
		Debugger.logE("Rule:\n" + mRule.toString());
	}

	/**
	 * get event login rule
	 * 
	 * @param event
	 * @return
	 */
	private RuleLogin getLoginRule(String event) {
		return mRule.getRuleLogin(event);
	}

	/**
	 * Saving the rule lets the next loginLogic with a cached token reuse it instead of the bundled
	 * default.
	 */
	private void saveUserData(LoginSession response) {
		ApiGwData.getInstance().setRule(mRule);
		FungusDataManager.storeUserData(_activity, response);
	}

	/**
	 * isSaveData is true only for a freshly authenticated session. The heartbeat starts after the
	 * success callback on both the fresh and reused paths.
	 */
	private void onfinishSuccess(LoginSession loginSesssion, boolean isSaveData) {
		if (isSaveData) {
			saveUserData(loginSesssion);
		}

		dissmissProgress();
		_callback.callbackServiceSuccessed(BasicAuthenUtils.getAppAuthenResponseFromLoginSession(loginSesssion));

		FungusHeartBeat.heartbeating(_activity);
	}

	/**
	 * Every failure path ends here, so the dialog is closed before the error reaches the caller.
	 */
	private void onfinishFailed(ResponseStatus error) {
		dissmissProgress();
		_callback.callbackServiceError(error);
	}
}
