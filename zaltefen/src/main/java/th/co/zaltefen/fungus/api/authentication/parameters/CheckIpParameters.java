/*
 * Groups eight string inputs for an IP check request into one holder: the constructor sets every
 * field and the class offers only getters, so a caller reads back exactly what it passed in.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

public class CheckIpParameters {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private String publicId = "";
    private String appName = "";
    private String partnerId = "";
    private String channel = "";
    private String lang = "";
    private String deviceId = "";
    private String authenType = "";
    private String defaultTemplate = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public CheckIpParameters(String publicId, String appName, String partnerId, String channel, String lang, String deviceId,
                             String authenType, String defaultTemplate) {

        // Every parameter is a String, so swapping two arguments still compiles; values are stored
        // in declaration order, for example the third argument becomes partnerId and the eighth
        // becomes defaultTemplate.
        this.publicId = publicId;
        this.appName = appName;
        this.partnerId = partnerId;
        this.channel = channel;
        this.lang = lang;
        this.deviceId = deviceId;
        this.authenType = authenType;
        // Each assignment overwrites the field's empty-string default, so a null argument is
        // returned as null by the matching getter.
        this.defaultTemplate = defaultTemplate;

    }

    //****************************************************


    //****************************************************
    // Class Methods
    //****************************************************

    public String getPublicId() {

        return publicId;

    }

    public String getAppName() {

        return appName;

    }

    public String getPartnerId() {

        return partnerId;

    }

    public String getChannel() {

        return channel;

    }

    public String getLang() {

        return lang;

    }

    public String getDeviceId() {

        return deviceId;

    }

    public String getAuthenType() {

        return authenType;

    }

    public String getDefaultTemplate() {

        return defaultTemplate;

    }

    //****************************************************


}
