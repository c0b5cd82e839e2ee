/*
 * Holds the client IP, public id, channel and authentication type for a public-id check;
 * ReservePublicIdParameters and, through it, RegisterPublicIdParameters extend it, so these four
 * values and their getters are shared along that chain.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

public class CheckPublicIdParameters {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private String clientIp = "";
    private String publicId = "";
    private String channel = "";
    private String authenType = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public CheckPublicIdParameters(String clientIP, String publicId, String channel, String authenType) {

        // The parameter is named clientIP but is stored in clientIp, which getClientIp returns;
        // every argument replaces its empty default, null included.
        this.clientIp = clientIP;
        this.publicId = publicId;
        this.channel = channel;
        this.authenType = authenType;

    }

    //****************************************************


    //****************************************************
    // Class Methods
    //****************************************************

    public String getClientIp() {

        return clientIp;

    }

    public String getPublicId() {

        return publicId;

    }

    public String getChannel() {

        return channel;

    }

    public String getAuthenType() {

        return authenType;

    }

    //****************************************************


}
