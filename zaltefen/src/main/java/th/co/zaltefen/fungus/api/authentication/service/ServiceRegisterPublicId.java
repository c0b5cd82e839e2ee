/*
 * Registers a public ID with the gateway. It checks that client IP, public ID, authentication type
 * and channel are set. It then sends the client IP in a header and a JSON body with partner,
 * language, device, identity and credential fields, and gives the parsed RegisterPublicIdResponse
 * to the callback. A reply counts as success only when its result code is 20000. Every other
 * outcome, including parse failures, ends in handlerFungusError, which logs the error and calls
 * the callback's error method.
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
import th.co.zaltefen.fungus.api.authentication.parameters.RegisterPublicIdParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.RegisterPublicIdResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.utils.Utilities;

public class ServiceRegisterPublicId extends APIGWCoreService
{
	private ICallbackService<RegisterPublicIdResponse>	_callback;
	private RegisterPublicIdParameters					_params;

	public ServiceRegisterPublicId(Activity activity, final RegisterPublicIdParameters param,
			final ICallbackService<RegisterPublicIdResponse> callback)
	{
		super(activity);
		this._params = param;
		this._callback = callback;
	}

	@Override
	protected FungusServiceProperties getServiceProperties()
	{
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_REGISTER_PUBLIC_ID);
	}

	@Override
	protected void validateApiParam() throws FungusException
	{
		String clientIp = _params.getClientIp();
		String publicId = _params.getPublicId();
		String authenType = _params.getAuthenType();
		String channel = _params.getChannel();

		// All four fields are tested first, and then each empty one is logged separately. A single
		// failure therefore reports every missing field, for example both clientIp and channel,
		// before throwing 90003.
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

		// setCommandId runs before the command ID is read into the body, so the value set for this
		// request is the one sent.
		setCommandId();

		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID.getName(), getCommandId());
		req.addParameter(StartUpParameter.ServiceRequestTag.PARTNER_ID.getName(), FungusParameter.getPartnerId());
		req.addParameter(StartUpParameter.ServiceRequestTag.APP_NAME.getName(), FungusParameter.getPartnerAppName());
		req.addParameter(StartUpParameter.ServiceRequestTag.LANG.getName(), FungusParameter.getAppLanguage());
		// Appending an empty string turns the default template value into text for the string
		// parameter.
		req.addParameter(StartUpParameter.ServiceRequestTag.DEFAULT_TEMPLATE.getName(), FungusParameter.getDefaultTemplate() + "");
		// The device ID field is filled with the device model from Utilities.
		req.addParameter(StartUpParameter.ServiceRequestTag.DEVICE_ID.getName(), Utilities.getDeviceModel());

		req.addParameter(StartUpParameter.ServiceRequestTag.AUTHEN_TYPE.getName(), _params.getAuthenType());
		req.addParameter(StartUpParameter.ServiceRequestTag.CHANNEL.getName(), _params.getChannel());

		req.addParameter(StartUpParameter.ServiceRequestTag.PUBLIC_ID.getName(), _params.getPublicId());
		// Private ID, credential and anPublicId are not checked in validateApiParam and are sent
		// as the parameters object holds them.
		req.addParameter(StartUpParameter.ServiceRequestTag.PRIVATE_ID.getName(), _params.getPrivateId());
		req.addParameter(StartUpParameter.ServiceRequestTag.CREDENTIAL.getName(), _params.getCredential());

		// These two keys are always sent as empty strings in this request.
		req.addParameter("answer", "");
		req.addParameter("resultCode", "");

		// This key is written as a literal string rather than through a StartUpParameter tag.
		req.addParameter("anPublicId", _params.getAnPublicId());

		return req.getFullPackage();
	}

	@Override
	protected void handlerSuccessed(String response)
	{
		try
		{
			final RegisterPublicIdResponse result = new RegisterPublicIdResponse(response);
			// A response that parses but has a code other than 20000 is sent through
			// handlerServiceError, which re-parses the raw text into a ResponseStatus for the
			// error callback.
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
			// JSON that cannot be parsed maps to 90005, while a FungusException thrown inside the
			// try keeps its own code.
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
