// Covers the DH agreement of two KeyExchange sides, the AES round trip between FungusSecurity and a gateway using Encryption, and failed ciphers giving no data.
package th.co.zaltefen.fungus.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.admin.SdkEnvironment;
import th.co.zaltefen.security.Encryption;
import th.co.zaltefen.security.Hashing;
import th.co.zaltefen.security.KeyExchange;

@RunWith(RobolectricTestRunner.class)
public class FungusSecurityTest {

	// The DH pair of example/assets/ais_sdk_configuration.properties.
	static final String PRIME = "12643028077683279607906796020242489875094338070035587238614162092701550040436378801534182931853185564487284528591485743384266154010685657271171702721449479";
	/**
	 * Both sides get this same prime and root, because the two secrets can only match within one
	 * shared group.
	 */
	static final String ROOT = "8752504226215552551864088659408349128914312345210631185053213759983311268982784063362894672314713645849348062316226054164346307206171083708917729683912974";

	@After
	public void tearDown() {
		// FungusSecurity's output depends on the global SdkEnvironment, so every test ends in
		// emulator mode and a production switch cannot reach later tests.
		SdkEnvironment.setEmulatorEnvironment();
	}

	/**
	 * Each call makes a new KeyExchange on the shared group, and the test fails at once if the
	 * group is refused.
	 */
	private static KeyExchange side() {
		KeyExchange side = new KeyExchange();
		assertTrue(side.isInitialKeySuccessed(PRIME, ROOT));
		return side;
	}

	@Test
	public void twoSidesAgreeOnOneSecretAndRefuseOutOfRangeKeys() {
		KeyExchange sdk = side();
		KeyExchange gateway = side();
		// Each side combines its own private key with the other side's public key, and the two
		// results must be byte-for-byte equal.
		byte[] secret = sdk.getDHKeyExchanges(gateway.getPublicKey());
		assertNotNull(secret);
		assertTrue(secret.length <= 64);
		assertArrayEquals(secret, gateway.getDHKeyExchanges(sdk.getPublicKey()));

		// Out-of-range peer keys give null rather than a secret, and both 1 and p-1 are refused.
		assertNull(sdk.getDHKeyExchanges("1"));
		assertNull(sdk.getDHKeyExchanges(new BigInteger(PRIME).subtract(BigInteger.ONE).toString()));
		// A prime that cannot be parsed makes initialisation return false instead of throwing.
		assertFalse(new KeyExchange().isInitialKeySuccessed("not a prime", ROOT));
	}

	@Test
	public void failedCipherGivesNoDataRatherThanItsInput() {
		// The IV is 16 bytes, one AES block.
		byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] plain = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
		// A 5-byte key is not a valid AES key length, so the call gives null rather than the
		// plaintext.
		assertNull(Encryption.getEncryptString(plain, new byte[5], iv));
		byte[] key = new byte[32];
		byte[] cipher = Encryption.getEncryptString(plain, key, iv);
		key[0] = 1;
		// Decrypting with a key that differs in one byte gives null, not garbled or original
		// bytes.
		assertNull(Encryption.getDecryptString(cipher, key, iv));
	}

	@Test
	public void sdkAndGatewayDecryptWhatTheOtherEncrypts() {
		KeyExchange sdk = side();
		KeyExchange gateway = side();
		byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		// createFungusKeyAES keeps keys derived from the SDK's secret and the IV inside
		// FungusSecurity, and the later static encrypt and decrypt calls use them.
		assertTrue(FungusSecurity.createFungusKeyAES(sdk.getDHKeyExchanges(gateway.getPublicKey()), iv));
		// The gateway's halves are swapped: it encrypts with the SDK's decrypt half (the first).
		byte[] digest = Hashing.getMessageSHA512(gateway.getDHKeyExchanges(sdk.getPublicKey()));
		// Bytes 0-31 and 32-63 of the 64-byte SHA-512 digest give the two 32-byte keys.
		byte[] gatewayEncrypt = Arrays.copyOfRange(digest, 0, 32);
		byte[] gatewayDecrypt = Arrays.copyOfRange(digest, 32, 64);
		// The Thai text checks that multi-byte UTF-8 characters survive the round trip.
		String request = "{\"name\":\"สวัสดี\"}";

		SdkEnvironment.setProductionEnvironment();
		byte[] cipher = FungusSecurity.getFungusEncryptData(request, true);
		// In production mode the output must differ from the request's UTF-8 bytes, showing that
		// it was really encrypted.
		assertFalse(Arrays.equals(request.getBytes(StandardCharsets.UTF_8), cipher));
		assertEquals(request, new String(Encryption.getDecryptString(cipher, gatewayDecrypt, iv), StandardCharsets.UTF_8));
		byte[] answer = Encryption.getEncryptString("{\"resultCode\":\"20000\"}".getBytes(StandardCharsets.UTF_8), gatewayEncrypt, iv);
		// The reply is encrypted with the gateway's encrypt half, and the SDK must decrypt it back
		// to the same UTF-8 string.
		assertEquals("{\"resultCode\":\"20000\"}", FungusSecurity.getFungusDecryptData(answer));

		// In emulator mode the body goes out as plain text.
		SdkEnvironment.setEmulatorEnvironment();
		assertArrayEquals(request.getBytes(StandardCharsets.UTF_8), FungusSecurity.getFungusEncryptData(request, true));
	}
}
