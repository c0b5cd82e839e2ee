/*
 * Reads the reply to a public-id registration: ApiCommonResponse parses the shared part of the
 * JSON, then this class pulls two optional string arrays, status and message, through one helper.
 * A missing array becomes null; only a non-JSON error while copying one aborts construction with
 * FungusException.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import android.support.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.api.ApiCommonResponse;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.exception.FungusException;

public final class RegisterPublicIdResponse
    extends
        ApiCommonResponse
    implements
        Serializable {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private static final long serialVersionUID = -8446030577789957318L;
    private String[] status;
    private String[] message;

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public RegisterPublicIdResponse(String jsonText)
            throws
                JSONException,
                FungusException {

        super(jsonText);
        JSONObject json = new JSONObject(jsonText);
        // status is read before message, so a FungusException from status stops the constructor
        // before message is tried.
        this.status = getOptionalArrayString(json, "status");
        this.message = getOptionalArrayString(json, "message");

    }

    //****************************************************


    //****************************************************
    // Getters
    //****************************************************

    @Nullable
    public String[] getStatus() {

        return status;

    }

    @Nullable
    public String[] getMessage() {

        return message;

    }

    //****************************************************


    //****************************************************
    // Privates
    //****************************************************

    private String[] getOptionalArrayString(JSONObject json, String key)
            throws
                FungusException {

        // Starts null so that a missing key returns null, which is why both getters are marked
        // @Nullable.
        String[] arrayString = null;

        try {

            // Throws JSONException when the key is absent or its value is not an array; that case
            // is logged as optional and skipped.
            JSONArray jsonArray = json.getJSONArray(key);
            arrayString = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {

                // Example: {"status":["OK"],"message":["Done","Sent"]} yields a one-element status
                // array and a two-element message array, each in JSON order.
                arrayString[i] = jsonArray.getString(i);

            }

        } catch (JSONException ex) {

            // Just skip it.
            Debugger.logE("Missing '" + key + "' (Optional)");

        } catch (Exception ex) {

            Debugger.logE("Parsing '" + key + "' error: " + ex.getMessage());
            // Any other exception is logged with the key and converted to FungusException with
            // ERROR_CODE_90005.
            throw new FungusException(FungusCode.ERROR_CODE_90005);

        }

        return arrayString;

    }

    //****************************************************


}
