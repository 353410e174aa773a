package standin;

/*
 * Stand-in banks (continued from SpBanks) for the SPs whose messages are binary or fixed-width:
 * 32001000 (3DES session key exchanged under the bank's RSA key, fixed-width fields, PIN block
 * under a per-session raw RSA key) and 11003000 (LV4 lists of UTF-16BE fields, the PIN wrapped
 * under the key of the certificate res/raw/ecserver, whose private key is held here).
 * Replaces those banks' hosts behind the wallet server.
 */

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;

import standin.SpBanks.Account;
import standin.SpBanks.Bank;
import standin.SpBanks.Refused;

final class SpBanksB {
	/** Private key of res/raw/ecserver (the 11003000 bank's certificate). */
	static final String KEY_11003000 = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKF43q/99QQXnPqhzEHNdu8kyryu5jjcoXEqg1VdyLetBs/x9d/axGwagrlkBV3GJSlXtqCq7Vad6/P5s1ycxmeEkqXN6zV/umIRPlFGjtdL0CGrBJSn+S9UbDZcXAwnBpEQZbsY1b1tpbr5SP7zv7zORp8hLZvRM1xhNrFIKP3ZAgMBAAECgYApnTb28GJG7bb9ONmlU8iFFVxSiFi46tOIkMZMJ+FkxOjuipMtX/ojSinKkaZ4ZmqJXxuoCKUmH4kB1aaOBbFz73XK39rhMf62aUyo5oJqy20OJlv+BN1h8KqJWGnhw9SEGio0FTYWIE3gKd2t/bV7dvqVvpQx5HNVe6IPGNuNAQJBANE13SmZiRue6KvTGNIsJrGj0G5hx1NVgxguIGho3w+NAwpYOWzfoWN3pKI/Gzvx21lldOYxsDq0kSsd1qGR8ZECQQDFlcyHAmMMeLaZe1BqRWMP2oG/cBTT76CAzhs+UkSPFrua8xGzkUu/bRpBH8c7dwtQG7Cfx0IQN4buFBVyE6PJAkBKsGUtpc+qGbhNJ4bz+akywB34WlYT7TJpHoaZX99KqPgN6GNP+CKg5STUe50YcIbzymHKkLCutKoi73shoX3RAkEAgIVI7YTC8sjOVZVdoFKT9ir2fJSmJ5lV+JKYK/iNOdnanBaBrCDVeaW5DyVhja+If0oToEqXET9dGB2eOX7G6QJAR4fNUDEHB3RutVm6i3+66yGZ4hL+tNZFx0OP0b+Ut6zgneh9VMcwLusk4nbK1ckHdC78+3mupryedDZn03YKlA==";

	/** The 32001000 bank's own key pair; CGBUtils.key (setting sp_32001000.bank.key) is its public half. */
	static final KeyPair CGB;

	static {
		// One key pair per JVM (kept with the system properties), so that every copy of this class
		// (Robolectric loads one per sandbox) matches the setting.
		synchronized (System.getProperties()) {
			KeyPair kp = (KeyPair) System.getProperties().get("standin.sp_32001000.keypair");
			if (kp == null) {
				try {
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(1024);
					kp = g.generateKeyPair();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				System.getProperties().put("standin.sp_32001000.keypair", kp);
				System.setProperty("sp_32001000.bank.key", Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
			}
			CGB = kp;
		}
	}

	static void install() {
		WalletServer.onSp("32001000", SpBanksB::cgb);
		WalletServer.onSp("11003000", SpBanksB::unicom);
		WalletServer.onSp("11004000", SpBanksB::citic);
	}

	// ---- 32001000 ----

	/** Session: 3DES key and the raw RSA key pair for the PIN block, by key index. */
	static final Map<String, Object[]> sessions = new HashMap<String, Object[]>();

	static Cipher des3(String key, int mode) throws Exception {
		byte[] k = new byte[24];
		byte[] b = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, k, 0, Math.min(24, b.length));
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c;
	}

	static String cgb(String request, WalletServer.State st) throws WalletServer.Fail {
		JsonObject rq = SpBanks.parse(request);
		String code = WalletServer.str(rq, "ProcessCode"), pd = WalletServer.str(rq, "ProcessData");
		Bank b = SpBanks.bank("32001000");
		try {
			synchronized (b) {
				if ("03".equals(code)) {
					String plain = SpBanks.rsaDecrypt(CGB.getPrivate(), pd, "RSA/ECB/PKCS1Padding");
					String desKey = plain.substring(0, 32), index = String.format("%020d", sessions.size() + 1);
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(1024);
					KeyPair pin = g.generateKeyPair();
					sessions.put(index, new Object[] { desKey, pin });
					String data = index + ((RSAPublicKey) pin.getPublic()).getModulus().toString(16).toUpperCase();
					return SpBanks.answer("00000000", "\u6210\u529f", SpBanks.hex(des3(desKey, Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8))), "01");
				}
				String index = new String(SpBanks.unhex(pd.substring(0, 40)), StandardCharsets.UTF_8);
				Object[] s = sessions.get(index);
				if (s == null) {
					return SpBanks.answer("00000001", "\u5bc6\u94a5\u7d22\u5f15\u65e0\u6548", "", "02");
				}
				String desKey = (String) s[0];
				String f = new String(des3(desKey, Cipher.DECRYPT_MODE).doFinal(SpBanks.unhex(pd.substring(40))), StandardCharsets.UTF_8);
				String reply = cgbReply(b, st, code, f, (KeyPair) s[1]);
				boolean apply = "91".equals(code) || "92".equals(code);
				return SpBanks.answer("00000000", apply ? reply.substring(4) : "", SpBanks.hex(des3(desKey, Cipher.ENCRYPT_MODE).doFinal(reply.getBytes(StandardCharsets.UTF_8))),
						!apply || reply.startsWith("0000") ? "01" : "02");
			}
		} catch (Exception e) {
			return SpBanks.answer("00000001", "\u8bf7\u6c42\u65e0\u6cd5\u89e3\u6790", "", "02");
		}
	}

	/** Fixed-width fields, read in order. */
	static final class Fields {
		final String s;
		int p;

		Fields(String s) {
			this.s = s;
		}

		String next(int n) {
			String v = s.substring(p, Math.min(s.length(), p + n));
			p += n;
			return v.trim();
		}
	}

	static String pinOf(KeyPair k, String block) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
		c.init(Cipher.DECRYPT_MODE, k.getPrivate());
		byte[] p = c.doFinal(SpBanks.unhex(block));
		String t = new String(p, StandardCharsets.US_ASCII).replace("\0", "");
		return t.startsWith("06") ? t.substring(2) : t;
	}

	static String pad(String v, int n) {
		StringBuilder sb = new StringBuilder(v);
		while (sb.length() < n) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/** The reply text: a 4-character answer code, then the fields of that answer. */
	static String cgbReply(Bank b, WalletServer.State st, String code, String f, KeyPair pinKey) throws Exception {
		if ("91".equals(code) || "92".equals(code)) {
			Fields r = new Fields(f);
			String name = r.next(122), idType = r.next(1), id = r.next(30), phone = r.next(15), pan = r.next(32), type = r.next(1), pin = r.next(512), cvn2 = r.next(3), exp = r.next(4);
			JsonObject c = SpBanks.customerById(st, id);
			if (c == null || !name.equals(WalletServer.str(c, "name"))) {
				return "0001\u7528\u6237\u4fe1\u606f\u4e0d\u7b26";
			}
			if ("92".equals(code)) {
				if (!pan.equals(b.bound.get(id))) {
					return "0003\u5361\u53f7\u672a\u5f00\u901a";
				}
				b.bound.remove(id);
				b.loads.remove("ecash:" + pan); // the card leaves the SIM with what was loaded onto it
				return "0000\u5220\u9664\u6210\u529f";
			}
			try {
				SpBanks.check(b, pan, id, pin.isEmpty() ? null : pinOf(pinKey, pin), exp, cvn2);
			} catch (Refused e) {
				return "0002" + e.getMessage();
			}
			b.bound.put(id, pan);
			return "0000\u5f00\u901a\u6210\u529f";
		}
		Fields r = new Fields(f);
		String date = r.next(8), time = r.next(6), ssn = r.next(22);
		// 02 (card-write notice) has the original date, time, serial and answer code, then the amount and the card's write status
		boolean notice = "02".equals(code);
		if (notice) {
			r.next(40);
		}
		String amt = notice ? r.next(12) : null, written = notice ? r.next(4) : "";
		String card = r.next(20), seq = r.next(3), type = r.next(1);
		amt = notice ? amt : r.next(12);
		r.next(5);
		String pin = r.next(512);
		r.next(37);
		String holder = r.next(64);
		r.next(21);
		r.next(3);
		String ic = r.next(512);
		Account a = b.bound.containsValue(card) ? b.accounts.get(card) : null;
		long fen = Long.parseLong(amt);
		String rc = a == null || !notice && a.password != null && !a.password.equals(pinOf(pinKey, pin)) ? "0055"
				: notice ? (written.equals("9000") ? "0000" : "0006") : fen > a.fen ? "0051" : "0000";
		// the request carries no card balance: the bank keeps what it has loaded onto each card (9F79 is set, not added to)
		long[] ecash = a == null ? null : b.loads.computeIfAbsent("ecash:" + card, k -> new long[1]);
		if (notice && rc.equals("0006")) {
			a.fen += fen; // the card was not written: the load is given back
			ecash[0] -= fen;
		}
		String ic55 = "";
		if (rc.equals("0000") && !notice) {
			a.fen -= fen;
			String cmd = "04DA9F790A" + String.format("%012d", ecash[0] += fen);
			ic55 = "910A" + SpBanks.arpc(ic.length() > 16 ? ic.substring(0, 16) : ic) + "72000000" + cmd
					+ SpBanks.hex(java.util.Arrays.copyOf(SpBanks.mac(SpBanks.ISSUER_KEY, SpBanks.unhex(cmd)), 4)) + "00";
		}
		String text = rc.equals("0000") ? "\u5708\u5b58\u6210\u529f" : rc.equals("0051") ? "\u4f59\u989d\u4e0d\u8db3"
				: rc.equals("0006") ? "\u5199\u5361\u5931\u8d25\uff0c\u5df2\u9000\u6b3e" : "\u5bc6\u7801\u9519\u8bef";
		StringBuilder sb = new StringBuilder();
		sb.append(pad(date, 8)).append(pad(time, 6)).append(pad(ssn, 22)).append(rc).append(pad(text, 60))
				.append("000000").append(pad(holder, 64)).append("000000").append(pad(card, 20)).append(pad(seq, 3))
				.append(String.format("%012d", fen)).append("000000000000").append(date.length() >= 8 ? date.substring(4) : "0000").append(pad(date, 8))
				.append("000000000001").append("156").append("000").append(String.format("%03d", ic55.length())).append(pad(ic55, 512));
		return sb.toString();
	}

	// ---- 11003000 ----

	static PrivateKey unicomKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY_11003000)));
	}

	static List<String> lv4(String hex) {
		List<String> out = new ArrayList<String>();
		int n = Integer.parseInt(hex.substring(0, 4), 16), p = 4;
		for (int i = 0; i < n; i++) {
			int l = Integer.parseInt(hex.substring(p, p + 4), 16) * 2;
			out.add(new String(SpBanks.unhex(hex.substring(p + 4, p + 4 + l)), StandardCharsets.UTF_16BE));
			p += 4 + l;
		}
		return out;
	}

	static String lv4(String... values) {
		StringBuilder sb = new StringBuilder(String.format("%04X", values.length));
		for (String v : values) {
			String h = v == null ? "" : SpBanks.hex(v.getBytes(StandardCharsets.UTF_16BE));
			sb.append(String.format("%04X", h.length() / 2)).append(h);
		}
		return sb.toString();
	}

	/** The PIN the number keyboard wrapped: RSA(ecserver) over 48-char DES key + 3DES(digits). */
	static String unicomPin(String hex) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, unicomKey());
			String t = new String(c.doFinal(Base64.getDecoder().decode(new String(SpBanks.unhex(hex), StandardCharsets.US_ASCII))));
			byte[] key = com.pelritix.baselib.crypto.util.BytesUtil.hex2binary(t.substring(0, 48));
			return new String(com.pelritix.baselib.crypto.algorithm.DESede.decrypt(SpBanks.unhex(t.substring(48)), key));
		} catch (Exception e) {
			return null;
		}
	}

	static String unicom(String request, WalletServer.State st) {
		JsonObject rq = SpBanks.parse(request);
		String code = WalletServer.str(rq, "ProcessCode");
		Bank b = SpBanks.bank("11003000");
		List<String> f = lv4(WalletServer.str(rq, "ProcessData"));
		synchronized (b) {
			try {
				switch (code) {
				case "91": {
					JsonObject c = SpBanks.customerById(st, f.get(5));
					if (c == null || !WalletServer.str(c, "name").equals(f.get(3))) {
						return SpBanks.answer("00100001", "\u7528\u6237\u4fe1\u606f\u4e0d\u7b26", "", "02");
					}
					Account a = b.accounts.get(f.get(8));
					if (a == null || !f.get(5).equals(a.owner) || a.password == null || !a.password.equals(unicomPin(f.get(9)))) {
						return SpBanks.answer("00100003", "\u94f6\u884c\u5361\u53f7\u6216\u5bc6\u7801\u9519\u8bef", "", "02");
					}
					b.bound.put(f.get(1), a.no);
					SpBanks.issue(b, "11003000", f.get(1));
					return SpBanks.answer("00000000", "", "", "01");
				}
				case "05": {
					String no = b.bound.get(iccidOf(b, f.get(0)));
					return no == null ? SpBanks.answer("00100002", "\u672a\u7ed1\u5b9a\u94f6\u884c\u5361", "", "02")
							: SpBanks.answer("00000000", "", lv4(f.get(0), "01", no), "01");
				}
				case "01": {
					String no = b.bound.get(f.get(1));
					Account a = no == null ? null : b.accounts.get(no);
					long fen = SpBanks.fen(f.get(9)), balance = SpBanks.fen(f.get(12));
					// the e-cash-only card (AID ...0106...) loads from its bound card without a PIN
					if (a == null || !f.get(7).isEmpty() && !a.password.equals(unicomPin(f.get(7)))) {
						return SpBanks.answer("00100003", "\u5bc6\u7801\u9519\u8bef", "", "02");
					}
					if (balance + fen > 100000 || fen > a.fen) {
						return SpBanks.answer("00100004", "\u91d1\u989d\u8d85\u9650\u6216\u4f59\u989d\u4e0d\u8db3", "", "02");
					}
					a.fen -= fen;
					b.loads.put(f.get(21), new long[] { fen, 0 });
					b.keys.put(f.get(21), a.no);
					b.keys.put("load:" + f.get(5), f.get(21));
					String script = SpBanks.balanceScript(balance + fen);
					script = "72" + String.format("%02X", script.length() / 2) + script;
					return SpBanks.answer("00000000", "", lv4(f.get(21), script, f.get(9), "910A" + SpBanks.arpc(f.get(16))), "01");
				}
				case "02": {
					// the e-cash card's pending load, written (result 0) or not (1): the bank gives back what was not written
					String serial = b.keys.remove("load:" + f.get(4));
					long[] l = serial == null ? null : b.loads.get(serial);
					if (l == null || l[1] != 0) {
						return SpBanks.answer("00200001", "\u65e0\u6b64\u4ea4\u6613", "", "02");
					}
					l[1] = "0".equals(f.get(6)) ? 1 : 2;
					if (l[1] == 2) {
						b.accounts.get(b.keys.get(serial)).fen += l[0];
					}
					return SpBanks.answer("00000000", "", "", "01");
				}
				case "92": {
					String no = b.bound.get(f.get(1));
					JsonObject c = SpBanks.customerById(st, f.get(5));
					if (no == null || c == null || !WalletServer.str(c, "name").equals(f.get(3))
							|| !f.get(10).isEmpty() && !b.accounts.get(no).password.equals(unicomPin(f.get(10)))) {
						return SpBanks.answer("00100003", "\u7528\u6237\u4fe1\u606f\u6216\u5bc6\u7801\u9519\u8bef", "", "02");
					}
					b.bound.remove(f.get(1));
					return SpBanks.answer("00000000", "", "01", "01");
				}
				default:
					return SpBanks.answer("00000001", "\u4e0d\u652f\u6301\u7684\u4ea4\u6613", "", "02");
				}
			} catch (RuntimeException e) {
				return SpBanks.answer("00000001", "\u8bf7\u6c42\u65e0\u6cd5\u89e3\u6790", "", "02");
			}
		}
	}

	/** The SIM an e-cash card is on: the issuer's record of the cards it personalised. */
	static String iccidOf(Bank b, String pan) {
		return b.cards.get(pan);
	}

	// ---- 11004000: "k:v;" text RSA-encrypted under the public key built into the app ----

	/**
	 * The app encrypts every request under the RSA public key written into its code; this bank
	 * holds no private key for it (none is made), so it tries its own and refuses what it cannot read.
	 */
	static String citic(String request, WalletServer.State st) {
		JsonObject rq = SpBanks.parse(request);
		Bank b = SpBanks.bank("11004000");
		try {
			String text = SpBanks.rsaDecrypt(b.rsa.getPrivate(), WalletServer.str(rq, "ProcessData"), "RSA/ECB/PKCS1Padding");
			return SpBanks.answer("00000001", "\u4e0d\u652f\u6301\u7684\u4ea4\u6613" + text.length(), "", "02");
		} catch (Exception unreadable) {
			return SpBanks.answer("00100009", "\u62a5\u6587\u65e0\u6cd5\u89e3\u5bc6", "", "02");
		}
	}
}
