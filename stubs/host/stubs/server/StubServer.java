/*
 * Stand-in for the app's backend server (sjjr-view), which can't be had here. It listens on
 * 127.0.0.1 at the port it is given and answers the paths the app calls, computing each reply
 * from the request and its own state. The state is seeded from the JSON files in stubs/data/
 * (each file's top-level keys, merged) and lives as long as the server. The paths are grouped by
 * screen area in the *Routes classes of this package; each registers its own with route().
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
	/** The areas whose routes are registered, each a class stubs.server.<name>Routes with register(StubServer). */
	private static final String[] AREAS = { "Login", "Register", "Ship", "Info", "Message", "Payment", "Setting", "Upload" };
	public static final String CONTEXT = "/sjjr-view";

	/** One request: its path (without CONTEXT), query and form parameters, and raw body. */
	public static class Request {
		public String method;
		public String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public byte[] body;
		public String contentType;

		public String get(String name) {
			return params.get(name);
		}
	}

	public interface Route {
		/** The reply text, sent with status 200; null sends 404. */
		String handle(Request request) throws Exception;
	}

	public final JSONObject state = new JSONObject(true);
	/** Every request received, in the order their replies were made, for a test to read. */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private final HttpServer http;

	private StubServer(int port) throws IOException {
		File[] files = new File("stubs/data").listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().endsWith(".json")) {
				state.putAll(JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
			}
		}
		for (String area : AREAS) {
			try {
				Class.forName("stubs.server." + area + "Routes").getMethod("register", StubServer.class).invoke(null, this);
			} catch (ClassNotFoundException e) {
				// an area without a Routes class registers no paths
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts a server with fresh state on 127.0.0.1:port (0 picks a free port). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void route(String path, Route route) {
		routes.put(path, route);
	}

	/** The last request made to path, or null. */
	public Request last(String path) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).path.equals(path)) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	/** The array stored under key, created empty when missing. */
	public JSONArray list(String key) {
		JSONArray array = state.getJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			state.put(key, array);
		}
		return array;
	}

	/** The first object in list(key) whose field equals value, or null. */
	public JSONObject find(String key, String field, Object value) {
		for (Object item : list(key)) {
			JSONObject object = (JSONObject) item;
			if (value != null && String.valueOf(value).equals(object.getString(field))) {
				return object;
			}
		}
		return null;
	}

	/** Every object in list(key) whose field equals value. */
	public List<JSONObject> findAll(String key, String field, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object item : list(key)) {
			JSONObject object = (JSONObject) item;
			if (value != null && String.valueOf(value).equals(object.getString(field))) {
				found.add(object);
			}
		}
		return found;
	}

	/** A new id, unique in this server's life. */
	public synchronized String newId(String prefix) {
		int next = state.getIntValue("nextId") + 1;
		state.put("nextId", next);
		return prefix + next;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		request.path = path.startsWith(CONTEXT) ? path.substring(CONTEXT.length()) : path;
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		parse(exchange.getRequestURI().getRawQuery(), request.params);
		request.body = readAll(exchange.getRequestBody());
		if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(request.body, StandardCharsets.UTF_8), request.params);
		}
		Route route;
		synchronized (this) {
			route = routes.get(request.path);
		}
		String reply;
		try {
			synchronized (state) {
				reply = route == null ? null : route.handle(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
		}
		requests.add(request);
		byte[] bytes = (reply == null ? "not found: " + request.path : reply).getBytes(StandardCharsets.UTF_8);
		String type = reply != null && reply.startsWith("<") ? "text/html" : "text/plain";
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** name=value pairs joined by '&'; empty segments are skipped, a bare name gets null. */
	private static void parse(String text, Map<String, String> params) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
