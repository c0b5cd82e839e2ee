/*
 * Sends a "PantryHandShake" JSON request without SSL, carrying the partner ID, the partner app
 * name and a command ID, with only the SDK version as a header. Headers are logged but never
 * checked, for both success and error replies. Any body that parses into CheckNetworkResponse
 * therefore reaches the success callback. A parse failure or a service error is logged and goes to
 * the error callback.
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
import th.co.zaltefen.fungus.api.authentication.parameters.CheckNetworkResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;

public class ServiceCheckNetwork extends APIGWCoreService {

	private ICallbackService<CheckNetworkResponse> _callback;

	public ServiceCheckNetwork(Activity activity,
			ICallbackService<CheckNetworkResponse> callback) {
		super(activity);

		this._callback = callback;

	}

	@Override
	protected boolean isSSL() {
		// SSL is off for this call in every environment, whatever the environment type is.
		return false;
	}

	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_CHECK_NETWORK);
	}

	@Override
	protected void validateApiParam() throws FungusException {

	}

	@Override
	protected void validateAndSetFungusHeaderSuccess(String header)
			throws FungusException {
		// No header is required or stored, so header validation can never raise 90005 for this
		// service.
		Debugger.log("Validating header...");
	}

	@Override
	public void validateAndSetFungusHeaderError(String header)
			throws FungusException {
		// This no-op override means that error replies are not rejected because of their headers
		// either.
		Debugger.log("Validating error header...");
	}

	@Override
	protected HashMap<String, String> getHeader() throws FungusException {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(), getSdkVersion());
		return header;
	}

	@Override
	protected String getRequestData() throws FungusException {
		FungusRequestPackage req = new FungusRequestPackage(
				FungusRequestPackage.DataFormat.JSON,
				"PantryHandShake");

		// The command ID is set before it is read into the body below.
		setCommandId();

		req.addParameter(StartUpParameter.ServiceRequestTag.PARTNER_ID.getName(),
				FungusParameter.getPartnerId());
		req.addParameter(StartUpParameter.ServiceRequestTag.APP_NAME.getName(),
				FungusParameter.getPartnerAppName());
		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID.getName(),
				getCommandId());

		return req.getFullPackage();
	}

	@Override
	protected void handlerSuccessed(String response) {
		try {
			// The result code inside the body is not checked here, so the caller must inspect the
			// CheckNetworkResponse it receives.
			CheckNetworkResponse checkNetworkResponse = new CheckNetworkResponse(
					response);
			_callback.callbackServiceSuccessed(checkNetworkResponse);
		} catch (JSONException ex) {
			// Only a body that is not valid JSON, or lacks what CheckNetworkResponse needs,
			// becomes 90005.
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));
		}
	}

	@Override
	protected void handlerServiceError(String result) {
		Debugger.logE("API Check Network Error !!!");
		// The raw service result becomes a ResponseStatus and then follows the same error path as
		// parse failures.
		handlerFungusError(new ResponseStatus(result));
	}

	@Override
	protected void handlerFungusError(ResponseStatus status) {
		// The error is appended to the shared FungusLog, the whole log is shown, and then the
		// callback's error method receives the status.
		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode()
				+ ": " + status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
		FungusCode.showErrorLog(FungusLog.getLog());
		_callback.callbackServiceError(status);
	}

}
