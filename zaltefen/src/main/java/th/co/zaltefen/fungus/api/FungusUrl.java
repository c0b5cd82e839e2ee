/*
 * Maps an environment name to a gateway host or base URL. getUrl and getBackEndUrl build scheme,
 * host and port from the caller's SSL flag and port. getAuthenUrl and getApiUrl return fixed full
 * URLs whose scheme, port and path are already set. Every method calls equals on the environment,
 * so it must not be null.
 */
package th.co.zaltefen.fungus.api;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.configuration.APIGWConfig;

class FungusUrl {
	
	private static final String DOMAIN_PRODUCTION = "api.vendor.example";
	private static final String DOMAIN_IOT = "iot-apigw.vendor.example"; 
	private static final String DOMAIN_TESTAMENTOR = "10.104.240.172";	
	private static final String DOMAIN_HUMMUS_BACKEND = "backend.vendor.example";	
		
	private static final String URL_PRODUCTION_AUTHEN = "https://api.vendor.example:14300/";
	private static final String URL_PRODUCTION_API = "https://api.vendor.example:14311/api/";
	
	private static final String URL_IOT_AUTHEN = "https://iot-apigw.vendor.example:14301/";
	private static final String URL_IOT_API = "https://iot-apigw.vendor.example:14311/api/";
		
	private static final String URL_TEST_AUTHEN = "http://10.104.240.172:3100/";
	private static final String URL_TEST_API = "http://10.104.240.172:3100/";
	
	static final String getUrl(String environment, int port, boolean isSsl) {
		String http = "http://";
		if (isSsl) {
			http = "https://";
		}
		return http + getDomain(environment) + ":" + port;
	}
	
	static final String getBackEndUrl(String environment, int port, boolean isSsl) {
		String http = "http://";
		if (isSsl) {
			http = "https://";
		}
		return http + getBackEndDomain(environment) + ":" + port;
	}

	/**
	 * Only production and load-test get hosts of their own; IoT, internal and any unrecognised
	 * environment all resolve to the IoT host.
	 */
	private static final String getDomain(String environment) {
		if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())) {
			return DOMAIN_PRODUCTION;	
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_IOT.getName())) {
			return DOMAIN_IOT;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_INTERNAL.getName())) {
			return DOMAIN_IOT;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName())) {
			return DOMAIN_TESTAMENTOR;
		} else {
			return DOMAIN_IOT;
		}
	}
	
	/**
	 * Same mapping as getDomain, except that production resolves to the back-end host.
	 */
	private static final String getBackEndDomain(String environment) {
		if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())) {
			return DOMAIN_HUMMUS_BACKEND;	
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_IOT.getName())) {
			return DOMAIN_IOT;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_INTERNAL.getName())) {
			return DOMAIN_IOT;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName())) {
			return DOMAIN_TESTAMENTOR;
		} else {
			return DOMAIN_IOT;
		}
	}
	

	/**
	 * Unlike the host lookups, an unrecognised environment falls back to the production
	 * authentication URL. Load-test is the only choice that uses plain HTTP.
	 */
	static final String getAuthenUrl(String environment) {
		Debugger.log("environment authen: " + environment);
		if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())) {
			return URL_PRODUCTION_AUTHEN;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_INTERNAL.getName())) {
			return URL_IOT_AUTHEN;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_IOT.getName())) {
			return URL_IOT_AUTHEN;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName())) {
			return URL_TEST_AUTHEN;
		} else {
			return URL_PRODUCTION_AUTHEN;
		}
	}

	/**
	 * Mirrors getAuthenUrl with the API base URLs, including the production fallback for unknown
	 * environments.
	 */
	static final String getApiUrl(String environment) {
		Debugger.log("environment api: " + environment);
		if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_PRODUCTION.getName())) {
			return URL_PRODUCTION_API;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_INTERNAL.getName())) {
			return URL_IOT_API;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_IOT.getName())) {
			return URL_IOT_API;
		} else if (environment.equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName())) {
			return URL_TEST_API;
		} else {
			return URL_PRODUCTION_API;
		}
	}
}
