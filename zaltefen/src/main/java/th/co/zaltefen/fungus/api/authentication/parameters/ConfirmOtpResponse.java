/*
 * Parses an OTP confirmation reply whose JSON key names come from
 * StartUpParameter.ServiceResponseTag. The result code and description are required, the
 * transaction id is required only on result code "000", and the success flag and operator name are
 * optional.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.StartUpParameter;

public final class ConfirmOtpResponse
        implements
        Serializable {

    private static final long serialVersionUID = 7183313383381330768L;

    protected boolean mIsSuccess = false;
    protected String mResultCode = "";
    protected String mMessage = "";
    protected String mDescription = "";
    protected String mTransactionId = "";
    protected String mOperatorName = "";

    public ConfirmOtpResponse(String jsonText)
            throws
            JSONException {

        JSONObject json = new JSONObject(jsonText);

            // getString throws JSONException when the code or description key is missing, and that
            // exception leaves the constructor, so no object is created.
            mResultCode = json.getString(StartUpParameter.ServiceResponseTag.OTP_CODE.getName());
            mDescription = json.getString(StartUpParameter.ServiceResponseTag.OTP_DESCRIPTION.getName());
            // Example: code "000" makes the transaction id key required and stores it; any other
            // code, such as "101", skips it and getTransactionId returns "".
            if(mResultCode.equals("000")) {
                mTransactionId = json.getString(StartUpParameter.ServiceResponseTag.OTP_TRANSACTION_ID.getName());
            }
            try {
                // The flag is read before the operator name, so if the flag is missing both keep
                // their defaults (false and ""); the error is only logged.
                mIsSuccess = json.getBoolean(StartUpParameter.ServiceResponseTag.OTP_IS_SUCCESS.getName());
                mOperatorName = json.getString(StartUpParameter.ServiceResponseTag.OTP_OPERNAME.getName());
            }catch(Exception ex) {
                Debugger.logE(ex.getMessage());
            }
    }

    /** In Class Methods **/
    public boolean isSuccess() {
        return mIsSuccess;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    @Override
    public String toString(){
        return String.format("description: %s, transactionId: %s", getDescription(),getTransactionId());
    }

}
