/*
 * Parses the server's JSON reply to a purchase request into a serializable result. The constructor
 * reads resultCode and sessionId as required strings and developerMessage as optional. It does
 * this through one helper that decides, per key, whether a missing or empty value is an error. A
 * failed parse leaves no object, because the constructor throws FungusException instead.
 */
package th.co.zaltefen.fungus.api.purchase.parameters;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.exception.FungusException;

public final class PurchasePackageResponse implements Serializable{

	private static final long serialVersionUID = 7130517434139643474L;

	/** Result code of the request is success or error */
	protected String mResultCode = "";
	
	/**  This message is use for developer*/
	protected String mDeveloperMessage = "";
	
	protected String msessionId = "";
	
	private String jsonText = "";

	public PurchasePackageResponse(String pJsonResponse) throws JSONException, FungusException {
		jsonText = pJsonResponse;
		JSONObject json = null;
		// Text that is not a JSON object is rethrown as FungusException with code 90014 and the
		// raw reply appended, so a parse JSONException does not leave this constructor.
		try {
			json = new JSONObject(pJsonResponse);
		} catch (JSONException e) {
			throw new FungusException("90014", "Invalid response format.\n"+ jsonText);
		}
		mResultCode = getStringMandatoryParameter(json, "resultCode",true);
		msessionId = getStringMandatoryParameter(json, "sessionId",true);
		mDeveloperMessage = getStringMandatoryParameter(json, "developerMessage",false);
	}
	
	/**
	 * For a mandatory key, both an absent key and an empty string throw ERROR_CODE_90005. The
	 * empty case is thrown inside the try, but it is not a JSONException, so it passes straight
	 * out with the key named in its message. For an optional key, absence is logged and the method
	 * returns "".
	 */
	private String getStringMandatoryParameter(JSONObject json,String key,boolean ismandatory) throws FungusException {
		try {
			String mvalue = json.getString(key);
			if(ismandatory && mvalue.isEmpty()){
				throw new FungusException(FungusCode.ERROR_CODE_90005, "Missing or invalid response parameter.'"+key+"'");
			}
			return json.getString(key);
		} catch (JSONException e) {
			Debugger.logE(PurchasePackageResponse.class.getSimpleName(), "Missing '"+key+"' parameter.");
			if(ismandatory){
				throw new FungusException(FungusCode.ERROR_CODE_90005, "Missing or invalid response parameter.\n"+jsonText);						
			}
			return "";
		}
	}
	
	public String getResultCode() {
		return mResultCode;
	}
	
	public String getDeveloperMessage() {
		return mDeveloperMessage;
	}
	
	@Override
	public String toString() {
		return String.format("resultCode: %s, developerMessage: %s",
				getResultCode(),getDeveloperMessage());
	}
}
