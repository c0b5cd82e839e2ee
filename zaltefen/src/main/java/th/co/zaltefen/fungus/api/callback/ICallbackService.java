/*
 * Generic callback: success delivers a Serializable payload of type T, errors a ResponseStatus.
 */
package th.co.zaltefen.fungus.api.callback;

import java.io.Serializable;

import th.co.zaltefen.fungus.api.ResponseStatus;

public interface ICallbackService<T extends Serializable> {

    void callbackServiceError(ResponseStatus response);

    void callbackServiceSuccessed(T responseData);

}
