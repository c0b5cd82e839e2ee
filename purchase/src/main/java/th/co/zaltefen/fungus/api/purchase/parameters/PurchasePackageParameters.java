package th.co.zaltefen.fungus.api.purchase.parameters;

/**
 * The parameters of the purchase package request.
 * <ul>
 * <li>accessToken - String: access token sent in the request header.
 * </li>
 * <li>privateId - String: must match the privateId of the current session.
 * </li>
 * <li>packageName - String: is the name of package to be changed.
 * </li>
 * <li>urlTrigCallback - String: This is a return point url where the callback request will be trigger.
 * </li>
 * <li>promotionCode - String: optional promotion code.
 * </li>
 * </ul>
 *
 */
public final class PurchasePackageParameters {

	/**
	 * The constructor overwrites the four required fields with whatever is passed, null included.
	 * ServicePurchasePackage rejects null or empty values for them.
	 */
	private String accessToken = "";
	private String privateId = "";
	private String packageName = "";
	private String urlTrigCallback = "";
	/**
	 * Optional and never validated. It stays empty unless set, and is sent as is in the request
	 * body.
	 */
	private String promotionCode = "";
	
	public PurchasePackageParameters(String pAccessToken,String pprivateId,String ppackageName,String pUrlTrigCallback){
		accessToken = pAccessToken;
		privateId = pprivateId;
		packageName = ppackageName;
		urlTrigCallback = pUrlTrigCallback;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public String getPrivateId() {
		return privateId;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getUrlTrigCallback() {
		return urlTrigCallback;
	}
	
	/**
	 * Sets promotion code.
	 * @param promotionCode
	 */
	public void setPromotionCode(String promotionCode) {
		this.promotionCode = promotionCode;
	}
	
	/**
	 * Gets promotion code.
	 * @return promotion code
	 */
	public String getPromotionCode() {
		return promotionCode;
	}
}
