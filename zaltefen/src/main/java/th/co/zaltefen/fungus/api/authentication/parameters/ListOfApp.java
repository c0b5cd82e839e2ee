/*
 * Pairs an app id with an app name; ReservePublicIdResponse creates one per entry of its
 * "listOfApp" array, passing an empty string for any key the entry lacks.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

public class ListOfApp {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private String appId = "";
    private String appName = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public ListOfApp(String appId, String appName) {

        // No check is made on either value, so both are stored as passed.
        this.appId = appId;
        this.appName = appName;

    }

    //****************************************************


    //****************************************************
    // Class Methods
    //****************************************************

    public String getAppId() {

        return appId;

    }

    public String getAppName() {

        return appName;

    }

    @Override
    public String toString(){

        // Formats both values, for example "appId: a1, appName: " when the name was missing from
        // the JSON.
        return String.format("appId: %s, appName: %s", getAppId(),getAppName());

    }

    //****************************************************


}
