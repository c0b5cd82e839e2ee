// Shared ground of the gateway-answer tests: production mode and a clean session around each test, a callback recorder, answers built from key/value pairs.
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.io.Serializable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import th.co.zaltefen.fungus.admin.SdkEnvironment;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;

/**
 * Subclasses get the setUp and tearDown pair through inheritance. tearDown puts back the emulator
 * environment, which the other test classes also restore.
 */
abstract class GatewayAnswerFixture {

	/**
	 * Keeps the last success, the number of successes and the last error, so a test can tell one
	 * success callback from several.
	 */
	static class Rec<T extends Serializable> implements ICallbackService<T> {
		T ok;
		int oks;
		ResponseStatus err;
		public void callbackServiceSuccessed(T r) { ok = r; oks++; }
		public void callbackServiceError(ResponseStatus s) { err = s; }
	}

	Activity activity;

	@Before
	public void setUp() {
		ApiGwData.getInstance().clearSession();
		SdkEnvironment.setProductionEnvironment();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		SdkEnvironment.setEmulatorEnvironment();
		ApiGwData.getInstance().clearSession();
	}

	/**
	 * Takes alternating keys and values, so json("a", "1") gives {"a":"1"}. An odd count throws at
	 * the last key.
	 */
	static String json(String... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o.toString();
	}

	/**
	 * The result code and a developer message of "msg " plus the code are put after the extra
	 * pairs, so they win over pairs with the same names.
	 */
	static String answer(String code, String... more) throws Exception {
		return new JSONObject(json(more)).put(StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName(), code)
				.put(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName(), "msg " + code).toString();
	}
}
