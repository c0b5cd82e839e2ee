// Jobs 1-8 and 10 from their public start, as the example app joins them, in emulator mode (no live key).
package th.co.zaltefen.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.admin.SdkEnvironment;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.ServiceData;
import th.co.zaltefen.fungus.api.authentication.AuthenParameters;
import th.co.zaltefen.fungus.api.authentication.ClientAuthenService;
import th.co.zaltefen.fungus.api.authentication.config.LoopbackConstance;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckIpResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckPublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckPublicIdResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.ConfirmOtpParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.RegisterPublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.RegisterPublicIdResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.ReservePublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.ReservePublicIdResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.SendOtpParameters;
import th.co.zaltefen.fungus.api.authentication.service.ServiceCheckIp;
import th.co.zaltefen.fungus.api.authentication.service.ServiceCheckPublicId;
import th.co.zaltefen.fungus.api.authentication.service.ServiceConfirmOneTimePw;
import th.co.zaltefen.fungus.api.authentication.service.ServiceRegisterPublicId;
import th.co.zaltefen.fungus.api.authentication.service.ServiceReservePublicId;
import th.co.zaltefen.fungus.api.authentication.service.ServiceSendOneTimePw;
import th.co.zaltefen.fungus.api.authentication.service.biz.FungusHeartBeat;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.api.purchase.ClientPurchaseApi;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageParameters;
import th.co.zaltefen.fungus.constance.ConstancePantryHandShake;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.AuthenticationData;
import th.co.zaltefen.fungus.data.BasicAuthenRule;
import th.co.zaltefen.fungus.data.FungusCacheData;
import th.co.zaltefen.fungus.data.FungusDataManager;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.data.LoginSession;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The token that the emulator's offline keepAlive and heartbeat answers carry; it is the same
	 * string as the token in LoopbackConstance.getMockLoginResponse.
	 */
	private static final String OFFLINE_TOKEN = "RpnBZYmFGkbLfkJsU8gYBuwkSX0##@i0df";

	private Activity activity;
	/**
	 * Every answer the current callback received; answer() empties it, so success() and error()
	 * check only the most recent call, and they read it right after that call returns.
	 */
	private final List<Object> answers = new ArrayList<>();

	@Before
	public void setUp() {
		// Static SDK state lives on between tests, so it is reset before each test and again in
		// tearDown.
		reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Stops the heartbeat that a restored session schedules, so its timer cannot fire into
		// another test.
		FungusHeartBeat.stopHeartBeat();
		reset();
	}

	@Test
	public void initialiseFirstRunReadsAppSettingsAndReturnsEmptySession() throws Exception {
		// On a first run nothing is stored, so the session comes back with an empty token, while
		// the client id is still read from the app's settings.
		AppAuthenResponse session = ClientAuthenService.initialApplication(activity);

		assertEquals("", session.getAccessToken());
		assertEquals("example-client-0001", FungusParameter.getClientId());
	}

	@Test
	public void initialiseRestoresStoredSessionAndWakesHeartbeat() throws Exception {
		// A first initialisation loads the settings before a session is stored.
		ClientAuthenService.initialApplication(activity);
		storeSession();
		// Clears every in-memory copy of the session, so the next initialApplication can find T-1
		// only in stored data.
		ApiGwData.getInstance().clearSession();
		FungusCacheData.getInstance().clearLoginData();
		FungusCacheData.getInstance().setLastExpireIn(0);

		AppAuthenResponse session = ClientAuthenService.initialApplication(activity);

		assertEquals("T-1", session.getAccessToken());
		assertEquals(120, session.getExpireIn());
		assertFalse(FungusCacheData.isAccessTokenExpire());
		// With a 120 s session, the heartbeat fires after 114 s but by 115 s; by then the cached
		// token has become OFFLINE_TOKEN, the token that keepAlive answers offline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(114));
		assertEquals("T-1", FungusCacheData.getInstance().getLoginSession().getAccessToken());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(OFFLINE_TOKEN, FungusCacheData.getInstance().getLoginSession().getAccessToken());
	}

	@Test
	public void loginAnswersMockSessionAndRefusesWrongKeyOrMissingSetting() throws Exception {
		ClientAuthenService.initialApplication(activity);

		ClientAuthenService.login(activity, answer());
		// With the emulator settings, login answers exactly the mock login session.
		assertEquals(LoopbackConstance.getMockLoginResponse().toString(), success(AppAuthenResponse.class).toString());

		FungusParameter.setLiveKey("not-a-key");
		ClientAuthenService.login(activity, answer());
		assertEquals("90002", error());

		// The live key is still wrong here, so 90001 shows that a missing setting is reported
		// ahead of a wrong key.
		FungusParameter.setEmail("");
		ClientAuthenService.login(activity, answer());
		assertEquals("90001", error());
	}

	@Test
	public void keepAliveAnswersOfflineSessionOrCachedOneWhenRuleAllowsBackground() throws Exception {
		ClientAuthenService.initialApplication(activity);

		// With no rule set, keepAlive answers an offline session of 60 s rather than the one-hour
		// mock login session.
		ClientAuthenService.keepAlive(activity, new AuthenParameters("T-1"), answer());
		AppAuthenResponse session = success(AppAuthenResponse.class);
		assertEquals(OFFLINE_TOKEN, session.getAccessToken());
		assertEquals("private-id-xxxx@mail.example", session.getPrivateId());
		assertEquals(60, session.getExpireIn());

		ClientAuthenService.keepAlive(activity, new AuthenParameters(""), answer());
		assertEquals("90003", error());

		// Once the default rule is set and a 3600 s session T-2 is cached, keepAlive answers that
		// cached session instead of the offline one.
		ApiGwData.getInstance().setRule(new BasicAuthenRule(ConstancePantryHandShake.getDefaultRule()));
		FungusCacheData.getInstance().setLoginSession(new LoginSession("T-2", "66812345678", "E.164", "", 3600, false, ""));
		ClientAuthenService.keepAlive(activity, new AuthenParameters("T-2"), answer());
		assertEquals("T-2", success(AppAuthenResponse.class).getAccessToken());
	}

	@Test
	public void logoutSucceedsAndRefusesEmptyToken() throws Exception {
		ClientAuthenService.initialApplication(activity);

		// Logout with no stored session still succeeds.
		ClientAuthenService.logout(activity, new AuthenParameters("T-1"), answer());
		success(ServiceData.class);

		// a stored session is cleared, so the next start finds none
		storeSession();
		assertEquals("T-1", ClientAuthenService.initialApplication(activity).getAccessToken());
		ClientAuthenService.logout(activity, new AuthenParameters("T-1"), answer());
		success(ServiceData.class);
		assertEquals("", ClientAuthenService.initialApplication(activity).getAccessToken());

		// 90003 is the code for an empty request value throughout these tests: token, package,
		// number, OTP value, IP or app value.
		ClientAuthenService.logout(activity, new AuthenParameters(""), answer());
		assertEquals("90003", error());
	}

	@Test
	public void checkNetworkFailsOnOfflineAnswerAndRefusesMissingSetting() throws Exception {
		ClientAuthenService.initialApplication(activity);

		// Services that fail offline give 90005, the code ServicePurchasePackageTest shows for an
		// answer that lacks a mandatory field or is not JSON.
		ClientAuthenService.checkNetwork(activity, answer());
		assertEquals("90005", error());

		FungusParameter.setEmail("");
		ClientAuthenService.checkNetwork(activity, answer());
		assertEquals("90001", error());
	}

	@Test
	public void purchaseChecksPrivateIdThenMissingValuesThenParsesOfflineAnswer() throws Exception {
		ClientAuthenService.initialApplication(activity);
		// Stores pid-1 as the session's privateId; the three calls then show the order of checks:
		// a different privateId first (90004), then an empty package (90003), then the offline
		// answer itself (90005).
		ApiGwData.getInstance().setPrivateId("pid-1");

		ClientPurchaseApi.purchasePackage(activity, new PurchasePackageParameters("T-1", "pid-2", "PKG", "https://cb"), answer());
		assertEquals("90004", error());

		ClientPurchaseApi.purchasePackage(activity, new PurchasePackageParameters("T-1", "pid-1", "", "https://cb"), answer());
		assertEquals("90003", error());

		ClientPurchaseApi.purchasePackage(activity, new PurchasePackageParameters("T-1", "pid-1", "PKG", "https://cb"), answer());
		assertEquals("90005", error());
	}

	@Test
	public void otpFailsOnOfflineAnswerAndRefusesMissingValues() throws Exception {
		ClientAuthenService.initialApplication(activity);

		// Send and confirm OTP both fail on the offline answer, and each refuses an empty number
		// or an empty third value with 90003.
		new ServiceSendOneTimePw(activity, new SendOtpParameters("T-1", "0812345678", "0"), answer()).fungusRequest();
		assertEquals("90005", error());
		new ServiceSendOneTimePw(activity, new SendOtpParameters("T-1", "", "0"), answer()).fungusRequest();
		assertEquals("90003", error());

		new ServiceConfirmOneTimePw(activity, new ConfirmOtpParameters("T-1", "0812345678", "1234", "TX-1"), answer()).fungusRequest();
		assertEquals("90005", error());
		new ServiceConfirmOneTimePw(activity, new ConfirmOtpParameters("T-1", "0812345678", "", "TX-1"), answer()).fungusRequest();
		assertEquals("90003", error());
	}

	@Test
	public void publicIdServicesAnswerOfflineAndRefuseMissingValues() throws Exception {
		ClientAuthenService.initialApplication(activity);

		// Unlike the OTP and purchase calls, these four services get a parsable offline answer
		// with resultCode 20000.
		new ServiceCheckIp(activity, answer()).fungusRequest();
		assertEquals("20000", success(CheckIpResponse.class).getResultCode());

		new ServiceCheckPublicId(activity, new CheckPublicIdParameters("127.0.0.1", "0812345678", "app", "msisdnauto"), answer()).fungusRequest();
		assertEquals("20000", success(CheckPublicIdResponse.class).getResultCode());
		// Each service refuses one emptied value with 90003: the number here, then the IP address,
		// then the "app" value.
		new ServiceCheckPublicId(activity, new CheckPublicIdParameters("127.0.0.1", "", "app", "msisdnauto"), answer()).fungusRequest();
		assertEquals("90003", error());

		new ServiceReservePublicId(activity, new ReservePublicIdParameters("127.0.0.1", "0812345678", "app", "msisdnauto"), answer()).fungusRequest();
		assertEquals("20000", success(ReservePublicIdResponse.class).getResultCode());
		new ServiceReservePublicId(activity, new ReservePublicIdParameters("", "0812345678", "app", "msisdnauto"), answer()).fungusRequest();
		assertEquals("90003", error());

		new ServiceRegisterPublicId(activity, new RegisterPublicIdParameters("pid-1", "cred", "127.0.0.1", "0812345678", "app", "msisdnauto"), answer()).fungusRequest();
		assertEquals("20000", success(RegisterPublicIdResponse.class).getResultCode());
		new ServiceRegisterPublicId(activity, new RegisterPublicIdParameters("pid-1", "cred", "127.0.0.1", "0812345678", "", "msisdnauto"), answer()).fungusRequest();
		assertEquals("90003", error());
	}

	/** Stores a session with token T-1 for 120 s, as a login behind the check does. */
	private void storeSession() throws Exception {
		// Sets the default rule and authentication data with T-1 and 120 s, then writes the
		// matching LoginSession to storage, which initialApplication reads back.
		ApiGwData.getInstance().setRule(new BasicAuthenRule(ConstancePantryHandShake.getDefaultRule()));
		ApiGwData.getInstance().setAuthenticationData(new AuthenticationData(new JSONObject("{\"accessToken\":\"T-1\","
				+ "\"expireIn\":120,\"openIdFlag\":\"N\",\"appEnvironmentType\":\"production\",\"appId\":\"1\",\"listOfApi\":[]}")));
		FungusDataManager.storeUserData(activity, new LoginSession("T-1", "66812345678", "E.164", "", 120, false, ""));
	}

	private static void reset() {
		// Every test runs in emulator mode, so each answer checked here is produced offline.
		SdkEnvironment.setEmulatorEnvironment();
		ApiGwData.getInstance().clearSession();
		FungusParameter.initialize();
		FungusCacheData.getInstance().clearLoginData();
		// Puts the cache flags back to the same starting values for every test.
		FungusCacheData.getInstance().setFirstTimeLogin(true);
		FungusCacheData.getInstance().setLastExpireIn(0);
	}

	/**
	 * Create one per call: creating it empties answers, so calling answer() for a second request
	 * before checking the first would lose the first request's outcome.
	 */
	private <T extends Serializable> ICallbackService<T> answer() {
		answers.clear();
		return new ICallbackService<T>() {
			public void callbackServiceSuccessed(T response) {
				answers.add(response);
			}

			public void callbackServiceError(ResponseStatus status) {
				answers.add(status);
			}
		};
	}

	/**
	 * Passes only when exactly one answer arrived and it has the given type; the failure message
	 * prints that answer, for example a ResponseStatus where a session was expected.
	 */
	private <T> T success(Class<T> type) {
		assertEquals(1, answers.size());
		assertTrue(String.valueOf(answers.get(0)), type.isInstance(answers.get(0)));
		return type.cast(answers.get(0));
	}

	/**
	 * An error is an answer delivered as ResponseStatus; its resultCode is returned as a string
	 * such as "90003".
	 */
	private String error() {
		return success(ResponseStatus.class).getResultCode();
	}
}
