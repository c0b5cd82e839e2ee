/*
 * Sends a one-time password request through the API gateway core service and reports the result to
 * a callback supplied by the caller. The base class drives the call through validateApiParam,
 * getHeader and getRequestData. This class checks that an access token and a phone number are
 * present. It builds headers from the shared ApiGwData session header plus the caller's token, and
 * packs a JSON "sendOnetimePassword" request that carries fixed SMS, timeout and account-type
 * values. Replies are parsed into SendOtpResponse and sent either to callbackServiceSuccessed or,
 * through handlerFungusError, to callbackServiceError.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.ErrorMapping;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.SendOtpParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.SendOtpResponse;
import th.co.zaltefen.fungus.api.authentication.utils.OtpUtils;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;

public class ServiceSendOneTimePw extends APIGWCoreService{

	private static final String TAG = ServiceSendOneTimePw.class.getSimpleName();
	private SendOtpParameters serviceParam;
	private ICallbackService<SendOtpResponse> _service;
	
	/**
	 * These are fallback and fixed request values. Only DEFAULT_VALUE_SERVICE can be replaced by
	 * the caller; the others are always sent as they are.
	 */
	private final String DEFAULT_VALUE_SERVICE = "apiGWB2CService";
	private final String DEFAULT_VALUE_ACCOUNT_TYPE = "all";
	private final String DEFAULT_VALUE_TIMEOUT_MIN = "15";
	private final String DEFAULT_VALUE_OTP_SMS = "sms";
	private final String DEFAULT_VALUE_WAIT_DR = "true";
	
	public ServiceSendOneTimePw(Activity activity, SendOtpParameters param, ICallbackService<SendOtpResponse> service){
		super(activity);
		_service = service;
		serviceParam = param;
	}

	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_SEND_OTP);
	}

	@Override
	protected boolean isValidateApiGwResponse() {
		return false;
	}

	@Override
	protected boolean isValidateApiSuccess(String result) throws FungusException {
		return true;
	}

	@Override
	protected void validateApiParam() throws FungusException {
		
		// A null parameter object is rejected before any getter is called on it, and it gets the
		// same code as a missing field.
		if(serviceParam == null){
			FungusCode.showErrorLog("SendOtpParameters is null.");
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
		
		String accessToken = serviceParam.getAccessToken();
		String msisdn = serviceParam.getMsisdn();
		
		// Both fields are checked so that each missing one is logged, but only one exception is
		// thrown for the pair.
		if (accessToken.isEmpty() || msisdn.isEmpty()) {
			if (accessToken.isEmpty()) {
				FungusCode.showErrorLog("missing 'accessToken' parameters.");
			}
			
			if (msisdn.isEmpty()) {
				FungusCode.showErrorLog("missing 'msisdn' parameters.");
			}
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
	}
	

	@Override
	protected HashMap<String, String> getHeader() throws FungusException {
		setCommandId();
		HashMap<String, String> header = new HashMap<String, String>();

		// Cookie, session id, app, user id and requester come from the shared ApiGwData header, so
		// they reflect whatever that singleton holds when the request is built. Only the access
		// token comes from this request's parameters.
		header.put(StartUpParameter.ServiceHeader.COOKIE.getName(), ApiGwData.getInstance().getFungusHeader().getCookie());
		header.put(StartUpParameter.ServiceHeader.SESSION_ID.getName(), ApiGwData.getInstance().getFungusHeader().getSessionId());
		header.put(StartUpParameter.ServiceHeader.APP.getName(), ApiGwData.getInstance().getFungusHeader().getApp());
		header.put(StartUpParameter.ServiceHeader.USER_ID.getName(), ApiGwData.getInstance().getFungusHeader().getUserId());
		header.put(StartUpParameter.ServiceHeader.REQUEST.getName(), ApiGwData.getInstance().getFungusHeader().getRequester() );
		header.put(StartUpParameter.ServiceHeader.ACCESS_TOKEN.getName(), serviceParam.getAccessToken());
		
		return header;
	}

	@Override
	protected String getRequestData() throws FungusException {
		FungusRequestPackage req = new FungusRequestPackage(FungusRequestPackage.DataFormat.JSON, "sendOnetimePassword");
		
		// An empty service name falls back to "apiGWB2CService"; any non-empty value is sent
		// unchanged.
		String service = serviceParam.getService().isEmpty() ? DEFAULT_VALUE_SERVICE 
				: serviceParam.getService();

		// The phone number goes through OtpUtils.convertMSISDN before it is sent. The email comes
		// from the global FungusParameter, not from serviceParam.
		req.addParameter(StartUpParameter.ServiceRequestTag.MSISDN.getName(), OtpUtils.convertMSISDN(serviceParam.getMsisdn()) );
		req.addParameter(StartUpParameter.ServiceRequestTag.EMAIL.getName(), FungusParameter.getEmail());
		req.addParameter(StartUpParameter.ServiceRequestTag.SERVICE.getName(), service);
		req.addParameter(StartUpParameter.ServiceRequestTag.ACCOUNT_TYPE.getName(), DEFAULT_VALUE_ACCOUNT_TYPE);
		req.addParameter(StartUpParameter.ServiceRequestTag.ADD_TIMEOUT_MIN.getName(), DEFAULT_VALUE_TIMEOUT_MIN);
		req.addParameter(StartUpParameter.ServiceRequestTag.OTP_CHANNEL.getName(), DEFAULT_VALUE_OTP_SMS);
		req.addParameter(StartUpParameter.ServiceRequestTag.WAIT_DR.getName(), DEFAULT_VALUE_WAIT_DR);
		// OtpUtils derives the digit count from the security level, and concatenating an empty
		// string turns it into text.
		req.addParameter(StartUpParameter.ServiceRequestTag.OTP_DIGIT.getName(), OtpUtils.getOtpDigit(serviceParam.getSecurityLevel()) + "" );
		
		return req.getFullPackage();
	}

	/**
	 * Wraps JSON parse failures as a FungusException with code 90005, so callers handle only one
	 * exception type.
	 */
	private SendOtpResponse getSendOtpResponse(String jsonText) throws FungusException{

		try {
			return new SendOtpResponse(jsonText);
		} catch (JSONException e) {
			Debugger.logE(TAG, "Parsing sendOtpResponse error: "+e.getMessage());
			throw new FungusException(FungusCode.ERROR_CODE_90005);
		}
	}
	
	private ResponseStatus getMappingResponseStatus(SendOtpResponse sendOtpResponse){
		
		return ErrorMapping.mappingErrorServiceSendOtp(sendOtpResponse.getResultCode(),
				sendOtpResponse.getMessage());
	}
	
	@Override
	protected void handlerSuccessed(String result) {
		try {
			SendOtpResponse sendOtpResponse = getSendOtpResponse(result);
			
			// Success needs result code "000" and a non-empty transaction id. A "000" reply
			// without an id is reported as 90005, and ErrorMapping turns any other code into a
			// ResponseStatus.
			if(sendOtpResponse.getResultCode().equals("000")){
				
				if(sendOtpResponse.getTransactionId().isEmpty()){
					handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005) );
				}
				else{
					_service.callbackServiceSuccessed(sendOtpResponse);
				}
				
			}else{
				handlerFungusError(getMappingResponseStatus(sendOtpResponse));
			}
		} catch (FungusException ex) {
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005) );
		}
	}
	
	@Override
	protected void handlerServiceError(String result) {
		try {
			// An error reply is parsed too, so its result code and message can be mapped. An error
			// body that cannot be parsed falls back to 90005.
			SendOtpResponse sendOtpResponse = getSendOtpResponse(result);
		
			handlerFungusError(getMappingResponseStatus(sendOtpResponse));
		} catch (FungusException ex) {
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005) );
		}
	}
	
	@Override
	protected void handlerFungusError(ResponseStatus status) {
		// Every error path in this class ends here and goes to the caller's error callback.
		_service.callbackServiceError(status);
	}
}
