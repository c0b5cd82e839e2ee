/*
 * Sends a check-public-id request and reports the parsed result to the caller's callback.
 * validateApiParam rejects an empty client IP, public id, authen type or channel with error 90003.
 * getHeader sends the client IP and SDK version. getRequestData builds a JSON package of shared
 * key data plus the three request parameters. A response whose result code matches code 20000 goes
 * to callbackServiceSuccessed. Any other code, or a parse or Fungus exception, ends in
 * handlerFungusError, which logs and calls callbackServiceError.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckPublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.CheckPublicIdResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.utils.Utilities;

public class ServiceCheckPublicId extends APIGWCoreService{
	
	private CheckPublicIdParameters _params;
	private ICallbackService<CheckPublicIdResponse> _callback;
	
	public ServiceCheckPublicId(Activity activity, CheckPublicIdParameters param, ICallbackService<CheckPublicIdResponse> service) {
		super(activity);
		_params  = param;
		_callback = service;
	}
	
	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_CHECK_PUBLIC_ID);
	}

	@Override
	protected boolean isShowLoading() {
		return false;
	}

	@Override
	protected boolean isCheckInternet() {
		return false;
	}
	
	@Override
	protected void validateApiParam() throws FungusException {
		
		// Each getter must return a non-null string, because isEmpty is called on it directly.
		String clientIp 		= _params.getClientIp();		// DataType : String 
		String publicId 		= _params.getPublicId();		// DataType : String
		String authenType 		= _params.getAuthenType();		// DataType : String
		String channel 			= _params.getChannel();			// DataType : String
		
		// All four values are checked before throwing, so every missing one is logged. For
		// example, an empty clientIp and channel give two log lines and a single 90003 exception.
		if(clientIp.isEmpty() 	 ||
			publicId.isEmpty() 	 ||
			authenType.isEmpty() ||
			channel.isEmpty()){
			
			if(clientIp.isEmpty())
				Debugger.logE("Parameter 'clientIp' is missed.");
			
			if(publicId.isEmpty())
				Debugger.logE("Parameter 'publicId' is missed.");
			
			if(authenType.isEmpty())
				Debugger.logE("Parameter 'authenType' is missed.");
			
			if(channel.isEmpty())
				Debugger.logE("Parameter 'channel' is missed.");
			
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
	}
	
	@Override
	protected HashMap<String, String> getHeader() throws FungusException {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put(StartUpParameter.ServiceHeader.CLIENT_IP.getName(), _params.getClientIp());
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(), getSdkVersion());
		return header;
	}

	@Override
	protected String getRequestData() throws FungusException {
		
		FungusRequestPackage req = new FungusRequestPackage(FungusRequestPackage.DataFormat.JSON, getServiceName());
		
		// setCommandId must run before getCommandId is read for the COMMAND_ID parameter that
		// follows.
		setCommandId();
		
		// Set Key data
		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID.getName(), 		getCommandId());
		req.addParameter(StartUpParameter.ServiceRequestTag.PARTNER_ID.getName(), 		FungusParameter.getPartnerId());
		req.addParameter(StartUpParameter.ServiceRequestTag.APP_NAME.getName(), 		FungusParameter.getPartnerAppName());
		req.addParameter(StartUpParameter.ServiceRequestTag.LANG.getName(), 			FungusParameter.getAppLanguage());
		// Concatenating with "" turns the default template value into the string that addParameter
		// receives.
		req.addParameter(StartUpParameter.ServiceRequestTag.DEFAULT_TEMPLATE.getName(),FungusParameter.getDefaultTemplate()+"");
		// The DEVICE_ID key carries the device model returned by Utilities.getDeviceModel.
		req.addParameter(StartUpParameter.ServiceRequestTag.DEVICE_ID.getName(), 		Utilities.getDeviceModel());
		
		// Set Param data
		req.addParameter(StartUpParameter.ServiceRequestTag.AUTHEN_TYPE.getName(), 	_params.getAuthenType());
		req.addParameter(StartUpParameter.ServiceRequestTag.CHANNEL.getName(), 		_params.getChannel());
		req.addParameter(StartUpParameter.ServiceRequestTag.PUBLIC_ID.getName(), 		_params.getPublicId());
		
		return req.getFullPackage();
	}

	@Override
	protected void handlerSuccessed(String response) {
		
		try {
			
			CheckPublicIdResponse result = new CheckPublicIdResponse(response);
			// A parsed response whose code differs from the 20000 code is not treated as success.
			// The raw response text is handed to handlerServiceError, which builds the
			// ResponseStatus from it.
			if(result.getResultCode().equals(FungusCode.SUCCESS_CODE_20000.getCode())){
				_callback.callbackServiceSuccessed(result);
				
			}else{
				handlerServiceError(response);
			}
			
		} catch (JSONException e) {
			Debugger.logE(e.getMessage());
			// A body that is not valid JSON maps to 90005. A FungusException keeps its own code
			// instead.
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));
		} catch (FungusException e) {
			Debugger.logE(e.getMessage());
			handlerFungusError(new ResponseStatus(e.getFungusCode()));
		}
	}

	@Override
	protected void handlerServiceError(String result) {
		handlerFungusError(new ResponseStatus(result));	
	}

	@Override
	protected void handlerFungusError(ResponseStatus status) {
		// The error is appended to FungusLog, and the whole log is shown, before the caller is
		// told.
		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode() + ": " +  status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
		FungusCode.showErrorLog(FungusLog.getLog());
		_callback.callbackServiceError(status);
	}
}
