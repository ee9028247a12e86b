/*
 * Stand-in for the dispatch server, which is not to be had: a small program on the JDK's
 * HttpServer that answers every CONSTANTS address from state in memory, seeded from
 * dispatch-seed.json beside it. Routes live in DriverRoutes (drivers, tasks, orders) and
 * AccountRoutes (payments, coupons, reports, records, uploads).
 */
package com.norranex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatchServer {

	/** A request as a route sees it: query and form parameters merged, and the raw body. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public byte[] body;
		public String contentType;

		public String get(String name) {
			return params.get(name);
		}
	}

	/** Answers one address: a String is sent as UTF-8 text, a byte[] as it is, null as 404. */
	public interface Route {
		Object handle(Request r) throws Exception;
	}

	/** The whole state, as loaded from the seed file and changed by the requests since. */
	public final JSONObject db;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer http;

	public DispatchServer() throws Exception {
		db = seed();
		DriverRoutes.register(this);
		AccountRoutes.register(this);
	}

	private static JSONObject seed() throws Exception {
		InputStream in = DispatchServer.class.getResourceAsStream("/dispatch-seed.json");
		return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
	}

	/** Puts the state back as the seed file has it (the tests start each case from it). */
	public synchronized void reset() throws Exception {
		JSONObject fresh = seed();
		db.keySet().clear();
		for (String key : fresh.keySet()) {
			db.put(key, fresh.get(key));
		}
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	/** Listens on the host and port of the base address (such as CONSTANTS.HOST). */
	public DispatchServer start(String baseAddress) throws Exception {
		URI uri = new URI(baseAddress);
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) {
		try {
			Request r = new Request();
			parse(ex.getRequestURI().getRawQuery(), r.params);
			r.body = readAll(ex.getRequestBody());
			r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(r.body, StandardCharsets.UTF_8), r.params);
			}
			String path = ex.getRequestURI().getPath();
			Object out;
			synchronized (this) {
				Route route = routes.get(path);
				out = route != null ? route.handle(r) : file(path.substring(1));
			}
			byte[] bytes = out instanceof byte[] ? (byte[]) out
					: out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** A stored file (photo, avatar), kept base64 under "files"; null when there is none. */
	public byte[] file(String path) {
		JSONObject files = db.optJSONObject("files");
		String data = files == null ? null : files.optString(path, null);
		return data == null ? null : java.util.Base64.getDecoder().decode(data);
	}

	public void putFile(String path, byte[] data) throws Exception {
		db.getJSONObject("files").put(path, java.util.Base64.getEncoder().encodeToString(data));
	}

	public JSONArray table(String name) throws Exception {
		return db.getJSONArray(name);
	}

	/** The first row of the table whose field has this value (compared as text), or null. */
	public JSONObject find(String table, String field, Object value) throws Exception {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (String.valueOf(value).equals(row.optString(field))) {
				return row;
			}
		}
		return null;
	}

	/** One more than the largest "id" in the table. */
	public long nextId(String table) throws Exception {
		long max = 0;
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, rows.getJSONObject(i).optLong("id"));
		}
		return max + 1;
	}

	/** Rows a page, in every list the server pages. */
	static final int PAGE_SIZE = 10;

	/** {"list": the PAGE_SIZE rows from first on, "size": all rows}. */
	static JSONObject page(List<JSONObject> rows, int first) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = first; i < rows.size() && i < first + PAGE_SIZE; i++) {
			list.put(rows.get(i));
		}
		return new JSONObject().put("list", list).put("size", rows.size());
	}

	/** {"list": page currentPage (from 1; none is 1) of the rows, "size": how many rows in all}. */
	static JSONObject page(List<JSONObject> rows, String currentPage) throws Exception {
		int n = currentPage == null ? 1 : Math.max(1, Integer.parseInt(currentPage));
		return page(rows, (n - 1) * PAGE_SIZE);
	}

	/** The text, or "" for none. */
	static String text(String s) {
		return s == null ? "" : s;
	}

	/** The time now as the server records it. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		String host = System.getProperty("norranex.host", "http://127.0.0.1:8080");
		new DispatchServer().start(host);
		System.out.println("Stand-in dispatch server listening at " + host);
	}
}
