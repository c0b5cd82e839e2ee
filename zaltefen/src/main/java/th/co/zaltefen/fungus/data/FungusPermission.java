/*
 * Builds one permission entry from an XML element. It reads the permission name and a status
 * string whose first four characters become secure level, api level and two reserve fields, one
 * character each. Each value is logged when the entry is built. FungusPermissionManagement later
 * parses the secure and api levels as integers.
 */
package th.co.zaltefen.fungus.data;

import org.w3c.dom.Element;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.utils.XMLParser;

public final class FungusPermission {
	
	private static final String TAG = "ApplicationPermission Param";
	private static final String LOG_API_NAME = "API Name: ";
	private static final String LOG_API_STATUS = "API Status: ";
	private static final String LOG_API_LEVEL = "API Level: ";
	private static final String LOG_SECURE_LEVEL = "Secure Level: ";
	private static final String LOG_RESERVE3 = "Reserve3: ";
	private static final String LOG_RESERVE4 = "Reserve4: ";

	/**
	 * These names serve as permission keys. PERMISSION_EXCEPTED and PERMISSION_PRIVATE_GET_MISIDN
	 * hold the same text, so a lookup by either finds the same entry.
	 */
	public static final String PERMISSION_EXCEPTED = "Excepted Permission"; 
	public static final String PERMISSION_CUSTPROFILE = "AIS Exclusive"; 
	public static final String PERMISSION_GET_MISIDN = "Get MSISDN"; 
	public static final String PERMISSION_PRIVATE_GET_MISIDN = "Excepted Permission"; 	
	public static final String PERMISSION_PRIVILEGE = "AIS Privilege";
	public static final String PERMISSION_CHARGING = "Charging";
	public static final String PERMISSION_VEIW_ADS = "Mobile Ad";
	public static final String PERMISSION_CLICK_ADS = "Click Ads";
	public static final String PERMISSION_PUSH_NOTIFICATION = "PushNotification";
	public static final String PERMISSION_GET_OTP = "Get OTP";

	
	private String apiName = "";
	public String getApiName() {
		return apiName;
	}
	private String apiLevel = "";
	
	public String getApiLevel() {
		return apiLevel;
	}
	private String secureLevel = "";
	
	public String getSecureLevel() {
		return secureLevel;
	}
	private String reserve3 = "";
	
	public String getReserve3() {
		return reserve3;
	}
	private String reserve4 = "";
	
	public String getReserve4() {
		return reserve4;
	}

	public FungusPermission(Element element) {
		
		apiName = XMLParser.getValue(element, "PermissionName");
		String status = XMLParser.getValue(element, "PermissionStatus");

		// A status of "1203" gives secure "1", api "2", reserve3 "0" and reserve4 "3". A status of
		// "12" gives secure "1" and api "2", but reserve3 and reserve4 each become the whole "12"
		// because their substrings run past the end.
		secureLevel = getSubString(status, 0, 1);
		apiLevel = getSubString(status, 1, 2);
		reserve3 = getSubString(status, 2, 3);
		reserve4 = getSubString(status, 3, 4);

		Debugger.logI(TAG, "###########################");
		Debugger.logI(TAG, LOG_API_NAME + apiName);
		Debugger.logI(TAG, LOG_API_STATUS + status);
		Debugger.logI(TAG, LOG_API_LEVEL + apiLevel);
		Debugger.logI(TAG, LOG_SECURE_LEVEL + secureLevel);
		Debugger.logI(TAG, LOG_RESERVE3 + reserve3);
		Debugger.logI(TAG, LOG_RESERVE4 + reserve4);
	}
	
	/**
	 * On any exception the value is returned whole. The result can therefore be longer than one
	 * character, or null when the status was null.
	 */
	private String getSubString(String value, int start, int end) {
		
		try {
			return value.substring(start, end);
		
		} catch (Exception ex) {
			
			return value;
		}
	}
	
}
