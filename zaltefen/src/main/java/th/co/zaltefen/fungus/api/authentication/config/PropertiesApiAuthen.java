package th.co.zaltefen.fungus.api.authentication.config;

import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.data.FungusParameter;

/**
 * <h1>PropertiesApiAuthen</h1> 
 * The class keeps all api authentication properties.
 * 
 */
public class PropertiesApiAuthen {

    /**
     * Copied into every returned provider as sdkVersion.
     */
    private static final String version = "1.2.6";

    // service command
    /**
     * These values are the case labels in getServiceProperties and must stay distinct. A value
     * with no matching case gets no service settings.
     */
    public static final int SERVICE_PANTRY_HAND_SHAKE = 0;
    public static final int SERVICE_KEY_EXCHANGE = 1;
    public static final int SERVICE_LOGIN_B2C = 2;
    public static final int SERVICE_APP_AUTHEN = 3;
    public static final int SERVICE_KEEP_ALIVE = 4;
    public static final int SERVICE_LOGOUT = 5;
    public static final int SERVICE_CHECK_NETWORK = 6;
    public static final int SERVICE_SEND_OTP = 7;
    public static final int SERVICE_CONFIRM_OTP = 8;
    public static final int SERVICE_CHECK_IP = 9;
    public static final int SERVICE_CHECK_PUBLIC_ID = 10;
    public static final int SERVICE_RESERVE_PUBLIC_ID = 11;
    public static final int SERVICE_REGISTER_PUBLIC_ID = 12;

    /**
     * Get service properties.
     * 
     * @param serviceCommand
     *            is pre-define command of service.<br/>
     * @return FungusServiceProperties object which contains service properties.
     */
    public static FungusServiceProperties getServiceProperties(int serviceCommand) {
        // A new object is built on every call, so a caller can change its result without affecting
        // any other caller.
        FungusServiceProperties provider = new FungusServiceProperties();
        provider.permissionName = "Excepted Permission";
        // sdk version
        provider.sdkVersion = version;
        // An unmatched command skips every case and returns a provider with only permissionName
        // and sdkVersion set by this method.
        switch (serviceCommand) {
        case SERVICE_PANTRY_HAND_SHAKE:
            provider.serviceName = "Pantry HandShake Service";

            // url related parameters
            provider.urlPrefix = "";
            provider.urlSuffix = "/pantryHandShake.json";
            provider.urlApiVersion = "/v1";
            // The URL_AUTHEN services share an empty prefix and "/v1". Apart from this handshake on
            // port 80, they use live port 14320 and IOT port 14307.
            provider.urlType = FungusServiceProperties.URL_AUTHEN;

            // URL for Live, IOT and Test
            provider.portLive = 80;
            provider.portIot = 80;
            // Only the test port is read at run time; live and IOT ports are fixed here.
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            // Handshake and key exchange send unencrypted bodies. Login, keep-alive, logout and
            // both OTP services set isEncryptRequestBody to true.
            provider.isEncryptRequestBody = false;

            break;
        case SERVICE_KEY_EXCHANGE:
            provider.serviceName = "Key Exchange Service";

            // url related parameters
            provider.urlPrefix = "";
            provider.urlSuffix = "/getPantryPublicKey.json";
            provider.urlApiVersion = "/v1";
            provider.urlType = FungusServiceProperties.URL_AUTHEN;

            // URL for Live, IOT and Test
            provider.portLive = 14320;
            provider.portIot = 14307;
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = false;
            break;
        case SERVICE_LOGIN_B2C:
            provider.serviceName = "Login by B2C Service";

            // url related parameters
            provider.urlPrefix = "";
            provider.urlSuffix = "/loginByB2C.json";
            provider.urlApiVersion = "/v1";
            provider.urlType = FungusServiceProperties.URL_AUTHEN;

            // URL for Live, IOT and Test
            provider.portLive = 14320;
            provider.portIot = 14307;
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = true;
            break;
        case SERVICE_APP_AUTHEN:
            provider.serviceName = "AppAuthen Service";

            // url related parameters
            provider.urlPrefix = "";
            // AppAuthen sets no suffix, no version, and port 0 for live and IOT; only its test
            // port comes from FungusParameter.
            provider.urlSuffix = "";
            provider.urlApiVersion = "";
            provider.urlType = FungusServiceProperties.URL_CUSTOM;

            // URL for Live, IOT and Test
            provider.portLive = 0;
            provider.portIot = 0;
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "text";
            provider.isEncryptRequestBody = false;
            break;
        case SERVICE_KEEP_ALIVE:
            provider.serviceName = "Kepp-Alive Service";

            // url related parameters
            provider.urlPrefix = "";
            provider.urlSuffix = "/keepAlive.json";
            provider.urlApiVersion = "/v1";
            provider.urlType = FungusServiceProperties.URL_AUTHEN;

            // URL for Live, IOT and Test
            provider.portLive = 14320;
            provider.portIot = 14307;
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = true;

            break;
        case SERVICE_LOGOUT:
            provider.serviceName = "Logout Service";

            // url related parameters
            provider.urlPrefix = "";
            provider.urlSuffix = "/logout.json";
            provider.urlApiVersion = "/v1";
            provider.urlType = FungusServiceProperties.URL_AUTHEN;

            // URL for Live, IOT and Test
            provider.portLive = 14320;
            provider.portIot = 14307;
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = true;
            break;
        case SERVICE_CHECK_NETWORK:
            provider.serviceName = "Check Network Service";

            // url related parameters
            provider.urlPrefix = "/api";
            provider.urlSuffix = "/checkNetwork.json";
            provider.urlApiVersion = "/v1";
            // The URL_API services use the "/api" prefix with their own port pairs: 14326/14309
            // for check network and 14321/14311 for both OTP services.
            provider.urlType = FungusServiceProperties.URL_API;

            // URL for Live, IOT and Test
            provider.portLive = 14326;
            provider.portIot = 14309;
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "text";
            provider.isEncryptRequestBody = false;

            break;
        case SERVICE_SEND_OTP:
            provider.serviceName = "Get OTP Service";

            // url related parameters
            provider.urlPrefix = "/api";
            provider.urlSuffix = "/sendOneTimePW.json";
            provider.urlApiVersion = "/v1";
            provider.urlType = FungusServiceProperties.URL_API;

            // URL for Live, IOT and Test
            provider.portLive = 14321;
            provider.portIot = 14311;
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = true;

            break;
        case SERVICE_CONFIRM_OTP:
            provider.serviceName = "Confirm OTP Service";

            // url related parameters
            provider.urlPrefix = "/api";
            provider.urlSuffix = "/confirmOneTimePW.json";
            provider.urlApiVersion = "/v1";
            provider.urlType = FungusServiceProperties.URL_API;

            // URL for Live, IOT and Test
            provider.portLive = 14321;
            provider.portIot = 14311;
            provider.portTest = FungusParameter.getPortTest();

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = true;

            break;
        case SERVICE_CHECK_IP:
            provider.serviceName = "Check IP Service";

            // url related parameters
            provider.urlPrefix = "/api";
            provider.urlSuffix = "/checkIp.json";
            provider.urlApiVersion = "/v1";
            provider.urlType = FungusServiceProperties.URL_CUSTOM;

            // From here on, the four URL_CUSTOM services use port 8080 in all three environments
            // and do not read FungusParameter.getPortTest().
            provider.portLive = 8080;
            provider.portIot = 8080;
            provider.portTest = 8080;

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = false;
            break;

        case SERVICE_CHECK_PUBLIC_ID:
            provider.serviceName = "Check Public ID Service";

            // url related parameters
            provider.urlPrefix = "/api";
            provider.urlSuffix = "/checkPublicId.json";
            provider.urlApiVersion = "/v1";
            provider.urlType = FungusServiceProperties.URL_CUSTOM;

            provider.portLive = 8080;
            provider.portIot = 8080;
            provider.portTest = 8080;

            // request method parameters
            provider.httpMethod = "get";
            provider.requestBodyFormat = "text";
            provider.isEncryptRequestBody = false;

            break;

        case SERVICE_RESERVE_PUBLIC_ID:
            provider.serviceName = "Reserve Public ID Service";

            // url related parameters
            provider.urlPrefix = "";
            provider.urlSuffix = "/reservePublicId.json";
            // Unlike check IP and check public ID, reserve and register public ID use no prefix
            // and no API version.
            provider.urlApiVersion = "";
            provider.urlType = FungusServiceProperties.URL_CUSTOM;

            provider.portLive = 8080;
            provider.portIot = 8080;
            provider.portTest = 8080;

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = false;
            break;

        case SERVICE_REGISTER_PUBLIC_ID:
            provider.serviceName = "Register Public ID Service";

            // url related parameters
            provider.urlPrefix = "";
            provider.urlSuffix = "/registerPublicId.json";
            provider.urlApiVersion = "";
            provider.urlType = FungusServiceProperties.URL_CUSTOM;

            provider.portLive = 8080;
            provider.portIot = 8080;
            provider.portTest = 8080;

            // request method parameters
            provider.httpMethod = "post";
            provider.requestBodyFormat = "base64";
            provider.isEncryptRequestBody = false;
            break;
        }
        return provider;
    }
}
