/*
 * Sends HTTP GET, POST, PUT and DELETE requests, or fetches an image, and reports to an Android
 * Handler with a DID_START message followed by DID_SUCCEED or DID_ERROR. Each get, post, put,
 * delete or bitmap call records the method, URL and body on this object, then pushes a snapshot
 * copy to ConnectionManager. run on that copy does the work and ends by handing the copy back
 * through didComplete. run builds a DefaultHttpClient with two-minute timeouts and lets a
 * per-method helper build and execute the request and store the response headers and status code.
 * It then reads the body into one JSON text with RESULT, STATUS and HEADER keys, while a bitmap
 * request delivers the decoded Bitmap itself.
 */
package th.co.zaltefen.fungus.connection;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;

/**
 * Http Connection Handler Support Http Get / Post / Put / Delete : return as String Http Get : Return as BitMap
 * 
 */
public class ConnectionHandler implements Runnable {

	/**
	 * Log tag for the header and execution traces written by the request helpers and for the SSL
	 * setup failure.
	 */
	private final static String TAG = "HttpConnection";

	/**
	 * Message.what codes sent to the handler: 0 when run begins, 1 with the exception as obj, and
	 * 2 with the result as obj (a JSON string, or a Bitmap for bitmap requests).
	 */
	public final static int DID_START = 0;
	public final static int DID_ERROR = DID_START + 1;
	public final static int DID_SUCCEED = DID_START + 2;

	/**
	 * Keys of the JSON text sent with DID_SUCCEED; the constant names themselves ("RESULT",
	 * "STATUS", "HEADER") are used as the keys.
	 */
	public enum HttpMessage {
		RESULT, STATUS, HEADER;
	}

	/**
	 * Request kinds accepted by create; run relies on BITMAP being the highest code, since every
	 * code below it has its body read as text.
	 */
	private final static int GET = 0;
	private final static int POST = 1;
	private final static int PUT = 2;
	private final static int DELETE = 3;
	private final static int BITMAP = 4;
	/**
	 * Milliseconds, used in run for both the connect timeout and the socket-read timeout: 120000
	 * ms is two minutes.
	 */
	public final static int TIMEOUT = 120000;

	/**
	 * Request settings read by run; create overwrites them and then snapshots them, so each queued
	 * copy keeps the values of its own call.
	 */
	private String url;
	private int method;
	private Handler handler;
	private String data;

	/**
	 * Set only through the constructors and carried into each queued copy.
	 */
	private boolean isByPassSSL = false;

	/**
	 * Built fresh at the start of each run, so no connection state passes between requests.
	 */
	private HttpClient httpClient;

	private static final String MEDIA_TYPE = "application/json";

	/**
	 * Binary body; while it is non-null, POST and DELETE send it in place of data.
	 */
	private byte[] byteData;
	public final static String HEADER_COOKIE = "Cookie";
	public final static String HEADER_SESSION_ID = "x-session-id";
	/**
	 * Each request runs on its own copy of the handler (see create), so a run reports only its own
	 * RESULT, HEADER and STATUS.
	 */
	private JSONObject _httpResult = new JSONObject();

	/** Constructor specify handler; flag bypass */
	public ConnectionHandler(Handler _handler, boolean isIgnoreSSLCert) {
		handler = _handler;
		isByPassSSL = isIgnoreSSLCert;
	}

	/** Constructor don't specify handler */
	public ConnectionHandler(boolean isIgnoreSSLCert) {
		// new Handler() binds to the calling thread's Looper, so this constructor must be called
		// on a thread that has one, and messages come back on that thread.
		this(new Handler(), isIgnoreSSLCert);
	}

	/** A copy of the request as it stands, so a later create on the same handler leaves it as it is. */
	private ConnectionHandler(ConnectionHandler request) {
		// The handler is shared with the original, and so is the header map reference, which is
		// not copied, so entries added to it later also reach a queued copy that has not yet built
		// its request.
		this(request.handler, request.isByPassSSL);
		method = request.method;
		url = request.url;
		data = request.data;
		byteData = request.byteData;
		httpHeader = request.httpHeader;
	}

	public void create(int method, String url) {
		this.method = method;
		this.url = url;
		// Clears any earlier body, so this request goes out without one.
		data = null;
		byteData = null;
		ConnectionManager.getInstance().push(new ConnectionHandler(this));
	}

	/** Create connection request to ConnectionManager and will start in order */
	public void create(int method, String url, String data) {
		this.method = method;
		this.url = url;
		this.data = data;
		byteData = null;
		ConnectionManager.getInstance().push(new ConnectionHandler(this));
	}

	/**
	 * data is not cleared here; POST and DELETE ignore it while byteData is set, but PUT reads
	 * only data.
	 */
	public void create(int method, String url, byte[] data) {
		this.method = method;
		this.url = url;
		this.byteData = data;
		ConnectionManager.getInstance().push(new ConnectionHandler(this));
	}

	/**
	 * Each convenience method below only picks the method code and the create overload; put has no
	 * byte[] form, and bitmap takes no body.
	 */
	public void get(String url) {
		create(GET, url);
	}

	public void post(String url, String data) {
		create(POST, url, data);
	}

	public void post(String url, byte[] data) {
		create(POST, url, data);
	}

	public void put(String url, String data) {
		create(PUT, url, data);
	}

	public void delete(String url) {
		create(DELETE, url);
	}

	public void delete(String url, String data){
		create(DELETE, url, data);
	}

	public void delete(String url, byte[] data){
		create(DELETE, url, data);
	}

	public void bitmap(String url) {
		create(BITMAP, url);
	}

	/**
	 * Has no effect until setHeader has supplied a map, and entries are written into that
	 * caller-owned map itself.
	 */
	public void addHeader(String key, String value) {
		if (httpHeader != null) {
			httpHeader.put(key, value);
		}
	}

	private HashMap<String, String> httpHeader = null;

	/**
	 * Stores the caller's map by reference; the request helpers iterate it when run builds the
	 * request, not at create time.
	 */
	public void setHeader(HashMap<String, String> header) {
		httpHeader = header;
	}

	/**
	 * Posts DID_START, then either DID_SUCCEED or DID_ERROR, then hands this object back via
	 * didComplete whether or not an exception was caught. An HTTP error status still counts as
	 * success: a 404 response arrives as DID_SUCCEED with STATUS 404.
	 */
	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, DID_START));
		// Timeouts are set on this client's params before any request executes.
		httpClient = new DefaultHttpClient();
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				TIMEOUT);
		HttpResponse response = null;
		try {
			// Example: method -1 matches no case and leaves response null, and because -1 is below
			// BITMAP, processEntity then throws NullPointerException, which reaches DID_ERROR; a
			// code above BITMAP such as 7 sends no result message at all.
			switch (method) {
				case GET:
					Debugger.log("Requesting GET Method.");
					response = httpGetRequest();
					break;
				case POST:
					response = postRequest();
					break;
				case PUT:
					// PUT is built inline with the caller headers and data as a UTF-8 string body,
					// and no Content-Type is set. Its headers are gathered without the Set-Cookie
					// joining used by GET and POST, so for a repeated header name only the last
					// value is kept.
					HttpPut httpPut = new HttpPut(url);
					if (httpHeader != null) {
						for (Map.Entry<String, String> pairs : httpHeader.entrySet()) {
							httpPut.addHeader(pairs.getKey(), pairs.getValue());
						}
					}
					httpPut.setEntity(new StringEntity(data, "UTF-8"));
					response = httpClient.execute(httpPut);
					JSONObject putHeader = new JSONObject();
					for (Header header : response.getAllHeaders()) {
						putHeader.put(header.getName(), header.getValue());
					}
					_httpResult.put(HttpMessage.HEADER.name(), putHeader);
					_httpResult.put(HttpMessage.STATUS.name(), response.getStatusLine().getStatusCode());
					break;
				case DELETE:
					response = deleteRequest();
					break;
				case BITMAP:
					// Bitmap requests add no caller headers and record no HEADER or STATUS;
					// processBitmapEntity posts the success message itself.
					response = httpClient.execute(new HttpGet(url));
					processBitmapEntity(response.getEntity());
					break;
			}
			// HEADER and STATUS are set by the GET, POST and DELETE helpers and by the PUT case.
			if (method < BITMAP) { // cannot combine with bitmap function
				processEntity(response.getEntity());
			}
		} catch (SocketTimeoutException e) {
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		} catch (ClientProtocolException e) {
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		} catch (IOException e) {
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		} catch (JSONException | RuntimeException e) {
			// RuntimeException covers failures such as an invalid URL rejected by a request
			// constructor or a null response, so these also reach the handler as DID_ERROR instead
			// of ending the thread.
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		}

		// Reached after success or after any caught exception, and passes this object itself.
		ConnectionManager.getInstance().didComplete(this);
	}

	/**
	 * Reads the whole body line by line with the platform default charset; readLine drops line
	 * breaks, so a body "a\nb" becomes RESULT "ab". The message carries all of _httpResult as JSON
	 * text, for example {"STATUS":200,"HEADER":{...},"RESULT":"ab"}, with no fixed key order.
	 */
	private void processEntity(HttpEntity entity) throws IllegalStateException,
			IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				entity.getContent()));
		String result = "", line;

		while ((line = br.readLine()) != null) {
			result += line;
		}
		try {
			_httpResult.put(HttpMessage.RESULT.name(), result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message message = Message.obtain(handler, DID_SUCCEED,
				_httpResult.toString());
		handler.sendMessage(message);
	}

	/**
	 * BufferedHttpEntity holds the body in memory before decoding. decodeStream returns null for
	 * data it cannot decode, and that null is then sent as the DID_SUCCEED obj.
	 */
	private void processBitmapEntity(HttpEntity entity) throws IOException {
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());

		handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bm));
	}

	/**
	 * Executes the GET, then stores HEADER (all response headers as one JSON object) and STATUS in
	 * _httpResult for processEntity to send.
	 */
	private HttpResponse httpGetRequest() throws ClientProtocolException,
			IOException {

		HttpGet httpGet = null;
		HttpResponse response = null;

		httpGet = new HttpGet(url);
		// This fixed header goes in before the caller headers, and addHeader appends, so a caller
		// entry with the same name results in two headers.
		httpGet.addHeader("Content-Encoding", "UTF-8");

		if (httpHeader != null) {
			Iterator<Map.Entry<String, String>> it = httpHeader.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry pairs = it.next();

				httpGet.addHeader(pairs.getKey().toString(), pairs.getValue()
						.toString());
				Debugger.logD(TAG, "Httppost set header: "
						+ pairs.getKey().toString() + " = "
						+ pairs.getValue().toString());
			}
		}

		Debugger.logD(TAG, "Https executing data...");
		response = httpClient.execute(httpGet);
		JSONObject jsonHeader = new JSONObject();
		Header[] headers = response.getAllHeaders();
		FungusLog.addLog("################ Response LOG (GET) ################");
		FungusLog.addLog("-------- Response HTTP STATUS : "
				+ response.getStatusLine().getStatusCode() + " ---------");
		FungusLog.addLog("-------- Response HEADER -------\n");
		for (Header header : headers) {
			FungusLog.addLog(header.getName() + " = " + header.getValue());
			Debugger.logI("Header", "Key : " + header.getName() + " ,Value : "
					+ header.getValue());
			try {
				// JSONObject.put replaces an existing key, so when a header repeats in the
				// response only its last value survives here; Set-Cookie is rebuilt below to keep
				// all of its values.
				jsonHeader.put(header.getName(), header.getValue());
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
		// Example: the headers "a=1; Path=/" and "b=2" join to "a=1; Path=/;b=2"; with no
		// Set-Cookie header the result stays empty and the key is left out.
		Header[] cookieHeader = response.getHeaders("Set-Cookie");
		String cookies = "";
		for (int i = 0; i < cookieHeader.length; i++) {

			String cookie = cookieHeader[i].getValue().toString();
			cookies += cookie;

			if (i < cookieHeader.length - 1) {
				cookies += ";";

			}
		}

		if (!cookies.equals("")) {
			try {
				jsonHeader.put("Set-Cookie", cookies);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		try {
			_httpResult.put(HttpMessage.HEADER.name(), jsonHeader);
			_httpResult.put(HttpMessage.STATUS.name(), response
					.getStatusLine().getStatusCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;

	}

	/**
	 * Same flow as httpGetRequest but with a body: Content-Type application/json is set first and
	 * caller headers are appended after it, so a caller Content-Type gives a second header instead
	 * of replacing it.
	 */
	private HttpResponse postRequest() throws ClientProtocolException,
			IOException {

		HttpPost httpPost = null;
		HttpResponse response = null;

		httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", MEDIA_TYPE);
		if (httpHeader != null) {
			Iterator<Map.Entry<String, String>> it = httpHeader.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry pairs = it.next();

				httpPost.addHeader(pairs.getKey().toString(), pairs.getValue()
						.toString());
				Debugger.logD(TAG, "Httppost set header: "
						+ pairs.getKey().toString() + " = "
						+ pairs.getValue().toString());
			}
		}

		// byteData takes precedence; otherwise data is sent as a UTF-8 string, so a POST needs one
		// of the two set.
		if (byteData == null) {
			StringEntity entity = new StringEntity(data, "UTF-8");
			httpPost.setEntity(entity);
		} else {

			Debugger.log("Data: " + byteData.toString());
			ByteArrayEntity arrayEntity = new ByteArrayEntity(byteData);
			httpPost.setEntity(arrayEntity);
		}
		Debugger.logD(TAG, "Https executing data...");
		response = httpClient.execute(httpPost);
		JSONObject jsonHeader = new JSONObject();
		Header[] headers = response.getAllHeaders();
		FungusLog.addLog("################ Response LOG (POST) ################");
		FungusLog.addLog("-------- Response HTTP STATUS : "
				+ response.getStatusLine().getStatusCode() + " ---------");
		FungusLog.addLog("-------- Response HEADER -------\n");
		for (Header header : headers) {
			FungusLog.addLog(header.getName() + " = " + header.getValue());
			Debugger.logI("Header", "Key : " + header.getName() + " ,Value : "
					+ header.getValue());
			try {
				jsonHeader.put(header.getName(), header.getValue());
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
		// Set-Cookie values are joined with ";" here in the same way as in httpGetRequest.
		Header[] cookieHeader = response.getHeaders("Set-Cookie");
		String cookies = "";
		for (int i = 0; i < cookieHeader.length; i++) {

			String cookie = cookieHeader[i].getValue().toString();
			cookies += cookie;

			if (i < cookieHeader.length - 1) {
				cookies += ";";

			}
		}

		if (!cookies.equals("")) {
			try {
				jsonHeader.put("Set-Cookie", cookies);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		try {
			_httpResult.put(HttpMessage.HEADER.name(), jsonHeader);
			_httpResult.put(HttpMessage.STATUS.name(), response
					.getStatusLine().getStatusCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;

	}

	/**
	 * Lets a DELETE carry a body by extending the entity-enclosing base while reporting DELETE as
	 * its method name. The String constructor uses URI.create, which throws
	 * IllegalArgumentException on a malformed URL.
	 */
	class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

		public static final String METHOD_NAME = "DELETE";

		public String getMethod() {
			return METHOD_NAME;
		}

		public HttpDeleteWithBody(final String uri) {
			super();
			setURI(URI.create(uri));
		}

		public HttpDeleteWithBody(final URI uri) {
			super();
			setURI(uri);
		}

		public HttpDeleteWithBody() {
			super();
		}
	}

	/**
	 * Http Delete Request
	 * 
	 * @return HttpResponse
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private HttpResponse deleteRequest() throws ClientProtocolException, IOException {
		HttpResponse response = null;
		HttpDeleteWithBody httpDelete = null;

		httpDelete = new HttpDeleteWithBody(url);
		if (httpHeader != null) {

			Iterator<Map.Entry<String, String>> it = httpHeader.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry pairs = it.next();

				httpDelete.addHeader(pairs.getKey().toString(),
						pairs.getValue().toString());
				Debugger.logD(TAG, "Httppost set header: "
						+ pairs.getKey().toString() + " = "
						+ pairs.getValue().toString());
			}

			// Content-Type is set only when a header map exists, and because setHeader replaces,
			// it overrides any caller Content-Type; the body entities below also carry
			// application/json as their own content type.
			httpDelete.setHeader("Content-Type", MEDIA_TYPE);

		}

		// byteData wins over data; with neither one set, no entity is attached.
		if (byteData == null) {
			// DELETE without a body is sent as is
			if (data != null) {
				StringEntity entity = new StringEntity(data, "UTF-8");
				entity.setContentType(MEDIA_TYPE);
				httpDelete.setEntity(entity);
			}
		} else {

			ByteArrayEntity arrayEntity = new ByteArrayEntity(byteData);
			arrayEntity.setContentType(MEDIA_TYPE);
			httpDelete.setEntity(arrayEntity);
		}
		response = httpClient.execute(httpDelete);
		FungusLog.addLog("################ Response LOG (DELETE) ################");
		FungusLog.addLog("-------- Response HTTP STATUS : "
				+ response.getStatusLine().getStatusCode() + " ---------");
		FungusLog.addLog("-------- Response HEADER -------\n");
		JSONObject jsonHeader = new JSONObject();
		Header[] headers = response.getAllHeaders();

		// Response headers go into HEADER without Set-Cookie joining, so when there are several
		// Set-Cookie headers only the last one remains.
		for (Header header : headers) {
			FungusLog.addLog(header.getName() + " = " + header.getValue());
			Debugger.logI("Header", "Key : " + header.getName() + " ,Value : "
					+ header.getValue());
			try {
				jsonHeader.put(header.getName(), header.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		try {
			_httpResult.put(HttpMessage.HEADER.name(), jsonHeader);
			_httpResult.put(HttpMessage.STATUS.name(), response
					.getStatusLine().getStatusCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Passing null key and trust managers makes init use the default ones. The resulting factory
	 * becomes the process-wide default only for HttpsURLConnection, which the DefaultHttpClient
	 * built in run does not use, and any failure is only logged.
	 */
	@SuppressLint("TrulyRandom")
	public static void bypassSslCertificate() {
		// Android use X509 cert

		// Install a TLS socket factory backed by the platform trust store
		SSLContext sc;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns a new client on each call, without the timeouts that run applies; it is not the
	 * client a request uses.
	 */
	public HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}

}
