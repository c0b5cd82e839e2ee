// Handshake, keep-alive, logout and check-network answer handling: rule from the answer, 20001 null success, auth code onward to app authen, header rules, 20000 vs other codes, networkType.
package th.co.zaltefen.fungus.api.authentication.service;

import static org.junit.Assert.*;
import static th.co.zaltefen.fungus.constance.StartUpParameter.ServiceHeader.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.api.ServiceData;
import th.co.zaltefen.fungus.api.authentication.AuthenParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckNetworkResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.PantryHandShakeResponse;
import th.co.zaltefen.fungus.constance.ConstancePantryHandShake;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.exception.FungusException;

@RunWith(RobolectricTestRunner.class)
public class ServiceSessionAnswersTest extends GatewayAnswerFixture {

	/**
	 * Lets expect90005 take lambdas that throw checked exceptions, which Runnable cannot.
	 */
	private interface Call { void run() throws Exception; }

	/**
	 * Passes only when the call throws FungusException with 90005. Returning normally fails with
	 * the message, and any other exception escapes and fails the test.
	 */
	private static void expect90005(Call c) throws Exception {
		try {
			c.run();
			fail("90005 expected");
		} catch (FungusException e) {
			assertEquals(FungusCode.ERROR_CODE_90005, e.getFungusCode());
		}
	}

	@Test
	public void handShakeAnswerBecomesRuleAndErrorCodesAreSorted() throws Exception {
		Rec<PantryHandShakeResponse> r = new Rec<>();
		ServicePantryHandShake s = new ServicePantryHandShake(activity, r);
		// online, the gateway's answer (not the built-in default) becomes the rule
		s.handlerSuccessed(new JSONObject(ConstancePantryHandShake.getDefaultRule()).put("clientIp", "203.0.113.5").toString());
		assertEquals("203.0.113.5", r.ok.getBasicAuthenRule().getClientIp());
		// An empty object is not a rule, so the handler reports 90005.
		s.handlerSuccessed("{}");
		assertEquals("90005", r.err.getResultCode());
		// 20001 through the error handler counts as a success with a null response: oks goes from
		// 1 to 2 and ok becomes null.
		s.handlerServiceError(answer("20001"));
		assertEquals(2, r.oks);
		assertNull(r.ok);
		// Other codes keep the gateway's code, and the developer message is passed through from
		// the answer unchanged.
		s.handlerServiceError(answer("40000"));
		assertEquals("40000", r.err.getResultCode());
		assertEquals("msg 40000", r.err.getDeveloperMessage());
		assertEquals(2, r.oks);
	}

	@Test
	public void handShakeHeaderNeedsSessionId() throws Exception {
		ServicePantryHandShake s = new ServicePantryHandShake(activity, new Rec<PantryHandShakeResponse>());
		// A non-empty session id is stored for later requests. An empty one, or an error header
		// without one, gives 90005.
		s.validateAndSetFungusHeaderSuccess(json(SESSION_ID.getName(), "S3"));
		assertEquals("S3", ApiGwData.getInstance().getFungusHeader().getSessionId());
		expect90005(() -> s.validateAndSetFungusHeaderSuccess(json(SESSION_ID.getName(), "")));
		expect90005(() -> s.validateAndSetFungusHeaderError("{}"));
	}

	@Test
	public void keepAliveAuthCodeGoesOnToAppAuthenAndEmptyOneStops() throws Exception {
		String authCode = StartUpParameter.ServiceResponseTag.AUTH_CODE.getName();
		Rec<AppAuthenResponse> r = new Rec<>();
		// An empty auth code stops keep-alive with 90005 and leaves the stored auth code empty, so
		// app authen is never asked.
		new ServiceKeepAlive(activity, new AuthenParameters("T"), r).handlerSuccessed(answer("20000", authCode, ""));
		assertEquals("90005", r.err.getResultCode());
		assertEquals("", ApiGwData.getInstance().getAuthCode());

		r = new Rec<>();
		new ServiceKeepAlive(activity, new AuthenParameters("T"), r).handlerSuccessed(answer("20000", authCode, "K1"));
		assertEquals("K1", ApiGwData.getInstance().getAuthCode());
		// app authen is asked next; with no settings loaded it stops at its own 90001 (before any key check)
		assertEquals("90001", r.err.getResultCode());
		// Neither keep-alive answer reached the success callback.
		assertEquals(0, r.oks);
	}

	@Test
	public void keepAliveHeaderRules() throws Exception {
		ServiceKeepAlive s = new ServiceKeepAlive(activity, new AuthenParameters("T"), new Rec<AppAuthenResponse>());
		// This success header carries all six values (cookie, session, app, user, private id and
		// access token) and is accepted.
		s.validateAndSetFungusHeaderSuccess(json(SET_COOKIE.getName(), "c=1", SESSION_ID.getName(), "S", APP.getName(), "a",
				USER_ID.getName(), "U", PRIVATE_ID.getName(), "P", ACCESS_TOKEN.getName(), "T"));
		// the refreshed cookie and session go out with later requests
		assertEquals("c=1", ApiGwData.getInstance().getFungusHeader().getCookie());
		assertEquals("S", ApiGwData.getInstance().getFungusHeader().getSessionId());
		// The same header without the access token is refused.
		expect90005(() -> s.validateAndSetFungusHeaderSuccess(json(SET_COOKIE.getName(), "c=1", SESSION_ID.getName(), "S",
				APP.getName(), "a", USER_ID.getName(), "U", PRIVATE_ID.getName(), "P")));
		// Only the cookie differs from the accepted header, "c" instead of "c=1", and that change
		// alone makes it refused.
		expect90005(() -> s.validateAndSetFungusHeaderSuccess(json(SET_COOKIE.getName(), "c", SESSION_ID.getName(), "S",
				APP.getName(), "a", USER_ID.getName(), "U", PRIVATE_ID.getName(), "P", ACCESS_TOKEN.getName(), "T")));
		// The error header needs nothing but the session id.
		s.validateAndSetFungusHeaderError(json(SESSION_ID.getName(), "S"));
		expect90005(() -> s.validateAndSetFungusHeaderError("{}"));
	}

	@Test
	public void logoutSucceedsOnlyOn20000() throws Exception {
		Rec<ServiceData> r = new Rec<>();
		ServiceLogout s = new ServiceLogout(activity, new AuthenParameters("T"), r);
		// Logout has no body field to check, so a plain 20000 is its whole success case.
		s.handlerSuccessed(answer("20000"));
		assertEquals("20000", r.ok.getResultCode());
		s.handlerSuccessed(answer("40103"));
		assertEquals("40103", r.err.getResultCode());
		assertEquals(1, r.oks);
	}

	@Test
	public void checkNetworkAnswerNeedsNetworkType() throws Exception {
		Rec<CheckNetworkResponse> r = new Rec<>();
		ServiceCheckNetwork s = new ServiceCheckNetwork(activity, r);
		s.handlerSuccessed(answer("20000", "networkType", "3G"));
		assertEquals("3G", r.ok.getNetworkType());
		// A 20000 without networkType is not a usable answer and becomes 90005.
		s.handlerSuccessed(answer("20000"));
		assertEquals("90005", r.err.getResultCode());
		// An error code keeps its own value.
		s.handlerServiceError(answer("40300"));
		assertEquals("40300", r.err.getResultCode());
		assertEquals(1, r.oks);
	}
}
