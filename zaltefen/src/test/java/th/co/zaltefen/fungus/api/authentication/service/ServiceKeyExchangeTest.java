// Covers ServiceKeyExchange's online answer handling: shared key, IV and environment into ApiGwData and FungusSecurity, and its errors.
package th.co.zaltefen.fungus.api.authentication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.admin.SdkEnvironment;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.parameters.KeyExchangeResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.security.FungusSecurity;
import th.co.zaltefen.security.Encryption;
import th.co.zaltefen.security.Hashing;
import th.co.zaltefen.security.KeyExchange;
import th.co.zaltefen.utils.Hex;

@RunWith(RobolectricTestRunner.class)
public class ServiceKeyExchangeTest {

	/**
	 * The same PRIME and ROOT go both to the SDK, through FungusParameter, and to the test's
	 * gateway KeyExchange, so both sides derive the same secret.
	 */
	private static final String PRIME = "12643028077683279607906796020242489875094338070035587238614162092701550040436378801534182931853185564487284528591485743384266154010685657271171702721449479";
	private static final String ROOT = "8752504226215552551864088659408349128914312345210631185053213759983311268982784063362894672314713645849348062316226054164346307206171083708917729683912974";
	private static final String IV = "0123456789abcdef";

	/**
	 * Result codes in the order of the calls, with "success" for each success, so one list shows
	 * both the kind and the order of the outcomes.
	 */
	private final List<String> outcomes = new ArrayList<String>();
	private final ICallbackService<KeyExchangeResponse> callback = new ICallbackService<KeyExchangeResponse>() {
		public void callbackServiceError(ResponseStatus response) {
			outcomes.add(response.getResultCode());
		}

		public void callbackServiceSuccessed(KeyExchangeResponse responseData) {
			outcomes.add("success");
		}
	};

	/**
	 * Parameters are reset before the key pair is set, and the session is cleared so that no
	 * earlier shared key is found.
	 */
	@Before
	public void setUp() {
		FungusParameter.initialize();
		ApiGwData.getInstance().clearSession();
		FungusParameter.setAuthenKey(PRIME, ROOT);
	}

	@After
	public void tearDown() {
		SdkEnvironment.setEmulatorEnvironment();
		FungusParameter.setAuthenKey("", "");
		FungusParameter.initialize();
		ApiGwData.getInstance().clearSession();
	}

	/**
	 * Builds a gateway answer with the given result code and public key. The environment is always
	 * partner_iot and the IV is always IV.
	 */
	private static String answer(String code, String publicKey) {
		return "{\"resultCode\":\"" + code + "\",\"developerMessage\":\"m\",\"userMessage\":\"u\",\"moreInfo\":\"\","
				+ "\"orderRef\":\"o\",\"publicKey\":\"" + publicKey + "\",\"initialVector\":\"" + IV
				+ "\",\"appEnvironmentType\":\"partner_iot\"}";
	}

	/**
	 * The SDK's public key is read from its request body and the gateway's from its own
	 * KeyExchange. After the answer, the stored hex key must equal the gateway's secret, and the
	 * partner_iot environment must leave isProduction false even though production mode was set.
	 */
	@Test
	public void gatewayAnswerSetsSharedKeyIvAndEnvironment() throws Exception {
		// A null context is passed through validateApiParam, getRequestData and handlerSuccessed
		// in this test.
		ServiceKeyExchange service = new ServiceKeyExchange(null, callback);
		service.validateApiParam();
		String sdkPublicKey = new JSONObject(service.getRequestData()).getString("clientPublicKey");
		KeyExchange gateway = new KeyExchange();
		gateway.isInitialKeySuccessed(PRIME, ROOT);

		SdkEnvironment.setProductionEnvironment();
		service.handlerSuccessed(answer("20000", gateway.getPublicKey()));

		assertEquals(Arrays.asList("success"), outcomes);
		byte[] secret = gateway.getDHKeyExchanges(sdkPublicKey);
		ApiGwData data = ApiGwData.getInstance();
		assertEquals(Hex.getHexString(secret), data.getHexApiGwKey());
		assertEquals(IV, data.getApiGwIv());
		assertEquals("partner_iot", data.getAppEnveronment());
		assertFalse(data.isProduction());
		// The gateway encrypts with the first 32 bytes of SHA-512 of the secret and the ASCII IV.
		// FungusSecurity decrypting the result shows the SDK set the same key.
		byte[] gatewayKey = Arrays.copyOfRange(Hashing.getMessageSHA512(secret), 0, 32);
		byte[] cipher = Encryption.getEncryptString("ok".getBytes(StandardCharsets.UTF_8), gatewayKey, IV.getBytes(StandardCharsets.US_ASCII));
		assertEquals("ok", FungusSecurity.getFungusDecryptData(cipher));
	}

	/**
	 * An empty prime is refused in validateApiParam with 90002, before any request is built.
	 */
	@Test
	public void badPrimeAndBadAnswersEndInErrors() throws Exception {
		FungusParameter.setAuthenKey("", ROOT);
		try {
			new ServiceKeyExchange(null, callback).validateApiParam();
			fail("an empty prime must be refused");
		} catch (FungusException e) {
			assertEquals(FungusCode.ERROR_CODE_90002, e.getFungusCode());
		}

		FungusParameter.setAuthenKey(PRIME, ROOT);
		SdkEnvironment.setProductionEnvironment();
		// A code other than 20000 is passed on as it is, while an empty key, the key "1" and text
		// that is not JSON all end in 90005.
		String[] answers = { answer("40301", "5"), answer("20000", ""), answer("20000", "1"), "not json" };
		for (String answer : answers) {
			// Each answer gets its own service, validated first as in the success test.
			ServiceKeyExchange service = new ServiceKeyExchange(null, callback);
			service.validateApiParam();
			service.handlerSuccessed(answer);
		}
		assertEquals(Arrays.asList("40301", "90005", "90005", "90005"), outcomes);
		// None of the failed answers stored a gateway key.
		assertFalse(ApiGwData.getInstance().isApiGwKeyExisted());
	}
}
