/*
 * Carries a single private id as the input for an app authentication call; the value is fixed once
 * the object is built because no setter exists.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

public final class AppAuthenParameters {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private String privateId = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public AppAuthenParameters(String privateId) {

        // The argument replaces the empty-string default as given, so passing null makes
        // getPrivateId return null.
        this.privateId = privateId;

    }

    //****************************************************


    //****************************************************
    // In Class Methods
    //****************************************************
    public String getPrivateId() {
        return privateId;
    }
    //****************************************************

}
