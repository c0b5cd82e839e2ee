/*
 * Carries the inputs of a B2C login. The full constructor may rewrite the public id by appending a
 * domain suffix; credential, access token, template flag and template name can be changed
 * afterwards through setters, while the ids and authentication type stay as built.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

public class LoginB2CParameters implements Serializable{

    //****************************************************

    //****************************************************
    // Class Members Fields
    //****************************************************
    private static final long serialVersionUID = -104678126706280560L;
    private String publicId = "";
    private String privateId = "";
    private String credential = "";
    /**
     * Both constructors assign authenType, so this "email" default is always replaced by the
     * argument.
     */
    private String authenType = "email";
    private String accessToken = "";
    /**
     * Starts true and stays so unless setDefaultTemplate changes it; templateName likewise stays
     * empty until set.
     */
    private boolean defaultTemplate = true;
    private String templateName = "";

    //****************************************************

    //****************************************************
    // Constructor
    //****************************************************

    public LoginB2CParameters(String privateId, String authenType) {
        // This short form leaves publicId, credential and accessToken empty.
        this.privateId = privateId;
        this.authenType = authenType;
    }

    public LoginB2CParameters(String privateId, String publicId, String credential, String authenType, String accessToken) {
        this.privateId = privateId;
        this.publicId = publicId;
        this.credential = credential;
        this.authenType = authenType;
        this.accessToken = accessToken;

        // The length test guards substring(0, 2); a null publicId throws NullPointerException
        // here.
        if(this.publicId.length() > 2) {
            if ((this.publicId.indexOf("@mediabox") == -1) && (this.publicId.substring(0, 2).equals("88"))) {
                this.publicId = this.publicId + "@mediabox.example";
            }
        }
    }

    //****************************************************

    //****************************************************
    // Class Methods
    //****************************************************

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getPrivateId() {
        return privateId;
    }

    public String getCredential() {
        return credential;
    }

    public String getAuthenType() {
        return authenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken){
        this.accessToken = accessToken;
    }

    public void setDefaultTemplate(boolean defaultTemplate){
        this.defaultTemplate = defaultTemplate;
    }

    public boolean getDefaultTemplate() {
        return this.defaultTemplate;
    }

    public String getTemplateName(){
        return this.templateName;
    }

    public void setTemplateName(String templateName){
        this.templateName = templateName;
    }
    //****************************************************
}
