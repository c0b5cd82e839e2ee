package th.co.zaltefen.fungus.admin;

/**
 * Whitelist test mode flag; always reports false.
 */
public class Interim
{
	public static boolean isForTestKiwiWatch()
	{
		return false;
	}
}
