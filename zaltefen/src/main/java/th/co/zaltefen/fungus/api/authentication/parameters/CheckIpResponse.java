/*
 * Holds the reply to an IP check: the shared ApiCommonResponse parent reads the JSON body, and the
 * forwarded-for value is attached from whatever the caller supplies rather than from the JSON.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

import org.json.JSONException;

import th.co.zaltefen.fungus.api.ApiCommonResponse;
import th.co.zaltefen.fungus.exception.FungusException;

public final class CheckIpResponse
    extends
        ApiCommonResponse
    implements
        Serializable {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private static final long serialVersionUID = -7315529477067329516L;
    private String forwardedFor = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public CheckIpResponse(String jsonText, String forwardedFor)
            throws
                JSONException,
                FungusException {

        // The parent parses the text first and may throw JSONException or FungusException, in
        // which case forwardedFor is never set.
        super(jsonText);
        this.forwardedFor=forwardedFor;

    }

    //****************************************************


    //****************************************************
    // Class Methods
    //****************************************************

    public String getForwaredFor(){
        // Returns the value given to the constructor unchanged, so it can be null if the caller
        // passed null.
        return this.forwardedFor;
    }

    //****************************************************


}
