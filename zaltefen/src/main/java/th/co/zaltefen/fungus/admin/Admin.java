package th.co.zaltefen.fungus.admin;

/**
 * For change environment, mode and other things. How to use this class?
 * 
 * For online mode, change isOnline to true
 * 
 * For emulator mode, change isOnline to false
 * 
 * For debug mode, change isDebug to true
 * 
 */
class Admin
{
	
	/**
	 * Debugger.isOnline reads this flag, and SdkEnvironment switches it at runtime through
	 * setOnline.
	 */
	static boolean	isOnline	= true;
	static boolean	isDebug		= false;
	static boolean	isInterim	= false;
	
	static void setOnline(boolean online)
	{
		isOnline = online;
	}
}
