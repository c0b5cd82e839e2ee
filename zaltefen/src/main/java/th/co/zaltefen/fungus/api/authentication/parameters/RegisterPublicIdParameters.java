/*
 * Extends the reservation parameters with a private id and a credential for registering a public
 * id; the four inherited values come from CheckPublicIdParameters and the optional AN public id
 * from ReservePublicIdParameters.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

public final class RegisterPublicIdParameters extends ReservePublicIdParameters {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private String privateId = "";
    private String credential = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public RegisterPublicIdParameters(String privateId, String credential, String clientIp, String publicId, String channel, String authenType) {

        // The first two arguments are this class's own values and the last four go to the parent
        // in its order, client IP, public id, channel, authentication type; all are Strings, so a
        // misordered call still compiles.
        super(clientIp, publicId, channel, authenType);
        this.privateId = privateId;
        this.credential = credential;

    }

    //****************************************************


    //****************************************************
    // Class Methods
    //****************************************************

    public String getPrivateId() {

        return privateId;

    }

    public String getCredential() {

        return credential;

    }

    //****************************************************


}
