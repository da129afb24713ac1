/*
 * Runs WebServiceRequest against a loopback HttpServer that plays the SOAP server. The handler
 * takes the method name and the argN values from the request envelope and answers with a Response
 * element whose return is the method name, a colon and the joined arguments, or an empty return
 * when no arguments came. A method named broken gets a cut-off envelope. The setup stores the
 * peer's address in shared preferences and creates SjfwService before any call. The tests check
 * that onSuccess gets the return text, and that empty, malformed and unreachable replies give
 * 1003, 1004 and 1002.
 */
package com.alsabex.nj.androidFramework.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.service.SjfwService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The SOAP call against a loopback peer that does the server's part. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceRequestTest {
	private HttpServer peer;
	private final ResultRecorder callback = new ResultRecorder();

	@Before
	public void start() throws Exception {
		peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		peer.createContext("/ws/ship", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The first element under the n0 prefix in NetConfiguration's namespace names the
			// method that was called.
			Matcher method = Pattern.compile("<n0:(\\w+) xmlns:n0=\"" + Pattern.quote(NetConfiguration.WebServiceNamespace)).matcher(request);
			method.find();
			StringBuilder args = new StringBuilder();
			// Argument values are joined in the order they appear; for example, CB001 and 苏货 give
			// "CB001苏货".
			Matcher arg = Pattern.compile("<arg\\d+>([^<]*)</arg\\d+>").matcher(request);
			while (arg.find()) {
				args.append(arg.group(1));
			}
			// broken gets an envelope that is never closed, so the request cannot parse it.
			String body = method.group(1).equals("broken") ? "<soap:Envelope><soap:Body>"
					: "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns2:"
							+ method.group(1) + "Response xmlns:ns2=\"" + NetConfiguration.WebServiceNamespace + "\">"
							+ (args.length() == 0 ? "<return/>" : "<return>" + method.group(1) + ":" + args + "</return>")
							+ "</ns2:" + method.group(1) + "Response></soap:Body></soap:Envelope>";
			byte[] reply = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		peer.start();
		// The saved server setting, which SjfwService hands to NetConfiguration.
		RuntimeEnvironment.getApplication().getSharedPreferences(SjfwConstant.SAVE_TAG_SERVER, Context.MODE_PRIVATE).edit()
				.putString(SjfwConstant.SAVE_SERVER_IP, "127.0.0.1")
				.putString(SjfwConstant.SAVE_SERVER_PORT, String.valueOf(peer.getAddress().getPort())).commit();
		SjfwConstant.CBID = "CB001";
		// create() runs the service's onCreate before any call is made.
		Robolectric.buildService(SjfwService.class).create();
	}

	@After
	public void stop() {
		peer.stop(0);
	}

	private Object call(String method, String... args) {
		// Cleared before each call; run() executes on the test thread, so the result is in place
		// when it returns.
		callback.result = null;
		new WebServiceRequest(new WebServiceParameter("ws/ship", method, args), null, callback).run();
		return callback.result;
	}

	@Test
	public void theReplyReachesOnSuccess() {
		// getCbxx with two arguments gives "getCbxx:" followed by the joined arguments.
		assertEquals("getCbxx:CB001苏货", call("getCbxx", "CB001", "苏货"));
	}

	@Test
	public void emptyMalformedAndUnreachableRepliesGiveTheirCodes() {
		// No arguments give an empty return, reported as 1003; broken gives 1004; after the stop
		// the connection fails with 1002.
		assertEquals(1003, call("getCbxx"));
		assertEquals(1004, call("broken", "x"));
		peer.stop(0);
		assertEquals(1002, call("getCbxx", "CB001"));
	}
}
