/*
 * Describes how to call one service through public mutable fields: HTTP method, body format, URL
 * type and parts, ports per environment, permission and SSL flags. getPort and isSSLConnection
 * choose values from an environment name matching APIGWConfig.APP_ENV_TYPE names.
 */
package th.co.zaltefen.fungus.configuration;

public class FungusServiceProperties {

    public String sdkVersion = "";

    public String httpMethod = "";
    public final static String METHOD_GET = "get";
    public final static String METHOD_POST = "post";
    public final static String METHOD_DELETE = "delete";

    public String requestBodyFormat = "";
    public final static String FORMAT_TEXT = "text";
    public final static String FORMAT_HEX = "hex";
    public final static String FORMAT_BASE64 = "base64";

    /**
     * Defaults to URL_HUMMUS, which is 0; the other URL types are 1 to 3.
     */
    public int urlType = URL_HUMMUS;
    public final static int URL_HUMMUS      = 0;
    public final static int URL_AUTHEN      = 1;

    public final static int URL_API         = 2;
    public final static int URL_CUSTOM      = 3;

    public String serviceName = "";
    public String urlPrefix = "";
    public String urlSuffix = "";

    public String urlApiVersion = "";

    /**
     * Each port defaults to 0 until set, and getPort returns whichever one the environment
     * selects.
     */
    public int portIot = 0;
    public int portLive = 0;
    public int portTest = 0;

    public String permissionName = "";
    public boolean isEncryptRequestBody = true;

    public boolean isByPassSsl = false;

    /**
     * "production" gives portLive and "loadtest" gives portTest. "partner_iot", "internal_iot" and
     * any unknown name give portIot, while a null environment throws NullPointerException.
     */
    public int getPort (String environment) {

        if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())) {
            return portLive;
        } else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_INTERNAL.getName())) {
            return portIot;
        } else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_IOT.getName())) {
            return portIot;
        } else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName())) {
            return portTest;
        } else {
            return portIot;
        }
    }

    /**
     * Only "loadtest" returns false; every other string, including an unknown name, returns true.
     */
    public boolean isSSLConnection (String environment) {

        return !environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName());
    }

}
