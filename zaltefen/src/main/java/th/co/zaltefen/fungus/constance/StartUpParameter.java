/*
 * Maps each protocol item to its exact wire spelling, grouped by role: answer status keys, HTTP
 * headers, request parameters, answer parameters and fixed values. Every enum keeps the spelling
 * in a field and returns it from getName().
 */
package th.co.zaltefen.fungus.constance;

/**
 * Wire names of the gateway protocol. Look each one up with getName(), not name().
 */
public class StartUpParameter {

    /**
     * Keys of the result status that every gateway answer carries.
     */
    public enum APIGWResonseParameter {
        /**
         * ServicePurchasePackageTest builds answers with this key; an empty value there makes the
         * answer invalid (90005), and the success answers in the shown tests carry 20000.
         */
        RESULT_CODE  ("resultCode"),
        USER_MESSAGE ("userMessage"),
        DEV_MESSAGE  ("developerMessage"),
        MORE_INFO    ("moreInfo");

        /**
         * For example, DEV_MESSAGE.name() is "DEV_MESSAGE" but getName() is "developerMessage",
         * the key the gateway uses.
         */
        private String name;

        APIGWResonseParameter(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * HTTP header names sent to and read from the gateway. Header names are matched
     * ignoring case where they are read.
     */
    public enum ServiceHeader {
        COOKIE       ("Cookie"),
        SET_COOKIE   ("Set-Cookie"),
        SESSION_ID   ("x-session-id"),
        APP          ("x-app"),
        USER_ID      ("x-user-id"),
        ACCESS_TOKEN ("x-access-token"),
        PRIVATE_ID   ("x-private-id"),
        PUBLIC_ID    ("x-public-id"),
        CREDENTIAL   ("x-credential"),
        MSISDN       ("x-msisdn"),
        REQUEST      ("x-requester"),
        SDK_VERSION  ("x-sdk-version"),
        CLIENT_IP    ("x-client-ip"),
        PARNTER_ID   ("x-partner-id");

        private String name;

        ServiceHeader(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Parameter names of request bodies and query strings.
     */
    public enum ServiceRequestTag {
        /**
         * Some of these names, such as msisdn, privateId and publicId, also appear in
         * ServiceHeader as headers with an x- prefix.
         */
        COMMAND_ID           ("commandId"),
        ORDER_REF            ("orderRef"),
        PARTNER_ID           ("partnerId"),
        CLIENT_ID            ("clientId"),
        CLIENT_PUBLIC_KEY    ("clientPublicKey"),
        APP_NAME             ("appName"),
        APP_ENVIRONMENT_TYPE ("appEnvironmentType"),
        AUTH_CODE            ("authCode"),
        ACCESS_TOKEN         ("accessToken"),
        PLATFORM             ("platform"),
        REDIRECT_URL         ("redirectUrl"),
        LANG                 ("lang"),
        EMAIL                ("email"),
        MSISDN               ("msisdn"),
        PRIVATE_ID           ("privateId"),
        PUBLIC_ID            ("publicId"),
        AN_PUBLIC_ID         ("anPublicId"),
        CREDENTIAL           ("credential"),
        AUTHEN_TYPE          ("authenType"),
        CHANNEL              ("channel"),
        DEFAULT_TEMPLATE     ("defaultTemplate"),
        TEMPLATE_NAME        ("templateName"),
        DEVICE_ID            ("deviceId"),
        SERVICE              ("service"),
        ACCOUNT_TYPE         ("accountType"),
        ADD_TIMEOUT_MIN      ("addTimeoutMin"),
        OTP_CHANNEL          ("otpChannel"),
        OTP_DIGIT            ("otpDigit"),
        /**
         * OTP_PASSWORD goes out under "pwd", not under anything like its constant name.
         */
        OTP_PASSWORD         ("pwd"),
        /**
         * Spelled transactionID with a capital ID, the same as OTP_TRANSACTION_ID in
         * ServiceResponseTag.
         */
        OTP_TRANSACTION_ID   ("transactionID"),
        WAIT_DR              ("waitDR");

        private String name;

        ServiceRequestTag(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Parameter names read from answer bodies.
     */
    public enum ServiceResponseTag {
        ORDER_REF            ("orderRef"),
        PUBLIC_KEY           ("publicKey"),
        INITIAL_VECTOR       ("initialVector"),
        APP_ENVIRONMENT_TYPE ("appEnvironmentType"),
        AUTH_CODE            ("authCode"),
        ACCESS_TOKEN         ("accessToken"),
        /**
         * Counted in seconds: JobsTest stores expireIn 120 and sees the heartbeat act between 114
         * s and 115 s.
         */
        EXPIRE_IN            ("expireIn"),
        OPEN_ID_FLAG         ("openIdFlag"),
        APP_ID               ("appId"),
        AUTHEN_LEVEL         ("authenLevel"),
        REGISTRATION_LEVEL   ("registrationLevel"),
        ID_TYPE              ("idType"),
        ID_VALUE             ("idValue"),
        NEW_PRIVATE_ID_FLAG  ("newPrivateIdFlag"),
        LIST_OF_API          ("listOfApi"),
        /**
         * OTP answers carry their code and description under the plain keys code and description,
         * apart from the resultCode and developerMessage of APIGWResonseParameter.
         */
        OTP_CODE             ("code"),
        OTP_DESCRIPTION      ("description"),
        OTP_TRANSACTION_ID   ("transactionID"),
        OTP_IS_SUCCESS       ("isSuccess"),
        OTP_OPERNAME         ("operName");

        private String name;

        ServiceResponseTag(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Fixed words sent as values.
     */
    public enum Keyword {
        ANDROID ("Android");

        private String name;

        Keyword(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

}
