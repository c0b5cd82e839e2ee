/*
 * Holds gateway enumerations for app environments, authentication types and channels, each
 * carrying its string name. Only APP_ENV_TYPE offers reverse lookup, through two maps filled once
 * by static blocks when the enum class initializes.
 */
package th.co.zaltefen.fungus.configuration;

import java.util.HashMap;
import java.util.Map;

public class APIGWConfig {

    public enum APP_ENV_TYPE {

        USERSTATUS_PRODUCTION (1, "production"),
        USERSTATUS_IOT (2, "partner_iot"),
        USERSTATUS_INTERNAL (3, "internal_iot"),
        USERSTATUS_LOADTEST (4, "loadtest");

        private String  name;
        private int     code;

        /**
         * Filled below from values() and keyed by code, so a duplicate code would keep only the
         * last constant.
         */
        private static final Map<Integer, APP_ENV_TYPE> mapCode = new HashMap<>();
        static {
            for (APP_ENV_TYPE v : APP_ENV_TYPE.values()) {
                mapCode.put(v.code, v);
            }
        }

        /**
         * Keyed by name and filled the same way, so a duplicate name would likewise keep only the
         * last constant.
         */
        private static final Map<String, APP_ENV_TYPE> mapName = new HashMap<>();
        static {
            for (APP_ENV_TYPE v : APP_ENV_TYPE.values()) {
                mapName.put(v.name, v);
            }
        }

        /**
         * The constructor takes code first and then name, which is the reverse of the field order.
         */
        APP_ENV_TYPE(int code, String name) {
            this.name = name;
            this.code = code;
        }

        /**
         * Returns null for an unused code, for example findByKey(5), so callers must check the
         * result.
         */
        public static APP_ENV_TYPE findByKey(int i) {
            return mapCode.get(i);
        }

        /**
         * The match is exact and case-sensitive: "production" finds USERSTATUS_PRODUCTION, while
         * "Production" or null returns null.
         */
        public static APP_ENV_TYPE findByName(String name) {
            return mapName.get(name);
        }

        public final String  getName() { return this.name; }
        public final int     getCode() { return this.code; }

    }

    public enum AUTHEN_TYPE {

        BY_EMAIL                    ("email"),
        BY_OTP                      ("otp"),
        BY_OTP_SMS                  ("otpsms"),
        BY_OPEN_ID                  ("openId"),
        BY_MSISDN                   ("msisdn"),
        BY_MSISDN_WIFI              ("msisdn_wifi"),
        BY_MSISDN_AUTO              ("msisdnauto"),
        BY_MSISDN_AUTO_TRUST              ("msisdnauto_trust"),
        BY_MSISDN_MANUAL            ("msisdnmanual"),
        BY_MSISDN_MANUAL_TRUST            ("msisdnmanual_trust"),
        BY_USERPWD                  ("userpassword");

        private String name;

        AUTHEN_TYPE(String name) {
            this.name = name;
        }

        public final String getName() { return this.name; }

    }

    public enum CHANNEL {

        APP     ("app"),
        WEB     ("web"),
        WEBVIEW ("webview");

        private String name;

        CHANNEL(String name) {
            this.name = name;
        }

        public final String getName() { return this.name; }

    }

}
