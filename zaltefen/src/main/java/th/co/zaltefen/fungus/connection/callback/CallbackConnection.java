/*
 * Receives one gateway request's result: a success with body, header and HTTP status, an error
 * with body and header, or an SDK-side ResponseStatus.
 */
package th.co.zaltefen.fungus.connection.callback;

import th.co.zaltefen.fungus.api.ResponseStatus;

/**
 * Outcome of one gateway request made through APIGWConnection.
 */
public interface CallbackConnection {

	void onServiceSuccessed(String result, String header, int httpStatus);

	void onServiceError(String serviceResponse, String header);

	void onFungusError(ResponseStatus status);
}
