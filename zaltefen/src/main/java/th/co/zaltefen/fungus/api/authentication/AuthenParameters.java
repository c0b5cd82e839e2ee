package th.co.zaltefen.fungus.api.authentication;

/**
 * <h1>AuthenParameters</h1> 
 * Object for send all parameters that is require for used in Authentication service.
 * 
 * @see th.co.zaltefen.fungus.api.authentication.ClientAuthenService
 * 
 */
public final class AuthenParameters {

    /** Access token */
    private String accessToken = "";

    /**
     * Constructor
     * 
     * @param accessToken contains token information.
     */
    public AuthenParameters(String accessToken) {
        // The token is kept as given, so a null argument replaces the empty default and
        // getAccessToken then returns null.
        this.accessToken = accessToken;
    }

    /**
     * Get access token from this object.
     * 
     * @return a String of acceess token
     */
    public String getAccessToken() {
        return accessToken;
    }
}
