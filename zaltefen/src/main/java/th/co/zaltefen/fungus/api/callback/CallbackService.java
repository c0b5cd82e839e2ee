/*
 * Receives the outcome of a service call: response data on success, a ResponseStatus on error.
 */
package th.co.zaltefen.fungus.api.callback;

import th.co.zaltefen.fungus.api.ResponseData;
import th.co.zaltefen.fungus.api.ResponseStatus;

public interface CallbackService {

    void callbackServiceSuccessed (ResponseData responseData);
    void callbackServiceError (ResponseStatus responseStatus);

}
