/*
 * Parses a JSON OTP reply into a result code and a description, plus a transaction ID when the
 * code is "000". The success flag and the operator name are optional, and a failure reading either
 * of them is only logged.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.StartUpParameter;

public final class SendOtpResponse implements Serializable{
	private static final long serialVersionUID = 7183313383381330768L;
	protected boolean mIsSuccess = false;
	protected String mResultCode = "";
	protected String mMessage = "";
	protected String mDescription = "";
	protected String mTransactionId = "";
	protected String mOperatorName = "";
	/**
	 * Malformed text, or a missing code or description, throws JSONException out of the
	 * constructor. The transaction ID is required only when the code is "000".
	 */
	public SendOtpResponse(String jsonText) throws JSONException{
		JSONObject json = new JSONObject(jsonText);
		mResultCode = json.getString(StartUpParameter.ServiceResponseTag.OTP_CODE.getName());
		mDescription = json.getString(StartUpParameter.ServiceResponseTag.OTP_DESCRIPTION.getName());
		if(mResultCode.equals("000")){
			mTransactionId = json.getString(StartUpParameter.ServiceResponseTag.OTP_TRANSACTION_ID.getName());
		}
		
		// The success flag is read first. If it is missing or not a boolean, the operator name is
		// never read, and both fields keep their defaults of false and empty.
		try{
			mIsSuccess = json.getBoolean(StartUpParameter.ServiceResponseTag.OTP_IS_SUCCESS.getName());
			mOperatorName = json.getString(StartUpParameter.ServiceResponseTag.OTP_OPERNAME.getName());
		}catch(Exception e){
			Debugger.logE(e.getMessage());
		}
	}
	
	public boolean isSuccess(){
		return mIsSuccess;
	}

	public String getResultCode(){
		return mResultCode;
	}
	public String getDescription(){
		return mDescription;
	}
	public String getMessage(){
		return mMessage;
	}
	
	public String getTransactionId(){
		return mTransactionId;
	}
	
	public String toString(){
		return String.format("description: %s, transactionId: %s", getDescription(), getTransactionId());
	}
	
	
}
