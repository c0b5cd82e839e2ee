// App authen answer handling: a good answer builds AuthenticationData and a LoginSession, bad token/expiry give 90005, headers read ignoring case with X-App name/version.
package th.co.zaltefen.fungus.api.authentication.service;

import static org.junit.Assert.*;
import static th.co.zaltefen.fungus.constance.StartUpParameter.ServiceResponseTag.*;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.admin.SdkEnvironment;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CParameters;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.constance.StartUpParameter.ServiceHeader;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusHeader;
import th.co.zaltefen.fungus.data.LoginSession;
import th.co.zaltefen.fungus.exception.FungusException;

@RunWith(RobolectricTestRunner.class)
public class ServiceAppAuthenTest {

	private ServiceAppAuthen service;
	private LoginSession ok;
	private ResponseStatus err;

	/**
	 * Each test starts from a cleared session in production mode with blank login parameters, and
	 * success and error land in ok and err.
	 */
	@Before
	public void setUp() {
		ApiGwData.getInstance().clearSession();
		SdkEnvironment.setProductionEnvironment();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		service = new ServiceAppAuthen(activity, new LoginB2CParameters("", ""), new ICallbackService<LoginSession>() {
			public void callbackServiceSuccessed(LoginSession r) { ok = r; }
			public void callbackServiceError(ResponseStatus s) { err = s; }
		});
	}

	/**
	 * The app header sets the application name and version as a side effect, so they are reset
	 * here too.
	 */
	@After
	public void tearDown() {
		SdkEnvironment.setEmulatorEnvironment();
		ApiGwData.getInstance().clearSession();
		ApiGwData.getInstance().setApplicationName("");
		ApiGwData.getInstance().setApplicationVersion("");
	}

	/**
	 * Builds an app authen body with the given token and expiry and fixed values for the other
	 * fields. Its one LIST_OF_API entry is what makes "api1" allowed in the first test.
	 */
	private static String answer(String token, int expireIn) throws Exception {
		return new JSONObject().put(ACCESS_TOKEN.getName(), token).put(EXPIRE_IN.getName(), expireIn)
				.put(OPEN_ID_FLAG.getName(), "N").put(APP_ENVIRONMENT_TYPE.getName(), "production").put(APP_ID.getName(), "app1")
				.put(ID_TYPE.getName(), "msisdn").put(ID_VALUE.getName(), "66811111111").put(NEW_PRIVATE_ID_FLAG.getName(), false)
				.put("credential", "cr1").put(LIST_OF_API.getName(), new JSONArray().put("api1|get:1|Y")).toString();
	}

	/**
	 * Headers must be applied before the body, because the session's private ID comes from the
	 * PRIVATE_ID header ("P2") and not from the answer. The app header's pairs give the name
	 * "Name" and the version "1.2".
	 */
	@Test
	public void goodAnswerWithHeadersBuildsSession() throws Exception {
		// header names arrive in any letter case
		service.validateAndSetFungusHeaderSuccess(new JSONObject()
				.put(ServiceHeader.SET_COOKIE.getName().toUpperCase(), "c=2")
				.put(ServiceHeader.SESSION_ID.getName().toUpperCase(), "S2")
				.put(ServiceHeader.APP.getName().toUpperCase(), "ptsAppKeyName=Name|ptsAppVersionID=1.2|ptsAppID=7")
				.put(ServiceHeader.USER_ID.getName().toUpperCase(), "U2")
				.put(ServiceHeader.ACCESS_TOKEN.getName().toUpperCase(), "HT")
				.put(ServiceHeader.PRIVATE_ID.getName().toUpperCase(), "P2").toString());
		FungusHeader h = ApiGwData.getInstance().getFungusHeader();
		assertEquals("c=2", h.getCookie());
		assertEquals("S2", h.getSessionId());
		assertEquals("U2", h.getUserId());
		assertEquals("HT", h.getAccessToken());
		assertEquals("Name", ApiGwData.getInstance().getApplicationName());
		assertEquals("1.2", ApiGwData.getInstance().getApplicationVersion());

		// A token and a positive expiry pass, so the success callback gets the LoginSession and
		// the same token is stored in AuthenticationData.
		service.handlerSuccessed(answer("T1", 3600));
		assertNull(err);
		assertEquals("T1", ok.getAccessToken());
		assertEquals(3600, ok.getExpireIn());
		assertEquals("P2", ok.getPrivateId());
		assertEquals("66811111111", ok.getIdValue());
		assertEquals("msisdn", ok.getIdType());
		assertFalse(ok.newPrivateIdFlag());
		assertEquals("cr1", ok.getCredential());
		assertEquals("T1", ApiGwData.getInstance().getAuthenticationData().getAccessToken());
		assertTrue(ApiGwData.getInstance().getAuthenticationData().isPermissionAllow("api1"));
	}

	/**
	 * Faults in the body reach callbackServiceError with 90005, while faults in the headers throw
	 * FungusException with 90005 and never reach the callback.
	 */
	@Test
	public void missingTokenOrNonPositiveExpiryGives90005AndStoresNothing() throws Exception {
		// An empty token and an expiry of 0 each fail on their own, with the other field valid.
		for (String bad : new String[] { answer("", 3600), answer("T1", 0) }) {
			err = null;
			service.handlerSuccessed(bad);
			assertEquals("90005", err.getResultCode());
		}
		// Nothing from the rejected answers is kept: no session was delivered and the stored token
		// is still empty.
		assertNull(ok);
		assertEquals("", ApiGwData.getInstance().getAuthenticationData().getAccessToken());

		err = null;
		// Builds every required header except PRIVATE_ID, with an empty cookie. put returns the
		// same object, so the second put below changes headers itself.
		JSONObject headers = new JSONObject().put(ServiceHeader.SET_COOKIE.getName(), "")
				.put(ServiceHeader.SESSION_ID.getName(), "S3").put(ServiceHeader.APP.getName(), "a")
				.put(ServiceHeader.USER_ID.getName(), "U3").put(ServiceHeader.ACCESS_TOKEN.getName(), "HT");
		// an empty header, then an absent one
		for (JSONObject bad : new JSONObject[] { new JSONObject(headers.toString()).put(ServiceHeader.PRIVATE_ID.getName(), "P3"),
				headers.put(ServiceHeader.SET_COOKIE.getName(), "c=3") }) {
			// The first case is a copy made before the cookie is filled in, so it keeps the empty
			// cookie and adds PRIVATE_ID. The second case has a cookie but no PRIVATE_ID.
			try {
				service.validateAndSetFungusHeaderSuccess(bad.toString());
				fail("an empty or absent header must end the answer");
			} catch (FungusException e) {
				assertEquals("90005", e.getFungusCode().getCode());
			}
		}
		assertNull(err);
		// The session ID is still empty, so "S3" from the rejected header sets was never stored.
		assertEquals("", ApiGwData.getInstance().getFungusHeader().getSessionId());
	}
}
