package standin;

/*
 * Stand-in for the wallet server (https://wallet.example:8543/wallet/ci/..., the host mapped to
 * 127.0.0.1 by stubs/hosts). A small working server on this machine, HTTPS with a self-signed
 * certificate made at start. It keeps customers and their wallet status, accounts, passwords,
 * sessions, the SP services (with the class name of each service's home/servicedetail screen and
 * its SP package), inbox messages, events, brands and merchants, feedback and the wallet update
 * offer, and answers the requests of the wallet's managers and gateways from that state.
 *
 * Wire format (what BaseGateWay sends and reads): a POST whose body is {"<op>Rq": {...}}; the
 * answer is {"<op>Rs": {..., "result": {"code": 0, "message": "title|text"}}}. A handler's
 * Fail(code, message) gives a result code other than 0 (1020 is what the client retries, see
 * state().busy); Fail(401) and a request without a valid session cookie give HTTP 401. A GET
 * of a path in state().files serves that file (app downloads, the help page), one of
 * /img/<name>.png a picture drawn from the name (PayServer.picture; the images img(name) names).
 *
 * EXTENDING IT (other parts, from their own files; keep this API stable):
 *   WalletServer.start();                         // idempotent; tests and the start command
 *   WalletServer.on("getFooRq", rq -> {           // a handler per request root tag
 *       JsonObject c = rq.customer();             // logged-in customer (HTTP 401 if none)
 *       JsonObject body = rq.body;                // the request object
 *       return WalletServer.obj("foo", 1);        // members of the reply; result is added
 *   });
 *   WalletServer.onSp("11001000", (request, st) -> answer);   // SP side of SpAppGateWay.transmit:
 *                                                 // by the "AppID" of the JSON message, "*" = any
 *   WalletServer.state()                          // shared state: customers, services, events, ...,
 *                                                 // and state().extra for a part's own data
 * Handlers run on the server's threads; synchronize on state() when changing it.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WalletServer {
	public static final int PORT = 8543;
	/** SIM of the seeded customer (the SIM stand-in and tests give the phone this ICCID). */
	public static final String DEMO_ICCID = "89860114000000000001";
	public static final String DEMO_CUSTOMER = "18600000001";

	public interface Handler {
		Object handle(Request rq) throws Fail;
	}

	public interface SpHandler {
		String answer(String request, State st) throws Fail;
	}

	/** A refused request: result code and "title|text" message, or HTTP 401. */
	public static class Fail extends Exception {
		public final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}

		public Fail(int httpCode) {
			this(httpCode, "");
		}
	}

	/** The server's data; other parts may add to it and keep their own under extra. */
	public static class State {
		/** customerId -> customer: iccid, password (as the client encodes it), status, ... */
		public final Map<String, JsonObject> customers = new LinkedHashMap<String, JsonObject>();
		/** serviceId -> service as SpService reads it. */
		public final Map<String, JsonObject> services = new LinkedHashMap<String, JsonObject>();
		public final List<JsonObject> events = new ArrayList<JsonObject>();
		public final List<JsonObject> brands = new ArrayList<JsonObject>();
		public final List<JsonObject> merchants = new ArrayList<JsonObject>();
		public final List<String> feedback = new ArrayList<String>();
		public final List<JsonObject> orders = new ArrayList<JsonObject>();
		/** Wallet update offer: appVersionName, appVersionCode, appDownloadUrl, appversionDesc, mandatoryYn. */
		public JsonObject update = new JsonObject();
		/** session id -> customerId */
		public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
		/** Files served to GET by path (app downloads, help page). */
		public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		/** The next this many requests are answered 1020 (busy, the client retries). */
		public volatile int busy;
		public final Map<String, Object> extra = new ConcurrentHashMap<String, Object>();

		/** Adds a customer (not activated, no services) and returns it. */
		public JsonObject addCustomer(String customerId, String iccid) {
			synchronized (this) {
				return WalletBasics.customer(this, customerId, iccid);
			}
		}

		public JsonObject customerByIccid(String iccid) {
			for (JsonObject c : customers.values()) {
				if (iccid != null && iccid.equals(str(c, "iccid"))) {
					return c;
				}
			}
			return null;
		}
	}

	/** One request: root tag, body, session. */
	public static class Request {
		public final String tag;
		public final JsonObject body;
		public final State st;
		final String session;
		String newSession;

		Request(String tag, JsonObject body, State st, String session) {
			this.tag = tag;
			this.body = body;
			this.st = st;
			this.session = session;
		}

		public String str(String name) {
			return WalletServer.str(body, name);
		}

		/** The customer of the session; HTTP 401 without one. */
		public JsonObject customer() throws Fail {
			String id = session == null ? null : st.sessions.get(session);
			if (id == null || !st.customers.containsKey(id)) {
				throw new Fail(401);
			}
			return st.customers.get(id);
		}

		/** Starts a session for the customer; its cookie goes with the answer. */
		public void login(String customerId) {
			newSession = UUID.randomUUID().toString();
			st.sessions.put(newSession, customerId);
		}
	}

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, SpHandler> spHandlers = new ConcurrentHashMap<String, SpHandler>();
	private static final State state = new State();
	private static HttpsServer server;

	public static void on(String requestRootTag, Handler h) {
		handlers.put(requestRootTag, h);
	}

	public static void onSp(String appId, SpHandler h) {
		spHandlers.put(appId, h);
	}

	public static State state() {
		return state;
	}

	private static boolean elsewhere;

	public static synchronized void start() {
		if (server != null || elsewhere) {
			return;
		}
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			X509V3CertificateGenerator g = new X509V3CertificateGenerator();
			X509Principal name = new X509Principal("CN=wallet.example");
			g.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
			g.setIssuerDN(name);
			g.setSubjectDN(name);
			g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
			g.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
			g.setPublicKey(kp.getPublic());
			g.setSignatureAlgorithm("SHA256WithRSAEncryption");
			X509Certificate cert = g.generate(kp.getPrivate());
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			ks.setKeyEntry("wallet", kp.getPrivate(), "standin".toCharArray(), new Certificate[] { cert });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = bind();
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "WalletServer");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", WalletServer::exchange);
			WalletBasics.install(state);
			s.start();
			PayServer.trust(cert);
			server = s;
		} catch (java.net.BindException e) {
			// another class loader of this JVM (a second Robolectric sandbox) runs the server already
			elsewhere = true;
			System.err.println("WalletServer: port " + PORT + " in use by this JVM, using the running server");
		} catch (Exception e) {
			throw new IllegalStateException("wallet server stand-in", e);
		}
	}

	/**
	 * The port; while another process holds it (another test run on this machine), waits up to
	 * ten minutes. A server of this JVM (another sandbox) is used as it is.
	 */
	private static HttpsServer bind() throws Exception {
		for (int i = 0;; i++) {
			try {
				HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
				System.setProperty("standin.walletserver", "up");
				return s;
			} catch (java.net.BindException e) {
				if (System.getProperty("standin.walletserver") != null) {
					throw e;
				}
				if (i >= 1200) {
					throw new IllegalStateException("port " + PORT + " held by another process");
				}
				Thread.sleep(500);
			}
		}
	}

	private static void exchange(HttpExchange ex) {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				String path = ex.getRequestURI().getPath();
				byte[] f = path.startsWith("/img/") ? PayServer.picture(path) : state.files.get(path);
				if (path.startsWith("/img/")) {
					ex.getResponseHeaders().add("Content-Type", "image/png");
				}
				ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : f.length);
				if (f != null) {
					ex.getResponseBody().write(f);
				}
				return;
			}
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			String session = null;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null && cookie.startsWith("WSESSION=")) {
				session = cookie.substring(9);
			}
			int http = 200;
			String out;
			JsonObject root = JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
			String tag = root.keySet().iterator().next();
			String rsTag = tag.endsWith("Rq") ? tag.substring(0, tag.length() - 2) + "Rs" : tag + "Rs";
			JsonElement body = root.get(tag);
			Request rq = new Request(tag, body.isJsonObject() ? body.getAsJsonObject() : obj("value", body), state, session);
			JsonElement answer;
			int code = 0;
			String message = "";
			try {
				if (state.busy > 0) {
					state.busy--;
					throw new Fail(1020, "|\u670d\u52a1\u5668\u5fd9");
				}
				Object res = tag.equals("spAppTransmitRq") ? sp(body.getAsString()) : handle(rq);
				answer = res instanceof JsonElement ? (JsonElement) res : gson.toJsonTree(res);
			} catch (Fail f) {
				answer = new JsonObject();
				code = f.code;
				message = f.getMessage();
			}
			if (code == 401) {
				http = 401;
				out = "";
			} else {
				if (answer.isJsonObject()) {
					answer.getAsJsonObject().add("result", obj("code", code, "message", message));
				}
				out = gson.toJson(obj(rsTag, answer));
			}
			if (rq.newSession != null) {
				ex.getResponseHeaders().add("Set-Cookie", "WSESSION=" + rq.newSession + "; Path=/");
			}
			byte[] o = out.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(http, o.length == 0 ? -1 : o.length);
			OutputStream os = ex.getResponseBody();
			os.write(o);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(503, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Object handle(Request rq) throws Fail {
		Handler h = handlers.get(rq.tag);
		if (h == null) {
			throw new Fail(1404, "|unknown request " + rq.tag);
		}
		return h.handle(rq);
	}

	/** SP messages: dispatched by the AppID of the JSON text, else to "*". */
	private static JsonElement sp(String request) throws Fail {
		String appId = null;
		try {
			appId = str(JsonParser.parseString(request).getAsJsonObject(), "AppID");
		} catch (RuntimeException notJson) {
		}
		SpHandler h = appId == null ? null : spHandlers.get(appId);
		if (h == null) {
			h = spHandlers.get("*");
		}
		if (h == null) {
			throw new Fail(1404, "|no SP for " + appId);
		}
		return new com.google.gson.JsonPrimitive(h.answer(request, state));
	}

	static final Gson gson = new Gson();

	/** {"k1": v1, "k2": v2, ...}; values may be JsonElements, Strings, Numbers, Booleans or beans. */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
		}
		return o;
	}

	/** The URL of the picture this server draws from name (a solid colour taken from it). */
	public static String img(String name) {
		return "https://wallet.example:" + PORT + "/img/" + name + ".png";
	}

	public static String str(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static JsonArray arr(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	/** The client's password encoding (MD5 hex), to seed accounts. */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
