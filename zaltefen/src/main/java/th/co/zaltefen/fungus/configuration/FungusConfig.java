/*
 * Holds SDK constants: a log tag, version, file names, text encoding, log timestamp pattern,
 * shared-preference keys and the key names read from the configuration properties file.
 */
package th.co.zaltefen.fungus.configuration;

public class FungusConfig {

    public final static String TAG_FUNGUS = "StartupSDK";
    public final static String FUNGUS_VERSION = "v1.2.2";
    public final static String FUNGUS_LIVE_KEY_FILE = "livekey_android_201507221532.dat";

    public final static String FUNGUS_PROPERTIES_FILE = "ais_sdk_configuration.properties";
    public final static String FUNGUS_PREFERENCES = "fungus_preference";
    public final static String FUNGUS_ENCODE = "UTF-8";
    /**
     * Produces a fourteen-character timestamp running from year down to seconds, with no
     * separators.
     */
    public final static String FUNGUS_FORMAT_DATE_LOG = "yyyyMMddHHmmss";
    public final static String FUNGUS_FINGER_PRINT_FILE = "startup_sdk_v1_1_1_0.jar";

    /*** Key names in the configuration properties file ***/
    public enum PROPERTIES_NAME {

        /**
         * Each constant holds its properties-file key, which can differ from the constant name;
         * LANGUAGE, for instance, reads "lang".
         */
        PORT_TEST           ("portTest"),
        LOGIN_URL_TEST      ("loginUrlTest"),
        PARTNER_ID          ("partnerId"),
        CLIENT_ID           ("clientId"),
        EMAIL               ("email"),
        PRIME               ("prime"),
        PRIMITIVE_ROOT      ("primitiveRoot"),
        APP_NAME            ("appName"),
        LANGUAGE            ("lang"),

        REGIST_URL          ("urlRegister"),
        BACKEND_URL          ("urlBackend"),
        APP_ENVIRONMENT     ("environment"),
        /**
         * Despite the constant name, this reads the property "authenByMSISDN".
         */
        AUTHEN_TYPE         ("authenByMSISDN"),
        FLAG_SHOW_LOADING_DIALOG    ("dialogFlag");

        private String name;

        PROPERTIES_NAME(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    public final static String BEARER_ID = "5";
    public final static String EMULATOR	= "Emulator";
    /**
     * Unlike the other constants this one is protected, so only the package and subclasses can see
     * it.
     */
    protected static final String APPLICATION_TYPE = "android";

    /*** Shared preferences keys and values ***/
    public final static String PREF_FISRT_START		= "first_start";
    /**
     * The keys below are used to store a phone number and a serial number in shared preferences.
     */
    public final static String PREF_PHONE_NUMBER	= "phone_number";
    public final static String PREF_SERIAL_NUMBER	= "serial_number";

}
