/*
 * Builds the endpoint settings for the purchase service. Each call returns a fresh
 * FungusServiceProperties object, so a caller can change the result without affecting any other
 * caller.
 */
package th.co.zaltefen.fungus.api.purchase.config;

import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.data.FungusParameter;

public class PropertiesApiPurchase {
	public static final String version = "1.0.0";
	public static final int SERVICE_PURCHASE_PACKAGE = 0;

	public static FungusServiceProperties getServiceProperties(int service) {
		FungusServiceProperties properties = new FungusServiceProperties();
		properties.permissionName = "Excepted Permission";
		// Any id other than SERVICE_PURCHASE_PACKAGE falls to default and gets back an object with
		// only permissionName set, while every other field keeps its default value.
		switch (service) {
		case SERVICE_PURCHASE_PACKAGE:
			properties.serviceName = "Purchase Package Service";
			properties.urlPrefix = "/api";
			properties.urlSuffix = "/aaf/changePromotion.json";
			properties.urlApiVersion = "/v1";
			properties.urlType = FungusServiceProperties.URL_API;

			properties.portLive = 14321;
			properties.portIot = 14311;
			properties.portTest = FungusParameter.getPortTest();

			properties.httpMethod = "post";
			properties.requestBodyFormat = "base64";
			properties.isEncryptRequestBody = true;
			break;
		default:
			break;
		}
		return properties;
	}
}
