// Login B2C answer handling: ids and auth code from a 20000 answer and its headers, 20001, empty auth code, 40101 with/without a private id.
package th.co.zaltefen.fungus.api.authentication.service;

import static org.junit.Assert.*;
import static th.co.zaltefen.fungus.constance.StartUpParameter.ServiceHeader.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.exception.FungusException;

@RunWith(RobolectricTestRunner.class)
public class ServiceLoginByB2CTest extends GatewayAnswerFixture {

	/**
	 * Hold the last response and status delivered through cb. JUnit makes a new test instance for
	 * each method, so a null here means that callback was never reached in the current test.
	 */
	private LoginB2CResponse ok;
	private ResponseStatus err;
	/**
	 * Records outcomes in place of an app callback, so a test can assert which path a handler took
	 * and what it delivered.
	 */
	private final ICallbackService<LoginB2CResponse> cb = new ICallbackService<LoginB2CResponse>() {
		public void callbackServiceSuccessed(LoginB2CResponse r) { ok = r; }
		public void callbackServiceError(ResponseStatus s) { err = s; }
	};

	/**
	 * Builds a service whose request carries the given public id and the credential "reqCred",
	 * with the other request fields empty; the tests compare against these request values when the
	 * header does not carry its own.
	 */
	private ServiceLoginByB2C service(String publicId) {
		return new ServiceLoginByB2C(activity, new LoginB2CParameters("", publicId, "reqCred", "msisdnauto", ""), cb);
	}

	/**
	 * Body key that holds the auth code, the field the success handler checks after a 20000.
	 */
	private static final String AUTH_CODE = StartUpParameter.ServiceResponseTag.AUTH_CODE.getName();

	@Test
	public void successTakesIdsFromHeadersElseFromRequest() throws Exception {
		ServiceLoginByB2C s = service("66811111111");
		// The header step runs before the body: the success handler takes the private id, public
		// id and credential from what this call stored, so with the header given here those values
		// win over the request's "66811111111" and "reqCred".
		s.validateAndSetFungusHeaderSuccess(json(SET_COOKIE.getName(), "c=1", SESSION_ID.getName(), "S1", APP.getName(), "x",
				USER_ID.getName(), "U1", PRIVATE_ID.getName(), "P1", PUBLIC_ID.getName(), "66822222222", CREDENTIAL.getName(), "hdrCred"));
		// A 20000 with a non-empty auth code is the success case, and the code is also kept in
		// ApiGwData for later calls.
		s.handlerSuccessed(answer("20000", AUTH_CODE, "A1"));
		assertEquals("A1", ok.getAuthCode());
		assertEquals("P1", ok.getPrivateId());
		assertEquals("66822222222", ok.getPublicId());
		assertEquals("hdrCred", ok.getCredential());
		assertEquals("A1", ApiGwData.getInstance().getAuthCode());
		// The session id from the header is stored in the shared FungusHeader, so it goes out with
		// later requests.
		assertEquals("S1", ApiGwData.getInstance().getFungusHeader().getSessionId());

		// an x-app value with the name alone gives no version
		s.validateAndSetFungusHeaderSuccess(json(SET_COOKIE.getName(), "c=1", SESSION_ID.getName(), "S1", APP.getName(),
				"ptsAppKeyName=Solo", USER_ID.getName(), "U1", PRIVATE_ID.getName(), "P1"));
		// With "ptsAppKeyName=Solo" the name is read after '=', and having no version part leaves
		// the version as the empty string rather than null.
		assertEquals("Solo", ApiGwData.getInstance().getApplicationName());
		assertEquals("", ApiGwData.getInstance().getApplicationVersion());

		// no public id / credential in the header: the request's values are kept
		s = service("66811111111");
		s.validateAndSetFungusHeaderSuccess(json(SET_COOKIE.getName(), "c=1", SESSION_ID.getName(), "S1", APP.getName(), "x",
				USER_ID.getName(), "U1", PRIVATE_ID.getName(), "P1"));
		s.handlerSuccessed(answer("20000", AUTH_CODE, "A2"));
		assertEquals("66811111111", ok.getPublicId());
		assertEquals("reqCred", ok.getCredential());
		// None of the handler calls in this test reached the error callback.
		assertNull(err);
	}

	@Test
	public void headersWithoutPrivateIdOrSessionIdAreRefused() throws Exception {
		// The success header has cookie, session, app and user but no private id, and that alone
		// is enough for 90005.
		try {
			service("").validateAndSetFungusHeaderSuccess(json(SET_COOKIE.getName(), "c=1", SESSION_ID.getName(), "S1",
					APP.getName(), "x", USER_ID.getName(), "U1"));
			fail();
		} catch (FungusException e) {
			assertEquals(FungusCode.ERROR_CODE_90005, e.getFungusCode());
		}
		// The error header is checked differently: a private id without a session id is still
		// refused.
		try {
			service("").validateAndSetFungusHeaderError(json(PRIVATE_ID.getName(), "P1"));
			fail();
		} catch (FungusException e) {
			assertEquals(FungusCode.ERROR_CODE_90005, e.getFungusCode());
		}
	}

	@Test
	public void notCompleteAndEmptyAuthCodeFail() throws Exception {
		// 20001 does not reach success; it is mapped to 90009.
		service("").handlerSuccessed(answer("20001"));
		assertEquals("90009", err.getResultCode());
		// A 20000 whose auth code is empty is turned into 90005, and the stored auth code stays
		// empty instead of taking the blank value as a session.
		service("").handlerSuccessed(answer("20000", AUTH_CODE, ""));
		assertEquals("90005", err.getResultCode());
		assertEquals("", ApiGwData.getInstance().getAuthCode());
		assertNull(ok);
	}

	@Test
	public void error40101CarriesPrivateIdOnlyWhenTheHeaderHadOne() throws Exception {
		ServiceLoginByB2C s = service("");
		// The error header carries only the session id, which is all this path requires.
		s.validateAndSetFungusHeaderError(json(SESSION_ID.getName(), "S1"));
		s.handlerServiceError(answer("40101"));
		assertEquals("40101", err.getResultCode());
		// Without a private id in the error header, the 40101 response data has no privateId entry
		// at all.
		assertNull(err.getResponseData().get("privateId"));

		s = service("");
		// When the error header carries both ids, the 40101 status passes them on to the caller,
		// and ApiGwData keeps the private id as the lost private id.
		s.validateAndSetFungusHeaderError(json(SESSION_ID.getName(), "S1", PRIVATE_ID.getName(), "P9", PUBLIC_ID.getName(), "66833333333"));
		s.handlerServiceError(answer("40101"));
		assertEquals("40101", err.getResultCode());
		assertEquals("P9", err.getResponseData().get("privateId"));
		assertEquals("66833333333", err.getResponseData().get("publicId"));
		assertEquals("P9", ApiGwData.getInstance().getLostPrivateId());
		assertNull(ok);
	}
}
