/*
 * Parses a network-check reply from JSON text and exposes the network type read from it; the
 * object is serializable and has no setters.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckNetworkResponse
    implements
        Serializable {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private static final long serialVersionUID = -1408313715143263738L;
    private String networkType = "";
    private String fbbId = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public CheckNetworkResponse(String jsonText)
            throws
                JSONException {

        // Both building the JSONObject and reading the key can throw JSONException, which passes
        // straight out of the constructor, so malformed text or a missing "networkType" key yields
        // no object at all.
        JSONObject jsonObj = new JSONObject(jsonText);
        this.networkType = jsonObj.getString("networkType");
    }

    //****************************************************


    //****************************************************
    // Class Methods
    //****************************************************

    public String getNetworkType() {

        // Cannot be null, because the constructor either stored the string read by getString or
        // threw.
        return networkType;

    }

    public String getFbbId() {

        return fbbId;

    }

    //****************************************************


}
