package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the TSM / OTA server (https://&lt;ota host&gt;:8643/.../service/seram, the hosts mapped
 * to 127.0.0.1 in stubs/hosts) that unnamed.HttpThread talks to with GlobalPlatform remote
 * application management: https with a self-signed certificate made at start (it names the OTA
 * hosts; the JVM is told to trust it). A transaction is
 * known by its TSM-Admin-Transaction-ID, echoed on every reply. The first POST names the
 * TSM-Admin-Request-Action (DeployService, SSDInit, TerminateService) and the service
 * (TSM-Admin-Service-Information "//id/..."); the catalog stubs/standin/tsm-catalog.txt (system
 * property standin.tsm) gives the service's applet AID, load file AID and load file (an SP's card
 * gets the number its bank issued for the SIM, SpBanks.cardOn: an e-cash card in its track 2, the
 * membership card as the 20 characters of its file EF01). Replies are
 * scripts (tag AE of 22-tagged C-APDUs) for the SIM; the card's report (AB: 80 01 n, 23 R-APDUs)
 * comes back in the next POST. First an audit (SELECT of the applet), then, if there is
 * something to do, the install script (SELECT ISD, INSTALL for load 84E602, LOAD 84E8 blocks of
 * C4 {load file}, INSTALL 84E604, make selectable 84E608) or the delete script (DELETE 84E4 P2 80
 * of the applet and its load file); it ends with 204 and TSM-Admin-Status-Code 4000 (done), 6000
 * (script or SE failure, or the request's status code 6000: SE not readable) or 5002 (unknown
 * service). A service of the wallet server (WalletServer.state()) that the catalog lacks is served
 * by the catalog entry of its applet AID; one without an applet needs no script. A DeployService
 * or TerminateService that ends in 4000 is recorded there as the SIM's customer owning the
 * service or no longer.
 */
public final class TsmServer {
	public static final int PORT = 8643;
	static final String ISD = "A000000151000000";

	/** A catalog entry: what the TSM installs for a service id. */
	public static final class Service {
		public String id, aid, elf, body;
	}

	private static final class Tx {
		String action, id, iccid;
		Service service;
		int step;
	}

	private static HttpsServer server;
	private static Map<String, Service> catalog;
	private static final Map<String, Tx> transactions = new ConcurrentHashMap<String, Tx>();

	public static synchronized Map<String, Service> catalog() {
		if (catalog == null) {
			catalog = new LinkedHashMap<String, Service>();
			try {
				String path = System.getProperty("standin.tsm", "stubs/standin/tsm-catalog.txt");
				Service s = null;
				for (String line : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).split("\n")) {
					String[] t = line.trim().split("\\s+");
					if (line.trim().isEmpty() || t[0].startsWith("#")) {
						continue;
					}
					if (t[0].equals("service")) {
						s = new Service();
						s.id = t[1];
						s.aid = t[2].toUpperCase();
						s.elf = t[3].toUpperCase();
						s.body = "";
						catalog.put(s.id, s);
					} else {
						s.body += line.trim() + "\n";
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("stand-in TSM catalog", e);
			}
		}
		return catalog;
	}

	public static Service byAid(String aid) {
		for (Service s : catalog().values()) {
			if (s.aid.equalsIgnoreCase(aid)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Over the air outside a session of the phone (the SIM's own OTA channel): the membership
	 * applet's record of a service (cspId = service id, track2, status 01, bar code type 01) is written
	 * with UPDATE RECORD into the record that holds that cspId, else into the first free one; with
	 * track2 null that record is emptied. False when the SIM lacks the applet.
	 */
	public static boolean membershipRecord(String aid, String serviceId, String track2) {
		SimCard sim = SimCard.get();
		SimCard.Sel sel = sim.select(SimCard.hex(aid));
		if (sel == null) {
			return false;
		}
		String csp = (serviceId + "0000000000000000").substring(0, 16);
		byte[] r = sim.transmit(sel, SimCard.hex("8076000108" + csp));
		int n = 1;
		if (r.length > 2) {
			n = r[0] & 0xFF;
		} else if (track2 == null) {
			return true;
		} else {
			for (;; n++) { // the first free record: empty, all FF, or the one after the last
				byte[] b = sim.transmit(sel, SimCard.hex(String.format("00B2%02X0C00", n)));
				if (b.length <= 2 || (b[0] & 0xFF) == 0xFF) {
					break;
				}
			}
		}
		String data = track2 == null ? String.join("", java.util.Collections.nCopies(30, "FF"))
				: csp + (track2 + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF").substring(0, 40) + "0101";
		byte[] sw = sim.transmit(sel, SimCard.hex(String.format("00DC%02X011E", n) + data));
		return sw.length == 2 && sw[0] == (byte) 0x90;
	}

	/** Idempotent; tests and the start command call it. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			X509V3CertificateGenerator g = new X509V3CertificateGenerator();
			X509Principal name = new X509Principal("CN=ota.example");
			g.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
			g.setIssuerDN(name);
			g.setSubjectDN(name);
			g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
			g.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
			g.setPublicKey(kp.getPublic());
			g.setSignatureAlgorithm("SHA256WithRSAEncryption");
			// the OTA hosts of the code's URLs (stubs/hosts), for clients that check the host name
			ASN1EncodableVector hosts = new ASN1EncodableVector();
			for (String h : new String[] { "ota.example", "ota.wallet.example", "ota-server.example", "wallet-ota.example",
					"wallet.ota.example", "wallet.example", "wallet.unicompayment.com" }) {
				hosts.add(new GeneralName(GeneralName.dNSName, h));
			}
			g.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new DERSequence(hosts)));
			X509Certificate cert = g.generate(kp.getPrivate());
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			ks.setKeyEntry("tsm", kp.getPrivate(), "standin".toCharArray(), new Certificate[] { cert });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "TsmServer");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", TsmServer::exchange);
			s.start();
			PayServer.trust(cert);
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("TSM server stand-in", e);
		}
	}

	private static void exchange(HttpExchange ex) {
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			String tid = ex.getRequestHeaders().getFirst("TSM-Admin-Transaction-ID");
			Tx tx = tid == null ? null : transactions.get(tid);
			if (tx == null) {
				tx = new Tx();
				tx.action = ex.getRequestHeaders().getFirst("TSM-Admin-Request-Action");
				String info = ex.getRequestHeaders().getFirst("TSM-Admin-Service-Information");
				String id = info == null ? "" : info.replaceAll(".*id/([^;]*).*", "$1");
				tx.service = catalog().get(id);
				tx.id = id;
				tx.iccid = ex.getRequestHeaders().getFirst("X-Admin-SE-List");
				tx.iccid = tx.iccid == null ? null : tx.iccid.replaceAll(".*iccid/([^;]*).*", "$1");
				JsonObject known;
				synchronized (WalletServer.state()) {
					known = WalletServer.state().services.get(id);
				}
				if (tx.service == null && known != null && WalletServer.str(known, "appletAid") != null) {
					tx.service = byAid(WalletServer.str(known, "appletAid")); // a service sharing a listed applet
				}
				if ("6000".equals(ex.getRequestHeaders().getFirst("TSM-Admin-Status-Code"))) {
					end(ex, tid, "6000");
				} else if (known != null && WalletServer.str(known, "appletAid") == null && tid != null) {
					owner(tx); // a service without an applet: nothing to do on the SIM
					end(ex, tid, "4000");
				} else if (tx.service == null || tid == null) {
					end(ex, tid, "5002");
				} else {
					transactions.put(tid, tx);
					script(ex, tid, tx, select(tx.service.aid));
				}
				return;
			}
			List<byte[]> report = report(body.toByteArray());
			boolean ok = "ok".equals(ex.getRequestHeaders().getFirst("X-Admin-Script-Status"));
			for (byte[] r : report) {
				ok &= r.length >= 2 && r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == 0;
			}
			boolean install = !"TerminateService".equals(tx.action);
			if (tx.step == 1) {
				if (install == ok) {
					owner(tx);
					end(ex, tid, "4000");
				} else {
					script(ex, tid, tx, install ? install(tx) : delete(tx.service));
				}
			} else {
				if (ok) {
					owner(tx);
				}
				end(ex, tid, ok ? "4000" : "6000");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * The wallet server shares the TSM's back end: the customer of the SIM (by the ICCID of
	 * X-Admin-SE-List) owns a service once deployed (16) and no longer once terminated.
	 */
	private static void owner(Tx tx) {
		WalletServer.State st = WalletServer.state();
		synchronized (st) {
			JsonObject customer = st.customerByIccid(tx.iccid);
			if (customer == null || !st.services.containsKey(tx.id)) {
				return;
			}
			if ("TerminateService".equals(tx.action)) {
				customer.getAsJsonObject("services").remove(tx.id);
			} else if ("DeployService".equals(tx.action)) {
				customer.getAsJsonObject("services").addProperty(tx.id, 16);
			}
		}
	}

	private static void end(HttpExchange ex, String tid, String code) throws IOException {
		if (tid != null) {
			transactions.remove(tid);
			ex.getResponseHeaders().add("TSM-Admin-Transaction-ID", tid);
		}
		ex.getResponseHeaders().add("TSM-Admin-Status-Code", code);
		ex.sendResponseHeaders(204, -1);
	}

	private static void script(HttpExchange ex, String tid, Tx tx, List<String> apdus) throws IOException {
		ByteArrayOutputStream v = new ByteArrayOutputStream();
		for (String a : apdus) {
			v.write(tlv(0x22, SimCard.hex(a)));
		}
		byte[] out = tlv(0xAE, v.toByteArray());
		ex.getResponseHeaders().add("TSM-Admin-Transaction-ID", tid);
		ex.getResponseHeaders().add("X-Admin-Next-URI", "?cmd=" + (++tx.step));
		ex.getResponseHeaders().add("Content-Type", "application/vnd.globalplatform.card-content-mgt;version=1.0");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
	}

	private static List<String> select(String aid) {
		List<String> l = new ArrayList<String>();
		l.add(String.format("00A40400%02X%s", aid.length() / 2, aid));
		return l;
	}

	private static List<String> install(Tx tx) {
		Service s = tx.service;
		List<String> l = select(ISD);
		l.add(String.format("84E60200%02X%02X%s000000", s.elf.length() / 2 + 4, s.elf.length() / 2, s.elf));
		// an SP's card carries the number its bank issued for this SIM at apply: an e-cash card in track 2 (tag 57 of
		// record 01), the membership card in the 20 characters its file EF01 starts with
		String no = SpBanks.cardOn(tx.id, tx.iccid), body = no == null ? s.body
				: s.body.replaceFirst("(record 01 70[0-9A-F]{2}5710)\\d{16}D", "$1" + no + "D")
						.replaceFirst("(file EF01 )[0-9A-F]{40}", "$1" + SimCard.hexs(no.getBytes(StandardCharsets.US_ASCII)));
		byte[] file = tlv(0xC4, body.getBytes(StandardCharsets.UTF_8));
		for (int off = 0, n = 0; off < file.length; off += 200, n++) {
			int len = Math.min(200, file.length - off);
			l.add(String.format("84E8%02X%02X%02X", off + len == file.length ? 0x80 : 0, n, len)
					+ SimCard.hexs(java.util.Arrays.copyOfRange(file, off, off + len)));
		}
		String ids = String.format("%02X%s%02X%s%02X%s", s.elf.length() / 2, s.elf, s.aid.length() / 2, s.aid, s.aid.length() / 2, s.aid);
		l.add(String.format("84E60400%02X%s010002C90000", ids.length() / 2 + 6, ids));
		ids = String.format("0000%02X%s", s.aid.length() / 2, s.aid);
		l.add(String.format("84E60800%02X%s010000", ids.length() / 2 + 3, ids));
		return l;
	}

	private static List<String> delete(Service s) {
		List<String> l = select(ISD);
		l.add(String.format("84E40080%02X4F%02X%s", s.aid.length() / 2 + 2, s.aid.length() / 2, s.aid));
		return l;
	}

	/** The R-APDUs of a report AB { 80 01 n, 23 len R-APDU ... }. */
	private static List<byte[]> report(byte[] b) {
		List<byte[]> l = new ArrayList<byte[]>();
		if (b.length < 2) {
			return l;
		}
		int pos = 1, len = b[pos] & 0xFF;
		pos += len > 0x80 ? 1 + (len & 0x7F) : 1;
		while (pos + 1 < b.length) {
			int tag = b[pos] & 0xFF, n = b[pos + 1] & 0xFF;
			if (tag == 0x23) {
				l.add(java.util.Arrays.copyOfRange(b, pos + 2, pos + 2 + n));
			}
			pos += 2 + n;
		}
		return l;
	}

	private static byte[] tlv(int tag, byte[] v) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(tag);
		if (v.length > 255) {
			o.write(0x82);
			o.write(v.length >> 8);
		} else if (v.length > 127) {
			o.write(0x81);
		}
		o.write(v.length & 0xFF);
		o.write(v, 0, v.length);
		return o.toByteArray();
	}
}
