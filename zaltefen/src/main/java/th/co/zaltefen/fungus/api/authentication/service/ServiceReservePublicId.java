/*
 * Sends a reserve request for a public ID. After checking that client IP, public ID,
 * authentication type and channel are non-empty, it puts the client IP and SDK version in the
 * header. The JSON body holds partner, language, device, authentication and public ID fields, and
 * the reply is parsed into a ReservePublicIdResponse. Unlike the register service in this package,
 * the body has no private ID or credential and sends anPublicId through its StartUpParameter tag.
 * Result code 20000 goes to the success callback; every other outcome reaches the error callback
 * through handlerFungusError.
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
import th.co.zaltefen.fungus.api.authentication.parameters.ReservePublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.ReservePublicIdResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.utils.Utilities;

public class ServiceReservePublicId extends APIGWCoreService
{
	private ICallbackService<ReservePublicIdResponse>	_callback;
	private ReservePublicIdParameters					_params;

	public ServiceReservePublicId(Activity activity, ReservePublicIdParameters param, ICallbackService<ReservePublicIdResponse> callback)
	{
		super(activity);
		this._params = param;
		this._callback = callback;
	}

	@Override
	protected FungusServiceProperties getServiceProperties()
	{
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_RESERVE_PUBLIC_ID);
	}

	@Override
	protected void validateApiParam() throws FungusException
	{
		String clientIp = _params.getClientIp();
		String publicId = _params.getPublicId();
		String authenType = _params.getAuthenType();
		String channel = _params.getChannel();

		// Each empty field gets its own log line before the single 90003 exception; empty publicId
		// and authenType, for example, produce two lines and one throw.
		if (clientIp.isEmpty() || publicId.isEmpty() || authenType.isEmpty() || channel.isEmpty())
		{
			if (clientIp.isEmpty())
				Debugger.logE("Parameter 'clientIp' is missed.");

			if (publicId.isEmpty())
				Debugger.logE("Parameter 'publicId' is missed.");

			if (authenType.isEmpty())
				Debugger.logE("Parameter 'authenType' is missed.");

			if (channel.isEmpty())
				Debugger.logE("Parameter 'channel' is missed.");

			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
	}

	@Override
	protected HashMap<String, String> getHeader() throws FungusException
	{
		// Header Mapping
		final HashMap<String, String> header = new HashMap<String, String>();

		header.put(StartUpParameter.ServiceHeader.CLIENT_IP.getName(), _params.getClientIp());
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(), getSdkVersion());

		return header;
	}

	@Override
	protected String getRequestData() throws JSONException, FungusException
	{
		// Body Mapping
		final FungusRequestPackage req = new FungusRequestPackage(FungusRequestPackage.DataFormat.JSON, getServiceName());

		// The command ID must be set before getCommandId reads it for the body.
		setCommandId();

		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID.getName(), getCommandId());
		req.addParameter(StartUpParameter.ServiceRequestTag.PARTNER_ID.getName(), FungusParameter.getPartnerId());
		req.addParameter(StartUpParameter.ServiceRequestTag.APP_NAME.getName(), FungusParameter.getPartnerAppName());
		req.addParameter(StartUpParameter.ServiceRequestTag.LANG.getName(), FungusParameter.getAppLanguage());
		// Concatenating an empty string converts the default template value to text.
		req.addParameter(StartUpParameter.ServiceRequestTag.DEFAULT_TEMPLATE.getName(), FungusParameter.getDefaultTemplate() + "");
		req.addParameter(StartUpParameter.ServiceRequestTag.DEVICE_ID.getName(), Utilities.getDeviceModel());

		req.addParameter(StartUpParameter.ServiceRequestTag.AUTHEN_TYPE.getName(), _params.getAuthenType());
		req.addParameter(StartUpParameter.ServiceRequestTag.CHANNEL.getName(), _params.getChannel());

		req.addParameter(StartUpParameter.ServiceRequestTag.PUBLIC_ID.getName(), _params.getPublicId());

		// anPublicId is not validated above, so it is sent exactly as the parameters object holds
		// it.
		req.addParameter(StartUpParameter.ServiceRequestTag.AN_PUBLIC_ID.getName(), _params.getAnPublicId());

		return req.getFullPackage();
	}

	@Override
	protected void handlerSuccessed(String response)
	{
		try
		{
			final ReservePublicIdResponse result = new ReservePublicIdResponse(response);
			// Codes other than 20000 are treated as service errors by passing the raw response to
			// handlerServiceError.
			if (result.getResultCode().equals(FungusCode.SUCCESS_CODE_20000.getCode()))
			{
				_callback.callbackServiceSuccessed(result);
			}
			else
			{
				handlerServiceError(response);
			}
		}
		catch (JSONException e)
		{
			Debugger.logE(e.getMessage());
			// Parse errors become 90005, while a FungusException thrown inside the try keeps its
			// own code.
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));

		}
		catch (FungusException e)
		{
			Debugger.logE(e.getMessage());
			handlerFungusError(new ResponseStatus(e.getFungusCode()));
		}
	}

	@Override
	protected void handlerServiceError(String result)
	{
		// The raw error text is parsed into a ResponseStatus so its code and developer message
		// appear in the log and reach the callback.
		handlerFungusError(new ResponseStatus(result));
	}

	@Override
	protected void handlerFungusError(ResponseStatus status)
	{
		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode() + ": " + status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
		FungusCode.showErrorLog(FungusLog.getLog());
		_callback.callbackServiceError(status);
	}

}
