/*
 * Wraps a LoginSession as a serializable authentication result; it adds no fields of its own, so
 * every value lives in the parent class and is reached through its accessors.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

import th.co.zaltefen.fungus.data.LoginSession;

public final class AppAuthenResponse
    extends
        LoginSession
    implements
        Serializable {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private static final long serialVersionUID = -1408313715143263738L;

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public AppAuthenResponse() {

    }

    public AppAuthenResponse(String token, String idValue, String idType, String privateId, int expireIn, boolean newPrivateIdFlag,
                             String credential) {

        // Forwards all seven values unchanged and in the same order to the LoginSession
        // constructor; the no-argument constructor instead leaves the parent's defaults.
        super(token, idValue, idType, privateId, expireIn, newPrivateIdFlag, credential);

    }

    //****************************************************


}
