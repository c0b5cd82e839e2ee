/*
 * Holds a gateway status as four strings and overrides the ResponseStatus getters to return these
 * copies. It can be built from a code and developer message alone, from a response body, or from a
 * FungusCode. The static isErrorFromAPIGateWay tells whether a body looks like a gateway status at
 * all.
 */
package th.co.zaltefen.fungus.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.utils.JSONParser;

public final class ResponseData extends ResponseStatus implements Serializable {

	private static final long serialVersionUID = 6207285746273079100L;
	/**
	 * Uses the ResponseStatus name, so log lines from this class appear under that tag.
	 */
	private static final String TAG = ResponseStatus.class.getSimpleName();
	public String[] msg;

	private String resultCode = "";
	private String userMessage = "";
	private String developerMessage = "";
	private String moreInfo = "";

	public ResponseData() {
	}

	public ResponseData(String resultCode, String developerMessage) {
		this.resultCode = resultCode;
		this.developerMessage = developerMessage;
	}

	/**
	 * All four fields are read through JSONParser. Any JSONException replaces the whole result
	 * with 90005 and its description as both messages, discarding fields already read.
	 */
	public ResponseData(String responseJson) {
		try {
			JSONParser json = new JSONParser(responseJson);
			resultCode = json.getString(StartUpParameter.APIGWResonseParameter.RESULT_CODE
					.getName());
			userMessage = json.getString(StartUpParameter.APIGWResonseParameter.USER_MESSAGE
					.getName());
			developerMessage = json.getString(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE
					.getName());
			moreInfo = json.getString(StartUpParameter.APIGWResonseParameter.MORE_INFO.getName());
			Debugger.logI(TAG, toString());
		} catch (JSONException ex) {
			resultCode = FungusCode.ERROR_CODE_90005.getCode();
			userMessage = developerMessage = FungusCode.ERROR_CODE_90005.getDescription();
			moreInfo = "";
			Debugger.logE(TAG, ex.getMessage());
		}

	}

	/**
	 * A null code falls back to 90099 with an explanatory moreInfo. Otherwise moreInfo stays empty
	 * and both messages take the code's description.
	 */
	public ResponseData(FungusCode error) {
		if (error == null) {
			resultCode = FungusCode.ERROR_CODE_90099.getCode();
			userMessage = developerMessage = FungusCode.ERROR_CODE_90099.getDescription();
			moreInfo = "FungusCode can't be null.";
		} else {
			resultCode = error.getCode();
			userMessage = developerMessage = error.getDescription();
		}
	}

	/**
	 * True when the body parses and has a non-null result code and developer message; user message
	 * and more-info only feed the log. For example, a body with just those two keys returns true,
	 * and text that is not a JSON object returns false.
	 */
	public static boolean isErrorFromAPIGateWay(String result) {

		try {
			JSONObject resultObject = new JSONObject(result);
			boolean isErrorCodeExist = !resultObject.isNull(StartUpParameter.APIGWResonseParameter.RESULT_CODE
					.getName());
			boolean isUserMsgExist = !resultObject.isNull(StartUpParameter.APIGWResonseParameter.USER_MESSAGE
					.getName());
			boolean isDevMsgExist = !resultObject.isNull(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE
					.getName());
			boolean isMoreInfoExist = !resultObject.isNull(StartUpParameter.APIGWResonseParameter.MORE_INFO
					.getName());

			Debugger.logD("ResponseStatus", "Response Flag: " + isErrorCodeExist + ", "
					+ isUserMsgExist + ", " + isDevMsgExist + ", " + isMoreInfoExist);
			return isErrorCodeExist && isDevMsgExist;

		} catch (JSONException e) {
			Debugger.logE("ResponseStatus", e.getMessage());
			return false;
		}
	}

	@Override
	public String getResultCode() {
		return resultCode;
	}

	@Override
	public String getUserMessage() {
		return userMessage;
	}

	@Override
	public String getDeveloperMessage() {
		return developerMessage;
	}

	@Override
	public String getMoreInfo() {
		return moreInfo;
	}

	/**
	 * Pairs each field with its JSON key name and ends with a newline.
	 */
	@Override
	public String toString() {
		return String.format("%s: %s, %s: %s, %s: %s, %s: %s\n",
				StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName(), getResultCode(),
				StartUpParameter.APIGWResonseParameter.USER_MESSAGE.getName(), getUserMessage(),
				StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName(), getDeveloperMessage(),
				StartUpParameter.APIGWResonseParameter.MORE_INFO.getName(), getMoreInfo());
	}
}
