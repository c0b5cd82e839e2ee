package th.co.zaltefen.fungus.api;

import java.io.Serializable;

/**
 * <h1>ServiceData</h1> 
 * Service data that will be finally received by Client.<br/>
 * - Create by service-in after service-in finished its process and has to return final data back to Client. 
 * 
 */
public final class ServiceData implements Serializable {

	private static final long serialVersionUID = 5444924433177369784L;
	/** Result code */
	private String resultCode = "";
	/** Result description */
	private String resultDescription = "";
	/** User message */
	private String userMessage = "";
	/** More Information */
	private String moreInfo = "";

	/**
	 * Constructor
	 */
	public ServiceData() {

	}

	/**
	 * Constructor
	 * @param res is ResponseStatus object
	 */
	public ServiceData(ResponseStatus res) {
		// A null res throws NullPointerException here.
		resultCode = res.getResultCode();
		// The description comes from the developer message, not the user message; for statuses
		// built from a FungusCode both hold the same text.
		resultDescription = res.getDeveloperMessage();
		userMessage = res.getUserMessage();
		moreInfo = res.getMoreInfo() ;
	}

	/**
	 * Get result code
	 * @return String of result code
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * Get result description
	 * @return String of result description
	 */
	public String getResultDescription() {
		return resultDescription;
	}

	/**
	 * Get result user message.
	 * @return String of user message
	 */
	public String getUserMessage() {
		return userMessage;
	}
	
	/**
	 * Get more information of result
	 * @return String of more information
	 */
	public String getMoreInfo() {
		return moreInfo;
	}
}
