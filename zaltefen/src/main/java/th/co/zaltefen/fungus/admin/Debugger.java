/*
 * Sends diagnostic output to standard output and Logcat, and does nothing unless Admin.isDebug is
 * true. Every public log overload passes a single-letter level flag down to the private
 * three-argument log, which picks the matching Logcat call. Untagged calls go through the
 * two-argument log, which adds TAG. isOnline only reports Admin.isOnline.
 */
package th.co.zaltefen.fungus.admin;

import android.util.Log;

public final class Debugger
{
	private static final String	TAG	= "StartUp Debugger";
	
	public static boolean isOnline()
	{
		return Admin.isOnline;
	}
	
	public static void debug(String text)
	{
		// The debug overloads write to standard output, not Logcat, so they carry no tag or level.
		if (!Admin.isDebug) { return; }
		System.out.println(text);
	}
	
	public static void debug(int number)
	{
		if (!Admin.isDebug) { return; }
		System.out.println(number);
	}
	
	public static void debug(boolean flag)
	{
		if (!Admin.isDebug) { return; }
		System.out.println(flag);
	}
	
	public static void log(String log)
	{
		// Plain log is an alias for debug level, so log("x") and logD("x") give the same entry.
		logD(log);
	}
	
	public static void log(String tag, String log)
	{
		logD(tag, log);
	}
	
	public static void logD(String log)
	{
		log(log, 'd');
	}
	
	public static void logD(String tag, String log)
	{
		log(tag, log, 'd');
	}
	
	public static void logI(String log)
	{
		log(log, 'i');
	}
	
	public static void logI(String tag, String log)
	{
		log(tag, log, 'i');
	}
	
	public static void logV(String log)
	{
		log(log, 'v');
	}
	
	public static void logV(String tag, String log)
	{
		log(tag, log, 'v');
	}
	
	public static void logE(String log)
	{
		log(log, 'e');
	}
	
	public static void logE(String tag, String log)
	{
		log(tag, log, 'e');
	}
	
	/**
	 * Untagged overloads always log under the fixed TAG.
	 */
	private static void log(String log, char flag)
	{
		log(TAG, log, flag);
	}
	
	/**
	 * Every log overload ends here. Nothing reaches Logcat unless Admin.isDebug is true.
	 */
	private static void log(String tag, String log, char flag)
	{
		if (!Admin.isDebug) { return; }
		// Any flag other than d, e or v falls through to info level.
		switch (flag) {
		case 'd':
			Log.d(tag, log);
			break;
		case 'e':
			Log.e(tag, log);
			break;
		case 'v':
			Log.v(tag, log);
			break;
		default:
			Log.i(tag, log);
			break;
		}
	}
}
