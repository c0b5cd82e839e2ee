/*
 * Derives an encrypt key and a decrypt key from a shared secret and keeps them, with an
 * initialization vector, in static fields that every other method reads. createFungusKeyAES must
 * run first, because until then the key fields are null and are passed as null to Encryption. The
 * encrypt paths turn text into UTF-8 bytes and pass them to Encryption with the encrypt key, and
 * the decrypt paths do the reverse with the decrypt key. The state is static and shared by the
 * whole process, so a later createFungusKeyAES call replaces the keys for every caller.
 */
package th.co.zaltefen.fungus.security;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.security.Encryption;
import th.co.zaltefen.security.Hashing;
import th.co.zaltefen.utils.Hex;

/**
 * <p>
 * <b>This class use for encrypt and decrypt data.</b>
 * </p>
 * 
 */
public final class FungusSecurity {

	private static final String	TAG					= "FungusSecurity";
	private static final String	LOG_NO_ENCRYPT		= "Not Encrypt";

	public static final boolean	SECURITY			= true;

	/**
	 * Set only by createFungusKeyAES. Each key holds one half of the digest and stays null until
	 * that method runs.
	 */
	private static byte[]		encryptKey;
	private static byte[]		decryptKey;
	/**
	 * Holds the caller's iv array itself, not a copy, so changing that array later changes what
	 * every encrypt and decrypt call uses.
	 */
	private static byte[]		initialVector;

	@SuppressLint("DefaultLocale")
	public static boolean createFungusKeyAES(byte[] secretData, byte[] iv) {
		try {
			int startbit = 0;
			byte[] fungusSecretData = Hashing.getMessageSHA512(secretData);
			Debugger.logI("Fungus SecretKey", "Length: " + Hex.getHexString(fungusSecretData).length());
			// Each key gets half of the digest, so a 64-byte digest gives two 32-byte keys. With
			// an odd length the second half is one byte longer than encryptKey, and the loop below
			// then fails and returns false.
			int keySize = fungusSecretData.length / 2;

			encryptKey = new byte[keySize];
			decryptKey = new byte[keySize];
			initialVector = iv;
			int countEn = 0;
			int countDe = 0;

			// First half of the digest is the decrypt key, second half the encrypt key.
			for (int i = startbit; i < (fungusSecretData.length); i++) {
				if (i < (startbit + keySize)) {
					decryptKey[countDe] = fungusSecretData[i];
					countDe++;
				} else {
					encryptKey[countEn] = fungusSecretData[i];
					countEn++;
				}
			}
			checkKey();
			return true;
		} catch (Exception ex) {
			// Any exception ends here and returns false. If it happens after the new arrays are
			// assigned, the fields keep those partly filled arrays.
			Debugger.logE("Initial AES key failed.");
		}
		return false;
	}

	/**
	 * <p>
	 * Get byte of encryption string. using {@link Encryption#getEncryptString}.
	 * </p>
	 * 
	 * @param plainText
	 *            is the text to encrypt.
	 * @see Encryption#getEncryptString
	 * @return data is Encryption byte[].
	 */
	public static byte[] getEncryptData(String plainText) {
		byte[] plain = null;
		try {
			// The platform charset is used only if UTF-8 is reported as unsupported.
			plain = plainText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			plain = plainText.getBytes();
		}
		return Encryption.getEncryptString(plain, encryptKey, initialVector);
	}

	/**
	 * <p>
	 * Get Byte data in string Encryption or not Encryption : using
	 * {@link Encryption#getEncryptString}.
	 * </p>
	 * 
	 * @param plainText
	 *            is {@code String} data.
	 * @param isEncryptData
	 *            is {@code boolean} status to encryption data.
	 * @return data is byte[] data(String) what want to encrypt.
	 */
	public static byte[] getFungusEncryptData(String plainText, boolean isEncryptData) {
		// When Debugger reports offline, the caller's flag is overridden and the text comes back
		// unencrypted.
		if (!Debugger.isOnline()) {
			isEncryptData = false;
			Debugger.log(TAG, LOG_NO_ENCRYPT);
		}
		if (isEncryptData) {
			byte[] plain = null;
			try {
				plain = plainText.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				plain = plainText.getBytes();
			}
			return Encryption.getEncryptString(plain, encryptKey, initialVector);
		} else {
			// The unencrypted path uses the platform default charset, not the UTF-8 used when
			// encrypting.
			return plainText.getBytes();
		}
	}

	public static byte[] getDecryptData(byte[] cipher) {
		return Encryption.getDecryptString(cipher, decryptKey, initialVector);
	}

	/**
	 * <p>
	 * Get Data in String Decryption : using {@link Encryption#getDecryptString}
	 * </p>
	 * .
	 * 
	 * @param cipher
	 *            is encryption data.
	 * @return data is String data what want to decrypt.
	 */
	public static String getFungusDecryptData(byte[] cipher) {
		String hex = Hex.getHexString(cipher);

		Debugger.log(TAG, "Cipher: " + hex);

		String realData = "";
		byte[] decryptData = Encryption.getDecryptString(cipher, decryptKey, initialVector);
		// A null result from decryption becomes an empty string, the same value that decrypting
		// empty text would give.
		if (decryptData == null) {
			return "";
		}
		try {
			realData = new String(decryptData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			realData = new String(decryptData);
		}
		return realData;
	}

	public static void checkKey() {
		// Prints 0 for a key that has not been created, so this can run before createFungusKeyAES
		// without failing.
		Debugger.logD("Encrypt Key length: " + (encryptKey == null ? 0 : encryptKey.length));
		Debugger.logD("Decrypt Key length: " + (decryptKey == null ? 0 : decryptKey.length));
		Debugger.logD("Initial Vector: " + Hex.getHexString(initialVector));
	}

}
