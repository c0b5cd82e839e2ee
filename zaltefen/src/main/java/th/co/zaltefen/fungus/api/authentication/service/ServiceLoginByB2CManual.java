/*
 * Opens a login page in an invisible full-screen WebView over the activity and reports the outcome
 * through the ICallbackService. The page URL is getUrl() plus a query string of session, client,
 * command, app, language, template, channel, redirect and optional id values. fungusRequest
 * validates, then posts openWebView to the UI thread. Page callbacks reveal the view on the first
 * finished load, or close it on a load error or after a 60-second deadline. The page calls back
 * through the JavaScript object clientNative, and a successful login decodes a Base64 payload,
 * stores header values in the shared ApiGwData singleton and delivers a LoginB2CResponse.
 */
package th.co.zaltefen.fungus.api.authentication.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.api.APIGWCoreService;
import th.co.zaltefen.fungus.api.FungusWebviewClient;
import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.config.PropertiesApiAuthen;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.LoginB2CResponse;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.configuration.APIGWConfig;
import th.co.zaltefen.fungus.configuration.APIGWConfig.APP_ENV_TYPE;
import th.co.zaltefen.fungus.configuration.FungusServiceProperties;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.constance.StartUpParameter.APIGWResonseParameter;
import th.co.zaltefen.fungus.constance.StartUpParameter.ServiceHeader;
import th.co.zaltefen.fungus.constance.StartUpParameter.ServiceRequestTag;
import th.co.zaltefen.fungus.data.ApiGwData;
import th.co.zaltefen.fungus.data.FungusHeader;
import th.co.zaltefen.fungus.data.FungusParameter;
import th.co.zaltefen.fungus.exception.FungusException;
import th.co.zaltefen.utils.Base64;

@SuppressLint("SetJavaScriptEnabled")
public class ServiceLoginByB2CManual extends APIGWCoreService{

	/**
	 * Compared by name() against _command in getRequestData; REGISTER produces an empty query
	 * string.
	 */
	enum REGISTER_COMMAND {
		REGISTER, LOGIN }



	private static final String TAG = ServiceLoginByB2CManual.class.getSimpleName();

	/**
	 * Global name under which WebAppInterface is exposed to page JavaScript, so the page must call
	 * its methods on this object.
	 */
	private final String JS_REF_NAME = "clientNative";
	
	private LoginB2CParameters _serviceParam;
	
	private ICallbackService<LoginB2CResponse> _callback;
	
	private WebView webView;
    private ProgressDialog progressDialog;
    
    /**
     * Selects which query string getRequestData builds; within this class it is only ever set to
     * LOGIN, in the constructor.
     */
    private String _command;
    
	@Override
	protected FungusServiceProperties getServiceProperties() {
		return PropertiesApiAuthen.getServiceProperties(PropertiesApiAuthen.SERVICE_LOGIN_B2C);
	}
	
	public ServiceLoginByB2CManual(Activity activity, LoginB2CParameters params,
			ICallbackService<LoginB2CResponse> callback) {
		super(activity);
		_serviceParam = params;
		_command = REGISTER_COMMAND.LOGIN.name();
		_callback = callback;
	}
	
	@Override
	protected HashMap<String, String> getHeader() throws FungusException {
		// No request headers are supplied here; the page load carries its values in the URL query
		// string.
		return null;
	}
	
	@Override
	protected String getRequestData() throws JSONException, FungusException {
		// Called before getCommandId() is read below, so the commandId parameter sees whatever
		// this sets.
		setCommandId();
		if (_command.equals(REGISTER_COMMAND.REGISTER.name())) {
			return "";
		} else if (_command.equals(REGISTER_COMMAND.LOGIN.name())) {
			String queryString = "";
			
			// Only this first pair starts with "?" and every later one with "&", so the result can
			// be appended straight to the base URL, e.g. "?<session>=abc&<client>=xyz...".
			String sessionId = String.format("?%s=%s", ServiceHeader.SESSION_ID.getName(), getQueryStringValue(ApiGwData.getInstance().getFungusHeader().getSessionId()));
			String clientId = String.format("&%s=%s", ServiceRequestTag.CLIENT_ID.getName(), getQueryStringValue(FungusParameter.getClientId()));
			String commandId = String.format("&%s=%s", ServiceRequestTag.COMMAND_ID.getName(), getQueryStringValue(getCommandId()));
			String appname = String.format("&%s=%s", ServiceRequestTag.APP_NAME.getName(), getQueryStringValue(FungusParameter.getPartnerAppName()));
			String lang = String.format("&%s=%s", ServiceRequestTag.LANG.getName(), getQueryStringValue(FungusParameter.getAppLanguage()));
			// The channel value is inserted without URL encoding, unlike the pairs around it.
			String channel = String.format("&%s=%s", ServiceRequestTag.CHANNEL.getName(), APIGWConfig.CHANNEL.WEBVIEW.getName());
			String redirectUrl =  String.format("&%s=%s", ServiceRequestTag.REDIRECT_URL.getName(), getQueryStringValue(FungusParameter.getBackendUrl()));
			String templateName = _serviceParam.getTemplateName();
			// An empty template name stays "" and adds nothing to the query; otherwise it becomes
			// an "&name=value" pair with the value left unencoded.
			if(!templateName.isEmpty())
				templateName =  String.format("&%s=%s", ServiceRequestTag.TEMPLATE_NAME.getName(), _serviceParam.getTemplateName());
			// Appending "" turns the getDefaultTemplate() value into its string form before
			// formatting.
			String defaultTemplate =  String.format("&%s=%s", ServiceRequestTag.DEFAULT_TEMPLATE.getName(), _serviceParam.getDefaultTemplate() + "");
				
			// Fixed parameter order; the optional id pairs and authenType are appended after
			// these.
			queryString = sessionId + clientId  + commandId + appname + lang 
					+ defaultTemplate + templateName + channel + redirectUrl;
			
			if(_serviceParam != null) {
				String authenType = _serviceParam.getAuthenType();
				String privateId = _serviceParam.getPrivateId();
				String publicId = _serviceParam.getPublicId();
				String credential = _serviceParam.getCredential();
				
				Debugger.log("Manual Login authenType: " + authenType);
				Debugger.log("Manual Login privateId: " + privateId);
				Debugger.log("Manual Login publicId: " + publicId);
				// A null or empty credential is logged as it is; any other value is masked as
				// "****".
				Debugger.log("Manual Login credential: " + (credential == null || credential.isEmpty() ? credential : "****"));
				
				// privateId and publicId are each URL-encoded and appended only when non-empty,
				// while authenType below is always appended last and unencoded.
				if(!privateId.isEmpty()) {
					privateId =  String.format("&%s=%s",ServiceRequestTag.PRIVATE_ID.getName(), getQueryStringValue(privateId));
					queryString = queryString + privateId;
				}
				
				if(!publicId.isEmpty()) {	
					publicId =  String.format("&%s=%s",ServiceRequestTag.PUBLIC_ID.getName(), getQueryStringValue(publicId));
					queryString = queryString + publicId;
				}
				
				queryString = queryString + String.format("&%s=%s", ServiceRequestTag.AUTHEN_TYPE.getName(), _serviceParam.getAuthenType());
					
			}
			return queryString;
		} else {
			return "";
		}
	}
	
	/**
	 * Encodes with UTF-8 form encoding, e.g. "a b&c" becomes "a+b%26c"; if the charset is
	 * rejected, the raw value is returned.
	 */
	private String getQueryStringValue(String value) {
		String result = "";
		try {
			result = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Debugger.logE("Can't encode queryString to utf-8");
			return value;
		}
		return result;
	}
	
	/**
	 * A validation failure goes to the callback with its FungusCode and no WebView is created;
	 * otherwise openWebView is posted to the UI thread, where WebView must be built.
	 */
	@Override
	public void fungusRequest() {

		try {
			fungusValidate();
		} catch (FungusException e) {
			_callback.callbackServiceError(new ResponseStatus(e.getFungusCode()));
			return;
		}
		
		_activity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				openWebView();
			}
		});
	}
	
	/**
	 * Set on the first finished page without a timeout, so the reveal in onPageFinished runs at
	 * most once.
	 */
	private boolean isOpenSuccess = false;
	/**
	 * Volatile because watcher threads write it while the UI thread reads it; once true it also
	 * ends every watcher loop.
	 */
	private volatile boolean isTimeout = false;
	/**
	 * Absolute deadline in epoch milliseconds, set once per openWebView call.
	 */
	private long webviewTimeout;
	
	private void openWebView() {
		// Added to the activity but kept invisible until the first page finishes, so the progress
		// dialog covers the load.
		webView = new WebView(_activity);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_activity.addContentView(webView, param);
		webView.setVisibility(View.INVISIBLE);
		
		// 60 * 1000 = 60,000 ms after opening; redirects and later page starts share this same
		// deadline.
		webviewTimeout = System.currentTimeMillis() + 60 * 1000;
		
		webView.setWebViewClient(new FungusWebviewClient(){
			
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Watches the page load and stops it once the timeout has passed
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Polls about once per second until isTimeout is set, either by this loop
						// when the deadline passes or by onPageFinished; every onPageStarted
						// starts another watcher on the same flag.
						while(!isTimeout) {
							if(System.currentTimeMillis() > webviewTimeout) {
								isTimeout = true;
								Log.e("StartupSDK", "Request login page timeout.");
								_activity.runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										// stopLoading is posted to the UI thread because WebView
										// calls must run there; onPageFinished checks isTimeout to
										// report the failure.
										view.stopLoading();
									}
								});
							}
							try {
								Thread.sleep(1000);
								Debugger.logD("StartupSDK", isTimeout + " :Watching timeout: " + (webviewTimeout - System.currentTimeMillis()));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}		
				}).start();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Debugger.log("Webview onPageFinished.");
				dissmissProgress();
				
				// Runs only for the first finish: past the deadline it closes the view and reports
				// ERROR_CODE_90007, otherwise it shows and focuses the view so the back-key
				// listener receives key events.
				if(!isOpenSuccess) {
					if(isTimeout) {
						closeWebView();
						_callback.callbackServiceError(new ResponseStatus(FungusCode.ERROR_CODE_90007));
					} else {
						isOpenSuccess = true;
						webView.setVisibility(View.VISIBLE);
						webView.bringToFront();
						webView.requestFocus();
					}	
				}
				
				// Set after any finish so running watchers stop, and a watcher started by a later
				// page load exits at once; only loading up to the first finished page is timed.
				isTimeout = true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Debugger.log("Webview onReceivedError: " + description + "( " + errorCode + " )");
				// Any load error closes the view and reports ERROR_CODE_90007, whether or not the
				// page was already shown.
				closeWebView();
				_callback.callbackServiceError(new ResponseStatus(FungusCode.ERROR_CODE_90007));
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {}
		});
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the page to reach the clientNative interface.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		// Interface methods are invoked off the UI thread, which is why each one relies on
		// closeWebView posting its view changes to the UI thread.
		webView.addJavascriptInterface(new WebAppInterface(_activity), JS_REF_NAME);
		
		// If getRequestData throws, the error is only printed and the page loads with an empty
		// query string.
		String queryString = "";
		try {
			queryString = getRequestData();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (FungusException e1) {
			e1.printStackTrace();
		}
		String url = getUrl() + queryString;
		
		// In the load-test environment the base URL comes from getLoginUrlTest() instead of
		// getUrl(), with the same query string.
		if(ApiGwData.getInstance().getAppEnveronment().equals(APP_ENV_TYPE.USERSTATUS_LOADTEST.getName())) {
			url = FungusParameter.getLoginUrlTest() + queryString;
		}
        String appendLog = "WebView URL: " + url;
        
        FungusLog.appendLog(appendLog);
		Debugger.log("WebView", appendLog);
		
		webView.loadUrl(url);
		// Back is handled on ACTION_UP only: it navigates back in page history, or closes the view
		// and reports ERROR_CODE_90008 when there is none; ACTION_DOWN falls through and returns
		// false.
		webView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch(keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                        	
                        	if (webView.canGoBack()) {
                        		webView.goBack(); 
                        	} else {
                        		closeWebView();
								_callback.callbackServiceError(new ResponseStatus(FungusCode.ERROR_CODE_90008));
							}
                        	
                            return true;
                        }
                    default:
                        break;
                }
				return false;
			}
			
		});
		// Shown after loadUrl starts; onPageFinished dismisses it.
		showProgress();
		Debugger.log("Bring WebView to Front.");
	}
	
	private String getWebViewParams() {
		return "";
	}
	

	/**
	 * Each page callback closes the WebView before reporting; onRegisterSuccessed closes it
	 * without calling the callback.
	 */
	private class WebAppInterface {
		WebAppInterface(Context c) {}
		
		@JavascriptInterface
		public void onRegisterSuccessed(String json){
			closeWebView();
		}
		
		@JavascriptInterface
		public void onRegisterFailed(String json){
			closeWebView();
			_callback.callbackServiceError(new ResponseStatus(FungusCode.ERROR_CODE_90008));
		}
		
		@JavascriptInterface
		public void onLoginSuccessed(String json){
			closeWebView();
			try {
				validateAndSetFungusHeaderSuccess(json);
			} catch (FungusException e) {	
				_callback.callbackServiceError(new ResponseStatus(e.getFungusCode()));
			}
		}
		
		@JavascriptInterface
		public void onLoginFailed(String json){
			closeWebView();
			_callback.callbackServiceError(new ResponseStatus(FungusCode.ERROR_CODE_90099));
		}
	}
	
	/**
	 * These response handlers are empty; results reach the callback only through WebAppInterface.
	 */
	@Override
	protected void handlerSuccessed(String response) {}

	@Override
	protected void handlerServiceError(String result) {}

	@Override
	protected void handlerFungusError(ResponseStatus status) {}
	
	@Override
	protected void validateApiParam() throws FungusException {}  
	
	/**
	 * Outer JSON needs a result code and an authenType. A result code of "1" reports
	 * ERROR_CODE_90008, and a missing authenType throws ERROR_CODE_90005 to the caller. A JSON
	 * error after reading callBackUrl reports the code and description gathered so far. Decode or
	 * header failures, and a missing outer result code, fall through to the final
	 * ERROR_CODE_90005.
	 */
	@Override
	protected void validateAndSetFungusHeaderSuccess(String json) throws FungusException {
		try {
			Debugger.log("WebView Respsonse: " + json);
			FungusLog.appendLog("Manual Login Response: " + "****");
			
			String webviewResultCode = "";
			String webviewAuthenType = "";
			String webviewDescription = "";
			
			JSONObject jsonResult = new JSONObject(json);
			webviewResultCode = jsonResult.getString(APIGWResonseParameter.RESULT_CODE.getName());
			
			try{
				webviewDescription = jsonResult.getString(APIGWResonseParameter.DEV_MESSAGE.getName());
			} catch (JSONException ex) {
				Debugger.logE("script onLoginSuccessed() missing  " + APIGWResonseParameter.DEV_MESSAGE.getName());
			}
			
			Debugger.log("resultCode: " + webviewResultCode);
			Debugger.log("description: " + webviewDescription);
			
			if(webviewResultCode.equals("1")) {
				_callback.callbackServiceError(new ResponseStatus(FungusCode.ERROR_CODE_90008));
				return;
			}
			
			String authCode = "";
			
			String publicId = "";
			String privateId = "";
			String credential = "";
			String loginType = "";

			try{
				webviewAuthenType = jsonResult.getString("authenType");
				// Cleared so that a JSON failure while reading callBackUrl reports only values
				// taken from the decoded payload, or empty strings.
				webviewResultCode = "";
				webviewDescription = "";
			} catch (JSONException ex) {
				Debugger.logE("ManualLogin authenType not found.");
				throw new FungusException(FungusCode.ERROR_CODE_90005, "Missing or invalid response parameter. (LoginB2C Manual)");
			}

			try {
				JSONArray arrLogin = jsonResult.getJSONArray("callBackUrl");
				
				try {	
				String callbackUrl = arrLogin.getString( 0 );
				Debugger.log("callBackUrl:" + callbackUrl);
				// The login result is passed Base64-encoded after "?params="
				String prefix = "?params=";
				// Takes everything after the first "?params=", e.g. ".../cb?params=ABC" gives
				// "ABC"; without the prefix, indexOf gives -1, so the start is -1 + 8 = 7 and the
				// first seven characters are dropped.
				String loginBase64 = callbackUrl.substring(callbackUrl.indexOf(prefix) + prefix.length(), callbackUrl.length());	
				Debugger.log("InsideCallBackUrl:" + loginBase64);
				
				// An IOException from decoding or from the charset name is caught by the inner
				// handler and ends in ERROR_CODE_90005.
				String loginPlainText = new String(Base64.decode(loginBase64), "UTF-8");
				Debugger.log("CallBackURL: " + "****");
				FungusLog.appendLog("CallBackURL: " + "****");
				
				JSONObject jsonLogin = new JSONObject(loginPlainText);
				
				webviewResultCode = jsonLogin.getString(APIGWResonseParameter.RESULT_CODE.getName());

				try{
					webviewDescription = jsonLogin.getString(APIGWResonseParameter.DEV_MESSAGE.getName());
				} catch (JSONException ex) {
					Debugger.logE("callBackUrl missing  " + APIGWResonseParameter.DEV_MESSAGE.getName());
				}
				
				// SUCCESS_CODE_20000 reads authCode and the ids and updates the shared header;
				// ERROR_CODE_40101 reads only the ids; any other code leaves these fields empty.
				// Every case still goes to callbackServiceSuccessed with the code.
				if(webviewResultCode.equals(FungusCode.SUCCESS_CODE_20000.getCode())) {			
					authCode = jsonLogin.getString("authCode");
					publicId = jsonLogin.getString("xPublicId");
					privateId = jsonLogin.getString("xPrivateId");
					credential = jsonLogin.getString("xCredential");
					
					// A FungusException from setHeader skips the success callback and ends in
					// ERROR_CODE_90005.
					setHeader(jsonLogin);
				}
				else if(webviewResultCode.equals(FungusCode.ERROR_CODE_40101.getCode())) {
					privateId = jsonLogin.getString("xPrivateId");
					publicId = jsonLogin.getString("xPublicId");
					credential = jsonLogin.getString("xCredential");
				}

				Debugger.log("resultCode: " + webviewResultCode);
				Debugger.log("authenType: " + webviewAuthenType);
				Debugger.log("authCode: " + authCode);
				Debugger.log("publicId: " + publicId);
				Debugger.log("privateId: " + privateId);
				Debugger.log("credential: " + (credential.isEmpty() ? credential : "****"));
				Debugger.log("loginType: " + loginType);

				// loginType is never reassigned, so the response always carries an empty login
				// type.
				LoginB2CResponse loginResponse = new LoginB2CResponse(authCode, loginType);
				
				loginResponse.setPrivateId(privateId);
				loginResponse.setPublicId(publicId);
				loginResponse.setCredential(credential);
				loginResponse.setResultCode(webviewResultCode);
				   
				Debugger.log("Manual login Callback success: " + webviewResultCode);
				_callback.callbackServiceSuccessed(loginResponse);
				return;
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (FungusException ex) {
					ex.printStackTrace();
				}
				
			} catch (JSONException ex) {
				ex.printStackTrace();
				_callback.callbackServiceError(new ResponseStatus(webviewResultCode, webviewDescription));
				return;
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		_callback.callbackServiceError(new ResponseStatus(FungusCode.ERROR_CODE_90005));
	}
	
	/**
	 * Joins the first two setCookie entries with ";", e.g. ["a=1","b=2"] gives "a=1;b=2". It
	 * rejects the result when only ";" remains (length 1) or when xApp or xUserId is empty. An
	 * empty xSessionId keeps the stored session id.
	 */
	private void setHeader(JSONObject jsonLogin) throws FungusException, JSONException {
		String app = jsonLogin.getString("xApp");
		String userId = jsonLogin.getString("xUserId");
		String sessionId = jsonLogin.getString("xSessionId");
		JSONArray arrCookie = jsonLogin.getJSONArray("setCookie");
		String[] cookies = new String[arrCookie.length()];
		for(int i = 0; i < cookies.length ; i++){
			cookies[i] = arrCookie.getString(i);
		}
		String cookie = cookies[0] + ";" + cookies[1];
		
		Debugger.log("app: " + app);
		Debugger.log("userId: " + userId);
		Debugger.log("sessionId: " + sessionId);
		Debugger.log("cookie: " + "****");
		
		if(cookie.length() <= 1 || app.isEmpty() || userId.isEmpty()) {
			throw new FungusException(FungusCode.ERROR_CODE_90005, "Missing or invalid header parameter. (LoginB2C Manual)");
		} else {
			FungusHeader fungusHeader = ApiGwData.getInstance().getFungusHeader();
			
			if (!userId.equals("")) {
				fungusHeader.setUserId(userId);
			}
			if (!cookie.equals("")) {
				Debugger.log("App Set-Cookie: " + "****");
				fungusHeader.setCookie(cookie);
			}
			if (!sessionId.equals("")) {
				Debugger.log("App Session ID: " + sessionId);
				fungusHeader.setSessionId(sessionId);
			}
			
			// The untrimmed xApp is stored as it is; then the first segment containing the keyword
			// is parsed, e.g. "k=1;ptsAppKeyName=demo|ptsAppVersionID=2.0" gives name "demo" and
			// version "2.0", the text after the first "=".
			if (!app.equals("")) {
				fungusHeader.setApp(app);
				
				app = app.trim();
				String[] x_app = app.split(";");
				String keyword = "ptsAppKeyName=";
				// Application name and version come from the "ptsAppKeyName=" entry as name|ptsAppVersionID=version|...
				for (String splitApp : x_app) {						
					Debugger.log("Split X-App: " + splitApp);
					int keywordIndex = splitApp.indexOf(keyword);
					if (keywordIndex >= 0) {
						int offset = keywordIndex+keyword.length();
						splitApp = splitApp.substring(offset);
						Debugger.log("App: " + splitApp);
						String[] parts = splitApp.split("\\|");

						String appName = parts[0];
						String appVersion = parts.length > 1 ? parts[1].substring(parts[1].indexOf('=') + 1) : "";
						ApiGwData.getInstance().setApplicationName(appName);
						ApiGwData.getInstance().setApplicationVersion(appVersion);
						break;
					}
				}
			}
			
			// Writes the updated header back into the ApiGwData singleton, where later requests
			// read the session id and cookie.
			ApiGwData.getInstance().setFungusHeader(fungusHeader);
		}
	}
	
	private void showProgress(){		
		// Without the dialog flag progressDialog stays null, and dissmissProgress then does
		// nothing.
		if (!FungusParameter.getDialogFlag()) return;
		
		_activity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(_activity, "", "Loading");
			}
		});
	}
	
	private void dissmissProgress(){
		if (progressDialog != null) {
			try {
				Debugger.log("progressDialog", "dismiss (WebView)");
				progressDialog.dismiss();
			} catch (Exception ex) {
				// If dismiss throws, the dialog is hidden instead.
				progressDialog.hide();
			}
		}
	}
	
	/**
	 * Posted to the UI thread so it can be called from interface and timeout paths; it hides the
	 * view and detaches it, and a second call finds no parent and only sets visibility.
	 */
	private void closeWebView(){
		_activity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				webView.setVisibility(View.GONE);
				ViewGroup vg = (ViewGroup) webView.getParent();
				if (vg != null) {
					vg.removeView(webView);
				}
			}
		});
	}
}
