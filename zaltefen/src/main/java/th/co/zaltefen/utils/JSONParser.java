/*
 * Parses a JSON object string once in the constructor, then reads named fields from it. Lookup
 * failures are logged through Debugger and return a fallback value instead of throwing.
 */
package th.co.zaltefen.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;

public class JSONParser {
  private static final String TAG = "JSONParser";
  private JSONObject json;

  /**
   * Malformed input throws JSONException here, so a constructed parser always holds an object.
   */
  public JSONParser(String jsonString) throws JSONException {
    this.json = new JSONObject(jsonString);
  }

  public JSONObject getJSONObject(String name) {
    try {
      return this.json.getJSONObject(name);
    } catch (JSONException e) {
      Debugger.logE(TAG, e.getMessage());
    }
    return null;
  }

  public JSONArray getJSONArray(String name) {
    try {
      return this.json.getJSONArray(name);
    } catch (JSONException e) {
      Debugger.logE(TAG, e.getMessage());
    }
    return null;
  }

  public String getString(String name) {
    try {
      return this.json.getString(name);
    } catch (JSONException e) {
      Debugger.logE(TAG, e.getMessage());
    }
    // A missing or non-string key gives an empty string.
    return "";
  }

  public int getInt(String name) {
    try {
      return this.json.getInt(name);
    } catch (JSONException e) {
      Debugger.logE(TAG, e.getMessage());
    }
    // A missing or non-numeric key gives -1, which can't be told apart from a stored -1.
    return -1;
  }
}
