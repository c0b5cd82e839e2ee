/*
 * Adds an optional AN public id to the public-id check parameters and passes the four shared
 * values straight to CheckPublicIdParameters; RegisterPublicIdParameters builds on this class.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

public class ReservePublicIdParameters extends CheckPublicIdParameters {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private String anPublicId = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public ReservePublicIdParameters(String clientIp, String publicId, String channel, String authenType) {

        // The constructor does not take anPublicId, so it stays an empty string until
        // setAnPublicId is called, and it is the only value in this class that can change after
        // construction.
        super(clientIp, publicId, channel, authenType);

    }

    //****************************************************


    //****************************************************
    // Class Methods
    //****************************************************

    public void setAnPublicId(String anPublicId) {

        this.anPublicId = anPublicId;

    }

    public String getAnPublicId() {

        return anPublicId;

    }

    //****************************************************


}
