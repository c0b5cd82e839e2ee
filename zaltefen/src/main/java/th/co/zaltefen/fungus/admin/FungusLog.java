/*
 * Keeps the SDK's debug log. Lines given to addLog wait in an in-memory buffer until getLog writes
 * them to a text file on external storage and to Debugger. The appendLog overloads write
 * timestamped lines straight to that file. Every file write ends in appendLog(String, String),
 * which returns at once unless Admin.isDebug is set. createAppDir makes the Fungus folder that
 * holds the file; until it exists, opening the file fails and the IOException is only printed.
 */
package th.co.zaltefen.fungus.admin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FungusLog
{
	private static final String		DIR_DEFAULT	= "Fungus/";
	private static final String		LOG_FILE	= Environment.getExternalStorageDirectory()
														+ "/" + DIR_DEFAULT + "log";
	/**
	 * Holds the same lines as listLog, joined with newlines. getLog writes this string to the file
	 * as one entry, while listLog goes to Debugger line by line.
	 */
	private static String			log			= "";
	private static ArrayList<String>	listLog		= new ArrayList<>();
	
	public static void addLog(String log)
	{
		FungusLog.log += log + "\n";
		listLog.add(log);
	}
	
	public static synchronized void clearLog()
	{
		FungusLog.log = "";
		listLog.clear();
	}
	
	/**
	 * Writes the buffer to the log file and to Logcat, then empties it. The return value is always
	 * empty, so callers that log it add nothing. With debug off the buffer is only emptied.
	 */
	public static synchronized String getLog()
	{
		if (!Admin.isDebug) { clearLog(); return ""; }
		appendLog(log);
		for (String text : listLog) {
			Debugger.log(text);
		}
		clearLog();
		return "";
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getDateFormat(long time)
	{
		try {
			SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date date = new Date(time);
			return toFormat.format(date);
		} catch (Exception ex) {
			return time + "";
		}
	}
	
	public static synchronized void createAppDir()
	{
		if (!Admin.isDebug) { return; }
		File folder = new File(Environment.getExternalStorageDirectory() + "/" + DIR_DEFAULT);
		if (!folder.exists())
		{
			boolean isCreateSuccess = folder.mkdir();
			Debugger.logI("Fungus", "Create Folder: " + isCreateSuccess);
			appendLog("Create Log.");
		}
	}
	
	public static synchronized void appendLog(StackTraceElement[] elem)
	{
		try
		{
			appendLog(LOG_FILE, elem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void appendLog(StackTraceElement[] elem, String... text)
	{
		try
		{
			appendLog(LOG_FILE, elem, text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a separator line with the time, then each text line, the time again, and one "at
	 * class.method(file:line)" line per frame. The frames also go to Debugger.logE even with debug
	 * off. A null elem throws here; the two wrappers above catch it.
	 */
	public static synchronized void appendLog(String logFile, StackTraceElement[] elem, String... text)
			throws Exception
	{
		String time = getDateFormat(System.currentTimeMillis());
			appendLog(logFile, "//**********************" + time + "********************//");
			appendLog(logFile, text);
			String date = getDateFormat(System.currentTimeMillis());
			appendLog(logFile, date);
			for (int i = 0; i < elem.length; i++)
			{
				int line = elem[i].getLineNumber();
				String cls = elem[i].getClassName();
				String method = elem[i].getMethodName();
				String file = elem[i].getFileName();
				String log = "at " + cls + "." + method + "(" + file + ":" + line + ")";
				appendLog(logFile, log);
				Debugger.logE("WlmaUtil", log);
			}
	}
	
	public static synchronized void appendLog(String text)
	{
		appendLog(LOG_FILE, text);
	}
	
	/**
	 * An array argument binds to the (String, String...) overload below, so each element becomes
	 * its own timestamped line. A single String picks the overload above instead.
	 */
	public static synchronized void appendLog(String... text)
	{
		appendLog(LOG_FILE, text);
	}
	
	public static synchronized void appendLog(String logFile, String... text)
	{
		try
		{
			for (int i = 0; i < text.length; i++)
			{
				appendLog(logFile, text[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static synchronized void appendLog(String logFile, String text)
	{
		if (!Admin.isDebug) { return; }
		// With LOG_FILE this is Fungus/log.txt under external storage.
		File logFi = new File(logFile + ".txt");
		if (!logFi.exists())
		{
			try
			{
				logFi.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String time = getDateFormat(System.currentTimeMillis());
		try
		{
			// Append mode keeps earlier entries. try-with-resources closes the writer, so each
			// line is flushed before the method returns.
			try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFi, true)))
			{
				buf.append(time + "   " + text);
				buf.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This is not gated by the debug flag. Opening a PrintWriter truncates the file, so it ends up
	 * empty.
	 */
	public static synchronized void clearLog(File logFile)
	{
		try
		{
			PrintWriter pw = new PrintWriter(logFile);
			pw.print("");
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void toast(Context context, String text)
	{
		if (!Admin.isDebug) { return; }
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
