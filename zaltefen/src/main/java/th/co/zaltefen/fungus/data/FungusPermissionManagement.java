/*
 * Checks one api's permission against the highest level reached so far in the process. Each
 * instance looks up one FungusPermission by api name. Two static counters track the level: one for
 * apis whose secure level is 9 and one for all others. An api's level is secure level times 10
 * plus api level. setCurrentPermissionLevel raises the matching counter, and isRequireLogin
 * compares the api's level with it. clearPermission sets both counters to 0.
 */
package th.co.zaltefen.fungus.data;

import th.co.zaltefen.fungus.admin.Debugger;

public class FungusPermissionManagement {	
	
	private FungusPermission permission;
	
	private static int currentPermissionLevel = 0;
	private static int currentSpecialPermissionLevel = 0;
	
	private final int SPECIAL_SECURE_LEVEL = 9;
	
	public static final byte API_DENY = 0;
	public static final byte LOGIN_NONE = 1;	
	public static final byte LOGIN_ANY = 2;
	public static final byte LOGIN_PASSWORD = 3;
	public static final byte LOGIN_OTP = 4;
	public static final byte LOGIN_PIN = 5;
	
	/**
	 * Looks up the permission of the given api.
	 * @param api use the key from FungusPermission
	 */
	public FungusPermissionManagement(String api) {
		
		try {
			
			// Hashtable.get throws on a null key, and a null table throws too. Either way
			// permission stays null, so isApiAllow returns false and both level getters return 0.
			permission = FungusParameter.getInstance().getPermissionList().get(api);
		
		} catch (Exception ex) {
			
			Debugger.logE(getClass().getName(), "Permission list not exist.");
		}
	}
	
	/**
	 * Check if api allow.
	 */
	public boolean isApiAllow() {
		
		// An api level of 0 counts as denied, and so does any unparseable level, because that also
		// reads as 0.
		return permission != null && getApiLevel() != API_DENY;
	}
	
	public String getApiName() {
		
		try {
			
			return permission.getApiName();
			
		} catch (Exception ex) {
			
			return "";
		}
		
	}

	/**
	 * A null permission or a non-numeric level such as "A" makes parseInt or the call fail, and
	 * the result is 0.
	 */
	private int getSecurityLevel() {
		
		try {
			
			String level = permission.getSecureLevel();
			return Integer.parseInt(level);
		
		} catch (Exception e) {
			
			return 0;
		}
	}
	
	public int getApiLevel() {
		
		try {
			
			String level = permission.getApiLevel();
			return Integer.parseInt(level);
		
		} catch (Exception e) {
			
			return 0;
		}
	}
	
	private boolean isSpecialSecureGroup() {
		
		return getSecurityLevel() == SPECIAL_SECURE_LEVEL;
	}
	
	private int getPermissionLevel() {
		
		int permissionLevel = 0;
		
		try {
			
			// Secure "1" with api "3" gives 13. Secure "9" with api "4" gives 94, which is counted
			// on the special track.
			int secureLevel = getSecurityLevel() * 10;
			int authenType = getApiLevel();
			
			permissionLevel = secureLevel + authenType;
			
		} catch (Exception e) {
			
		}
		
		return permissionLevel;
	}
	
	
	public void setCurrentPermissionLevel() {

		try {

			if (isSpecialSecureGroup()) {

				// The counters only ever rise here, so using a lower-level api afterwards never
				// lowers the level already reached.
				if (currentSpecialPermissionLevel < getPermissionLevel()) {
					currentSpecialPermissionLevel = getPermissionLevel();
				}

			} else {

				if (currentPermissionLevel < getPermissionLevel()) {
					currentPermissionLevel = getPermissionLevel();
				}
			}

		} catch (Exception e) {

		}
	}
	
	/**
	 * @return true if this api needs a higher permission level than the current one.
	 */
	public boolean isRequireLogin() {
		
		// An api needing no login returns false at once, whatever the counters hold.
		if (getApiLevel() == LOGIN_NONE) {
			return false;
		}
		
		if (isSpecialSecureGroup()) {

			Debugger.log(this.getClass().getName(),
					"Permission Level: " + currentSpecialPermissionLevel + " / " + getPermissionLevel());
			
			// With a current level of 13, an api at 14 needs login and an api at 13 does not.
			return currentSpecialPermissionLevel < getPermissionLevel();

		} else {

			Debugger.log(this.getClass().getName(),
					"Permission Level: " + currentPermissionLevel + " / " + getPermissionLevel());
			
			return currentPermissionLevel < getPermissionLevel();
		}	
	}

	/**
	 * Resets the current permission levels.
	 */
	public static void clearPermission() {

		currentPermissionLevel = 0;
		currentSpecialPermissionLevel = 0;
	}

}
