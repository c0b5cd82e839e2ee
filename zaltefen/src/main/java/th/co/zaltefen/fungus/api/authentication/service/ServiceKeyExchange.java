/*
 * Performs the client half of a key exchange with the gateway and, on success, stores the
 * resulting AES key material for later encrypted calls. validateApiParam creates the KeyExchange
 * object and checks its initial parameters. getRequestData sends that object's public key, and
 * handlerSuccessed uses the same object to derive a shared secret from the server's public key, so
 * validateApiParam must run before either. The session id from the response header is written into
 * the shared ApiGwData header that later services send. Every failure path resets FungusParameter
 * and reports a ResponseStatus to the callback.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.KeyExchangeResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusHeader;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.fungus.security.FungusSecurity;
import th.co.zaltefen.security.KeyExchange;

public final class ServiceKeyExchange extends APIGWCoreService {

	// Property
	private KeyExchange keyExchange;
	/**
	 * Receives the outcome: success always carries a null payload, and errors carry a
	 * ResponseStatus.
	 */
	private ICallbackService<KeyExchangeResponse> _callback;

	// Constance
	private static final String TAG = "ServiceKeyExchange";

	/**
	 * Constructor
	 */
	public ServiceKeyExchange(Activity activity,
			ICallbackService<KeyExchangeResponse> callback) {
		super(activity);

		_callback = callback;
	}

	@Override
	protected FungusServiceProperties getServiceProperties() {

		// Selects the key-exchange entry from the authentication service properties.
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_KEY_EXCHANGE);
	}

	@Override
	protected void validateApiParam() throws FungusException {

		// A new KeyExchange is made on each validation. The public key sent in getRequestData and
		// the secret derived in handlerSuccessed both come from this instance, so it must not be
		// replaced between them.
		keyExchange = new KeyExchange();

		// Validate initial key
		if (!keyExchange.isInitialKeySuccessed(
				FungusParameter.getprimeValue(),
				FungusParameter.getPrimitiveValue())) {
			// If the prime and primitive values from FungusParameter cannot initialise the key,
			// the call stops with 90002 before any request data is built.
			throw new FungusException(FungusCode.ERROR_CODE_90002);
		} // end if

	}

	@Override
	protected void validateAndSetFungusHeaderSuccess(String header)
			throws FungusException {

		Debugger.log("Validating KeyExchange Header...");

		try {

			// Any JSONException here, including an absent session-id key, is turned into 90005 by
			// the catch below.
			JSONObject headers = new JSONObject(header);

			// Parser header
			String sessionId = headers
					.getString(StartUpParameter.ServiceHeader.SESSION_ID
							.getName());

			// A present but empty session id is rejected with 90005 and a message naming
			// KeyExchange.
			if (sessionId.isEmpty())
				throw new FungusException(FungusCode.ERROR_CODE_90005,
						"Missing or invalid header parameter. (KeyExchange)");

			FungusHeader fungusHeader = ApiGwData.getInstance()
					.getFungusHeader();

			if (!sessionId.equals("")) {
				Debugger.log("App Session ID: " + sessionId);
				// Later services read the session id from this shared header through getHeader.
				fungusHeader.setSessionId(sessionId);
				ApiGwData.getInstance().setFungusHeader(fungusHeader);
			} // end if

		} catch (JSONException ex) {
			Debugger.log("Invalid KeyExchange Header: " + ex.getMessage());
			throw new FungusException(FungusCode.ERROR_CODE_90005);
		} // end try

	}

	@Override
	protected HashMap<String, String> getHeader() throws FungusException {

		// Only requester, session id and SDK version are sent here; no private id is needed before
		// keys exist.
		HashMap<String, String> header = new HashMap<String, String>();

		// Request Header
		header.put(
				StartUpParameter.ServiceHeader.REQUEST.getName(),
				ApiGwData.getInstance().getFungusHeader().getRequester());

		// Session Id Header
		header.put(
				StartUpParameter.ServiceHeader.SESSION_ID.getName(),
				ApiGwData.getInstance().getFungusHeader().getSessionId());

		// SDK Version
		header.put(StartUpParameter.ServiceHeader.SDK_VERSION.getName(),
				getSdkVersion());

		return header;
	}

	@Override
	protected String getRequestData() throws FungusException {

		FungusRequestPackage req = new FungusRequestPackage(
				FungusRequestPackage.DataFormat.JSON, "KeyExchange");

		// This must run before getCommandId, which otherwise would not return the id for this
		// request. The same id fills both COMMAND_ID and ORDER_REF.
		setCommandId(); // call command id generator

		// Client Info
		req.addParameter(StartUpParameter.ServiceRequestTag.COMMAND_ID
				.getName(), getCommandId());
		req.addParameter(StartUpParameter.ServiceRequestTag.ORDER_REF
				.getName(), getCommandId());
		// Depends on keyExchange having been created in validateApiParam.
		req.addParameter(
				StartUpParameter.ServiceRequestTag.CLIENT_PUBLIC_KEY.getName(),
				keyExchange.getPublicKey());
		req.addParameter(StartUpParameter.ServiceRequestTag.CLIENT_ID
				.getName(), FungusParameter.getClientId());

		return req.getFullPackage();

	}

	@Override
	protected void handlerSuccessed(String response) {

		// In offline debug mode success is reported without parsing the response, so no key is
		// derived or stored.
		if (!Debugger.isOnline()) {
			// Offline mode: succeed without exchanging keys
			_callback.callbackServiceSuccessed(null);
			return;
		} // end if

		try {
			// getString throws for any absent field, which sends the call to the catch with 90005.
			// Present but empty values are handled by the explicit check below.
			JSONObject data = new JSONObject(response);

			// Get Status
			String result = data
					.getString(StartUpParameter.APIGWResonseParameter.RESULT_CODE
							.getName());

			boolean isResultCodeSuccessed = isResponseSuccessed(result);

			// Validate if result code is not "success"
			if (!isResultCodeSuccessed) {

				// The error status is built from the raw response text by handlerServiceError.
				handlerServiceError(response);
				return;
			} // end if

			// Get response data
			String commandId = data
					.getString(StartUpParameter.ServiceResponseTag.ORDER_REF
							.getName());

			// The returned ORDER_REF is only logged.
			Debugger.log("commandId: " + commandId + " / " + getCommandId());

			// Request and response command IDs are not compared

			// Get public key
			String publicKey = data
					.getString(StartUpParameter.ServiceResponseTag.PUBLIC_KEY
							.getName());

			// Get Initial Value
			String initialVector = data
					.getString(StartUpParameter.ServiceResponseTag.INITIAL_VECTOR
							.getName());

			// Get Environment Type
			String appEnvironmentType = data
					.getString(StartUpParameter.ServiceResponseTag.APP_ENVIRONMENT_TYPE
							.getName());

			// Validate response parameters
			if (publicKey.isEmpty() || initialVector.isEmpty()
					|| appEnvironmentType.isEmpty()) {

				// Log Missing parameter
				if (publicKey.isEmpty())
					Debugger.logE("Missing "
							+ StartUpParameter.ServiceResponseTag.PUBLIC_KEY
									.getName());

				if (initialVector.isEmpty())
					Debugger.logE("Missing "
							+ StartUpParameter.ServiceResponseTag.INITIAL_VECTOR
									.getName());

				if (appEnvironmentType.isEmpty())
					Debugger.logE("Missing "
							+ StartUpParameter.ServiceResponseTag.APP_ENVIRONMENT_TYPE
									.getName());

				// Response Error
				handlerFungusError(new ResponseStatus(
						FungusCode.ERROR_CODE_90005,
						"Missing or invalid response parameter. (KeyExchange)"));
				// Returns without storing the environment or any key.
				return;

			} // end if

			// Debug
			Debugger.logI(
					TAG,
					StartUpParameter.ServiceResponseTag.PUBLIC_KEY.getName()
							+ ": " + publicKey);

			Debugger.logI(
					TAG,
					StartUpParameter.ServiceResponseTag.INITIAL_VECTOR.getName()
							+ ": " + initialVector);

			// After logging, the environment type is saved and the secret is derived from the
			// server public key. The secret is passed to createFungusKeyAES together with the IV's
			// default-charset bytes. Only when that returns true are the secret and IV stored in
			// ApiGwData and success reported; otherwise the result is error 90005.
			Debugger.logI(
					TAG,
					StartUpParameter.ServiceResponseTag.APP_ENVIRONMENT_TYPE
							.getName() + ": " + appEnvironmentType);

			// Save environment type
			ApiGwData.getInstance().setAppEnveronment(appEnvironmentType);

			// Derive shared secret key from server public key
			byte[] secretKey = keyExchange.getDHKeyExchanges(publicKey);

			// Create key for encrypted/decrypted
			boolean isCreateKeySuccessed = FungusSecurity.createFungusKeyAES(
					secretKey, initialVector.getBytes());

			// Validate if keys create is failed
			if (isCreateKeySuccessed) {

				// Save key to memory for encrypt/decrypt
				ApiGwData.getInstance().setApiGwKey(secretKey, initialVector);

				// Success
				_callback.callbackServiceSuccessed(null);

			} else {

				// Log
				Debugger.logE("StartupSDK", "Key exchange initial key failed.");

				// Response
				handlerFungusError(new ResponseStatus(
						FungusCode.ERROR_CODE_90005));

			} // end if

		} catch (JSONException ex) {

			// Log
			Debugger.logE("StartupSDK", "Key exchange missing server parameter.");

			// Response
			handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));

		} // end try

	}

	@Override
	protected void handlerServiceError(String result) {

		// Wraps the raw response in a ResponseStatus so that both error routes end in
		// handlerFungusError.
		handlerFungusError(new ResponseStatus(result));

	}

	@Override
	protected void handlerFungusError(ResponseStatus status) {

		// Debug
		FungusLog.addLog("!!!!!!!!!!!!!!!! Error: " + status.getResultCode()
				+ ": " + status.getDeveloperMessage() + " !!!!!!!!!!!!!!!!!!");
		FungusCode.showErrorLog(FungusLog.getLog());

		// Runs on every error path before the callback is told.
		FungusParameter.initialize();

		_callback.callbackServiceError(status);

	}

}
