package standin;

/*
 * Stand-in for the payment library's XML server (RequestUrlBuild: front https
 * front.paygate.example:55352, router http router.paygate.example:55351, finance https
 * front.paygate.example:55353; stubs/hosts maps the hosts to 127.0.0.1). A small working server:
 * HTTPS with a self-signed certificate made at start (the JVM is told to trust it), HTTP on the
 * router's port, and the cashier pages (PayFeatures.cashier) at https epay.paygate.example
 * (port 443, which takes the right to bind it: root, as in ../shared/own-net). It keeps users (login and pay passwords, security question and email,
 * real-name state, bank cards, balance, bills, messages), sessions, SMS/e-mail codes, routes,
 * menus and banners, and answers each operation from that state. A GET of /img/<name>.png
 * answers a picture drawn from the name (the images the banners name), one of a path in
 * State.pages that HTML page, one of the SSO entry (PayFeatures.SSO) a redirect to its backurl.
 *
 * Wire format: a POST whose body (GB2312) is RequestXmlBuild's <inputdatas>: the operation is the
 * URL's "operation=" parameter, else <controlinfo><operation>; the parameters are the <col
 * param_id="1011nn"> of the rows. The answer (GBK-declared, so XMLHttpClient keeps GB2312) is
 *   <outputdatas><resultcode/><reason/><time/><resultpage/><results>
 *     <result name="" cols="n" set_id="201"><row rownum="1"><col colnum="1" param_id="201101">v
 * the shape ResponceXmlAnalyze reads (set_id is the 3rd attribute, param_id the 2nd). Pay and
 * login passwords from the secure keyboard (getOutput4) are AES under the key MM10 issued (see
 * stubs/cn/ltzf/passguard/LTPassGuardEdit); plain ones are accepted too (DL04 sends plain).
 * A form POST (PollingService: k=heartbeat|heartsys) gets the push reply <r t><t j>a-b</t></r>
 * tactics and <l><t/><ms/><ty/><curl/><ct/><url/></l> messages (State.push).
 *
 * EXTENDING IT (other parts, from their own files; keep this API stable):
 *   PayServer.start();                               // idempotent: tests and the start command
 *   PayServer.on("KJCZ01", rq -> {                   // a handler per operation
 *       PayServer.User u = rq.user();                // by mobile / user number in the request
 *       String v = rq.p("101103");                   // request parameter by param_id
 *       return PayServer.ok().row("201101", "x", "201102", "y");   // rows of set 201
 *   });                                              // .row301(...), .page("n"), fail(code, reason)
 *   PayServer.state()                                // shared state (users, routes, messages,
 *                                                    // .extra for a part's own data);
 *                                                    // synchronize on it when changing it.
 *   rq.secret("101104")                              // a keyboard cipher text, decrypted
 * Handlers of this part are in PayBase (installed by start()); the feature screens' in PayFeatures.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PayServer {
	public static final int FRONT = 55352, ROUTER = 55351, FINANCE = 55353, CASHIER = 443;

	public interface Handler {
		Reply handle(Request rq) throws Exception;
	}

	/** A user of the payment account system. */
	public static class User {
		public String mobile, userNumber, loginPass, payPass, name = "", idNo = "", realState = "0", email = "",
				question = "", answer = "";
		public long balance;
		public final List<Map<String, String>> cards = new ArrayList<>();
		public final List<Map<String, String>> bills = new ArrayList<>();
		public final List<Map<String, String>> messages = new ArrayList<>();
		public final Map<String, Object> extra = new HashMap<>();

		/** Security level 1-5: login and pay password, question, e-mail, real name. */
		public int level() {
			return 1 + (question.isEmpty() ? 0 : 1) + (email.isEmpty() ? 0 : 1) + ("0".equals(realState) ? 0 : 1)
					+ (payPass == null || payPass.isEmpty() ? 0 : 1);
		}
	}

	public static class State {
		public final Map<String, User> users = new LinkedHashMap<>();
		/** session id -> mobile ("" before DL04). */
		public final Map<String, String> sessions = new HashMap<>();
		/** mobile or e-mail -> last code sent, and its index. */
		public final Map<String, String> codes = new HashMap<>(), codeIndex = new HashMap<>();
		/** session id -> heartbeats (BH01) received. */
		public final Map<String, Integer> heartbeats = new HashMap<>();
		/** mobile -> the cipher key MM10 gave. */
		public final Map<String, String> cipherKeys = new HashMap<>();
		/** route / menu rows (BB02, BB03): 2011nn -> value. */
		public final List<Map<String, String>> routes = new ArrayList<>(), menus = new ArrayList<>();
		public final List<Map<String, String>> banners = new ArrayList<>();
		public final List<String> feedback = new ArrayList<>();
		/** push poll: tactics XML and messages (t, ms, ty, curl, ct, url) still to deliver. */
		public String tactics = "<r t=\"ALL\"><t j=\"30\">0-23</t></r>";
		public final List<Map<String, String>> push = new ArrayList<>();
		/** latest client version offered by BB04: version, url, note, force ("1"). */
		public final Map<String, String> version = new HashMap<>();
		public final Map<String, Object> extra = new ConcurrentHashMap<>();
		/** path -> an HTML page a GET answers (the help documents). */
		public final Map<String, String> pages = new ConcurrentHashMap<>();
		int seq = 1000;

		public synchronized String next() {
			return String.valueOf(++seq);
		}

		public User user(String mobileOrNumber) {
			if (mobileOrNumber == null) return null;
			User u = users.get(mobileOrNumber.replace(" ", ""));
			if (u != null) return u;
			for (User x : users.values()) if (mobileOrNumber.equals(x.userNumber)) return x;
			return null;
		}
	}

	public static class Request {
		public String op, path, body;
		public final Map<String, String> params = new LinkedHashMap<>(), query = new HashMap<>(),
				headers = new HashMap<>();
		public final List<Map<String, String>> rows = new ArrayList<>();

		public String p(String id) {
			String v = params.get(id);
			return v == null ? "" : v;
		}

		/** The first user named by a mobile / user-number parameter of the request. */
		public User user() {
			for (String v : params.values()) {
				User u = state.user(v);
				if (u != null) return u;
			}
			return null;
		}

		/**
		 * A keyboard cipher text decrypted with the key MM10 gave (plain text if it isn't one): first
		 * the key of a mobile the request names, as a wrong key can pass the padding check by chance.
		 */
		public String secret(String id) {
			String v = p(id);
			List<String> keys = new ArrayList<>();
			for (String m : params.values()) if (state.cipherKeys.containsKey(m)) keys.add(state.cipherKeys.get(m));
			keys.addAll(state.cipherKeys.values());
			for (String key : keys) {
				String d = decrypt(key, v);
				if (d != null) return d;
			}
			return v;
		}
	}

	public static class Reply {
		String code = "0", reason = "", page = "";
		/** No <results> at all: ResponceXmlAnalyze then gives no result list (null), not an empty one. */
		boolean bare;
		final List<String[]> r201 = new ArrayList<>(), r202 = new ArrayList<>(), r301 = new ArrayList<>();

		public Reply row(String... kv) { r201.add(kv); return this; }
		public Reply row(Map<String, String> m) { r201.add(flat(m)); return this; }
		public Reply row301(String... kv) { r301.add(kv); return this; }
		public Reply row202(String... kv) { r202.add(kv); return this; }
		public Reply page(String p) { page = p; return this; }
		public Reply reason(String r) { reason = r; return this; }
		public Reply bare() { bare = true; return this; }

		private static String[] flat(Map<String, String> m) {
			List<String> l = new ArrayList<>();
			for (Map.Entry<String, String> e : m.entrySet()) {
				if (e.getKey().matches("\\d{6}")) { l.add(e.getKey()); l.add(e.getValue()); }
			}
			return l.toArray(new String[0]);
		}
	}

	public static Reply ok() { return new Reply(); }

	public static Reply fail(String code, String reason) {
		Reply r = new Reply();
		r.code = code;
		r.reason = reason;
		return r;
	}

	static final State state = new State();
	static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private static boolean started;
	private static final List<HttpServer> servers = new ArrayList<>();

	public static State state() { return state; }

	public static void on(String op, Handler h) { handlers.put(op, h); }

	public static synchronized void start() {
		if (started) return;
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			X509V3CertificateGenerator g = new X509V3CertificateGenerator();
			X509Principal name = new X509Principal("CN=front.paygate.example");
			g.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
			g.setIssuerDN(name);
			g.setSubjectDN(name);
			g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
			g.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
			g.setPublicKey(kp.getPublic());
			g.setSignatureAlgorithm("SHA256WithRSAEncryption");
			g.addExtension(org.bouncycastle.asn1.x509.X509Extensions.SubjectAlternativeName, false, new org.bouncycastle.asn1.DERSequence(
					new org.bouncycastle.asn1.ASN1Encodable[] { new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.dNSName,
							"front.paygate.example"), new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.dNSName, "epay.paygate.example") }));
			final X509Certificate cert = g.generate(kp.getPrivate());
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			ks.setKeyEntry("pay", kp.getPrivate(), "standin".toCharArray(), new Certificate[] { cert });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			// bound where the code's host names lead (stubs/hosts); the ports may still be held by
			// another test run on this machine: wait for them
			InetAddress at = InetAddress.getByName("front.paygate.example");
			for (long end = System.currentTimeMillis() + 180000;;) {
				try {
					HttpsServer front = HttpsServer.create(new InetSocketAddress(at, FRONT), 50);
					front.setHttpsConfigurator(new HttpsConfigurator(ssl));
					servers.add(front);
					servers.add(HttpServer.create(new InetSocketAddress(at, ROUTER), 50));
					HttpsServer finance = HttpsServer.create(new InetSocketAddress(at, FINANCE), 50);
					finance.setHttpsConfigurator(new HttpsConfigurator(ssl));
					servers.add(finance);
					HttpsServer cashier = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("epay.paygate.example"), CASHIER), 50);
					cashier.setHttpsConfigurator(new HttpsConfigurator(ssl));
					servers.add(cashier);
					break;
				} catch (java.net.BindException e) {
					for (HttpServer x : servers) x.stop(0);
					servers.clear();
					if (System.currentTimeMillis() > end) throw e;
					Thread.sleep(1000);
				}
			}
			for (HttpServer x : servers) serve(x);
			trust(cert);
			PayBase.install(state);
			PayFeatures.install(state);
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("payment server stand-in", e);
		}
	}

	/** The stand-ins' self-signed certificates that trust() added. */
	private static final List<X509Certificate> trusted = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The JVM's https clients (HttpsURLConnection) trust this certificate of a stand-in besides the usual ones. */
	static synchronized void trust(X509Certificate mine) throws Exception {
		trusted.add(mine);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		final X509TrustManager dflt = (X509TrustManager) tmf.getTrustManagers()[0];
		X509TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) throws java.security.cert.CertificateException {
				dflt.checkClientTrusted(c, a);
			}

			public void checkServerTrusted(X509Certificate[] c, String a) throws java.security.cert.CertificateException {
				if (c.length > 0 && trusted.contains(c[0])) return;
				dflt.checkServerTrusted(c, a);
			}

			public X509Certificate[] getAcceptedIssuers() { return dflt.getAcceptedIssuers(); }
		};
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { tm }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}

	private static void serve(HttpServer s) {
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "PayServer");
			t.setDaemon(true);
			return t;
		}));
		s.createContext("/", PayServer::exchange);
		s.start();
	}

	private static final Pattern ROW = Pattern.compile("<row[^>]*>(.*?)</row>", Pattern.DOTALL);
	private static final Pattern COL = Pattern.compile("<col[^>]*param_id\\s*=\\s*\"(\\d+)\"[^>]*>(.*?)</col>", Pattern.DOTALL);

	private static void exchange(HttpExchange ex) {
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			Request rq = new Request();
			rq.path = ex.getRequestURI().getPath();
			rq.body = new String(buf.toByteArray(), "GB2312");
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) query(q, rq.query);
			for (String h : ex.getRequestHeaders().keySet()) rq.headers.put(h, ex.getRequestHeaders().getFirst(h));
			String ct = rq.headers.getOrDefault("Content-type", "");
			byte[] out;
			String type = "text/xml";
			int code = 200;
			if (rq.path.startsWith(PayFeatures.SSO) && rq.query.containsKey("backurl")) { // the SSO entry: on to the backurl's page
				String back = rq.query.get("backurl");
				ex.getResponseHeaders().set("Location", back.contains("://") ? back : URLDecoder.decode(back, "UTF-8")); // some screens encode it twice
				code = 302;
				out = new byte[0];
			} else if (rq.path.startsWith("/img/")) { // the pictures the answers name (banners): a PNG drawn from the name
				out = picture(rq.path);
				type = "image/png";
			} else if (state.pages.containsKey(rq.path)) {
				out = state.pages.get(rq.path).getBytes("UTF-8");
				type = "text/html; charset=UTF-8";
			} else if (rq.path.startsWith("/symini/")) { // the cashier pages: the form posted to them, else the query
				query(new String(buf.toByteArray(), "UTF-8"), rq.query);
				synchronized (state) {
					out = PayFeatures.cashier(rq).getBytes("UTF-8");
				}
				type = "text/html; charset=UTF-8";
			} else if (ct.contains("x-www-form-urlencoded")) {
				query(new String(buf.toByteArray(), "UTF-8"), rq.query);
				out = PayBase.push(rq).getBytes("UTF-8");
			} else {
				Matcher m = Pattern.compile("<operation>(\\w*)</operation>").matcher(rq.body);
				rq.op = rq.query.containsKey("operation") ? rq.query.get("operation") : m.find() ? m.group(1) : "";
				Matcher r = ROW.matcher(rq.body);
				while (r.find()) {
					Map<String, String> row = new LinkedHashMap<>();
					Matcher c = COL.matcher(r.group(1));
					while (c.find()) row.put(c.group(1), unescape(c.group(2)));
					rq.rows.add(row);
				}
				if (!rq.rows.isEmpty()) rq.params.putAll(rq.rows.get(0));
				Handler h = handlers.get(rq.op);
				Reply reply;
				try {
					synchronized (state) {
						reply = h == null ? fail("-9999", "不支持的操作" + rq.op) : h.handle(rq);
					}
				} catch (Exception e) {
					e.printStackTrace();
					reply = fail("-9998", "系统错误");
				}
				out = xml(reply).getBytes("GB2312");
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void query(String q, Map<String, String> into) throws Exception {
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	static String xml(Reply r) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><outputdatas>");
		sb.append("<resultcode>").append(esc(r.code)).append("</resultcode><reason>").append(esc(r.reason))
				.append("</reason><time>").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
				.append("</time><resultpage>").append(esc(r.page)).append("</resultpage>").append(r.bare ? "" : "<results>");
		set(sb, "201", r.r201);
		set(sb, "202", r.r202);
		set(sb, "301", r.r301);
		return sb.append(r.bare ? "" : "</results>").append("</outputdatas>").toString();
	}

	private static void set(StringBuilder sb, String id, List<String[]> rows) {
		if (rows.isEmpty()) return;
		sb.append("<result name=\"r").append(id).append("\" cols=\"").append(rows.get(0).length / 2)
				.append("\" set_id=\"").append(id).append("\">");
		int n = 1;
		for (String[] kv : rows) {
			sb.append("<row rownum=\"").append(n++).append("\">");
			for (int i = 0; i + 1 < kv.length; i += 2) {
				sb.append("<col colnum=\"").append(i / 2 + 1).append("\" param_id=\"").append(kv[i]).append("\">")
						.append(esc(kv[i + 1])).append("</col>");
			}
			sb.append("</row>");
		}
		sb.append("</result>");
	}

	/** A 700 x 200 picture in a colour taken from its path. */
	static byte[] picture(String path) throws java.io.IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(700, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new java.awt.Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 700, 200);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	/** The secure keyboard's cipher text (LTPassGuardEdit stand-in) decrypted, or null. */
	static String decrypt(String key, String b64) {
		try {
			byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(b64)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Lower-case MD5 hex, as the client's Encode.Md5(s, false). */
	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static void main(String[] a) throws Exception {
		start();
		System.out.println("payment server stand-in on " + FRONT + " (https), " + ROUTER + ", " + FINANCE + " (https)");
		Thread.currentThread().join();
	}
}
