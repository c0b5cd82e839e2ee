/*
 * Reads the reply to a public-id reservation. After the ApiCommonResponse parent parses the shared
 * part, two optional strings, three optional string arrays and two optional lists are pulled from
 * the same JSON, each with its own fallback when absent. Missing strings become "", missing arrays
 * and lists stay null and are logged; only a non-JSON failure while copying an array ends
 * construction with FungusException.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.api.ApiCommonResponse;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.exception.FungusException;

public final class ReservePublicIdResponse
    extends
        ApiCommonResponse
    implements
        Serializable {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private static final long serialVersionUID = -4352216732570830560L;
    /**
     * No initializers: the string fields get their values from getOptionalString, while the list
     * and array fields stay null when their key is absent.
     */
    private String fbbId;
    private String privateId;
    private ArrayList<String> listOfPublicId;
    private ArrayList<ListOfApp> listOfApp;
    private String[] templateName;
    private String[] type;
    private String[] status;

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public ReservePublicIdResponse(String jsonText)
            throws
                JSONException,
                FungusException {

        super(jsonText);
        JSONObject json = new JSONObject(jsonText);

        // getOptionalString returns "" for a missing key, so these two getters never give null for
        // an absent key.
        this.fbbId = getOptionalString(json, "fbbId");
        this.privateId = getOptionalString(json, "privateId");

        this.status = getOptionalArrayString(json, "status");
        this.type = getOptionalArrayString(json, "type");
        // The arrays are read in the order status, type, template_name, so a FungusException from
        // an earlier one stops the later reads; the template key is snake_case unlike the others.
        this.templateName = getOptionalArrayString(json, "template_name");

        try {

            JSONArray arrListOfPublicId = json.getJSONArray("listOfPublicId");
            // The list is created only after getJSONArray succeeds, so a missing key leaves
            // listOfPublicId null rather than empty.
            listOfPublicId = new ArrayList<>();

            for (int i = 0; i < arrListOfPublicId.length(); i++) {

                listOfPublicId.add(arrListOfPublicId.getString(i));

            }

        } catch (JSONException ex) {

            // Just skip it.
            Debugger.logE("Missing 'listOfPublicId' (Optional)");

        }

        try {

            JSONArray arrListOfApp = json.getJSONArray("listOfApp");
            this.listOfApp = new ArrayList<>();

            for (int i = 0; i < arrListOfApp.length(); i++) {

                // An entry that is not an object throws JSONException, which ends the loop through
                // the catch below and keeps the apps already added.
                JSONObject app = arrListOfApp.getJSONObject(i);

                // Keys missing inside an entry do not skip it: {"appId":"a1"} becomes a ListOfApp
                // with appId "a1" and appName "".
                String appId = getOptionalString(app, "appId");
                String appName = getOptionalString(app, "appName");

                listOfApp.add(new ListOfApp(appId, appName));

            }

        } catch (JSONException ex) {

            // Just skip it.
            Debugger.logE("Missing 'listOfApp' (Optional)");

        }

    }

    //****************************************************


    //****************************************************
    // Getters
    //****************************************************

    public String getFbbId() {

        return fbbId;

    }

    public String getPrivateId() {

        return privateId;

    }

    @Nullable
    public ArrayList<String> getListOfPublicId() {

        return listOfPublicId;

    }

    @Nullable
    public ArrayList<ListOfApp> getListOfApp() {

        return listOfApp;

    }

    @Nullable
    public String[] getTemplateName() {

        return templateName;

    }

    @Nullable
    public String[] getType() {

        return type;

    }

    @Nullable
    public String[] getStatus() {

        return status;

    }

    //****************************************************


    //****************************************************
    // Privates
    //****************************************************

    private String[] getOptionalArrayString(JSONObject json, String key)
            throws
                FungusException {

        // Returns null on a missing or non-array key, otherwise a new array the size of the JSON
        // array.
        String[] arrayString = null;

        try {

            JSONArray jsonArray = json.getJSONArray(key);
            arrayString = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {

                arrayString[i] = jsonArray.getString(i);

            }

        } catch (JSONException ex) {

            // Just skip it.
            Debugger.logE("Missing '" + key + "' (Optional)");

        } catch (Exception ex) {

            Debugger.logE("Parsing '" + key + "' error: " + ex.getMessage());
            throw new FungusException(FungusCode.ERROR_CODE_90005);

        }

        return arrayString;

    }

    /**
     * Unlike the array helper, this one never throws; a missing key is logged and the empty
     * default is returned.
     */
    private String getOptionalString(JSONObject json, String key) {

        String value = "";

        try {

            value = json.getString(key);

        } catch (JSONException ex) {

            Debugger.logE("Missing '" + key + "' (Optional)");

        }

        return value;

    }

    //****************************************************


}
