/*
 * Loads a named properties file from the assets of the Context held since construction. A read
 * failure is logged through Debugger.logE instead of being thrown.
 */
package th.co.zaltefen.fungus.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import th.co.zaltefen.fungus.admin.Debugger;

/**
 * Reads a properties file from the application's assets.
 */
public class AssetsPropertyReader {

	private Context context;

	public AssetsPropertyReader(Context context) {
		this.context = context;
	}

	/**
	 * A missing or unreadable file gives empty properties, so each value reads as null.
	 */
	public Properties getProperties(String fileName) {
		Properties properties = new Properties();
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			// Properties.load with a stream reads ISO 8859-1, so any other characters must be
			// written as unicode escapes in the file.
			properties.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			Debugger.logE("Read assets '" + fileName + "' failed: " + e.getMessage());
		}
		return properties;
	}
}
