/*
 * Stand-in for the app's server: the Mobil/*.aspx endpoints under Cache.mainPath, which are not
 * available here. A small JDK HTTP server that keeps real state (seeded from stubs/data/) and
 * answers each endpoint from that state and the request's form fields. Each area of the app
 * (Accounts, Articles, ArticleActions, Stocks, Home) registers its endpoints through add().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class StubServer {
	/** One endpoint: answers the request's form fields with the reply object. */
	public interface Endpoint {
		Object handle(Map<String, String> params) throws Exception;
	}

	static final ObjectMapper JSON = new ObjectMapper();
	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	final File dataDir;
	public final Accounts accounts;
	public final Articles articles;
	public final ArticleActions articleActions;
	public final Stocks stocks;
	public final Home home;

	public StubServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		accounts = new Accounts(this);
		articles = new Articles(this);
		articleActions = new ArticleActions(this);
		stocks = new Stocks(this);
		home = new Home(this);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = new StubServer(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		server.start();
		System.out.println("server stand-in on " + server.baseUrl());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The value for Cache.mainPath: this server's root, ending in '/'. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void add(String name, Endpoint endpoint) {
		endpoints.put("/Mobil/" + name + ".aspx", endpoint);
	}

	/** Reads a seed file of stubs/data as JSON. */
	@SuppressWarnings("unchecked")
	<T> T seed(String name, Class<T> type) throws IOException {
		return JSON.readValue(new File(dataDir, name), type);
	}

	static Map<String, Object> reply(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** The reply to a sessionid the server does not know. */
	static Map<String, Object> timedOut() {
		return reply("success", 2, "reason", "登录超时");
	}

	static Map<String, Object> fail(String reason) {
		return reply("success", 0, "reason", reason);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			Endpoint endpoint = endpoints.get(path);
			if (endpoint != null) {
				Map<String, String> params = new HashMap<String, String>();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
				body = JSON.writeValueAsBytes(endpoint.handle(params));
			} else {
				File file = new File(dataDir, path);
				if (path.startsWith("/files/") && !path.contains("..") && file.isFile()) {
					body = Files.readAllBytes(file.toPath());
					type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
				} else {
					status = 404;
					body = "not found".getBytes("UTF-8");
					type = "text/plain";
				}
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
