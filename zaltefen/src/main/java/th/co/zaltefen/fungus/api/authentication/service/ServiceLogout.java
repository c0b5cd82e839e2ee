/*
 * Sends a logout request that carries the access token and the session values held in the shared
 * ApiGwData header, and reports the outcome to an ICallbackService. The request is not sent
 * directly. fungusRequest pushes this object onto the FungusServiceManagement singleton, and the
 * base-class send runs only in onStartRequest. Every response path ends in onFinish, which calls
 * the success or error callback and then reports completion to the manager.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.ServiceData;
import th.co.zaltefen.fungus.api.authentication.AuthenParameters;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.management.FungusServiceManagement;
import th.co.zaltefen.fungus.management.callback.IServiceManagement;

public class ServiceLogout extends APIGWCoreService implements IServiceManagement
{
	private ICallbackService<ServiceData>	_callback;

	private AuthenParameters				serviceParam;

	public ServiceLogout(final Activity activity, final AuthenParameters param, final ICallbackService<ServiceData> callback)
	{
		super(activity);
		this.serviceParam = param;
		this._callback = callback;
	}

	@Override
	protected FungusServiceProperties getServiceProperties()
	{
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_LOGOUT);
	}

	@Override
	protected void validateApiParam() throws FungusException
	{
		// An empty token fails validation with error 90003 before any header or body is built; the
		// same token is later used both as a header and in the body.
		if (serviceParam.getAccessToken().equals(""))
		{
			FungusCode.showErrorLog("Missing Access Token.");
			throw new FungusException(FungusCode.ERROR_CODE_90003);
		}
	}

	@Override
	public void fungusRequest()
	{
		// Queues this service with the manager instead of sending it; the actual send is in
		// onStartRequest, and onFinish reports back with didComplete.
		FungusServiceManagement.getInstance().push(this);
	}
	
	@Override
	public void onStartRequest()
	{
		// Calls the base-class send explicitly, because this class's own fungusRequest only queues
		// and would push the service again.
		super.fungusRequest();
	}

	@Override
	public HashMap<String, String> getHeader() throws FungusException
	{
		final HashMap<String, String> header = new HashMap<String, String>();

		// Cookie, session ID, app, user ID and requester all come from the shared FungusHeader, so
		// they hold whatever earlier calls stored there, such as the session ID the handshake
		// service writes.
		header.put(StartUpParameter.ServiceHeader.COOKIE.getName(), ApiGwData.getInstance().getFungusHeader().getCookie());
		header.put(StartUpParameter.ServiceHeader.SESSION_ID.getName(), ApiGwData.getInstance().getFungusHeader().getSessionId());
		header.put(StartUpParameter.ServiceHeader.APP.getName(), ApiGwData.getInstance().getFungusHeader().getApp());
		header.put(StartUpParameter.ServiceHeader.USER_ID.getName(), ApiGwData.getInstance().getFungusHeader().getUserId());
		header.put(StartUpParameter.ServiceHeader.REQUEST.getName(), ApiGwData.getInstance().getFungusHeader().getRequester());

		header.put(StartUpParameter.ServiceHeader.ACCESS_TOKEN.getName(), serviceParam.getAccessToken());
		header.put(StartUpParameter.ServiceHeader.PRIVATE_ID.getName(), ApiGwData.getInstance().getPrivateId());
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(), getSdkVersion());
		return header;
	}

	@Override
	public String getRequestData() throws FungusException
	{
		final FungusRequestPackage req = new FungusRequestPackage(FungusRequestPackage.DataFormat.JSON, "logout");

		req.addParameter(StartUpParameter.ServiceRequestTag.CLIENT_ID.getName(), FungusParameter.getClientId());
		req.addParameter(StartUpParameter.ServiceRequestTag.ACCESS_TOKEN.getName(), serviceParam.getAccessToken());

		return req.getFullPackage();
	}

	@Override
	public void handlerSuccessed(String response)
	{
		final ResponseStatus status = new ResponseStatus(response);
		// Only result code 20000 counts as success; a parsed response with any other code,
		// including 20001 which the handshake accepts, is reported as a failure.
		if (status.getResultCode().equals(FungusCode.SUCCESS_CODE_20000.getCode()))
		{
			onFinish(true, status);
		}
		else
		{
			onFinish(false, status);
		}
	}

	@Override
	public void handlerServiceError(String result)
	{
		// Service errors are parsed into a ResponseStatus and then take the same failure path as
		// errors raised by the SDK itself.
		handlerFungusError(new ResponseStatus(result));
	}

	@Override
	public void handlerFungusError(ResponseStatus status)
	{
		onFinish(false, status);
	}

	public void onFinish(final boolean isSuccess, final ResponseStatus status)
	{

		if (isSuccess)
		{
			Log.i("StartupSDK", "Logout successfully.");

			_callback.callbackServiceSuccessed(new ServiceData(status));
		}
		else
		{
			Log.i("StartupSDK", "Logout failed.");

			FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode() + ": " + status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
			FungusCode.showErrorLog(FungusLog.getLog());
			_callback.callbackServiceError(status);
		}
		// This runs after either callback, so the manager is told the request finished on both the
		// success and the failure path.
		FungusServiceManagement.getInstance().didComplete(this);
	}
}
