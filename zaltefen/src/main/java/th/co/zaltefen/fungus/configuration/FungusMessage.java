/*
 * Keeps fixed error texts plus helpers that append arguments, and optionally an exception's
 * message, to a base message.
 */
package th.co.zaltefen.fungus.configuration;

import org.json.JSONException;

import th.co.zaltefen.fungus.exception.FungusException;

public class FungusMessage {

    public static final String MSG_GENERATE_KEY_FAILED  = "Generate secret key failed.";
    public static final String MSG_MISING_REQ_PARAM     = "Missing request parameters.";
    public static final String MSG_MISING_RES_PARAM     = "Missing or invalid response parameter.";
    public static final String MSG_MISING_RES_HEADER    = "Missing or invalid header parameter.";
    public static final String MSG_INVALID_RES_FORMAT   = "Invalid response format.";

    /**
     * Appends the arguments directly after message with no separator, putting ", " only between
     * arguments. For example, ("Missing: ", "a", "b") gives "Missing: a, b", and with no arguments
     * message is returned unchanged.
     */
    public static String getMessageFormat (String message, String...arg) {
        String msg = message;
        for (int i=0; i<arg.length; i++) {
            msg += arg[i];
            if (i<arg.length-1) {
                msg += ", ";
            }
        }
        return msg;
    }

    /**
     * Appends a newline, a space and the exception's message after the formatted text; the
     * FungusException overload below does the same.
     */
    public static String getMessageFormat (String message, JSONException ex, String...arg) {
        return getMessageFormat(message, arg)+"\n "+ex.getMessage();
    }

    public static String getMessageFormat (String message, FungusException ex, String...arg) {
        return getMessageFormat(message, arg)+"\n "+ex.getMessage();
    }
}
