/*
 * Checks the SDK's configuration before use and throws FungusException with a specific code when a
 * check fails. validateFungusParams requires every setting read from FungusParameter and ApiGwData
 * to be non-empty. validateLiveKey sets the SDK environment, then rebuilds the expected key from
 * the email and clientId and compares it with the supplied live key. validateMsisdn checks the
 * length and prefix of a phone number. Each check logs its reason through FungusCode before
 * throwing.
 */
package th.co.zaltefen.fungus.utils;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.SdkEnvironment;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.security.Hashing;
import th.co.zaltefen.utils.Base64;
import th.co.zaltefen.utils.Hex;

public class ValidateFungusParameter {
	
	private static String TAG = "Validate";
	private static String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z.]+";
	private static final int MIN_MSISDN_NUMBER = 10;
	private static final int MAX_MSISDN_NUMBER = 11;
	
	public static void validateFungusParams() throws FungusException {
		String email = FungusParameter.getEmail();
		String clientId = FungusParameter.getClientId();
		String prime = FungusParameter.getprimeValue();
		String primitive = FungusParameter.getPrimitiveValue();
		String backendURL = FungusParameter.getBackendUrl();
		String appName = FungusParameter.getPartnerAppName();
		String environment = ApiGwData.getInstance().getAppEnveronment();

		// Each getter must return non-null, because isEmpty is called directly on the value. Every
		// missing value is logged before a single ERROR_CODE_90001 is thrown.
		if (email.isEmpty() || clientId.isEmpty() || prime.isEmpty() || primitive.isEmpty() || backendURL.isEmpty()
		        || environment.isEmpty() || appName.isEmpty()) {
			if (email.equals("")) {
				FungusCode.showErrorLog("Missing email.");
			}
			if (clientId.equals("")) {
				FungusCode.showErrorLog("Missing clientId.");
			}
			if (prime.equals("")) {
				FungusCode.showErrorLog("Missing Prime Value.");
			}
			if (primitive.equals("")) {
				FungusCode.showErrorLog("Missing Primitive Value.");
			}
			if (backendURL.equals("")) {
				FungusCode.showErrorLog("Missing BackEnd URL.");
			}
			if (environment.equals("")) {
				FungusCode.showErrorLog("Missing App Environment.");
			}
			if (appName.equals("")) {
				FungusCode.showErrorLog("Missing App Name.");
			}
			throw new FungusException(FungusCode.ERROR_CODE_90001);
		}
	}
	
	public static void validateLiveKey(String liveKey) throws FungusException {
		// Production is set first. A null key switches to the emulator environment and returns
		// without error, so a missing live key is not a failure here.
		SdkEnvironment.setProductionEnvironment();
		if (liveKey == null) {
			FungusCode.showErrorLog("Live Key doesn't exist.");
			SdkEnvironment.setEmulatorEnvironment();
			return;
		}
		String clientId = FungusParameter.getClientId();
		int size = clientId.length();
		// An odd-length clientId puts the extra character in the second half, so "abcde" splits
		// into "ab" and "cde".
		String firstPath = clientId.substring(0, (size / 2));
		String endPath = clientId.substring((size / 2), size);

		String email = FungusParameter.getEmail();
		if (!email.matches(emailPattern)) {
			FungusCode.showErrorLog("Invalid email address.");
			throw new FungusException(FungusCode.ERROR_CODE_90002);
		}
		
		// Expected key: SHA-256 of "local@" + first half of clientId + domain + second half of clientId.
		String[] splitKey = email.split("@");
		StringBuilder builder = new StringBuilder();
		builder.append(splitKey[0]).append("@").append(firstPath).append(splitKey[1]).append(endPath);
		String finalKey = builder.toString();
		Debugger.log(TAG, "FinalKey Text: " + finalKey);
		
		// getBytes uses the platform default charset.
		byte[] sha256 = Hashing.getMessageSHA256(finalKey.getBytes());
		
		String hex256 = Hex.getHexString(sha256);
		Debugger.log(TAG, "FinalKey SHA-256 Hex: " + hex256);
		
		String base64 = Base64.encodeBytes(sha256);
		Debugger.log(TAG, "FinalKey SHA-256 Base64: " + base64);

		Debugger.logD(TAG, "WebPortal Key: " + base64);
		Debugger.logD(TAG, "Partner Key: " + liveKey);

		// Only the computed Base64 is trimmed, so liveKey must match it exactly, with no
		// surrounding whitespace.
		if (!base64.trim().equals(liveKey)) {
			FungusCode.showErrorLog("Incorrect clientId or email.");
			throw new FungusException(FungusCode.ERROR_CODE_90002);
		}
	}
	
	public static void validateMsisdn(String msisdn) throws FungusException {
		// An empty value gives ERROR_CODE_90003, which is kept apart from the format error below.
		if (msisdn.isEmpty()) {
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
		Debugger.logD("msisdn: " + msisdn + " / " + msisdn.length() + " / ");
		// The value must have 10 or 11 characters and start with "0" or "66". Because of
		// short-circuiting, the substrings are only taken once the length is known to be at least
		// 10. The characters themselves are not checked to be digits.
		if (!(msisdn.length() >= MIN_MSISDN_NUMBER) || !(msisdn.length() <= MAX_MSISDN_NUMBER) ||
				!(msisdn.substring(0, 1).equals("0") || msisdn.substring(0, 2).equals("66"))) {
			throw new FungusException(FungusCode.ERROR_CODE_90004);
		}
	}

}
