/*
 * Helpers for OTP login that turn a security level into a digit count and bring a phone number
 * into a form starting with "66".
 */
package th.co.zaltefen.fungus.api.authentication.utils;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.exception.FungusException;

public class OtpUtils {

    /**
     * Level "0" gives 4 and "1" gives 8. Any other string is logged and rejected, but a null level
     * throws NullPointerException.
     */
    public static int getOtpDigit (String level) throws FungusException {

        if (level.equals("0")) {
            return 4;
        } else if (level.equals("1")) {
            return 8;
        } else {
            Debugger.logE("Invalid Security Level. (value only 0 or 1)");
            throw new FungusException (FungusCode.ERROR_CODE_90004);
        }
    }

    /**
     * Input like "0812" becomes "66812", and input starting with "66" comes back unchanged. Null
     * or one-character input makes substring throw, and the empty catch sends it to the error
     * below.
     */
    public static String convertMSISDN (String msisdn) throws FungusException {

        try {
            String prefix = msisdn.substring(0, 2);
            if (prefix.equals("66")) {
                return msisdn;
            } else if (msisdn.substring(0, 1).equals("0")) {
                return "66"+msisdn.substring(1);
            }
        } catch (Exception ex) {

        }
        Debugger.logE("convertMSISDN \'"+msisdn+"\' (Invalid msisdn.)");
        throw new FungusException (FungusCode.ERROR_CODE_90004);
    }

}
