/*
 * Holds process-wide login state in one lazily created instance: the authentication type, a
 * first-login flag, the time after which the access token counts as expired, the last network type
 * and Wi-Fi IP, and the current LoginSession. getLoginSession never returns null, because it
 * creates an empty session on demand. clearLoginData swaps in a fresh empty session instead of
 * nulling it. isAccessTokenExpire compares the stored expiry time with the clock.
 */
package th.co.zaltefen.fungus.data;

public class FungusCacheData {
	
	private static FungusCacheData _instance = null;
	
	private String _authenType = "";
	private boolean _isFirstTimeLogin = true;
	/**
	 * The default is the moment the instance is built, so until setLastExpireIn is called the
	 * token counts as expired as soon as the clock moves past that moment.
	 */
	private long _lastExpireIn = System.currentTimeMillis();
	private String _lastLoginNetworkType = "";
	private String _lastLoginWifiIp = "";
	
	/**
	 * The first call creates the instance and later calls return the same one.
	 */
	public static FungusCacheData getInstance() {
		if(_instance == null){
			_instance = new FungusCacheData();
		}
		return _instance;
	}
	
	public void setAuthenType(String value){
		_authenType = value;
	}
	
	public String getAuthenType(){
		return _authenType;
	}
	
	public void setFirstTimeLogin(boolean value) {
		_isFirstTimeLogin = value;
	}
	
	public boolean isFirstTimeLogin() {
		return _isFirstTimeLogin;
	}
	
	/*!
	 * \brief Keep the time in millis after which the access token counts as expired.
	 * @param expireInt expire time in millis.
	 */
	public void setLastExpireIn(long expireInt) {
		_lastExpireIn = expireInt;
	}
	
	public long getLastExpireIn() {
		return _lastExpireIn;
	}
	
	public String getLastLoginNetworkType() {
		return _lastLoginNetworkType;
	}

	public void setLastLoginNetworkType(String lastLoginNetworkType) {
		this._lastLoginNetworkType = lastLoginNetworkType;
	}
	
	public String getLastLoginWifiIp() {
		return _lastLoginWifiIp;
	}

	public void setLastLoginWifiIp(String lastLoginWifiIp) {
		this._lastLoginWifiIp = lastLoginWifiIp;
	}
	
	private LoginSession _loginSession = null;
	
	public void setLoginSession(LoginSession value){
		_loginSession = value;
	}
	
	public LoginSession getLoginSession() {
		if(_loginSession == null){
			_loginSession = new LoginSession();
		}
		return _loginSession;
	}
	
	public void clearLoginData() {
		_loginSession = new LoginSession();
	}
	
	public static boolean isAccessTokenExpire(){
		
		long currentTime = System.currentTimeMillis();
		// The comparison is strict. With an expiry of 1000 the result is false at time 1000 and
		// true at 1001.
		return getInstance().getLastExpireIn() < currentTime;
		
	}
	
}
