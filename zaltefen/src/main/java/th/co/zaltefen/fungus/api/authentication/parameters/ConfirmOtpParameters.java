/*
 * Holds the inputs of an OTP confirmation: four values fixed by the constructor and a service name
 * that stays empty until setService is called.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

public final class ConfirmOtpParameters {

    private String mAccessToken = "";
    private String mMsisdn = "";
    private String mOtp = "";
    private String mTransactionId = "";
    private String mService = "";

    /** Constructor **/
    public ConfirmOtpParameters(String accessToken, String msisdn, String otpPw, String transactionId) {
        // Arguments are stored as given, so a null replaces the empty default.
        mAccessToken = accessToken;
        mMsisdn = msisdn;
        // The one-time password argument is kept in mOtp and returned by getOtpPw.
        mOtp = otpPw;
        mTransactionId = transactionId;
    }

    public String getAccessToken() {
        return  mAccessToken;
    }

    public String getMsisdn() {
        return  mMsisdn;
    }

    public String getOtpPw() {
        return  mOtp;
    }

    public String getTransactionId() {
        return  mTransactionId;
    }

    public void setService(String service) {
         mService = service;
    }

    public String getService() {
        return  mService;
    }
}
