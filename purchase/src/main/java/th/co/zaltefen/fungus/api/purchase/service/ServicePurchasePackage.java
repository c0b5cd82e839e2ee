/*
 * Runs the purchase-package request by supplying the hooks APIGWCoreService declares: endpoint
 * settings, parameter checks, header map and JSON body. Request values come from two sources, the
 * caller's PurchasePackageParameters and the session data held in the ApiGwData singleton. The raw
 * reply comes back through handlerSuccessed or handlerServiceError, and every handler here ends at
 * the callback given to the constructor.
 */
package th.co.zaltefen.fungus.api.purchase.service;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.api.purchase.config.PropertiesApiPurchase;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageParameters;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageResponse;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.utils.FungusUtilities;

class ServicePurchasePackage extends APIGWCoreService{
	private ICallbackService<PurchasePackageResponse> mCallback;
	private PurchasePackageParameters _params;
	
	protected ServicePurchasePackage(Activity activity,
			PurchasePackageParameters param,
			ICallbackService<PurchasePackageResponse> pCallback) {
		super(activity);
		mCallback = pCallback;
		_params = param;
	}

	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiPurchase.getServiceProperties(PropertiesApiPurchase.SERVICE_PURCHASE_PACKAGE);
	}

	@Override
	protected void validateApiParam() throws FungusException {
		if(_params == null){
			FungusCode.showErrorLog("Privilege Parameters is null.");
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		} else {
			String privateId = _params.getPrivateId();
			// privateId is compared with the session's before any missing-value check. A null one
			// therefore fails here with ERROR_CODE_90004. An empty one fails here too, unless the
			// session's privateId is also empty, in which case checkMissingParam rejects it.
			if (!ApiGwData.getInstance().getPrivateId().equals(privateId)) {
				throw new FungusException(FungusCode.ERROR_CODE_90004,"Incorrect or invalid privateId.");
			}
			checkMissingParam(_params.getAccessToken(), "accessToken");
			checkMissingParam( _params.getPackageName(), "packageName");
			checkMissingParam(_params.getPrivateId(),    "privateId");
			checkMissingParam( _params.getUrlTrigCallback(),"urlTrigCallBack");
		}
	}
	
	/**
	 * Null and empty values both end in ERROR_CODE_90003; only the logged message differs, and it
	 * names the parameter.
	 */
	private void checkMissingParam(String paramValue,String paramName) throws FungusException{
		if (paramValue == null){
			FungusCode.showErrorLog("'"+paramName+"' parameter can't be null.");
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
		if (paramValue.isEmpty()){
			FungusCode.showErrorLog("missing '"+paramName+"' parameters.");
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
	}

	/**
	 * The session headers come from the ApiGwData singleton, while the access token is the
	 * caller's own. The SDK-version header follows PropertiesApiPurchase.version through
	 * getSdkVersion.
	 */
	@Override
	protected HashMap<String,String> getHeader()throws FungusException {
		setCommandId();
		HashMap<String, String> header = new HashMap<String, String>();
		header.put(StartUpParameter.ServiceHeader.COOKIE.getName(),ApiGwData.getInstance().getFungusHeader().getCookie());
		header.put(StartUpParameter.ServiceHeader.SESSION_ID.getName(),ApiGwData.getInstance().getFungusHeader().getSessionId());
		header.put(StartUpParameter.ServiceHeader.APP.getName(),ApiGwData.getInstance().getFungusHeader().getApp());
		header.put(StartUpParameter.ServiceHeader.USER_ID.getName(),ApiGwData.getInstance().getFungusHeader().getUserId());
		header.put(StartUpParameter.ServiceHeader.REQUEST.getName(),ApiGwData.getInstance().getFungusHeader().getRequester());
		header.put(StartUpParameter.ServiceHeader.ACCESS_TOKEN.getName(),_params.getAccessToken());
		header.put(StartUpParameter.ServiceHeader.PARNTER_ID.getName(),FungusParameter.getPartnerId());
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(),getSdkVersion());
		header.put("x-ssb-origin", "STBBE");
		return header;
	}

	@Override
	protected String getRequestData() throws JSONException, FungusException{
		setCommandId();
		
		String msisdn = ApiGwData.getInstance().getPublicIdFromApiGw();

		// userIdData and publicId carry the same session public id, and userIdType is derived from
		// that id's first two characters.
		JSONObject user = new JSONObject();
		user.put("userIdData", msisdn);
		user.put("userIdType",getuserIdType(msisdn));

		JSONObject json = new JSONObject();
		json.put("user", user);
		// sessionId and commandId are both filled from getCommandId(), so the body sends one value
		// under two keys.
		json.put("sessionId", getCommandId());
		json.put("commandId", getCommandId());
		json.put("publicId",  msisdn);
		json.put("appName", FungusParameter.getPartnerAppName());
		json.put("packageName",_params.getPackageName());
		json.put("callBackUrl",_params.getUrlTrigCallback());
		// The date and submission fields are always sent empty; promotionCode is "" unless
		// setPromotionCode supplied another value.
		json.put("packageStart",  "");
		json.put("packageExpire", "");
		json.put("overRuleStartDate",  "");
		json.put("promotionCode",_params.getPromotionCode());
		json.put("submissionTime",  "");
		return json.toString();
	}

	/**
	 * Maps the first two characters to a type code: "66812345678" gives "0", an id starting "88"
	 * gives "3", and anything else gives "2". The id must be non-null and at least two characters
	 * long, or substring throws.
	 */
	private String getuserIdType(String msisdn) {
		if (msisdn.substring(0, 2).equals("66")) {
			return "0";
		}else if (msisdn.substring(0, 2).equals("88")) {
			return "3";
		}else{
			return "2";
		}
	}

	@Override
	protected String getSdkVersion() {
		return PropertiesApiPurchase.version;
	}

	public String getCommandId(String propertyAppName) {
		return FungusUtilities.getCommandId(propertyAppName);
	}

	/**
	 * A reply that parses is passed as a PurchasePackageResponse to callbackServiceSuccessed. A
	 * missing or empty required field (ERROR_CODE_90005) is reported with the exception's
	 * getMoreInfo(). Any other FungusException, such as the 90014 format case, is reported as a
	 * ResponseStatus built from the raw reply.
	 */
	@Override
	protected void handlerSuccessed(String result) {
		PurchasePackageResponse response;
		try {
			response = new PurchasePackageResponse(result);
			mCallback.callbackServiceSuccessed(response);
		} catch (JSONException e) {
			Debugger.logE(e.getMessage());
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005,  "Missing or invalid response parameter.\n"+result));
		} catch (FungusException e) {
			if(e.getFungusCode().getCode().equals(FungusCode.ERROR_CODE_90005.getCode())){
				Debugger.logE(e.getMessage());
				handlerFungusError(new ResponseStatus(e.getFungusCode(),  e.getMoreInfo()));
			} else {
				ResponseStatus status = new ResponseStatus(result);
				handlerFungusError(status);
			}
		}
	}

	@Override
	protected void handlerServiceError(String result) {
		handlerFungusError(new ResponseStatus(result));
	}

	/**
	 * Single error exit: every failure branch in this class reaches callbackServiceError through
	 * here.
	 */
	@Override
	protected void handlerFungusError(ResponseStatus mResponseStatus) {
		mCallback.callbackServiceError(mResponseStatus);
	}
}
