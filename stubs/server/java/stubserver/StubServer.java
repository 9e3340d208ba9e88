// Stand-in for the app's unreachable server: one HTTP proxy endpoint for every host, plus the https CONNECT tunnel to it.
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

/**
 * Serves canned JSON replies and files on loopback, taking the place of the app's server for
 * tests. ensureStarted loads the store from the seed file, lets each feature class register its
 * handlers in routes, then starts an HTTP server that every host reaches as a proxy. Each ".do"
 * request is parsed from its query string and its JSON, form or multipart body into a Req, and its
 * handler runs while holding the store's lock; any other path is answered with a vote page or a
 * stored file. When a PKCS12 key file exists, a CONNECT tunnel ends TLS and forwards each request
 * to the HTTP port as an absolute https URL.
 */
public class StubServer {

	/** One endpoint: computes the reply from the request and the store. */
	public interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	/** A parsed request: query string, JSON / form / multipart body merged into params. */
	public static class Req {
		public final JSONObject params = new JSONObject();
		public final Map<String, byte[]> files = new HashMap<>();
		public String session;

		public String s(String key) {
			return params.isNull(key) ? null : params.opt(key).toString();
		}

		public long l(String key, long def) {
			String v = s(key);
			try {
				return Long.parseLong(v.trim());
			} catch (RuntimeException e) {
				try {
					return (long) Double.parseDouble(v.trim());
				} catch (RuntimeException e2) {
					return def;
				}
			}
		}

		public int i(String key, int def) {
			return (int) l(key, def);
		}

		/** The logged-in user named by loginId, or null ("0", absent, unknown). */
		public Store.User me() {
			return store.user(s("loginId"));
		}
	}

	private static final Map<String, Handler> routes = new HashMap<>();
	private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)\r\ncontent-length:\\s*(\\d+)");
	/** Endpoints (e.g. "index.do") whose requests get no answer but a closed connection, as on a network failure. */
	public static final Set<String> down = ConcurrentHashMap.newKeySet();
	/** The paths (e.g. "login.do") asked for through the https tunnel, for the tests. */
	public static final Set<String> overTls = ConcurrentHashMap.newKeySet();
	private static Store store;
	private static HttpServer http;

	public static void main(String[] args) throws Exception {
		ensureStarted(args.length > 0 ? Integer.parseInt(args[0]) : 18089, args.length > 1 ? Integer.parseInt(args[1]) : 18443);
		Thread.currentThread().join();
	}

	/** Starts the stand-in in this JVM unless something already listens on httpPort. */
	public static synchronized void ensureStarted(int httpPort, int httpsPort) {
		if (http != null || listening(httpPort)) {
			return;
		}
		try {
			Path seed = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
			store = Store.load(seed);
			Feed.register();
			Comments.register();
			Debates.register();
			People.register();
			Accounts.register();
			Search.register();
			InetAddress lo = InetAddress.getLoopbackAddress();
			http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
			http.createContext("/", StubServer::serve);
			http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
			http.start();
			System.out.println("Stand-in server listening on http://127.0.0.1:" + httpPort + " (use it as http.proxyHost/Port)");
			startHttps(lo, httpsPort);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed to start", e);
		}
	}

	/** The running server's data (read-only use in tests). */
	public static Store store() {
		return store;
	}

	static void on(String name, Handler h) {
		routes.put(name, h);
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("state", 1);
	}

	static JSONObject no(String info) throws Exception {
		return new JSONObject().put("state", 0).put("info", info);
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 300);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	// ---- HTTP

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().toString();
			String query = "";
			int q = raw.indexOf('?');
			if (q >= 0) {
				query = raw.substring(q + 1);
				raw = raw.substring(0, q);
			}
			String path = raw.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceAll("/+", "/").replaceFirst("^/", "");
			String name = path.substring(path.lastIndexOf('/') + 1);
			if ("https".equals(ex.getRequestURI().getScheme())) {
				overTls.add(path);
			}
			if (down.contains(name)) {
				ex.close();
				return;
			}
			if (name.endsWith(".do")) {
				Handler h = routes.get(name);
				if (h == null) {
					send(ex, 404, "application/json; charset=utf-8", no("未知接口 " + name).toString());
					return;
				}
				Req r = parse(ex, query);
				JSONObject reply;
				synchronized (store) {
					reply = h.handle(r);
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString());
				return;
			}
			byte[] file;
			String page;
			synchronized (store) {
				file = store.files.get(path);
				page = Debates.votePage(path);
			}
			if (page != null) {
				send(ex, 200, "text/html; charset=utf-8", page);
			} else if (file == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
			} else {
				send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=utf-8", new JSONObject().put("state", 0).put("info", String.valueOf(e)).toString());
			} catch (Exception ignored) {
				ex.close();
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static Req parse(HttpExchange ex, String query) throws Exception {
		Req r = new Req();
		form(r, query);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			multipart(r, body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				JSONObject j = new JSONObject(text);
				for (Iterator<String> k = j.keys(); k.hasNext();) {
					String key = k.next();
					r.params.put(key, j.get(key));
				}
			} else {
				form(r, text);
			}
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.contains("JSESSIONID=")) {
			r.session = cookie.replaceFirst(".*JSESSIONID=([^;\\s]*).*", "$1");
		}
		return r;
	}

	private static void form(Req r, String text) throws Exception {
		for (String kv : text.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data: file parts go to r.files, text parts to r.params. */
	private static void multipart(Req r, byte[] body, String boundary) throws Exception {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = find(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2;
			int next = find(body, sep, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			if (head.contains("filename=")) {
				r.files.put(name, content);
			} else {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int find(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- https: CONNECT tunnel that ends TLS and hands the requests on to the HTTP server

	private static void startHttps(InetAddress lo, int port) throws Exception {
		String file = System.getProperty("javax.net.ssl.trustStore", "target/newsapp.p12");
		if (!Files.exists(Paths.get(file)) || listening(port)) {
			System.out.println("Stand-in server: https not served (no key at " + file + " or port " + port + " taken)");
			return;
		}
		char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS classes now: once Robolectric has put Conscrypt first among the
		// providers, their first set-up fails and every later handshake with it.
		ctx.createSSLEngine();
		SSLSocketFactory tls = ctx.getSocketFactory();
		int target = http.getAddress().getPort();
		ServerSocket ss = new ServerSocket(port, 50, lo);
		daemon(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					daemon(() -> tunnel(s, tls, lo, target)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
		System.out.println("Stand-in server: https tunnel on 127.0.0.1:" + port + " (use it as https.proxyHost/Port)");
	}

	/**
	 * Answers CONNECT host:443, ends TLS with the stand-in's key and passes each request on to the
	 * HTTP server with its target made whole ("https://host//x.do"): HttpServer routes no target
	 * that starts with "//" as it comes inside the tunnel.
	 */
	private static void tunnel(Socket s, SSLSocketFactory tls, InetAddress lo, int target) {
		try (Socket c = s; Socket t = new Socket(lo, target)) {
			String connect = head(c.getInputStream());
			OutputStream out = c.getOutputStream();
			if (connect == null || !connect.startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			String host = connect.split(" ")[1].replaceFirst(":\\d+$", "");
			Socket secure = tls.createSocket(c, null, true);
			Thread back = daemon(() -> pipe(t, secure));
			back.start();
			InputStream in = secure.getInputStream();
			OutputStream to = t.getOutputStream();
			for (String head; (head = head(in)) != null;) {
				String[] line = head.split(" ", 3);
				to.write((line[0] + " https://" + host + line[1] + " " + line[2]).getBytes(StandardCharsets.ISO_8859_1));
				Matcher length = CONTENT_LENGTH.matcher(head);
				to.write(in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0));
				to.flush();
			}
			t.shutdownOutput();
			back.join();
		} catch (Exception e) {
			// the client went away
		}
	}

	/** A request's or CONNECT's head up to its blank line, or null at the end of the stream. */
	private static String head(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				return null;
			}
			head.append((char) b);
		}
		return head.toString();
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}
}
