/*
 * Performs the handshake that opens an app session, sending partner ID, app name, a
 * network-dependent authentication type and a command ID without SSL. The two header validators
 * both require a session ID and write it into the shared FungusHeader in ApiGwData, where later
 * services such as logout read it. The response body is parsed into a PantryHandShakeResponse for
 * the callback. When Debugger reports offline, a built-in default rule replaces the server reply.
 * All failures reach the callback's error method through handlerFungusError.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.admin.Interim;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.PantryHandShakeResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.APIGWConfig;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.ConstancePantryHandShake;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusHeader;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.utils.FungusUtilities;

public class ServicePantryHandShake extends APIGWCoreService
{
	private ICallbackService<PantryHandShakeResponse>	_callback;

	public ServicePantryHandShake(final Activity activity, final ICallbackService<PantryHandShakeResponse> service)
	{
		super(activity);
		this._callback = service;
	}

	@Override
	protected FungusServiceProperties getServiceProperties()
	{
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_PANTRY_HAND_SHAKE);
	}

	@Override
	protected boolean isSSL()
	{
		return false;
	}

	@Override
	protected void validateApiParam() throws FungusException
	{
		// The check reads the authentication type stored in ApiGwData, not the one getRequestData
		// computes; an empty stored value stops the request with 90003.
		if (ApiGwData.getInstance().getAuthenType().isEmpty())
		{
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
	}

	@Override
	protected void validateAndSetFungusHeaderSuccess(String headerObj) throws FungusException
	{
		String sessionId;
		Debugger.log("Validating header...");
		try
		{
			JSONObject header = new JSONObject(headerObj);

			// getString throws JSONException when the key is absent, and the catch below turns
			// that into 90005, the same code as an empty session ID.
			sessionId = header.getString(StartUpParameter.ServiceHeader.SESSION_ID.getName());
			if (sessionId.isEmpty())
			{
				throw new FungusException(FungusCode.ERROR_CODE_90005);
			}

			// Save session ID to FungusHeader
			FungusHeader fungusHeader = ApiGwData.getInstance().getFungusHeader();
			Debugger.log("App Session ID received.");
			fungusHeader.setSessionId(sessionId);

			// The header object is written back so the new session ID stays in ApiGwData, where
			// later requests build their headers from it.
			ApiGwData.getInstance().setFungusHeader(fungusHeader);
		}
		catch (JSONException ex)
		{
			throw new FungusException(FungusCode.ERROR_CODE_90005);
		}
	}

	@Override
	protected void validateAndSetFungusHeaderError(String headerObj) throws FungusException
	{
		 Debugger.log("Validating error header...");
		 // Error responses go through the same validation, so a session ID in an error header is
		 // saved as well, and a missing one throws 90005.
		 validateAndSetFungusHeaderSuccess(headerObj);
	}

	/**
	 * Checks whether the device is connected via wifi.
	 * 
	 * @return True when device connects service on wifi network.
	 */
	private boolean isOnWifi()
	{
		return FungusUtilities.isNetworkAvailable(_activity, FungusUtilities.CHECK_NETWORK_WIFI);
	}

	@Override
	protected HashMap<String, String> getHeader() throws FungusException
	{
		// Header Mapping
		final HashMap<String, String> header = new HashMap<String, String>();

		// A fixed MSISDN header is added only in the load-test environment; otherwise the header
		// carries just the SDK version.
		if (ApiGwData.getInstance().getAppEnveronment().equals(APIGWConfig.APP_ENV_TYPE.USERSTATUS_LOADTEST.getName()))
		{
			header.put(StartUpParameter.ServiceHeader.MSISDN.getName(), "66800000000");
		}
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(), getSdkVersion());

		return header;
	}

	@Override
	protected String getRequestData() throws FungusException
	{
		// Body Mapping
		final FungusRequestPackage req = new FungusRequestPackage(FungusRequestPackage.DataFormat.JSON,
				"PantryHandShake");

		String authenType = "";
		// On wifi the type is BY_MSISDN_WIFI; on any other connection it is BY_MSISDN.
		if (isOnWifi())
		{
			authenType = APIGWConfig.AUTHEN_TYPE.BY_MSISDN_WIFI.getName();
		}
		else
		{
			authenType = APIGWConfig.AUTHEN_TYPE.BY_MSISDN.getName();
		}

		// This test switch forces the wifi type regardless of the network check above.
		if (Interim.isForTestKiwiWatch())
		{
			authenType = APIGWConfig.AUTHEN_TYPE.BY_MSISDN_WIFI.getName();
		}

		req.addParameter(StartUpParameter.ServiceRequestTag.PARTNER_ID.getName(), FungusParameter.getPartnerId());
		req.addParameter(StartUpParameter.ServiceRequestTag.APP_NAME.getName(), FungusParameter.getPartnerAppName());
		req.addParameter(StartUpParameter.ServiceRequestTag.AUTHEN_TYPE.getName(), authenType);

		// The command ID is set immediately before it is read, so the body carries the value set
		// for this request.
		setCommandId();
		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID.getName(), getCommandId());

		return req.getFullPackage();
	}

	@Override
	protected void handlerSuccessed(String response)
	{
		// When offline, the server reply is replaced by the default rule; if loading that rule
		// throws IOException, the original response is parsed instead.
		if (!Debugger.isOnline())
		{
			try
			{
				response = ConstancePantryHandShake.getDefaultRule();
			}
			catch (IOException e)
			{
				// Do nothing
			}
		}

		try
		{
			final PantryHandShakeResponse rule = new PantryHandShakeResponse(response);
			_callback.callbackServiceSuccessed(rule);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// A response that does not parse as a PantryHandShakeResponse becomes error 90005
			// rather than a success callback.
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005, "Missing or invalid response parameter. (HandShake)"));
		}
	}

	@Override
	protected void handlerServiceError(String result)
	{
		Debugger.logE("API HandShake Error !!!");

		try
		{
			JSONObject json = new JSONObject(result);
			String resultCode = json.getString(StartUpParameter.APIGWResonseParameter.RESULT_CODE.getName());
			String resultDescription = json.getString(StartUpParameter.APIGWResonseParameter.DEV_MESSAGE.getName());

			// Result codes are routed even on the error path. 20000 is parsed as a normal success,
			// and 20001 calls the success callback with null, so callers must accept a null
			// response. Any other code is passed on with its developer message.
			if (resultCode.equals(FungusCode.SUCCESS_CODE_20000.getCode()))
				handlerSuccessed(result);
			else if (resultCode.equals(FungusCode.SUCCESS_CODE_20001.getCode()))
			{
				_callback.callbackServiceSuccessed(null);
			}
			else
			{
				handlerFungusError(new ResponseStatus(resultCode, resultDescription));
			}
		}
		catch (JSONException e)
		{
			// A missing result code or message field, or text that is not JSON, yields 90005.
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005, "Missing or invalid response parameter. (HandShake)"));
		}
	}

	@Override
	protected void handlerFungusError(ResponseStatus fungusError)
	{
		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + fungusError.getResultCode() + ": " + fungusError.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
		FungusCode.showErrorLog(FungusLog.getLog());
		// No completion call to a manager is made, because this service is never pushed to
		// FungusServiceManagement.
		_callback.callbackServiceError(fungusError);
	}
}
