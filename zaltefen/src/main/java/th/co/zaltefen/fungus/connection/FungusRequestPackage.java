/*
 * Builds a request body string from key/value parameters, either as an XML document under a root
 * tag or as a flat JSON object. The format is fixed at construction (XML unless the two-argument
 * constructor picks otherwise). addParameter routes each pair to the Hashtable for XML or to the
 * JSON object for JSON, and getFullPackage serializes whichever store matches the format.
 */
package th.co.zaltefen.fungus.connection;

import android.util.Log;
import android.util.Xml;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import th.co.zaltefen.fungus.admin.Debugger;

public final class FungusRequestPackage {

	public static enum DataFormat {
		XML, JSON;
	}

	/**
	 * Root element name, "Request" unless changed; only the XML output uses it.
	 */
	private String tagName = "Request";

	/**
	 * Default encoding
	 */
	private static final String ENCODING = "UTF-8";

	private JSONObject _jsonObj = new JSONObject();

	/**
	 * Holds XML parameters only; getParameter, removeParameter and removeAllParameter act on this
	 * table, so in JSON mode they do not see added values.
	 */
	private Hashtable<String, String> parameters;

	private DataFormat _format = DataFormat.XML;

	public FungusRequestPackage() {
		parameters = new Hashtable<String, String>();
	}

	public FungusRequestPackage(DataFormat format, String name) {
		parameters = new Hashtable<String, String>();
		_format = format;
		setRootName(name);
	}

	/**
	 * Setting XML tag name
	 * 
	 * @param tag
	 *            name
	 * */
	public void setRootName(String tag) {
		tagName = tag;
	}

	/**
	 * Getting XML tag name
	 * 
	 * @return tag name
	 * */
	public String getRootName() {
		return tagName;
	}

	/**
	 * Get Full body request in the configured format
	 * 
	 * @return full package
	 * */
	public String getFullPackage() {

		// Serialization failures end in an empty string rather than an exception: the JSON branch
		// logs and falls through to return "", and getXmlFormat returns "" on its own errors.
		if (_format.equals(DataFormat.XML)) {
			return getXmlFormat();
		} else {
			try {
				return getJSONFormat();
			} catch (JSONException e) {
				Debugger.logE("", e.getMessage());
			}
		}
		return "";
	}

	/**
	 * Add request parameter; null keys or values are ignored
	 * 
	 * @param key
	 *            tagname
	 * @param value
	 *            value
	 * */
	public void addParameter(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		if (_format.equals(DataFormat.XML)) {
			parameters.put(key, value);
		} else {
			try {
				// Values go in as JSON strings, so addParameter("id", "5") gives {"id":"5"}; a
				// repeated key replaces the earlier value, just as put on the Hashtable does.
				_jsonObj.put(key, value);
			} catch (JSONException e) {
				Debugger.logE("", e.getMessage());
			}
		}

	}

	/**
	 * Get parameter value with tag-name
	 * 
	 * @param key
	 *            tag-name
	 * 
	 * @return value
	 * */
	public String getParameter(String key) {
		// Throws NullPointerException for a key that is not in the table, because get returns null
		// before toString is called.
		return parameters.get(key).toString();
	}

	/**
	 * Remove parameter
	 * 
	 * @param key
	 *            tag-name
	 * */
	public void removeParameter(String key) {
		parameters.remove(key);
	}

	/**
	 * Clear all request parameters
	 * */
	public void removeAllParameter() {
		parameters.clear();

	}

	/**
	 * Example: root "Request" with user=abc yields a UTF-8 standalone declaration, then an
	 * indented <Request> holding <user>abc</user>. Hashtable keys come in no fixed order, so child
	 * elements can differ from insertion order.
	 */
	public String getXmlFormat() {

		Debugger.logD("Request XML", "XML Formatting ...");
		XmlSerializer serializer = Xml.newSerializer();
		try {
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument(ENCODING, true);
			// Indentation is requested after startDocument; any serializer exception, including
			// one for an unsupported feature, is logged and leads to the empty result.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, getRootName());
			Enumeration<String> paramKeys = parameters.keys();
			while (paramKeys.hasMoreElements()) {
				String key = paramKeys.nextElement().toString();
				String value = getParameter(key);
				serializer.startTag(null, key);
				serializer.text(value);
				serializer.endTag(null, key);
			}

			serializer.endTag(null, getRootName());
			serializer.endDocument();

			Debugger.logD("Request XML", writer.toString());

			return writer.toString();

		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
		}
		return "";
	}

	public String getJSONFormat() throws JSONException {
		return _jsonObj.toString();
	}

}
