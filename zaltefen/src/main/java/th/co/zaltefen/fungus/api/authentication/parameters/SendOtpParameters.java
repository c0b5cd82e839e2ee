/*
 * Holds the access token, MSISDN and security level for one OTP send request. It also keeps a
 * cooldown shared by the whole process: setDelayTime opens a 60-second window, isDelayTime reports
 * whether the window is still open, and clearDelayTime closes it at once.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

public final class SendOtpParameters {

	private String mAccessToken = "";
	private String mSecurityLevel = "";
	private String mService = "";
	protected String mMsisdn = "";
	public static long mDelayTime = 0;
	public static final long OTP_DELAY_TIME = 60000;
	public SendOtpParameters(String accessToken, String msisdn, String securityLevel){
		mAccessToken = accessToken;
		mMsisdn = msisdn;
		mSecurityLevel = securityLevel;
	}
 
	public String getAccessToken(){
		return mAccessToken;
	}
	
	public String getMsisdn(){
		return mMsisdn;
	}
	
	public String getSecurityLevel(){
		return mSecurityLevel;
	}
	
	public void setService(String service){
		mService = service;
	}
	
	public String getService(){
		return mService;
	}
	public static void setDelayTime()
	{
		// The window is stored as an absolute deadline. For example, a call at 1,000,000 ms stores
		// 1,060,000, so isDelayTime stays true until the clock passes that value.
		mDelayTime = System.currentTimeMillis() + OTP_DELAY_TIME;
	}
	public static boolean isDelayTime()
	{
		return mDelayTime > System.currentTimeMillis();
	}
	public static void clearDelayTime()
	{
		mDelayTime = System.currentTimeMillis();
	}
}
