// Covers the manual web login job: ServiceLoginByB2CManual's WebView and the page's clientNative callbacks.
package th.co.zaltefen.fungus.api.authentication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.admin.SdkEnvironment;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusParameter;

@RunWith(RobolectricTestRunner.class)
public class ServiceLoginByB2CManualTest {

	/**
	 * Only the loaded URL is checked, so no page needs to be served at this address.
	 */
	private static final String LOGIN_URL = "http://127.0.0.1:9/login";

	private Activity activity;
	private LoginB2CResponse success;
	private ResponseStatus error;

	/**
	 * Sets login parameters with a null live key and the loadtest environment before each test.
	 */
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		setParameters("a@b.com", "client", "23", "5", "http://127.0.0.1:9/back", "MyApp", null, LOGIN_URL);
		ApiGwData.getInstance().setAppEnveronment("loadtest");
	}

	/**
	 * Every static value the tests touch is reset: parameters to "", the session, the app name and
	 * version, the emulator environment, and debug off.
	 */
	@After
	public void tearDown() throws Exception {
		setParameters("", "", "", "", "", "", "", "");
		ApiGwData.getInstance().clearSession();
		ApiGwData.getInstance().setApplicationName("");
		ApiGwData.getInstance().setApplicationVersion("");
		SdkEnvironment.setEmulatorEnvironment();
		setDebug(false);
	}

	/**
	 * Admin.isDebug is set by reflection with setAccessible because this test is outside Admin's
	 * package.
	 */
	private static void setDebug(boolean on) throws ReflectiveOperationException {
		java.lang.reflect.Field debug = Class.forName("th.co.zaltefen.fungus.admin.Admin").getDeclaredField("isDebug");
		debug.setAccessible(true);
		debug.set(null, on);
	}

	/**
	 * Opening the page loads LOGIN_URL with a query string that ends in the authenType from the
	 * parameters. The page then reports success with a callBackUrl whose params value is the
	 * base64 login JSON, and the SDK must decode it into the response, set the session headers and
	 * close the WebView.
	 */
	@Test
	public void loginSuccessGivesIdsAndSetsSessionHeaders() throws Exception {
		WebView webView = openLoginPage();
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(LOGIN_URL + "?"));
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&authenType=msisdnmanual"));

		// setCookie is an array, expected joined as "a=1;b=2", and xApp's pairs give the name
		// "MyApp" and the version "1.2".
		JSONObject login = new JSONObject().put("resultCode", "20000").put("authCode", "AUTH")
				.put("xPublicId", "PUB").put("xPrivateId", "PRIV").put("xCredential", "CRED")
				.put("xApp", "ptsAppKeyName=MyApp|ptsAppVersionID=1.2|ptsAppID=7").put("xUserId", "U1").put("xSessionId", "S1")
				.put("setCookie", new JSONArray().put("a=1").put("b=2"));
		// The JDK's standard encoder builds the params value here, independent of the SDK's own
		// Base64 class.
		String callBackUrl = "http://127.0.0.1:9/cb?params="
				+ Base64.getEncoder().encodeToString(login.toString().getBytes(StandardCharsets.UTF_8));
		// with debug on, the answer is written to the log file, but not the credential in it
		setDebug(true);
		// LOG_FILE is read by reflection and ".txt" is appended to find the file. Its folder is
		// created so that the write can succeed.
		java.lang.reflect.Field logFile = FungusLog.class.getDeclaredField("LOG_FILE");
		logFile.setAccessible(true);
		File log = new File(logFile.get(null) + ".txt");
		log.getParentFile().mkdirs();
		// The outer resultCode "0" marks success, and the JSON is handed to onLoginSuccessed as a
		// string.
		call(webView, "onLoginSuccessed", new JSONObject().put("resultCode", "0").put("authenType", "msisdnmanual")
				.put("callBackUrl", new JSONArray().put(callBackUrl)).toString());
		String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(written.contains("CallBackURL: "));
		assertFalse(written.contains("CRED"));

		assertNull(error);
		assertEquals("20000", success.getResultCode());
		assertEquals("AUTH", success.getAuthCode());
		assertEquals("PRIV", success.getPrivateId());
		assertEquals("PUB", success.getPublicId());
		assertEquals("CRED", success.getCredential());
		ApiGwData data = ApiGwData.getInstance();
		assertEquals("S1", data.getFungusHeader().getSessionId());
		assertEquals("a=1;b=2", data.getFungusHeader().getCookie());
		assertEquals("U1", data.getFungusHeader().getUserId());
		assertEquals("MyApp", data.getApplicationName());
		assertEquals("1.2", data.getApplicationVersion());
		// A null parent shows that the WebView was removed from the content view.
		assertNull("web view closed", webView.getParent());
	}

	/**
	 * Each case opens its own page. onLoginSuccessed with resultCode "1" must give 90008 and
	 * onLoginFailed must give 90099, with no success in either case.
	 */
	@Test
	public void cancelledOrFailedPageGivesErrorCodes() throws Exception {
		call(openLoginPage(), "onLoginSuccessed", "{\"resultCode\":\"1\"}");
		assertNull(success);
		assertEquals("90008", error.getResultCode());

		error = null;
		call(openLoginPage(), "onLoginFailed", "{}");
		assertNull(success);
		assertEquals("90099", error.getResultCode());
	}

	/**
	 * Runs fungusRequest, then idles the main looper so the posted UI work runs. It takes the last
	 * child of the content view as the WebView that was added, and an error at this point would
	 * mean validation failed.
	 */
	private WebView openLoginPage() {
		new ServiceLoginByB2CManual(activity, new LoginB2CParameters("", "", "", "msisdnmanual", ""),
				new ICallbackService<LoginB2CResponse>() {
					@Override
					public void callbackServiceSuccessed(LoginB2CResponse response) {
						success = response;
					}

					@Override
					public void callbackServiceError(ResponseStatus status) {
						error = status;
					}
				}).fungusRequest();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("validation passed", error);
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
		// The clientNative interface must be registered, since call reaches the page callbacks
		// through it.
		assertNotNull(shadowOf(webView).getJavascriptInterface("clientNative"));
		return webView;
	}

	/**
	 * Invokes a clientNative method by reflection, as the page's script would, then idles the
	 * looper so that work posted to the main thread runs before the asserts.
	 */
	private static void call(WebView webView, String method, String json) throws Exception {
		Object page = shadowOf(webView).getJavascriptInterface("clientNative");
		java.lang.reflect.Method m = page.getClass().getDeclaredMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(page, json);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes the static FungusParameter values, and tearDown passes "" for each one to clear them.
	 */
	private static void setParameters(String email, String clientId, String prime, String root, String backend,
			String appName, String liveKey, String loginUrlTest) {
		FungusParameter.setEmail(email);
		FungusParameter.setClientId(clientId);
		FungusParameter.setAuthenKey(prime, root);
		FungusParameter.setBackendUrl(backend);
		FungusParameter.setPartnerAppName(appName);
		FungusParameter.setLiveKey(liveKey);
		FungusParameter.setLoginUrlTest(loginUrlTest);
	}
}
