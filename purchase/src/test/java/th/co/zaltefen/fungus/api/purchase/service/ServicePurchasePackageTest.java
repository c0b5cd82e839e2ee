// Purchase answer handling: PurchasePackageResponse parsing (good answer, missing/empty mandatory field, not JSON) through ServicePurchasePackage's handler.
package th.co.zaltefen.fungus.api.purchase.service;

import static org.junit.Assert.*;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.admin.SdkEnvironment;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageResponse;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;

@RunWith(RobolectricTestRunner.class)
public class ServicePurchasePackageTest {

	private ServicePurchasePackage service;
	private PurchasePackageResponse ok;
	private ResponseStatus err;

	@Before
	public void setUp() {
		ApiGwData.getInstance().clearSession();
		// Production mode is set here, and tearDown puts back the emulator mode that the other
		// tests expect.
		SdkEnvironment.setProductionEnvironment();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No parameters are given because the tests only feed answers to handlerSuccessed; success
		// and error land in ok and err.
		service = new ServicePurchasePackage(activity, null, new ICallbackService<PurchasePackageResponse>() {
			public void callbackServiceSuccessed(PurchasePackageResponse r) { ok = r; }
			public void callbackServiceError(ResponseStatus s) { err = s; }
		});
	}

	@After
	public void tearDown() {
		SdkEnvironment.setEmulatorEnvironment();
		ApiGwData.getInstance().clearSession();
	}

	/**
	 * A good answer with resultCode, developerMessage and sessionId; the checks below show that
	 * sessionId and a non-empty resultCode are mandatory and developerMessage is optional.
	 */
	private static JSONObject answer() throws Exception {
		return new JSONObject().put(StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName(), "20000")
				.put(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName(), "done").put("sessionId", "SS1");
	}

	@Test
	public void goodAnswerIsParsed() throws Exception {
		service.handlerSuccessed(answer().toString());
		assertNull(err);
		assertEquals("20000", ok.getResultCode());
		assertEquals("done", ok.getDeveloperMessage());
		// developerMessage is optional
		JSONObject noMessage = answer();
		noMessage.remove(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName());
		// Cleared so that the second check reads the second parse's answer.
		ok = null;
		service.handlerSuccessed(noMessage.toString());
		assertEquals("20000", ok.getResultCode());
		assertEquals("", ok.getDeveloperMessage());
	}

	@Test
	public void missingOrEmptyMandatoryFieldOrNoJsonGives90005() throws Exception {
		JSONObject noSession = answer();
		noSession.remove("sessionId");
		// Three bad answers (sessionId missing, resultCode empty, and text that is not JSON); each
		// must reach the error callback with 90005.
		for (String bad : new String[] { noSession.toString(),
				answer().put(StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName(), "").toString(), "<html>" }) {
			// Cleared per input, so a stale error from the previous input cannot pass the check.
			err = null;
			service.handlerSuccessed(bad);
			assertEquals(bad, "90005", err.getResultCode());
		}
		// Run again alone so that err holds the missing-sessionId error when its moreInfo text is
		// checked.
		service.handlerSuccessed(noSession.toString());
		assertTrue(err.getMoreInfo().contains("Missing or invalid response parameter"));
		// ok is still null, so no bad answer reached the success callback.
		assertNull(ok);
	}
}
