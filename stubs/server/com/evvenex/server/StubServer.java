/*
 * Stand-in for the shop's server (the real one can't be had): one small HTTP server on the JDK's
 * com.sun.net.httpserver that serves both APIs the app calls - the Rest resources (http/Rest) and the
 * other version's HttpUtils/Constant paths - over one in-memory state seeded from stubs/server/data.json.
 * It accepts the URLs exactly as the app builds them (values not encoded, a stray '?' after a value) and
 * checks the signature of signed requests: k = MD5(pk + id + t + payload).
 * Run on its own: java com.evvenex.server.StubServer [port]  (default 8080, on 127.0.0.1)
 */
package com.evvenex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {

	/** One resource: answers a request with the reply's JSON. */
	public interface Handler {
		JSONObject handle(Request request) throws Exception;
	}

	/** A request as the app sent it. */
	public static class Request {
		public String method;
		public String resource;
		/** the part after "resource/", "" when there is none */
		public String id = "";
		public final Map<String, String> query = new LinkedHashMap<String, String>();
		/** form fields; for a signed request the fields inside its payload */
		public final Map<String, String> form = new LinkedHashMap<String, String>();
		public String body = "";
		/** the signed-in user, or null when the request is not signed */
		public JSONObject user;

		public String param(String name) {
			String v = form.containsKey(name) ? form.get(name) : query.get(name);
			return v == null ? "" : v;
		}

		public int intParam(String name) {
			String v = param(name);
			return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
		}
	}

	private final Map<String, Handler> mHandlers = new HashMap<String, Handler>();
	public final State state;
	private HttpServer mServer;

	public StubServer() throws IOException {
		state = new State();
		ShopApi.register(this);
		BeanApi.register(this);
		UserApi.register(this);
	}

	public void on(String methodAndResource, Handler handler) {
		mHandlers.put(methodAndResource, handler);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public StubServer start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::serve);
		mServer.start();
		return this;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** The address to give the app (system property rest.server). */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			Request request = parse(exchange);
			Handler handler = mHandlers.get(request.method + " " + request.resource);
			if (handler == null) {
				reply = fail("no such resource " + request.method + " " + request.resource);
			} else if (!checkSignature(request)) {
				reply = relogin();
			} else {
				synchronized (state) {
					reply = handler.handle(request);
				}
			}
		} catch (Exception e) {
			reply = fail(String.valueOf(e));
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath().substring(1);
		int slash = path.indexOf('/');
		request.resource = slash < 0 ? path : path.substring(0, slash);
		request.id = slash < 0 ? "" : decode(path.substring(slash + 1), false);
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			split(query.replace('?', '&'), request.query, false);
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		request.body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			split(request.body, request.form, true);
			if (request.form.containsKey("payload")) {
				// 签名请求: payload 为 Base64 的 "&n1=v1&n2=v2", 值未编码
				String payload = new String(Base64.getMimeDecoder().decode(request.form.get("payload")),
						StandardCharsets.UTF_8);
				split(payload, request.form, null);
			}
		}
		return request;
	}

	/** form: URL-encoded form; false: the app's raw query ('+' kept); null: raw payload, no decoding */
	private static void split(String text, Map<String, String> into, Boolean form) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(form == null ? name : decode(name, form), form == null ? value : decode(value, form));
		}
	}

	private static String decode(String s, boolean form) {
		try {
			return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A request carrying uid is signed: k = MD5(pk + id + t + payload). */
	private boolean checkSignature(Request request) {
		if (!request.query.containsKey("uid")) {
			return true;
		}
		JSONObject user = state.user(request.intParam("uid"));
		if (user == null || user.optString("pk").isEmpty()) {
			return false;
		}
		String payload = request.form.containsKey("payload") ? request.form.get("payload") : "";
		String k = md5(user.optString("pk") + request.id + request.query.get("t") + payload);
		if (!k.equals(request.query.get("k"))) {
			return false;
		}
		request.user = user;
		return true;
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject ok(Object callInfo) throws Exception {
		return new JSONObject().put("Success", "1").put("CallInfo", callInfo);
	}

	/** A refused signature or token: the app asks the user to log in again. */
	public static JSONObject relogin() throws Exception {
		return new JSONObject().put("Success", "-1").put("ErrorCode", "2002").put("ErrorMsg", "请重新登录");
	}

	public static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static JSONObject fail(String message) {
		try {
			return new JSONObject().put("Success", "0").put("ErrorMsg", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server on " + server.url());
	}
}
