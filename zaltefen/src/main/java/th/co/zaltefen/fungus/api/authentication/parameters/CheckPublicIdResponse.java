/*
 * Builds the result of a public-id check from JSON text: the ApiCommonResponse parent parses the
 * shared part first, then this class reads two optional fields, isFirstRegister and a status
 * string array. Missing optional fields leave defaults instead of failing; only a non-JSON error
 * while reading status turns into a FungusException.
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

public final class CheckPublicIdResponse
    extends
        ApiCommonResponse
    implements
        Serializable {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private static final long serialVersionUID = -537487168788594209L;
    private boolean isFirstRegister = false;
    private String[] status;

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public CheckPublicIdResponse(String jsonText)
            throws
                JSONException,
                FungusException {

        super(jsonText);
        JSONObject json = new JSONObject(jsonText);

        try {

            // A missing or non-boolean value throws JSONException, which is swallowed, so
            // isFirstRegister keeps false.
            this.isFirstRegister = json.getBoolean("isFirstRegister");

        } catch (JSONException ex) {

            // Just skip it.

        }

        try {

            JSONArray arrStatus = json.getJSONArray("status");
            // The array is sized from the JSON length before copying, for example
            // ["ACTIVE","LOCKED"] gives a two-element array in the same order.
            status = new String[arrStatus.length()];

            for (int i = 0; i < arrStatus.length(); i++) {

                status[i] = arrStatus.getString(i);

            }

        } catch (JSONException ex) {

            // Just skip it.

        } catch (Exception ex) {

            // Any non-JSON exception is logged and rethrown as FungusException with
            // ERROR_CODE_90005, aborting construction.
            Debugger.logE("Parsing 'status' error: " + ex.getMessage());
            throw new FungusException(FungusCode.ERROR_CODE_90005);

        }

    }

    //****************************************************


    //****************************************************
    // Class Methods
    //****************************************************

    public boolean isFirstRegister() {

        return isFirstRegister;

    }

    @Nullable
    public String[] getStatus() {

        // Null when "status" was absent or not an array, since the field is only assigned once
        // getJSONArray succeeds.
        return status;

    }

    //****************************************************


}
