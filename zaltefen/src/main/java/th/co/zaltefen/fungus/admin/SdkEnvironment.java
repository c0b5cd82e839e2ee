/*
 * Sets Admin's shared online flag: production turns it on, and emulator turns it off.
 */
package th.co.zaltefen.fungus.admin;

public class SdkEnvironment
{
	public static void setProductionEnvironment()
	{
		Admin.setOnline(true);
	}
	
	public static void setEmulatorEnvironment()
	{
		Admin.setOnline(false);
	}
}
