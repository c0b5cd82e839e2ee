/*
 * Converts bytes to hex text and back, with no separators or prefix.
 */
package th.co.zaltefen.utils;

/**
 * Hex text of bytes, two lower-case digits a byte, and back.
 */
public class Hex {
  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  /**
   * A null array gives an empty string.
   */
  public static String getHexString(byte[] data) {
    if (data == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder(data.length * 2);
    for (byte b : data) {
      // The shift keeps the sign, so the mask is needed: byte 0xab is -85, -85 >> 4 is -6, and -6
      // & 0x0f is 10, which gives "a", while -85 & 0x0f is 11, which gives "b".
      builder.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
    }
    return builder.toString();
  }

  /**
   * Reads two digits a byte, in either letter case.
   */
  public static byte[] hexStringToByteArray(String hex) {
    // The division rounds down, so an odd final digit is ignored, and a pair that is not hex makes
    // parseInt throw NumberFormatException.
    byte[] data = new byte[hex.length() / 2];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
    }
    return data;
  }
}
