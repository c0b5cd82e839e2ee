// Check IP (bundle URL by environment, X-FORWARDED-FOR header) and check/reserve/register public-id answers: only 20000 succeeds, 90005 without developerMessage.
package th.co.zaltefen.fungus.api.authentication.service;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckIpResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckPublicIdResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.RegisterPublicIdResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.ReservePublicIdResponse;
import th.co.zaltefen.fungus.configuration.APIGWConfig.APP_ENV_TYPE;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.exception.FungusException;

@RunWith(RobolectricTestRunner.class)
public class ServicePublicIdAnswersTest extends GatewayAnswerFixture {

	/**
	 * Returns a JSONObject rather than a string, so a test can add fields before it serializes.
	 * developerMessage is always filled because a 20000 without it is refused.
	 */
	private static JSONObject answer(String code) throws Exception {
		return new JSONObject().put(StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName(), code)
				.put(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName(), "msg");
	}

	@Test
	public void checkIpUrlComesFromTheBundleByEnvironment() {
		// the suffix comes from properties set during validation; supply the same one
		final String suffix = PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_CHECK_IP).urlSuffix;
		ServiceCheckIp s = new ServiceCheckIp(activity, new Rec<CheckIpResponse>()) {
			@Override
			protected String getSuffix() {
				return suffix;
			}
		};
		// Production has its own host, while the IoT and internal environments resolve to the same
		// host, so both expect the same URL.
		ApiGwData.getInstance().setAppEnveronment(APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName());
		assertEquals("https://api.vendor.example:14300/checkIp.json", s.getCustomUrl());
		ApiGwData.getInstance().setAppEnveronment(APP_ENV_TYPE.USERSTATUS_IOT.getName());
		assertEquals("https://iot-apigw.vendor.example:14301/checkIp.json", s.getCustomUrl());
		ApiGwData.getInstance().setAppEnveronment(APP_ENV_TYPE.USERSTATUS_INTERNAL.getName());
		assertEquals("https://iot-apigw.vendor.example:14301/checkIp.json", s.getCustomUrl());
	}

	@Test
	public void checkIpNeedsForwardedForAndA20000Answer() throws Exception {
		Rec<CheckIpResponse> r = new Rec<>();
		ServiceCheckIp s = new ServiceCheckIp(activity, r);
		try {
			// An empty X-FORWARDED-FOR is refused with 90005 before any body is read.
			s.validateAndSetFungusHeaderSuccess(new JSONObject().put("X-FORWARDED-FOR", "").toString());
			fail();
		} catch (FungusException e) {
			assertEquals(FungusCode.ERROR_CODE_90005, e.getFungusCode());
		}
		// The forwarded address kept by this header step is what the success response reports, so
		// the header call has to come first.
		s.validateAndSetFungusHeaderSuccess(new JSONObject().put("X-FORWARDED-FOR", "203.0.113.7").toString());
		s.handlerSuccessed(answer("20000").toString());
		assertEquals("203.0.113.7", r.ok.getForwaredFor());
		// Any code other than 20000 reaches the error callback with the gateway's own code, not a
		// mapped one.
		s.handlerSuccessed(answer("40401").toString());
		assertEquals("40401", r.err.getResultCode());
		assertEquals(1, r.oks);
	}

	@Test
	public void publicIdAnswersSucceedOnlyOn20000() throws Exception {
		Rec<CheckPublicIdResponse> c = new Rec<>();
		ServiceCheckPublicId check = new ServiceCheckPublicId(activity, null, c);
		// On 20000 each service copies its own body field into the response: isFirstRegister here,
		// privateId for reserve.
		check.handlerSuccessed(answer("20000").put("isFirstRegister", true).toString());
		assertTrue(c.ok.isFirstRegister());
		check.handlerSuccessed(answer("40002").toString());
		assertEquals("40002", c.err.getResultCode());

		Rec<ReservePublicIdResponse> v = new Rec<>();
		ServiceReservePublicId reserve = new ServiceReservePublicId(activity, null, v);
		reserve.handlerSuccessed(answer("20000").put("privateId", "P7").toString());
		assertEquals("P7", v.ok.getPrivateId());
		// "00201" is not treated as success even though it begins like one; only the exact "20000"
		// succeeds.
		reserve.handlerSuccessed(answer("00201").toString());
		assertEquals("00201", v.err.getResultCode());

		Rec<RegisterPublicIdResponse> g = new Rec<>();
		ServiceRegisterPublicId register = new ServiceRegisterPublicId(activity, null, g);
		register.handlerSuccessed(answer("20000").toString());
		// Register has no extra body field, so its success response just carries the result code.
		assertEquals("20000", g.ok.getResultCode());
		register.handlerSuccessed(answer("50000").toString());
		assertEquals("50000", g.err.getResultCode());
		// a 20000 without developerMessage is not a valid answer
		register.handlerSuccessed(answer("20000").put(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName(), "").toString());
		assertEquals("90005", g.err.getResultCode());
		// Exactly one success per service, one for each 20000 answer that had a developerMessage.
		assertEquals(3, c.oks + v.oks + g.oks);
	}
}
