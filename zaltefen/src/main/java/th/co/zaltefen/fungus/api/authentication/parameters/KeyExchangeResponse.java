/*
 * Parses the key-exchange reply into a public key, an initial vector and an app environment type,
 * checks that none is empty, and only then records the environment type in the shared ApiGwData
 * singleton. Any failure surfaces as FungusException with ERROR_CODE_90005, so a constructed
 * object always holds three non-empty values.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.exception.FungusException;

public class KeyExchangeResponse implements Serializable {

    //****************************************************


    //****************************************************
    // Class Members Fields
    //****************************************************

    private static final long serialVersionUID = -7384712740091440912L;
    private static final String TAG = KeyExchangeResponse.class.getSimpleName();

    private String publicKey = "";
    private String initialVector = "";
    private String appEnvironmentType = "";

    //****************************************************


    //****************************************************
    // Constructor
    //****************************************************

    public KeyExchangeResponse(String keyExchangeResponse)
            throws
                FungusException {
        // All parsing runs inside the constructor, so a caller either gets a fully validated
        // object or an exception.
        parsingParameters(keyExchangeResponse);
    }

    //****************************************************


    //****************************************************
    // Private Class Methods
    //****************************************************

    private void parsingParameters(String keyExchangeResponse)
        throws
            FungusException {

        try {
            // Malformed text or any of the three keys missing raises JSONException here, which the
            // catch below turns into FungusException after logging.
            JSONObject json = new JSONObject(keyExchangeResponse);
            publicKey = json.getString(StartUpParameter.ServiceResponseTag.PUBLIC_KEY.getName());
            initialVector = json.getString(StartUpParameter.ServiceResponseTag.INITIAL_VECTOR.getName());
            appEnvironmentType = json.getString(StartUpParameter.ServiceResponseTag.APP_ENVIRONMENT_TYPE.getName());
            // Validation comes before the singleton update, so a reply with an empty value leaves
            // the environment already stored in ApiGwData unchanged.
            validateParameters();

            ApiGwData.getInstance().setAppEnveronment(appEnvironmentType);
        } catch (JSONException ex) {
            Debugger.logE("StartupSDK", "Key exchange missing server parameter.");
            throw new FungusException(FungusCode.ERROR_CODE_90005);
        }
    }

    private void validateParameters()
        throws
            FungusException {

        // getString accepts a present but empty string, so this check catches what parsing lets
        // through; every empty value is logged before the single exception is thrown, for example
        // an empty initialVector and appEnvironmentType give two log lines and one exception.
        if (publicKey.isEmpty() || initialVector.isEmpty() || appEnvironmentType.isEmpty()) {

            if (publicKey.isEmpty()) {

                Debugger.logE("Missing " + StartUpParameter.ServiceResponseTag.PUBLIC_KEY.getName());

            }

            if (initialVector.isEmpty()) {

                Debugger.logE("Missing " + StartUpParameter.ServiceResponseTag.INITIAL_VECTOR.getName());

            }

            if (appEnvironmentType.isEmpty()) {

                Debugger.logE("Missing " + StartUpParameter.ServiceResponseTag.APP_ENVIRONMENT_TYPE.getName());

            }

            // This FungusException is not a JSONException, so it is not caught in
            // parsingParameters and reaches the constructor's caller directly.
            throw new FungusException(FungusCode.ERROR_CODE_90005);

        }

    }

    //****************************************************


    //****************************************************
    // In Class Methods
    //****************************************************

    public String getPublicKey() {
        return publicKey;
    }

    public String getInitialVector() {
        return initialVector;
    }

    public String getAppEnvironmentType() {
        return appEnvironmentType;
    }

    public void logParameters() {

        // Logs all three stored values at info level, tagged with the class's simple name.
        Debugger.logI(TAG, "Response KeyExchange Parameters.");
        Debugger.logI(TAG, StartUpParameter.ServiceResponseTag.PUBLIC_KEY.getName() + ": " + publicKey);
        Debugger.logI(TAG, StartUpParameter.ServiceResponseTag.INITIAL_VECTOR.getName() + ": " + initialVector);
        Debugger.logI(TAG, StartUpParameter.ServiceResponseTag.APP_ENVIRONMENT_TYPE.getName() + ": " + appEnvironmentType);

    }

    //****************************************************
}
