// Send/confirm OTP answer handling: "000" needs a transaction id, other codes go through ErrorMapping (90004 vs 90005); the resend delay.
package th.co.zaltefen.fungus.api.authentication.service;

import static org.junit.Assert.*;
import static th.co.zaltefen.fungus.constance.StartUpParameter.ServiceResponseTag.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.api.authentication.parameters.ConfirmOtpResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.SendOtpParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.SendOtpResponse;

@RunWith(RobolectricTestRunner.class)
public class ServiceOneTimePwTest extends GatewayAnswerFixture {

	/**
	 * Builds an OTP answer body with the given code and a fixed description. A null transactionId
	 * leaves the key out, while "" puts it in with an empty value, and the handlers tell these
	 * apart.
	 */
	private static String otp(String code, String transactionId) throws Exception {
		JSONObject o = new JSONObject().put(OTP_CODE.getName(), code).put(OTP_DESCRIPTION.getName(), "d");
		return (transactionId == null ? o : o.put(OTP_TRANSACTION_ID.getName(), transactionId)).toString();
	}

	@Test
	public void sendOtpAnswers() throws Exception {
		Rec<SendOtpResponse> r = new Rec<>();
		// The parameters are null because only answer handling runs here and no request is built.
		ServiceSendOneTimePw s = new ServiceSendOneTimePw(activity, null, r);
		s.handlerSuccessed(otp("000", "TX1"));
		assertEquals("TX1", r.ok.getTransactionId());
		// Code "000" alone is not enough: an empty transaction id makes the answer invalid, so it
		// ends in 90005.
		s.handlerSuccessed(otp("000", ""));
		assertEquals("90005", r.err.getResultCode());
		// For send, "001" is a wrong-input code and maps to 90004.
		s.handlerSuccessed(otp("001", null));
		assertEquals("90004", r.err.getResultCode());
		// Codes with no wrong-input meaning, and a body that is not JSON at all, both end in 90005
		// through the error handler.
		s.handlerServiceError(otp("002", null));
		assertEquals("90005", r.err.getResultCode());
		s.handlerServiceError("not json");
		assertEquals("90005", r.err.getResultCode());
		// Only the first answer, "000" with "TX1", counted as a success.
		assertEquals(1, r.oks);
	}

	@Test
	public void sentOtpHoldsTheNextOneUntilTheDelayIsCleared() {
		// The delay flag is static on SendOtpParameters and shared by every sender, so clearing it
		// here keeps the state from leaking into other tests.
		SendOtpParameters.setDelayTime();
		assertTrue(SendOtpParameters.isDelayTime());
		SendOtpParameters.clearDelayTime();
		assertFalse(SendOtpParameters.isDelayTime());
	}

	@Test
	public void confirmOtpAnswers() throws Exception {
		Rec<ConfirmOtpResponse> r = new Rec<>();
		ServiceConfirmOneTimePw s = new ServiceConfirmOneTimePw(activity, null, r);
		s.handlerSuccessed(otp("000", "TX2"));
		assertEquals("TX2", r.ok.getTransactionId());
		s.handlerSuccessed(otp("000", ""));
		assertEquals("90005", r.err.getResultCode());
		// Each of these codes is a wrong-input code for confirm. err is reset on each pass, so a
		// 90004 left from the previous code cannot satisfy the check.
		for (String code : new String[] { "006", "007", "008", "034" }) {
			r.err = null;
			s.handlerSuccessed(otp(code, null));
			assertEquals(code, "90004", r.err.getResultCode());
		}
		// "001" is a wrong-input code for send, not for confirm
		s.handlerServiceError(otp("001", null));
		assertEquals("90005", r.err.getResultCode());
		// Only the "TX2" answer succeeded.
		assertEquals(1, r.oks);
	}
}
