/*
 * Holds the outcome of a B2C login as a mutable bean: the constructor fixes the auth code and
 * authentication type, and the result code, public id, private id and credential are filled in
 * afterwards through setters, with the auth code also replaceable.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

public class LoginB2CResponse
    implements
        Serializable {

    //****************************************************
    // Class Members Fields
    //****************************************************
    private static final long serialVersionUID = -104678126706280560L;
    private String resultCode = "";

    private String authCode = "";
    private String publicId = "";
    private String privateId = "";
    private String credential = "";
    /**
     * The "email" default is never visible, because the only constructor overwrites it with its
     * type argument.
     */
    private String authenType = "email";

    //****************************************************

    //****************************************************
    // Constructor
    //****************************************************
    public LoginB2CResponse(String authCode,String type) {
        // Only authCode and authenType are set here. resultCode, publicId, privateId and
        // credential stay empty until their setters are called.
        this.authCode = authCode;
        this.authenType = type;
    }
    //****************************************************

    //****************************************************
    // Class Methods
    //****************************************************
    public void setResultCode(String resultCode) {
        // Until this is called, getResultCode returns an empty string rather than null.
        this.resultCode = resultCode;
    }

    /**
     * Replaces the value given to the constructor; a null argument is stored as is.
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    public String getAuthCode() {
        return authCode;
    }

    public void setPrivateId(String privateId) {
        this.privateId = privateId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getPrivateId(){return privateId;}

    public String getCredential() {
        return credential;
    }

    public String getAuthenType() {
        return authenType;
    }
    //****************************************************
}
