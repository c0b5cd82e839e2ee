package th.co.zaltefen.fungus.api.authentication.config;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.constance.FungusCode;

/**
 * <h1>ErrorMapping</h1> 
 * Mapping error json responded from api server 
 * that will send to be ResponseStatus object from Fungus framework.
 * 
 */
public class ErrorMapping {

    /**
     * Maps a send-OTP server error: "001" gives 90004 and any other code gives 90005. errorMsg is
     * only logged, and a null errorCode throws NullPointerException.
     */
    public static ResponseStatus mappingErrorServiceSendOtp(String errorCode, String errorMsg) {
        Debugger.log("Send OTP Mapping Error: " + errorCode + ", " + errorMsg);

        // mapping error of server to client
        ResponseStatus rs;
        if (errorCode.equals("001")) {
            rs = new ResponseStatus(FungusCode.ERROR_CODE_90004);
        } else {
            rs = new ResponseStatus(FungusCode.ERROR_CODE_90005);
        }
        return rs;
    }

    /**
     * Confirm-OTP codes "006", "007", "008" and "034" give 90004, and every other code gives
     * 90005. errorMsg is only logged, and a null errorCode throws NullPointerException.
     */
    public static ResponseStatus mappingErrorServiceConfirmOtp(String errorCode, String errorMsg) {
        Debugger.log("Confirm OTP Mapping Error: " + errorCode + ", " + errorMsg);

        // mapping error of server to client
        ResponseStatus rs;
        if (errorCode.equals("006") || errorCode.equals("007") || errorCode.equals("008") || errorCode.equals("034")) {
            rs = new ResponseStatus(FungusCode.ERROR_CODE_90004);
        } else {
            rs = new ResponseStatus(FungusCode.ERROR_CODE_90005);
        }
        return rs;
    }
}
