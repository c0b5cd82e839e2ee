/*
 * Confirms a one-time password for a transaction and returns a ConfirmOtpResponse through the
 * caller's callback. Validation needs non-null parameters and a non-empty access token, msisdn,
 * OTP and transaction id, or it throws 90003. The header copies the session values stored in the
 * shared ApiGwData FungusHeader and adds the access token. The body is a "confirmOneTimePw" JSON
 * package holding the converted MSISDN, transaction id, OTP and a service name. A result code of
 * "000" with a non-empty transaction id counts as success. Other codes are mapped through
 * ErrorMapping, and any parse failure becomes 90005.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.ErrorMapping;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.ConfirmOtpParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.ConfirmOtpResponse;
import th.co.zaltefen.fungus.api.authentication.utils.OtpUtils;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.connection.FungusRequestPackage;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.exception.FungusException;

public class ServiceConfirmOneTimePw extends APIGWCoreService {

    /**
     * Tag passed to Debugger.logE when parsing the response fails.
     */
    private static final String TAG = "ServiceConfirmOneTimePw";
    /**
     * Service name sent when the caller leaves the service parameter empty.
     */
    private final String DEFAULT_VALUE_SERVICE = "apiGWB2CService";

    private ConfirmOtpParameters serviceParam;
    private ICallbackService<ConfirmOtpResponse> _service;

    public ServiceConfirmOneTimePw(Activity activity, ConfirmOtpParameters params, ICallbackService<ConfirmOtpResponse> service) {
        super(activity);
        this._service = service;
        this.serviceParam = params;
    }

    @Override
    protected FungusServiceProperties getServiceProperties() {
        return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_CONFIRM_OTP);
    }

    @Override
    protected boolean isValidateApiGwResponse() {
        return false;
    }

    /**
     * Returns true for every result without looking at it. The result code is checked in
     * handlerSuccessed instead.
     */
    @Override
    protected boolean isValidateApiSuccess(String result) throws FungusException {
        return true;
    }

    @Override
    protected void validateApiParam() throws FungusException {
        // The null check comes first, so the getters below are never called on a null object.
        if (this.serviceParam == null) {
            FungusCode.showErrorLog("ConfirmOtpParameters is null.");
            throw new FungusException(FungusCode.ERROR_CODE_90003);
        }

        String accessToken = this.serviceParam.getAccessToken();
        String msisdn = this.serviceParam.getMsisdn();
        String otp = this.serviceParam.getOtpPw();
        String transactionId = this.serviceParam.getTransactionId();

        // Every empty field is logged before the single 90003 exception is thrown. For example, an
        // empty otp and transactionId produce two log lines.
        if (accessToken.isEmpty() || msisdn.isEmpty() ||
                otp.isEmpty() || transactionId.isEmpty()) {
            if (accessToken.isEmpty())
                FungusCode.showErrorLog("missing 'accessToken' parameters.");
            if (msisdn.isEmpty())
                FungusCode.showErrorLog("missing 'msisdn' parameters.");
            if (otp.isEmpty())
                FungusCode.showErrorLog("missing 'otp' parameters.");
            if (transactionId.isEmpty())
                FungusCode.showErrorLog("missing 'transactionId' parameters.");

            throw new FungusException(FungusCode.ERROR_CODE_90003);
        }
    }

    @Override
    public HashMap<String, String> getHeader() throws FungusException {

        // set command id
        setCommandId();

        HashMap<String, String> header = new HashMap<String, String>();

        // These values are read from the ApiGwData singleton at call time. They reflect whatever
        // an earlier service stored there, such as a keep-alive refresh.
        header.put(StartUpParameter.ServiceHeader.COOKIE.getName(),
                ApiGwData.getInstance().getFungusHeader().getCookie());
        header.put(StartUpParameter.ServiceHeader.SESSION_ID.getName(),
                ApiGwData.getInstance().getFungusHeader().getSessionId());
        header.put(StartUpParameter.ServiceHeader.APP.getName(),
                ApiGwData.getInstance().getFungusHeader().getApp());
        header.put(StartUpParameter.ServiceHeader.USER_ID.getName(),
                ApiGwData.getInstance().getFungusHeader().getUserId());
        header.put(StartUpParameter.ServiceHeader.REQUEST.getName(),
                ApiGwData.getInstance().getFungusHeader().getRequester());

        header.put(StartUpParameter.ServiceHeader.ACCESS_TOKEN.getName(), this.serviceParam.getAccessToken());

        return header;

    }

    @Override
    public String getRequestData() throws FungusException {

        // get name of request
        String requestName = "confirmOneTimePw";
        // fall back to the default service when none is given
        String service = this.serviceParam.getService().isEmpty() ? DEFAULT_VALUE_SERVICE : this.serviceParam.getService();

        // create request header
        FungusRequestPackage req = new FungusRequestPackage(FungusRequestPackage.DataFormat.JSON, requestName);

        // The msisdn is converted by OtpUtils.convertMSISDN before sending. Validation only
        // checked the raw value for emptiness.
        req.addParameter(StartUpParameter.ServiceRequestTag.MSISDN.getName(),
                OtpUtils.convertMSISDN(this.serviceParam.getMsisdn()));
        req.addParameter(StartUpParameter.ServiceRequestTag.OTP_TRANSACTION_ID.getName(),
                this.serviceParam.getTransactionId());
        req.addParameter(StartUpParameter.ServiceRequestTag.OTP_PASSWORD.getName(),
                this.serviceParam.getOtpPw());
        req.addParameter(StartUpParameter.ServiceRequestTag.SERVICE.getName(),
                service);

        return req.getFullPackage();

    }

    /**
     * Wraps a JSONException in a FungusException with 90005, so callers only have to catch one
     * exception type.
     */
    private ConfirmOtpResponse getConfirmOtpResponse(String response) throws FungusException {
        try {
            return new ConfirmOtpResponse(response);
        } catch (JSONException e) {
            Debugger.logE(TAG, "Parsing confirmOtpResponse error: " + e.getMessage());
            throw new FungusException(FungusCode.ERROR_CODE_90005);
        }
    }

    /**
     * The response's result code and message are turned into the ResponseStatus given to the
     * caller by ErrorMapping.
     */
    private ResponseStatus getMappingResponseStatus(ConfirmOtpResponse confirmOtpResponse) {

        return ErrorMapping.mappingErrorServiceConfirmOtp(confirmOtpResponse.getResultCode(), confirmOtpResponse.getMessage());
    }

    @Override
    public void handlerSuccessed(String result) {
        try {
            ConfirmOtpResponse confirmOtpResponse = getConfirmOtpResponse(result);

            // Success is the literal code "000", not a FungusCode constant.
            if (confirmOtpResponse.getResultCode().equals("000")) {
                // A "000" response without a transaction id is still rejected, with 90005.
                if (confirmOtpResponse.getTransactionId().isEmpty()) {
                    handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));
                } else {
                    _service.callbackServiceSuccessed(confirmOtpResponse);
                }

            } else {
                handlerFungusError(getMappingResponseStatus(confirmOtpResponse));
            }
        } catch (FungusException ex) {
            // The only FungusException that can reach here comes from parsing, so every such
            // failure reports 90005.
            handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));
        }
    }

    @Override
    public void handlerServiceError(String result) {
        try {

            // An error body is parsed as a ConfirmOtpResponse too, so its code can be mapped. If
            // it cannot be parsed, 90005 is reported.
            ConfirmOtpResponse confirmOtpResponse = getConfirmOtpResponse(result);

            handlerFungusError(getMappingResponseStatus(confirmOtpResponse));

        } catch (FungusException ex) {
            handlerFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005));
        }
    }

    @Override
    public void handlerFungusError(ResponseStatus status) {
        // Unlike the other authentication services, this one only forwards the status and writes
        // nothing to FungusLog.
        _service.callbackServiceError(status);
    }
}
