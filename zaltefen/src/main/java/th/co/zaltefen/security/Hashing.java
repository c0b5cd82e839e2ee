/*
 * Computes SHA-256 and SHA-512 digests, with a new MessageDigest for each call, so calls share no
 * state. If any exception occurs, the methods log it and return their input instead of a digest.
 */
package th.co.zaltefen.security;

import android.util.Log;

import java.security.MessageDigest;

import th.co.zaltefen.utils.Hex;

/**
 * Hashing Algorithm Class
 *
 */
public final class Hashing {
  private static final String ENCODING = "UTF-8";
  private static final String ALGORITHM = "SHA-256";

	/**
	 * @return 32
	 */
	public static int getSizeMessageSHA256() {
		// Length of a SHA-256 digest in bytes: 256 bits divided by 8.
		return 32;
	}
	
	/**
	 * @param text text to hash
	 * @return SHA-256 bytes string of message
	 */
	public static byte[] getMessageSHA256(byte[] text) {
    try {
      MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
      digest.reset();
      return digest.digest(text);
    } catch (Exception e) {
    	Log.e("Hashing Exception", e.getMessage());
		}
    // Reached only after a failure, so the caller gets back the input unhashed.
    return text;
	}

  /**
   * @param text text to hash
   * @return SHA-256 hex string of message
   */
  public static String getMessageSHA256(String text) {
    String hexMessage = text;
    try {
      MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
      digest.reset();
      // The text is encoded as UTF-8 before hashing, so the same string gives the same digest
      // whatever the platform's default charset is.
      byte[] messageDigest = digest.digest(text.getBytes(ENCODING));
      hexMessage = Hex.getHexString(messageDigest);
    } catch (Exception e) {
      Log.d("Hashing Exception", e.getMessage());
    }
    return hexMessage;
  }

	/**
	 * @param text text to hash
	 * @return SHA-512 bytes string of message
	 */
	public static byte[] getMessageSHA512(byte[] text) {
		try {
      MessageDigest digest = MessageDigest.getInstance("SHA-512");
      digest.reset();
      return digest.digest(text);
		} catch (Exception e) {
    	Log.e("Hashing Exception", e.getMessage());
		}
    // As in the SHA-256 version, a failure returns the input bytes unchanged.
    return text;
	}
}
