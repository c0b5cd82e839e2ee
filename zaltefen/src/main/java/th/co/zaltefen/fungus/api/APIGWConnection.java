/*
 * Sends one HTTP request through ConnectionHandler and turns the reply into a callback.
 * requestServer encodes the body in the given format, buffers it in FungusLog, and picks DELETE,
 * POST or GET from the method string. ConnectionHandler reports progress as messages to the
 * Handler built here. On success the Handler reads RESULT, STATUS and HEADER from the JSON reply,
 * decodes RESULT with the same format, decrypts it with FungusSecurity when isSecure is set, and
 * calls onServiceSuccessed. Failures become onFungusError with a FungusCode.
 */
package th.co.zaltefen.fungus.api;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.fungus.admin.FungusLog;
import th.co.zaltefen.fungus.connection.ConnectionHandler;
import th.co.zaltefen.fungus.connection.callback.CallbackConnection;
import th.co.zaltefen.fungus.constance.FungusCode;
import th.co.zaltefen.fungus.security.FungusSecurity;
import th.co.zaltefen.utils.Base64;
import th.co.zaltefen.utils.Hex;
import th.co.zaltefen.utils.JSONParser;

public final class APIGWConnection
{
	public static void requestServer(final String url, HashMap<String, String> header, byte[] data, final String format, String method,
			final boolean isSecure, boolean isByPassSSL, final CallbackConnection callback)
	{
		// new Handler() binds to the Looper of the calling thread. So requestServer must run on a
		// thread that has one, and the callbacks run on that thread.
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				// DID_ERROR carries an Exception, and DID_SUCCEED carries the raw response String.
				switch (message.what) {
				case ConnectionHandler.DID_START:
					Debugger.log("Connecting to " + url);
					break;
				case ConnectionHandler.DID_ERROR:
					Exception ex = (Exception) message.obj;
					Debugger.logE("Connection error: " + ex.getMessage());
					FungusLog.addLog("-------- Connection Error --------\n" + ex.getMessage());
					Debugger.log(FungusLog.getLog());
					callback.onFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90007));
					break;
				case ConnectionHandler.DID_SUCCEED:
					String responseData = (String) message.obj;
					String result = "";
					Debugger.logD("Response: " + responseData);
					try {
						JSONParser jsonParser = new JSONParser(responseData);
						String resultEncode = jsonParser.getString(ConnectionHandler.HttpMessage.RESULT.name());
						// Stays 0 when STATUS is missing or not a number; for example "200" gives
						// 200, but "OK" leaves 0. The reply is still delivered either way.
						int status = 0;
						try
						{
							String statusText = jsonParser.getString(ConnectionHandler.HttpMessage.STATUS.name());
							status = Integer.parseInt(statusText);
							Debugger.logD("Service Status: " + status);
						} catch (Exception ex1) {
							ex1.printStackTrace();
						}
						String responseHeader = jsonParser.getString(ConnectionHandler.HttpMessage.HEADER.name());
						Debugger.logD("Response original: " + resultEncode);
						// textDecode uses the platform charset and is only logged. The callback
						// gets result below.
						byte[] resultByte = getResponseBytesDecoded(resultEncode, format);
						String textDecode = new String(resultByte);
						Debugger.logD("Response decoded: " + textDecode);
						if (isSecure)
						{
							result = FungusSecurity.getFungusDecryptData(resultByte);
						} else {
							try
							{
								result = new String(resultByte, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								result = new String(resultByte);
							}
						}
						
						Debugger.logD("Response decrypted: " + result);
						FungusLog.addLog("-------- Response original --------\n" + resultEncode);
						FungusLog.addLog("-------- Response decoded --------");
						FungusLog.addLog(textDecode);
						FungusLog.addLog("-------- Response decrypted -------");
						FungusLog.addLog(result);
						FungusLog.addLog("################ End Reponse LOG ################");
						Debugger.log(FungusLog.getLog());
						callback.onServiceSuccessed(result, responseHeader, status);
					} catch (JSONException e) {
						Debugger.logE(APIGWConnection.class.getName(),
								"Connection Error: " + "Invalid response format. " + e.getMessage());
						callback.onFungusError(new ResponseStatus(FungusCode.ERROR_CODE_90005,
								"Invalid response format." + "\n" + responseData));
					}
					break;
				default:
					break;
				}
			}
		};
		ConnectionHandler conn = new ConnectionHandler(handler, isByPassSSL);
		conn.setHeader(header);
		// The match is exact and case-sensitive. Anything else, such as "POST", is sent as GET,
		// which ignores data and format.
		if (method.equals("delete"))
		{
			String stringEncode = getRequestStringEncoded(data, format);
			// This is only buffered; it reaches the log file when the Handler later calls getLog.
			FungusLog.addLog("-------- Request(Delete) BASE64 --------\n" + stringEncode);
			FungusLog.addLog("@@@@@@@@@@@@@@@@ End Request LOG @@@@@@@@@@@@@@@@");
			conn.delete(url, stringEncode);
		} else if (method.equals("post"))
		{
			String stringEncode = getRequestStringEncoded(data, format);
			FungusLog.addLog("-------- Request(Post) BASE64 --------\n" + stringEncode);
			FungusLog.addLog("@@@@@@@@@@@@@@@@ End Request LOG @@@@@@@@@@@@@@@@");
			conn.post(url, stringEncode);
		} else {
			Debugger.log("HTTP Get Request.");
			conn.get(url);
		}
	}
	
	/**
	 * Any format other than "base64" or "hex" sends the bytes as UTF-8 text. A null format throws.
	 */
	private static String getRequestStringEncoded(byte[] data, String format)
	{
		if (format.equals("base64"))
		{
			String base64 = Base64.encodeBytes(data);
			Debugger.log("Encode Base 64: " + base64);
			return base64;
		} else if (format.equals("hex"))
		{
			String hex = Hex.getHexString(data);
			Debugger.log("Encode Hex String: " + hex);
			return hex;
		} else {
			try
			{
				return new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return new String(data);
			}
		}
	}
	
	/**
	 * A failed base64 decode is only logged and falls through to the string's raw platform-charset
	 * bytes, the same result as an unknown format.
	 */
	public static byte[] getResponseBytesDecoded(String data, String format)
	{
		if (format.equals("base64"))
		{
			try
			{
				return Base64.decode(data);
			} catch (IOException e) {
				Debugger.logE(e.getMessage());
			} catch (Exception e) {
				Debugger.logE(e.getMessage());
			}
		} else if (format.equals("hex"))
		{
			return Hex.hexStringToByteArray(data);
		}
		return data.getBytes();
	}
}
