package th.co.zaltefen.fungus.api;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.utils.JSONParser;

/**
 * <h1>ResponseStatus</h1>
 * The ResponseStatus object contains the result code and messages from the request response.
 * 
 */
public class ResponseStatus implements Serializable {

	/**
	 * The constant variable that use to identify version of object desired
	 * during descrialization.
	 */
	private static final long serialVersionUID = 6207285746273079100L;
	/** The log tag name */
	private static final String TAG = ResponseStatus.class.getSimpleName();
	/** Result code from the response data */
	private String resultCode = "";
	/** The user message from the response data */
	private String userMessage = "";
	/** The developer message from the response data */
	private String developerMessage = "";
	/**
	 * The more information message from the response data.<br/>
	 * <p>ResponseStatus and Throwable message may be contain in this parameter.</p>
	 */
	private String moreInfo = "";
	/** The response data */
	private HashMap<String, String> mResponseData = new HashMap<String, String>();

	/**
	 * Constructor and initial object
	 */
	public ResponseStatus() {

	}

	/**
	 * Constructor and initial object
	 * 
	 * @param code
	 *            result code
	 * @param message
	 *            developer message
	 */
	public ResponseStatus(String code, String message) {
		// Only the result code and developer message are set here; userMessage and moreInfo keep
		// their empty defaults.
		resultCode = code;
		developerMessage = message;
	}

	/**
	 * Constructor and initial object
	 * 
	 * @param jsonData
	 */
	public ResponseStatus(String jsonData) {
		// Any JSONException while reading the four fields overwrites every field with the 90005
		// values, so server values and fallback values are never mixed.
		try {
			JSONParser json = new JSONParser(jsonData);
			resultCode = json.getString(StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName());
			userMessage = json.getString(StartUpParameter.APIGWResonseParameter.USER_MESSAGE.getName());
			developerMessage = json.getString(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName());
			moreInfo = json.getString(StartUpParameter.APIGWResonseParameter.MORE_INFO.getName());
			// Falls back to the developer message so callers that show getUserMessage still have
			// text when the server sends an empty user message.
			if (userMessage.isEmpty()) {
				userMessage = developerMessage;
			}
			// Logged only after a successful parse; the failure path logs the exception message
			// instead.
			Debugger.logI(TAG, this.toString());
		} catch (JSONException ex) {
			resultCode = FungusCode.ERROR_CODE_90005.getCode();
			userMessage = developerMessage = FungusCode.ERROR_CODE_90005.getDescription();
			moreInfo = "";
			Debugger.logE(TAG, ex.getMessage());
		}
	}

	/**
	 * Constructor and initial object.
	 * 
	 * @param code
	 *            pre-define from FungusCode.<br/>
	 *            - if you input null, the resultCode will be set as
	 *            FungusCode.ERROR_CODE_90099 <br/>
	 */
	public ResponseStatus(FungusCode code) {
		// A null code never throws here; it becomes 90099, with its description in both message
		// fields.
		if (code == null) {
			resultCode = FungusCode.ERROR_CODE_90099.getCode();
			userMessage = developerMessage = FungusCode.ERROR_CODE_90099.getDescription();
		} else {
			resultCode = code.getCode();
			userMessage = developerMessage = code.getDescription();
		}
	}

	/**
	 * Constructor and initial object.
	 * 
	 * @param code
	 *            pre-define from FungusCode.<br/>
	 *            - if you input null, the resultCode will be set as
	 *            FungusCode.ERROR_CODE_90099 <br/>
	 * @param moreinfo
	 *            more information description, such as error detail, error
	 *            parameter.
	 */
	public ResponseStatus(FungusCode code, String moreinfo) {
		// For a null code the moreinfo argument is dropped and replaced by a fixed note.
		if (code == null) {
			resultCode = FungusCode.ERROR_CODE_90099.getCode();
			userMessage = developerMessage = FungusCode.ERROR_CODE_90099.getDescription();
			moreInfo = "FungusCode can't be null.";
		} else {
			resultCode = code.getCode();
			userMessage = developerMessage = code.getDescription();
			// Reads the session id from the ApiGwData singleton, so this constructor depends on
			// that header being reachable when it is called.
			String refSessionId = ApiGwData.getInstance().getFungusHeader().getSessionId();
			// For example, session "S1" and info "bad input" give "Error Reference Code: S1\nInfo:
			// bad input". A null moreinfo becomes the text "null".
			moreInfo = "Error Reference Code: " + refSessionId + "\n" + "Info: " + moreinfo;
		}
	}

	/**
	 * Check response from API server is error of APIGateWay.
	 * 
	 * @param result
	 *            is String of JSON from API server.
	 * @return true if it is an error from API Gateway.
	 */
	public static boolean isErrorFromAPIGateWay(String result) {
		try {
			JSONObject json = new JSONObject(result);

			// isNull is true for a missing key and for an explicit JSON null, so either one counts
			// as absent.
			boolean isErrorCodeExist = !json.isNull(StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName());
			boolean isUserMsgExist = !json.isNull(StartUpParameter.APIGWResonseParameter.USER_MESSAGE.getName());
			boolean isDevMsgExist = !json.isNull(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName());
			boolean isMoreInfoExist = !json.isNull(StartUpParameter.APIGWResonseParameter.MORE_INFO.getName());

			Debugger.logD("ResponseStatus",
					"Response Flag: " + isErrorCodeExist + ", " + isUserMsgExist + ", " + isDevMsgExist + ", " + isMoreInfoExist);
			// Only the result code and developer message decide the result; the other two flags
			// are just logged.
			if (isErrorCodeExist && isDevMsgExist) {
				return true;
			}
		} catch (JSONException e) {
			// Text that does not parse as a JSON object, such as an empty string, is logged and
			// treated as not a gateway error.
			Debugger.logE("ResponseStatus", e.getMessage());
		}
		return false;
	}

	/**
	 * Set response data.
	 * 
	 * @param responseData
	 */
	public void setResponseData(HashMap<String, String> responseData) {
		// Stores the caller's map itself, so later changes on either side are seen by both.
		// Passing null replaces the empty default.
		mResponseData = responseData;
	}

	/**
	 * Get response data.
	 * 
	 * @return HashMap<String, String> response data
	 */
	public HashMap<String, String> getResponseData() {
		return mResponseData;
	}

	/**
	 * Get the result code from the request.
	 * 
	 * @return String of request result code
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * Get the user message from the request.
	 * 
	 * @return String of user message
	 */
	public String getUserMessage() {
		return userMessage;
	}

	/**
	 * Get the developer message from the request.
	 * 
	 * @return a String of developer message
	 */
	public String getDeveloperMessage() {
		return developerMessage;
	}

	/**
	 * Get more information from the request.
	 * 
	 * @return String of more information
	 */
	public String getMoreInfo() {
		return moreInfo;
	}

	/**
	 * Get string representation of object.
	 * 
	 * @return String of information
	 */
	@Override
	public String toString() {
		// Each value is preceded by its key name from APIGWResonseParameter, and the text ends
		// with a newline.
		return String.format("%s: %s, %s: %s, %s: %s, %s: %s\n", StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName(),
				this.getResultCode(), StartUpParameter.APIGWResonseParameter.USER_MESSAGE.getName(), this.getUserMessage(),
				StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName(), this.getDeveloperMessage(),
				StartUpParameter.APIGWResonseParameter.MORE_INFO.getName(), this.getMoreInfo());
	}
}
