package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in SIM (UICC secure element) behind the org.simalliance.openmobileapi stand-in; replaces
 * the phone's SIM card. It keeps applets by AID, loaded at first use from the data file
 * stubs/standin/sim-card.txt (system property standin.sim), whose format is:
 * <pre>
 * applet AID [kind=isd|crs|app] [pin=ascii|pinhex=HEX] [puk=ascii] [pinon=0|1] [balance=fen] [status=0|1]
 *        [priority=N] [key=HEX]
 *  fci HEX                          answer to SELECT by AID (default 6F{84 AID})
 *  file FID [sfi=N] [fci=HEX] [HEX] file (SELECT by FID answers its fci; the first is current)
 *  record SFI HEX                   next record of the short file SFI (hex)
 *  get INSP1P2 HEX                  answer of a fixed read, e.g. "get CA9F7F ..." or "get 520000 ..."
 *  gpo HEX                          AIP and AFL returned by GET PROCESSING OPTIONS
 * </pre>
 * Commands (any CLA): SELECT A4 by FID, READ BINARY B0 (SFI in P1 or current file), READ RECORD
 * B2, UPDATE RECORD DC, 76 (read the record whose data starts with the 8-byte key), GET BALANCE
 * 5C (4 bytes, fen), GET DATA CA (9F79 e-cash balance BCD, 9F36 ATC, else "get"), PUT DATA DA
 * (9F79 with a 4-byte MAC sets the balance, allowed after EXTERNAL AUTHENTICATE), PIN VERIFY 20,
 * CHANGE 24, DISABLE 26, ENABLE 28, RESET RETRY COUNTER 2C (63Cx, 6983 blocked), 10 cryptogram
 * (id(8) counter CRV(8) MAC(8)), 88 (CLA 80/90: host MAC check; CLA 00: internal authenticate),
 * GPO A8, GENERATE AC AE (CID, ATC, AC, issuer application data 9F10), EXTERNAL AUTHENTICATE 82 (after an ARQC), GET CHALLENGE 84. The card
 * manager (kind isd, A000000151000000) runs INSTALL E6 (P1 02 for load, 04 install, 08 make
 * selectable), LOAD E8 (blocks of C4 {load file}: the body text of an applet) and DELETE E4
 * (4F aid; an applet goes with its load file); the CRS (kind crs, A00000015143525300) runs GET STATUS F2 and SET STATUS F0 over the
 * kind=app applets (see CRSApplication). MACs are the first 8 bytes of SHA-1(key || data).
 */
public final class SimCard {
	public static final class App {
		String aid, kind = "app", pin, puk, elf;
		boolean pinOn, selectable = true;
		int tries = 3, status, priority = 0x31, savedPriority = -1, atc, counter;
		long balance;
		byte[] key = new byte[16], fci, gpo;
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>(), fileFci = new HashMap<String, byte[]>(), gets = new HashMap<String, byte[]>();
		final Map<Integer, String> sfi = new HashMap<Integer, String>();
		final Map<Integer, List<byte[]>> records = new HashMap<Integer, List<byte[]>>();

		public String aid() {
			return aid;
		}

		public long balance() {
			return balance;
		}

		public int status() {
			return status;
		}

		public int priority() {
			return priority;
		}
	}

	/** A logical channel's state. */
	public static final class Sel {
		public final App app;
		String file;
		boolean verified, arqc, issuerAuth;
		byte[] crv, hrv;

		Sel(App app) {
			this.app = app;
			file = app.files.isEmpty() ? null : app.files.keySet().iterator().next();
		}
	}

	private static SimCard card;
	private final Map<String, App> apps = new LinkedHashMap<String, App>();
	private final Map<String, String> loadFiles = new HashMap<String, String>();
	private String loadAid;
	private ByteArrayOutputStream loadBuf;
	private boolean contactless = true;
	private final SecureRandom random = new SecureRandom();

	public static synchronized SimCard get() {
		if (card == null) {
			card = new SimCard();
			try {
				String path = System.getProperty("standin.sim", "stubs/standin/sim-card.txt");
				card.parse(null, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("stand-in SIM data file", e);
			}
		}
		return card;
	}

	/** Back to the data file's content. */
	public static synchronized SimCard reset() {
		card = null;
		return get();
	}

	public synchronized App applet(String aid) {
		return apps.get(aid.toUpperCase());
	}

	private App parse(App app, String text) {
		for (String line : text.split("\n")) {
			String[] t = line.trim().split("\\s+");
			if (line.trim().isEmpty() || t[0].startsWith("#")) {
				continue;
			}
			if (t[0].equals("applet")) {
				app = new App();
				app.aid = t[1].toUpperCase();
				for (int i = 2; i < t.length; i++) {
					attr(app, t[i].split("=", 2));
				}
				apps.put(app.aid, app);
			} else if (t[0].equals("file")) {
				app.files.put(t[1], t.length > 2 && !t[t.length - 1].contains("=") ? hex(t[t.length - 1]) : new byte[0]);
				for (String a : t) {
					if (a.startsWith("sfi=")) app.sfi.put(Integer.parseInt(a.substring(4), 16), t[1]);
					if (a.startsWith("fci=")) app.fileFci.put(t[1], hex(a.substring(4)));
				}
			} else if (t[0].equals("record")) {
				int s = Integer.parseInt(t[1], 16);
				if (!app.records.containsKey(s)) app.records.put(s, new ArrayList<byte[]>());
				app.records.get(s).add(hex(t[2]));
			} else if (t[0].equals("get")) {
				app.gets.put(t[1].toUpperCase(), hex(t[2]));
			} else if (t[0].equals("fci")) {
				app.fci = hex(t[1]);
			} else if (t[0].equals("gpo")) {
				app.gpo = hex(t[1]);
			} else {
				for (String kv : t) attr(app, kv.split("=", 2));
			}
		}
		return app;
	}

	private static void attr(App app, String[] kv) {
		String k = kv[0], v = kv[1];
		if (k.equals("kind")) app.kind = v;
		else if (k.equals("pin")) { app.pin = v; app.pinOn = true; }
		else if (k.equals("pinhex")) { app.pin = new String(hex(v), StandardCharsets.ISO_8859_1); app.pinOn = true; }
		else if (k.equals("puk")) app.puk = v;
		else if (k.equals("pinon")) app.pinOn = v.equals("1");
		else if (k.equals("balance")) app.balance = Long.parseLong(v);
		else if (k.equals("status")) app.status = Integer.parseInt(v);
		else if (k.equals("priority")) app.priority = Integer.parseInt(v);
		else if (k.equals("key")) app.key = hex(v);
	}

	/** SELECT by AID: the channel on the applet, or null when the card has no selectable one. */
	public synchronized Sel select(byte[] aid) {
		App app = aid == null ? apps.get("A000000151000000") : apps.get(hexs(aid));
		return app == null || !app.selectable ? null : new Sel(app);
	}

	public byte[] fci(Sel sel) {
		byte[] aid = hex(sel.app.aid);
		return ok(sel.app.fci != null ? sel.app.fci : cat(new byte[]{0x6F, (byte) (aid.length + 2), (byte) 0x84, (byte) aid.length}, aid));
	}

	public synchronized byte[] transmit(Sel sel, byte[] c) {
		App a = sel.app;
		int ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
		byte[] data = c.length > 5 ? java.util.Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF)) : new byte[0];
		int le = c.length == 5 ? c[4] & 0xFF : 0;
		String key = String.format("%02X%02X%02X", ins, p1, p2);
		if (a.kind.equals("isd") && (ins == 0xE6 || ins == 0xE8 || ins == 0xE4)) return admin(ins, p1, data);
		if (a.kind.equals("crs") && (ins == 0xF2 || ins == 0xF0)) return crs(ins, p1, p2, data);
		switch (ins) {
			case 0xA4:
				if (p1 == 0x04) return a.aid.equals(hexs(data)) ? fci(sel) : sw(0x6A82);
				String fid = hexs(data);
				if (!a.files.containsKey(fid)) return sw(0x6A82);
				sel.file = fid;
				return ok(a.fileFci.containsKey(fid) ? a.fileFci.get(fid) : new byte[0]);
			case 0xB0: {
				String f = (p1 & 0x80) != 0 ? a.sfi.get(p1 & 0x1F) : sel.file;
				int off = (p1 & 0x80) != 0 ? p2 : (p1 << 8 | p2);
				byte[] content = f == null ? null : a.files.get(f);
				if (content == null) return sw(0x6A82);
				if (off > content.length) return sw(0x6B00);
				int n = le == 0 ? content.length - off : Math.min(le, content.length - off);
				return ok(java.util.Arrays.copyOfRange(content, off, off + n));
			}
			case 0xB2: {
				List<byte[]> recs = a.records.get(p2 >> 3);
				if (recs == null) return sw(0x6A82);
				return p1 < 1 || p1 > recs.size() ? sw(0x6A83) : ok(recs.get(p1 - 1));
			}
			case 0xDC: {
				List<byte[]> recs = a.records.get(1);
				if (recs == null) a.records.put(1, recs = new ArrayList<byte[]>());
				while (recs.size() < p1) recs.add(new byte[0]);
				recs.set(p1 - 1, data);
				return sw(0x9000);
			}
			case 0x76:
				for (Map.Entry<Integer, List<byte[]>> e : a.records.entrySet()) {
					for (int i = 0; i < e.getValue().size(); i++) {
						byte[] r = e.getValue().get(i);
						if (r.length >= 8 && java.util.Arrays.equals(java.util.Arrays.copyOf(r, 8), java.util.Arrays.copyOf(data, 8))) {
							return ok(cat(new byte[]{(byte) (i + 1)}, r));
						}
					}
				}
				return sw(0x6A83);
			case 0x5C:
				return ok(new byte[]{(byte) (a.balance >> 24), (byte) (a.balance >> 16), (byte) (a.balance >> 8), (byte) a.balance});
			case 0xCA:
				if (key.equals("CA9F79")) return ok(cat(hex("9F7906"), hex(String.format("%012d", a.balance))));
				if (key.equals("CA9F36")) return ok(cat(hex("9F3602"), new byte[]{(byte) (a.atc >> 8), (byte) a.atc}));
				return a.gets.containsKey(key) ? ok(a.gets.get(key)) : sw(0x6A88);
			case 0xDA:
				if (key.equals("DA9F79")) {
					if (!sel.issuerAuth) return sw(0x6985);
					a.balance = Long.parseLong(hexs(java.util.Arrays.copyOf(data, 6)));
					return sw(0x9000);
				}
				a.gets.put("CA" + key.substring(2), cat(hex(key.substring(2) + String.format("%02X", data.length)), data));
				return sw(0x9000);
			case 0x20: case 0x24: case 0x26: case 0x28: case 0x2C:
				return pin(sel, ins, data);
			case 0x10: {
				if (a.pin != null && a.tries == 0) return sw(0x6983);
				sel.hrv = data;
				sel.crv = new byte[8];
				random.nextBytes(sel.crv);
				byte[] id = a.gets.containsKey("CA0042") ? java.util.Arrays.copyOfRange(a.gets.get("CA0042"), 2, 10) : new byte[8];
				return ok(cat(cat(id, new byte[]{(byte) ++a.counter}), cat(sel.crv, mac(a, cat(data, sel.crv)))));
			}
			case 0x88:
				if (c[0] == 0x00) return ok(cat(new byte[]{(byte) 0x80, 8}, mac(a, data)));
				if (sel.crv == null) return sw(0x6985);
				return java.util.Arrays.equals(data, mac(a, cat(sel.crv, sel.hrv))) ? sw(0x9000) : sw(0x6300);
			case 0xA8:
				if (a.gpo == null) return sw(0x6985);
				a.atc++;
				return ok(cat(new byte[]{(byte) 0x80, (byte) a.gpo.length}, a.gpo));
			case 0xAE: {
				// CVR byte 2: AC type of the 2nd GENERATE AC (bits 8-7, 10 = none yet) and of the 1st (bits 6-5)
				int cvr = sel.arqc ? (p1 & 0x40) | 0x20 : 0x80 | (p1 >> 2 & 0x30);
				sel.arqc = (p1 & 0xC0) == 0x80;
				byte[] ac = mac(a, cat(data, new byte[]{(byte) (a.atc >> 8), (byte) a.atc}));
				// 9F10, PBOC's 19 bytes: length, key index, CVN, CVR, algorithm; issuer discretionary data (length 0A, id 01)
				byte[] iad = {7, 1, 1, 3, (byte) cvr, 0, 0, 1, 0x0A, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				return ok(cat(cat(new byte[]{(byte) 0x80, (byte) (11 + iad.length), (byte) (p1 & 0xC0), (byte) (a.atc >> 8), (byte) a.atc}, ac), iad));
			}
			case 0x82:
				if (!sel.arqc) return sw(0x6985);
				sel.issuerAuth = true;
				return sw(0x9000);
			case 0x84: {
				byte[] r = new byte[le == 0 ? 8 : le];
				random.nextBytes(r);
				return ok(r);
			}
			default:
				return a.gets.containsKey(key) ? ok(a.gets.get(key)) : sw(0x6D00);
		}
	}

	private byte[] pin(Sel sel, int ins, byte[] data) {
		App a = sel.app;
		if (a.pin == null) return sw(0x6A88);
		String d = new String(data, StandardCharsets.ISO_8859_1);
		if (ins == 0x2C) {
			if (a.puk == null || !d.startsWith(a.puk)) return sw(0x6982);
			a.pin = d.substring(a.puk.length());
			a.tries = 3;
			return sw(0x9000);
		}
		if (ins == 0x20 && data.length == 0) return !a.pinOn || sel.verified ? sw(0x9000) : sw(0x63C0 | a.tries);
		if (a.tries == 0) return sw(0x6983);
		if (!d.startsWith(a.pin) || (ins != 0x24 && d.length() != a.pin.length())) {
			a.tries--;
			return a.tries == 0 ? sw(0x6983) : sw(0x63C0 | a.tries);
		}
		a.tries = 3;
		sel.verified = true;
		if (ins == 0x24) a.pin = d.substring(a.pin.length());
		if (ins == 0x26) a.pinOn = false;
		if (ins == 0x28) a.pinOn = true;
		return sw(0x9000);
	}

	private byte[] admin(int ins, int p1, byte[] d) {
		if (ins == 0xE4) {
			String aid = hexs(java.util.Arrays.copyOfRange(d, 2, 2 + d[1]));
			App app = apps.remove(aid);
			if (app == null && loadFiles.remove(aid) == null) return sw(0x6A88);
			if (app != null && app.elf != null) loadFiles.remove(app.elf);
			return sw(0x9000);
		}
		if (ins == 0xE8) {
			loadBuf.write(d, 0, d.length);
			if ((p1 & 0x80) != 0) {
				byte[] f = loadBuf.toByteArray();
				int skip = (f[1] & 0xFF) > 0x80 ? 2 + (f[1] & 0x7F) : 2;
				loadFiles.put(loadAid, new String(f, skip, f.length - skip, StandardCharsets.UTF_8));
			}
			return sw(0x9000);
		}
		String elf = hexs(java.util.Arrays.copyOfRange(d, 1, 1 + d[0]));
		if (p1 == 0x02) {
			loadAid = elf;
			loadBuf = new ByteArrayOutputStream();
			return sw(0x9000);
		}
		int pos = 1 + d[0];
		pos += 1 + d[pos];
		String aid = hexs(java.util.Arrays.copyOfRange(d, pos + 1, pos + 1 + d[pos]));
		if ((p1 & 0x04) != 0) {
			if (!loadFiles.containsKey(elf)) return sw(0x6A88);
			if (apps.containsKey(aid)) return sw(0x6A80);
			App app = parse(null, "applet " + aid + "\n" + loadFiles.get(elf));
			app.elf = elf;
			app.selectable = (p1 & 0x08) != 0;
		}
		if ((p1 & 0x08) != 0) {
			if (!apps.containsKey(aid)) return sw(0x6A88);
			apps.get(aid).selectable = true;
		}
		return sw(0x9000);
	}

	private byte[] crs(int ins, int p1, int p2, byte[] d) {
		String aid = d.length > 2 ? hexs(java.util.Arrays.copyOfRange(d, 2, 2 + d[1])) : null;
		App target = aid == null ? null : apps.get(aid);
		if (aid != null && (target == null || !target.kind.equals("app"))) return sw(0x6A88);
		if (ins == 0xF2) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (App a : apps.values()) {
				if (a.kind.equals("app") && (target == null || a == target)) {
					byte[] id = hex(a.aid);
					byte[] e = cat(cat(new byte[]{0x4F, (byte) id.length}, id), new byte[]{(byte) 0x9F, 0x70, 1, (byte) a.status, (byte) 0x87, 1, (byte) a.priority});
					out.write(0x61);
					out.write(e.length);
					out.write(e, 0, e.length);
				}
			}
			return ok(out.toByteArray());
		}
		if (p1 == 0x01) {
			target.status = p2;
		} else if (p1 == 0x02 && p2 == 0x01) {
			for (App a : apps.values()) if (a.priority == 0) a.priority = 0x31;
			target.priority = 0;
		} else if (p1 == 0x02 && p2 == 0x02) {
			target.savedPriority = target.priority;
			target.priority = 0;
		} else if (p1 == 0x02 && p2 == 0x03 && target.savedPriority >= 0) {
			target.priority = target.savedPriority;
			target.savedPriority = -1;
		} else if (p1 == 0x03) {
			contactless = p2 == 0x01;
		} else {
			return sw(0x6A86);
		}
		return sw(0x9000);
	}

	public boolean isContactlessOn() {
		return contactless;
	}

	/** Installs an applet from load-file text (the TSM app's download); false if present. */
	public synchronized boolean install(String aid, String body) {
		if (apps.containsKey(aid.toUpperCase())) return false;
		parse(null, "applet " + aid + "\n" + body);
		return true;
	}

	public synchronized boolean delete(String aid) {
		return apps.remove(aid.toUpperCase()) != null;
	}

	private static byte[] mac(App a, byte[] data) {
		try {
			return java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(cat(a.key, data)), 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] ok(byte[] data) {
		return cat(data, new byte[]{(byte) 0x90, 0x00});
	}

	static byte[] sw(int sw) {
		return new byte[]{(byte) (sw >> 8), (byte) sw};
	}

	static byte[] cat(byte[] a, byte[] b) {
		byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static byte[] hex(String s) {
		byte[] r = new byte[s.length() / 2];
		for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return r;
	}

	public static String hexs(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}
}
