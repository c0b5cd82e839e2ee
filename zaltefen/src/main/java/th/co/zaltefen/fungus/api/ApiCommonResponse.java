/*
 * Parses a gateway response body into its four status fields. The result code and developer
 * message are required: a missing key throws JSONException from getString, and an empty value
 * throws FungusException 90005 with the body attached. The user message and more-info fields are
 * optional and stay empty when absent.
 */
package th.co.zaltefen.fungus.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.exception.FungusException;

public class ApiCommonResponse implements Serializable {

	private static final long serialVersionUID = 7183313383381330768L;
	
	protected String mResultCode = "";
	protected String mDeveloperMessage = "";
	protected String mUserMessage = "";
	protected String mMoreInfo = "";

	public ApiCommonResponse(String json) throws JSONException, FungusException {
		JSONObject resultObject = new JSONObject(json);

		mResultCode = resultObject.getString(StartUpParameter.APIGWResonseParameter.RESULT_CODE
				.getName());
		mDeveloperMessage = resultObject
				.getString(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName());
		if (mResultCode.isEmpty() || mDeveloperMessage.isEmpty()) {
			throw new FungusException(FungusCode.ERROR_CODE_90005,
					"Missing parameter.\n" + json);
		}
		// Errors are swallowed here so a missing optional field keeps its empty default.
		try {
			mUserMessage = resultObject
					.getString(StartUpParameter.APIGWResonseParameter.USER_MESSAGE.getName());
		} catch (JSONException exception) {
		}
		try {
			mMoreInfo = resultObject
					.getString(StartUpParameter.APIGWResonseParameter.MORE_INFO.getName());
		} catch (JSONException exception) {
		}
	}

	public String getResultCode() {
		return mResultCode;
	}

	public String getDeveloperMessage() {
		return mDeveloperMessage;
	}

	public String getUserMessage() {
		return mUserMessage;
	}

	public String getMoreInfo() {
		return mMoreInfo;
	}
	
	@Override
	public String toString() {
		return String.format("resultCode: %s, developerMessage: %s, userMessage: %s, moreInfo: %s", 
				getResultCode(), getDeveloperMessage(), getUserMessage(), getMoreInfo());
	}
}
