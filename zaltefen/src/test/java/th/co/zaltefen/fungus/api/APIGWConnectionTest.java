// Covers APIGWConnection.requestServer through ConnectionHandler and ConnectionManager against a local HTTP server.
package th.co.zaltefen.fungus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.connection.ConnectionHandler;
import th.co.zaltefen.fungus.connection.callback.CallbackConnection;
import th.co.zaltefen.fungus.security.FungusSecurity;
import th.co.zaltefen.security.Encryption;
import th.co.zaltefen.security.Hashing;
import th.co.zaltefen.utils.Base64;
import th.co.zaltefen.utils.Hex;

@RunWith(RobolectricTestRunner.class)
public class APIGWConnectionTest {

	private HttpServer server;
	private String url;
	/** What the server received: method, x-session-id, Content-Type, body. */
	private volatile String[] received;
	/** Every request the server received, as "method session-id body". */
	private final List<String> all = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * This is the body the server sends back. It is volatile because the server thread reads it
	 * while the test thread sets it, and since JUnit makes a new instance per test, each test
	 * starts from "" and 200.
	 */
	private volatile String answer = "";
	private volatile int answerStatus = 200;

	/**
	 * Stays null until a callback fires. It then holds the result, header JSON and status for a
	 * success, a marker string for a service error, or the ResponseStatus for a fungus error.
	 */
	private Object[] outcome;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context at / catches every path, so the /api in url reaches this handler.
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			received = new String[] { exchange.getRequestMethod(),
					exchange.getRequestHeaders().getFirst("x-session-id"),
					exchange.getRequestHeaders().getFirst("Content-Type"),
					body.toString(StandardCharsets.UTF_8) };
			// Every request is recorded as well as the last one, because the queued-request test
			// needs all of them.
			all.add(received[0] + " " + received[1] + " " + received[3]);
			// These are two separate Set-Cookie headers, which the tests expect to see joined as
			// "a=1;b=2" in the header JSON.
			exchange.getResponseHeaders().add("Set-Cookie", "a=1");
			exchange.getResponseHeaders().add("Set-Cookie", "b=2");
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			// a PUT is answered 202, so its own status can be told from the others'
			exchange.sendResponseHeaders(received[0].equals("PUT") ? 202 : answerStatus, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Runs one requestServer call with x-session-id S1 and waits up to ten seconds for its
	 * callback. The loop idles the main looper so that callbacks posted to it get to run.
	 */
	private void request(String target, byte[] data, String format, String method, boolean isSecure) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("x-session-id", "S1");
		// Cleared first so that an outcome left from an earlier call can't end the wait at once.
		outcome = null;
		APIGWConnection.requestServer(target, header, data, format, method, isSecure, false, new CallbackConnection() {
			public void onServiceSuccessed(String result, String header, int httpStatus) {
				outcome = new Object[] { result, header, httpStatus };
			}

			public void onServiceError(String serviceResponse, String header) {
				outcome = new Object[] { "serviceError" };
			}

			public void onFungusError(ResponseStatus status) {
				outcome = new Object[] { status };
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (outcome == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (outcome == null) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		assertNotNull("no callback from requestServer", outcome);
	}

	/**
	 * With format base64 and post, the body goes out base64-encoded as application/json and the
	 * answer is base64-decoded. A 201 status still reaches onServiceSuccessed with its number.
	 */
	@Test
	public void postSendsHeadersAndBase64BodyAndReturnsStatusAndJoinedCookies() throws Exception {
		answer = Base64.encodeBytes("{\"resultCode\":\"20000\"}".getBytes(StandardCharsets.UTF_8));
		answerStatus = 201;
		request(url, "{\"a\":\"b\"}".getBytes(StandardCharsets.UTF_8), "base64", "post", false);

		assertEquals(Arrays.asList("POST", "S1", "application/json",
				Base64.encodeBytes("{\"a\":\"b\"}".getBytes(StandardCharsets.UTF_8))), Arrays.asList(received));
		assertEquals("{\"resultCode\":\"20000\"}", outcome[0]);
		assertEquals("a=1;b=2", new JSONObject((String) outcome[1]).getString("Set-Cookie"));
		assertEquals(201, outcome[2]);
	}

	/**
	 * With format hex, a get with null data sends no Content-Type and an empty body, while a
	 * delete with bytes 1 and 0xab sends "01ab". A 404 still arrives through onServiceSuccessed,
	 * with the decoded body and its status.
	 */
	@Test
	public void getAndDeleteSendHeadersAndDecodeHexAnswers() throws Exception {
		answer = Hex.getHexString("{\"k\":1}".getBytes(StandardCharsets.UTF_8));
		request(url, null, "hex", "get", false);
		assertEquals(Arrays.asList("GET", "S1", null, ""), Arrays.asList(received));
		assertEquals("{\"k\":1}", outcome[0]);
		assertEquals("a=1;b=2", new JSONObject((String) outcome[1]).getString("Set-Cookie"));

		answerStatus = 404;
		request(url, new byte[] { 1, (byte) 0xab }, "hex", "delete", false);
		assertEquals(Arrays.asList("DELETE", "S1", "application/json", "01ab"), Arrays.asList(received));
		// answer is unchanged, so the decoded body is the same as for the get.
		assertEquals("{\"k\":1}", outcome[0]);
		assertEquals(404, outcome[2]);
	}

	/**
	 * With isSecure, the base64 answer is decrypted with the key set by createFungusKeyAES. Here
	 * the gateway side is played by encrypting with the same secret and IV.
	 */
	@Test
	public void secureAnswerIsDecryptedWithTheExchangedKey() {
		byte[] secret = "shared-secret".getBytes(StandardCharsets.UTF_8);
		byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
		FungusSecurity.createFungusKeyAES(secret, iv);
		// The gateway encrypts with the half the SDK decrypts with: the first half of SHA-512.
		byte[] gatewayKey = Arrays.copyOfRange(Hashing.getMessageSHA512(secret), 0, 32);
		byte[] cipher = Encryption.getEncryptString("{\"resultCode\":\"20000\"}".getBytes(StandardCharsets.UTF_8), gatewayKey, iv);
		answer = Base64.encodeBytes(cipher);

		request(url, "{}".getBytes(StandardCharsets.UTF_8), "base64", "post", true);
		assertEquals("{\"resultCode\":\"20000\"}", outcome[0]);
	}

	/**
	 * Binding a ServerSocket to port 0 and then closing it leaves a port that most likely has no
	 * listener, so the connection is refused. That failure must come back as onFungusError with
	 * 90007 rather than as no callback at all.
	 */
	@Test
	public void refusedConnectionEndsIn90007() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		request("https://127.0.0.1:" + closedPort + "/api", "{}".getBytes(StandardCharsets.UTF_8), "base64", "post", false);
		assertEquals("90007", ((ResponseStatus) outcome[0]).getResultCode());

		// a URL that can't be parsed ends the same way instead of leaving the caller waiting
		request(url + " x", "{}".getBytes(StandardCharsets.UTF_8), "base64", "delete", false);
		assertEquals("90007", ((ResponseStatus) outcome[0]).getResultCode());
	}

	/**
	 * Three requests queued on one ConnectionHandler are all sent. Plain strings go out as given,
	 * non-ASCII text survives as UTF-8, and the PUT's 202 shows up in the STATUS field of its
	 * DID_SUCCEED message.
	 */
	@Test
	public void oneHandlerSendsEachQueuedRequestAsItWasMade() throws Exception {
		answer = "ok";
		final List<String> results = Collections.synchronizedList(new ArrayList<String>());
		ConnectionHandler conn = new ConnectionHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == ConnectionHandler.DID_SUCCEED) {
					results.add((String) message.obj);
				}
			}
		}, false);
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("x-session-id", "S1");
		conn.setHeader(header);
		conn.post(url, "first");
		conn.put(url, "ไทย");
		conn.delete(url);
		long end = System.currentTimeMillis() + 10000;
		while (results.size() < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// Requests may arrive in any order, so both lists are sorted before they are compared. The
		// DELETE line ends in a space because its body is empty.
		Collections.sort(all);
		assertEquals(Arrays.asList("DELETE S1 ", "POST S1 first", "PUT S1 ไทย"), all);
		List<Integer> statuses = new ArrayList<Integer>();
		for (String result : results) {
			statuses.add(new JSONObject(result).optInt("STATUS"));
		}
		Collections.sort(statuses);
		assertEquals(Arrays.asList(200, 200, 202), statuses);
	}
}
