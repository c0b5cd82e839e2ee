/*
 * Holds the handshake response's key names and loads the built-in default rule text, which
 * JobsTest wraps in BasicAuthenRule.
 */
package th.co.zaltefen.fungus.constance;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ConstancePantryHandShake {

	/**
	 * Keys of the handshake response. BasicAuthenRule reads them by name(), so the constant names
	 * are the JSON keys.
	 */
	public enum ResponseParams {
		clientIp,
		currentNetwork,
		objectClassRule,
		rule,
		properties,
		login,
		logout,
		keepalive
	}

	/**
	 * Classpath resource, next to this class, that holds the built-in default rule.
	 */
	private static final String DEFAULT_RULE_RESOURCE = "default_rule.json";

	/**
	 * Reads the built-in default rule, in the same shape as a handshake response. Throws
	 * IOException if the resource is missing or cannot be read.
	 */
	public static String getDefaultRule() throws IOException {
		
		// The name is relative, so the resource is looked up in this class's package.
		InputStream in = ConstancePantryHandShake.class.getResourceAsStream(DEFAULT_RULE_RESOURCE);
		if (in == null) {
			throw new IOException("Default rule not found: " + DEFAULT_RULE_RESOURCE);
		}
		
		// try-with-resources closes the reader and, with it, the stream; the bytes are decoded as
		// UTF-8.
		try (Reader reader = new InputStreamReader(in, "UTF-8")) {
			StringBuilder rule = new StringBuilder();
			char[] buffer = new char[4096];
			int count;
			// read returns how many chars it filled, up to 4096, so only that many are appended;
			// -1 marks the end.
			while ((count = reader.read(buffer)) != -1) {
				rule.append(buffer, 0, count);
			}
			return rule.toString();
		}
	}

}
