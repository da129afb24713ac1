/*
 * Tests GetServerDataByHttpService and GetServerPostByHttpService against a JDK HttpServer on a
 * free loopback port. Each test calls run() directly, so the callback is filled before the
 * assertion. The handler replies "回复:" followed by the query and body, answers /missing with 404
 * and /empty with no body, and holds /slow for nine seconds. The tests expect 1003 for not-found
 * or empty replies, 1002 for refused connections and 1006 for a read timeout.
 */
package com.alsabex.nj.androidFramework.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/** The GET and POST request classes against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
	private HttpServer http;
	private String base;
	private final ResultRecorder callback = new ResultRecorder();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base below.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals("/slow")) {
				try {
					// The reply is held long enough that the request gives up first, as
					// readTimeoutGives1006 expects.
					Thread.sleep(9000);
				} catch (InterruptedException e) {
					return;
				}
			}
			byte[] reply = (path.equals("/empty") ? "" : "回复:" + exchange.getRequestURI().getQuery() + ":" + body)
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			// A length of -1 tells HttpServer there is no body, which the /empty case needs.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length == 0 ? -1 : reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void stop() {
		http.stop(0);
	}

	@Test
	public void parserResultReplacesTheText() {
		new GetServerDataByHttpService(base + "/ok", response -> response.length(), callback).run();
		// The parser's return value, here the reply's length, reaches onSuccess in place of the
		// text; a GET with no query or body gets "回复:null:".
		assertEquals("回复:null:".length(), callback.result);
	}

	@Test
	public void notFoundAndEmptyRepliesGive1003() {
		new GetServerDataByHttpService(base + "/missing", null, callback).run();
		assertEquals(1003, callback.result);
		// Cleared so that the second assertion cannot pass on what the first call left.
		callback.result = null;
		new GetServerPostByHttpService(base + "/empty", new LinkedHashMap<String, String>(), null, callback).run();
		assertEquals(1003, callback.result);
	}

	@Test
	public void refusedConnectionsGive1002() {
		// With the server stopped first, both connection attempts are refused.
		http.stop(0);
		new GetServerDataByHttpService(base + "/ok", null, callback).run();
		assertEquals(1002, callback.result);
		callback.result = null;
		new GetServerPostByHttpService(base + "/ok", new LinkedHashMap<String, String>(), null, callback).run();
		assertEquals(1002, callback.result);
	}

	@Test
	public void readTimeoutGives1006() {
		new GetServerDataByHttpService(base + "/slow", null, callback).run();
		assertEquals(1006, callback.result);
	}
}
