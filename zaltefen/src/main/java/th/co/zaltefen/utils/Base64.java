/*
 * Wraps the platform base64 codec so callers see one encode method and one decode method, with a
 * checked exception on bad input.
 */
package th.co.zaltefen.utils;

import java.io.IOException;

/**
 * Base64 text of bytes through the platform's android.util.Base64, on one line.
 */
public class Base64 {

  public static String encodeBytes(byte[] data) {
    // NO_WRAP keeps the output free of line breaks, however long the input is.
    return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
  }

  /**
   * Text that is not base64 throws IOException.
   */
  public static byte[] decode(String text) throws IOException {
    try {
      return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      throw new IOException(e.getMessage());
    }
  }
}
