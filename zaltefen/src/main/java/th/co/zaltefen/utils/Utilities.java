/*
 * Builds a readable device description from the platform Build fields.
 */
package th.co.zaltefen.utils;

import android.os.Build;

public class Utilities {

  /**
   * The device's maker and model, e.g. "Google Pixel 8".
   */
  public static String getDeviceModel() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }
}
