package th.co.zaltefen.fungus.admin;

/**
 * Whitelist test mode flag; always reports false.
 */
public class Interim
{
	private static boolean	isInterim = false;
	
	/**
	 * Returns false whether or not isInterim is set.
	 */
	public static boolean isForTestKiwiWatch()
	{
		if (isInterim) { return false; }
		return isInterim;
	}
}
