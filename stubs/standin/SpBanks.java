package standin;

/*
 * Stand-in for the banks behind the seven bundled SP mini-apps (com.sp_*): the other side of
 * SpAppGateWay.transmit, registered on the stand-in wallet server with WalletServer.onSp(AppID).
 * Each bank keeps its accounts, the account bound to each user and its pending loads, and answers
 * {TransactionID, AppID, ProcessCode, ProcessData, ExtendData} with
 * {"transmitRs": {status, desc, data, result}} in that SP's own data format. install() also puts
 * each SP on a service of its own in the wallet server's catalog.
 *
 * The SPs whose messages are binary or fixed-width: 32001000 (3DES session key exchanged under
 * the bank's RSA key, fixed-width fields, PIN block under a per-session raw RSA key) and 11003000
 * (LV4 lists of UTF-16BE fields, the PIN wrapped under the key of the certificate res/raw/ecserver,
 * whose private key is held here). These replace those banks' hosts behind the wallet server.
 */

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class SpBanks {
	/** The shared issuer key of the stand-in SIM's PBOC applets (stubs/standin/sim-card.txt). */
	static final String ISSUER_KEY = "404142434445464748494A4B4C4D4E4F";

	/** A bank account. */
	public static final class Account {
		public final String no, owner, password, expiry, cvn2;
		public long fen;

		Account(String no, String owner, String password, String expiry, String cvn2, long fen) {
			this.no = no;
			this.owner = owner;
			this.password = password;
			this.expiry = expiry;
			this.cvn2 = cvn2;
			this.fen = fen;
		}
	}

	/** One SP's bank: accounts, user id -> bound account, pending loads by serial, its RSA key. */
	public static final class Bank {
		public final Map<String, Account> accounts = new HashMap<String, Account>();
		public final Map<String, String> bound = new HashMap<String, String>();
		public final Map<String, long[]> loads = new HashMap<String, long[]>();
		public final Map<String, String> members = new HashMap<String, String>();
		/** user id -> the employer's welfare money (fen) that 11002001 loads with QCTYPE 2 */
		public final Map<String, Long> welfare = new HashMap<String, Long>();
		/** card number (e-cash, membership) -> ICCID of the SIM the bank had it put on (its record of the cards it personalised) */
		public final Map<String, String> cards = new HashMap<String, String>();
		/** cards issued so far */
		int issued;
		final KeyPair rsa;
		final Map<String, String> keys = new HashMap<String, String>();

		Bank() {
			try {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				rsa = g.generateKeyPair();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			String owner = "110101199001011234";
			accounts.put("6226000000000001", new Account("6226000000000001", owner, "123456", null, null, 500000));
			accounts.put("6226500000000002", new Account("6226500000000002", owner, "123456", "2812", "123", 300000));
			welfare.put(owner, 20000L);
		}
	}

	static final Map<String, Bank> banks = new HashMap<String, Bank>();
	private static boolean installed;

	public static synchronized Bank bank(String appId) {
		Bank b = banks.get(appId);
		if (b == null) {
			banks.put(appId, b = new Bank());
		}
		return b;
	}

	/** Starts the wallet server if needed, adds the SP services and their banks. */
	public static synchronized void install() {
		WalletServer.start();
		if (installed) {
			return;
		}
		installed = true;
		WalletServer.State st = WalletServer.state();
		String d = "cn.sysavex.wallet.home.servicedetail.";
		service(st, "11002001", "\u5149\u5927\u798f\u5229\u5361", d + "EcashCardDetailActivity",
				"com.sp_11002001.wallet.client.framework.ui", "A0000003330101010003020000000101");
		service(st, "11005000", "\u6c11\u751f\u7535\u5b50\u73b0\u91d1", d + "EcashCardDetailActivity",
				"com.sp_11005000.wallet.client.framework.ui", "A0000003330101020003050000000101");
		service(st, "11003000", "\u8054\u901a\u7535\u5b50\u73b0\u91d1", d + "EcashCardDetailActivity",
				"com.sp_11003000.wallet", "A0000003330101060003020000000101");
		service(st, "11004000", "\u4e2d\u4fe1\u7535\u5b50\u73b0\u91d1", d + "EcashCardDetailActivity",
				"com.sp_11004000.Wallet", "A0000003330101020003040000000101");
		service(st, "32001000", "\u5e7f\u53d1\u4fe1\u7528\u5361", d + "CreditCardDetailActivity",
				"com.sp_32001000.cupayment.mwallet.activity", "A0000003330101020003060000000201");
		service(st, "32002000", "\u4f1a\u5458\u5361", "LOYALTY", d + "OtherCategoryActivity",
				"com.sp_32002000.zhongjinghuitong.activity", "F00000000032002000000001");
		for (String id : new String[] { "11001000", "11002001", "11005000", "11003000", "11004000", "32001000", "32002000" }) {
			st.services.get(id).addProperty("registrationNeedYn", "Y"); // apply opens the SP's ProvisioningActivity
		}
		for (String id : new String[] { "11001000", "11002001" }) {
			WalletServer.onSp(id, SpBanks::ceb);
		}
		WalletServer.onSp("32002000", SpBanks::membership);
		WalletServer.onSp("11005000", SpBanks::cmbc);
		WalletServer.onSp("32001000", SpBanks::cgb);
		WalletServer.onSp("11003000", SpBanks::unicom);
		WalletServer.onSp("11004000", SpBanks::citic);
	}

	private static void service(WalletServer.State st, String id, String name, String tmplt, String pkg, String aid) {
		service(st, id, name, "PAYMENTS", tmplt, pkg, aid);
	}

	private static void service(WalletServer.State st, String id, String name, String category, String tmplt, String pkg, String aid) {
		synchronized (st) {
			if (!st.services.containsKey(id)) {
				WalletBasics.service(st, id, name, category, tmplt, pkg, aid);
			}
		}
	}

	// ---- common ----

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** desc as the SPs read it: hex of the hex of the UTF-16 ("unicode", with BOM) text. */
	static String desc(String text) {
		return hex(hex(text.getBytes(StandardCharsets.UTF_16)).getBytes(StandardCharsets.US_ASCII));
	}

	static String answer(String status, String desc, String data, String result) {
		return WalletServer.gson.toJson(WalletServer.obj("transmitRs",
				WalletServer.obj("status", status, "desc", desc(desc), "data", data, "result", result)));
	}

	static JsonObject parse(String request) {
		return JsonParser.parseString(request).getAsJsonObject();
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static String xml(String root, String... kv) {
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><" + root + "_ROOT><" + root + ">");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append('<').append(kv[i]).append('>').append(kv[i + 1]).append("</").append(kv[i]).append('>');
		}
		return sb.append("</" + root + "></" + root + "_ROOT>").toString();
	}

	static byte[] mac(String keyHex, byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(unhex(keyHex));
			return md.digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** ARPC: 8 bytes over the ARQC and the answer code 3030, then the code. */
	static String arpc(String arqc) {
		return hex(java.util.Arrays.copyOf(mac(ISSUER_KEY, unhex((arqc == null ? "" : arqc) + "3030")), 8)) + "3030";
	}

	/**
	 * Issuer script body: script id (9F18), then the command (86) setting the e-cash balance 9F79
	 * to fen, with a 4-byte MAC and Le.
	 */
	static String balanceScript(long fen) {
		String cmd = "04DA9F790A" + String.format("%012d", fen);
		cmd += hex(java.util.Arrays.copyOf(mac(ISSUER_KEY, unhex(cmd)), 4)) + "00";
		return "9F180400000001" + "86" + String.format("%02X", cmd.length() / 2) + cmd;
	}

	static long fen(String yuan) {
		return Math.round(Double.parseDouble(yuan.trim()) * 100);
	}

	static String rsaDecrypt(PrivateKey key, String hex, String transformation) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		c.init(Cipher.DECRYPT_MODE, key);
		return new String(c.doFinal(unhex(hex)), StandardCharsets.UTF_8);
	}

	/** The wallet customer with this id number (the bank's user check is against the wallet's KYC data). */
	static JsonObject customerById(WalletServer.State st, String idValue) {
		for (JsonObject c : st.customers.values()) {
			if (idValue != null && idValue.equals(WalletServer.str(c, "idValue"))) {
				return c;
			}
		}
		return null;
	}

	// ---- 11001000 / 11002001: hex of an XML body, PIN under the bank's RSA key (03) ----

	static String ceb(String request, WalletServer.State st) {
		JsonObject rq = parse(request);
		Bank b = bank(WalletServer.str(rq, "AppID"));
		String code = WalletServer.str(rq, "ProcessCode");
		String x = new String(unhex(WalletServer.str(rq, "ProcessData")), StandardCharsets.UTF_8);
		synchronized (b) {
			try {
				switch (code) {
				case "03":
					return ok("USER_AUC_RES", "RSA", hex(b.rsa.getPublic().getEncoded()));
				case "91": {
					JsonObject c = customerById(st, tag(x, "USERID"));
					if (c == null || !WalletServer.str(c, "name").equals(tag(x, "USERNAME"))) {
						return fail("00100001", "\u7528\u6237\u4fe1\u606f\u4e0d\u7b26");
					}
					Account a = check(b, tag(x, "MAINACCOUNT"), tag(x, "USERID"), pin(b, tag(x, "PASSWORD")), tag(x, "EXPEIRYDATE"), tag(x, "CVN2"));
					b.bound.put(tag(x, "USERID"), a.no);
					return answer("00000000", "\u7533\u8bf7\u6210\u529f", "", "01");
				}
				case "05": {
					JsonObject c = st.customerByIccid(tag(x, "ICCID"));
					String no = c == null ? null : b.bound.get(WalletServer.str(c, "idValue"));
					if (no == null) {
						return fail("00100002", "\u672a\u7ed1\u5b9a\u8d26\u6237");
					}
					b.keys.put("card:" + tag(x, "ICCOUNTNO"), no);
					Long w = b.welfare.get(WalletServer.str(c, "idValue"));
					return ok("USER_QUE_RES", "MAINACCOUNT", no, "MAINACCOUNTTYPE", b.accounts.get(no).expiry == null ? "0" : "1",
							"ACCOUNTMONEY", w == null ? "" : String.format("%.2f", w / 100.0));
				}
				case "01": {
					String no = b.keys.get("card:" + tag(x, "ICCOUNTNO"));
					Account a = no == null ? null : b.accounts.get(no);
					if (a == null || a.password != null && !a.password.equals(pin(b, tag(x, "PASSWORD")))) {
						return fail("00100002", "\u5bc6\u7801\u9519\u8bef");
					}
					long amount = fen(tag(x, "QCMONEY")), balance = fen(tag(x, "ICMONEY"));
					boolean fromWelfare = "2".equals(tag(x, "QCTYPE"));
					long pot = fromWelfare ? b.welfare.containsKey(a.owner) ? b.welfare.get(a.owner) : 0 : a.fen;
					if (balance + amount > 100000 || amount > pot) {
						return fail("00100004", "\u91d1\u989d\u8d85\u9650\u6216\u4f59\u989d\u4e0d\u8db3");
					}
					if (fromWelfare) {
						b.welfare.put(a.owner, pot - amount);
					} else {
						a.fen -= amount;
					}
					String serial = WalletServer.str(rq, "TransactionID");
					b.loads.put(serial, new long[] { amount, 0, fromWelfare ? 1 : 0 });
					b.keys.put(serial, no);
					return ok("MW_TRANS_RES", "ARPC", arpc(tag(x, "ARQC")), "JIAOBEN", balanceScript(balance + amount),
							"QCMONEY", tag(x, "QCMONEY"), "PTLSH", serial);
				}
				case "02": {
					long[] l = b.loads.get(tag(x, "YICLSH"));
					if (l == null) {
						return fail("00200001", "\u65e0\u6b64\u4ea4\u6613");
					}
					l[1] = "1".equals(tag(x, "JBRESULT")) ? 1 : 2;
					return ok("MW_TZ_RES", "PTLSH", tag(x, "YICLSH"));
				}
				case "04": {
					long[] l = b.loads.remove(tag(x, "YICLSH"));
					if (l == null || l[1] == 1) {
						return fail("00200004", "\u4e0d\u80fd\u51b2\u6b63");
					}
					Account a = b.accounts.get(b.keys.get(tag(x, "YICLSH")));
					if (l[2] == 1) {
						b.welfare.put(a.owner, b.welfare.get(a.owner) + l[0]);
					} else {
						a.fen += l[0];
					}
					return ok("MW_CZ_RES", "PTLSH", tag(x, "YICLSH"));
				}
				case "92": {
					if (fen(tag(x, "ACCBALANCE")) > 100) {
						return fail("00300000", "\u4f59\u989d\u5927\u4e8e1\u5143\uff0c\u4e0d\u80fd\u5220\u9664");
					}
					check(b, tag(x, "MAINACCOUNT"), tag(x, "USERID"), pin(b, tag(x, "PASSWORD")), tag(x, "EXPEIRYDATE"), tag(x, "CVN2"));
					b.bound.remove(tag(x, "USERID"));
					return answer("00000000", "\u5220\u9664\u6210\u529f", "", "01");
				}
				default:
					return fail("00000001", "\u4e0d\u652f\u6301\u7684\u4ea4\u6613");
				}
			} catch (Refused r) {
				return fail(r.status, r.getMessage());
			}
		}
	}

	static final class Refused extends Exception {
		final String status;

		Refused(String status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** The account, owned by the user, with the right password (debit) or expiry and CVN2 (credit). */
	static Account check(Bank b, String no, String owner, String pin, String expiry, String cvn2) throws Refused {
		Account a = no == null ? null : b.accounts.get(no.replace(" ", ""));
		if (a == null || !a.owner.equals(owner)) {
			throw new Refused("00100005", "\u8d26\u6237\u4e0d\u5b58\u5728");
		}
		boolean good = a.expiry == null ? a.password.equals(pin)
				: a.expiry.equals(expiry) && a.cvn2.equals(cvn2);
		if (!good) {
			// 00100002: the SPs' tables (Status) name it an authentication error, 00100003 a system error
			throw new Refused("00100002", "\u5bc6\u7801\u6216\u5361\u7247\u4fe1\u606f\u9519\u8bef");
		}
		return a;
	}

	static String pin(Bank b, String hex) {
		try {
			return rsaDecrypt(b.rsa.getPrivate(), hex, "RSA/ECB/PKCS1Padding");
		} catch (Exception e) {
			return null;
		}
	}

	static String ok(String root, String... kv) {
		return answer("00000000", "\u6210\u529f", hex(xml(root, kv).getBytes(StandardCharsets.UTF_8)), "01");
	}

	static String fail(String status, String text) {
		return answer(status, text, hex(xml("ERR_RES", "ERRMSG", text).getBytes(StandardCharsets.UTF_8)), "02");
	}

	// ---- 32002000: membership apply, LV-coded phone, name (UTF-16), id type, id number; a new member gets a
	// number of its own for the card on its SIM ----

	static String membership(String request, WalletServer.State st) {
		JsonObject rq = parse(request);
		Bank b = bank("32002000");
		String d = WalletServer.str(rq, "ProcessData");
		if (!"91".equals(WalletServer.str(rq, "ProcessCode"))) {
			return answer("00000001", "\u4e0d\u652f\u6301\u7684\u4ea4\u6613", "", "02");
		}
		int[] p = { 0 };
		String phone = new String(unhex(lv(d, p)), StandardCharsets.UTF_8);
		String name = new String(unhex(lv(d, p)), StandardCharsets.UTF_16);
		String idType = d.substring(p[0] + 2, p[0] + 4);
		p[0] += 4;
		String id = new String(unhex(lv(d, p)), StandardCharsets.UTF_8);
		JsonObject c = customerById(st, id);
		if (c == null || !name.equals(WalletServer.str(c, "name")) || !idType.equals(WalletServer.str(c, "idType"))) {
			return answer("00000000", "\u4f1a\u5458\u4fe1\u606f\u6838\u5bf9\u5931\u8d25", "", "02");
		}
		synchronized (b) {
			if (b.members.containsKey(id)) {
				return answer("00000000", "\u60a8\u5df2\u662f\u4f1a\u5458", "", "02");
			}
			b.members.put(id, phone);
			issue(b, "32002000", WalletServer.str(c, "iccid"));
		}
		return answer("00000000", "\u4f1a\u5458\u7533\u8bf7\u6210\u529f", "", "01");
	}

	/** A field of a 2-byte length (of the hex value's bytes) and the value; p is the position. */
	static String lv(String d, int[] p) {
		int n = Integer.parseInt(d.substring(p[0], p[0] + 4), 16) * 2;
		String v = d.substring(p[0] + 4, p[0] + 4 + n);
		p[0] += 4 + n;
		return v;
	}

	// ---- 11005000: 03 as 11001000; the rest LV-coded fields (2-byte byte length, hex value) ----

	static String cmbc(String request, WalletServer.State st) {
		JsonObject rq = parse(request);
		String code = WalletServer.str(rq, "ProcessCode"), d = WalletServer.str(rq, "ProcessData");
		if ("03".equals(code) || "05".equals(code)) {
			return ceb(request, st);
		}
		Bank b = bank("11005000");
		java.util.List<String> f = new java.util.ArrayList<String>();
		for (int[] p = { 0 }; p[0] < d.length();) {
			f.add(lv(d, p));
		}
		synchronized (b) {
			try {
				switch (code) {
				case "91": {
					String name = utf8(f.get(3)), id = utf8(f.get(5));
					JsonObject c = customerById(st, id);
					if (c == null || !WalletServer.str(c, "name").equals(name)) {
						return fail("00100001", "\u7528\u6237\u4fe1\u606f\u4e0d\u7b26");
					}
					Account a = check(b, utf8(f.get(6)), id, utf8(f.get(7)), null, null);
					b.bound.put(id, a.no);
					issue(b, "11005000", WalletServer.str(c, "iccid"));
					return answer("00000000", "\u7533\u8bf7\u6210\u529f", "", "01");
				}
				case "01": {
					// serial, e-cash card, PIN, amount and card balance (12-digit fen), ...: the card the bank
					// put on its user's SIM loads from the account bound at apply
					JsonObject c = st.customerByIccid(iccidOf(b, utf8(f.get(1))));
					Account a = c == null ? null : b.accounts.get(b.bound.get(WalletServer.str(c, "idValue")));
					if (a == null || !a.password.equals(utf8(f.get(2)))) {
						return fail("00100002", "\u5bc6\u7801\u9519\u8bef");
					}
					long amount = Long.parseLong(f.get(3)), balance = Long.parseLong(f.get(4));
					if (balance + amount > 100000 || amount > a.fen) {
						return fail("00100004", "\u91d1\u989d\u8d85\u9650\u6216\u4f59\u989d\u4e0d\u8db3");
					}
					a.fen -= amount;
					b.loads.put(f.get(0), new long[] { amount, 0 });
					b.keys.put(f.get(0), a.no);
					return answer("00000000", "\u6210\u529f", arpcScript(balance + amount), "01");
				}
				case "06": {
					// serial, the e-cash card's PAN, PIN, ..., its balance, ..., id number: the balance goes
					// back to the user's bound account; the closing flag 0 has the card written (balance 0)
					String id = utf8(f.get(8));
					Account a = check(b, b.bound.get(id), id, utf8(f.get(2)), null, null);
					a.fen += Long.parseLong(f.get(4));
					return answer("00000000", "\u6210\u529f", arpcScript(0) + "00", "01");
				}
				case "04": {
					long[] l = b.loads.remove(f.get(0));
					if (l != null && l[1] == 0) {
						b.accounts.get(b.keys.get(f.get(0))).fen += l[0];
					}
					return answer("00000000", "\u6210\u529f", "", "01");
				}
				case "02":
				case "07":
					if (b.loads.containsKey(f.get(0))) {
						b.loads.get(f.get(0))[1] = 1;
					}
					return answer("00000000", "\u6210\u529f", "", "01");
				case "92": {
					// the app sends the e-cash card's number: the binding of the user whose SIM holds it goes
					JsonObject c = st.customerByIccid(iccidOf(b, utf8(f.get(10))));
					if (c == null || b.bound.remove(WalletServer.str(c, "idValue")) == null) {
						return fail("00100002", "\u672a\u7ed1\u5b9a\u8d26\u6237");
					}
					return answer("00000000", "\u5220\u9664\u6210\u529f", "", "01");
				}
				default:
					return fail("00000001", "\u4e0d\u652f\u6301\u7684\u4ea4\u6613");
				}
			} catch (Refused r) {
				return fail(r.status, r.getMessage());
			}
		}
	}

	/**
	 * A new card number of this SP for the user's SIM, recorded as the bank's card on it (in place of
	 * an earlier one); the TSM personalises the card it puts on that SIM with it (cardOn). An e-cash
	 * card's is 6210, the SP's last 4 digits and 8 more; 32002000's member number is its SP id and 12
	 * digits, the 20 characters its card's file holds.
	 */
	static String issue(Bank b, String appId, String iccid) {
		b.cards.values().removeIf(v -> v.equals(iccid));
		String no = appId.equals("32002000") ? String.format("%s%012d", appId, ++b.issued)
				: String.format("6210%s%08d", appId.substring(4), ++b.issued);
		b.cards.put(no, iccid);
		return no;
	}

	/** The card number the SP's bank issued for this SIM, null if none. */
	static String cardOn(String appId, String iccid) {
		Bank b;
		synchronized (SpBanks.class) {
			b = banks.get(appId);
		}
		if (b != null) {
			synchronized (b) {
				for (Map.Entry<String, String> e : b.cards.entrySet()) {
					if (iccid != null && iccid.equals(e.getValue())) {
						return e.getKey();
					}
				}
			}
		}
		return null;
	}

	/** 00 all 00 len ARPC, then the issuer script (72) that sets the card's balance. */
	static String arpcScript(long fen) {
		String arpc = arpc(null), script = balanceScript(fen);
		script = "72" + String.format("%02X", script.length() / 2) + script;
		return "00" + String.format("%02X", 2 + arpc.length() / 2 + script.length() / 2) + "00"
				+ String.format("%02X", arpc.length() / 2) + arpc + script;
	}

	static String utf8(String hex) {
		return new String(unhex(hex), StandardCharsets.UTF_8);
	}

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
		JsonObject rq = parse(request);
		String code = WalletServer.str(rq, "ProcessCode"), pd = WalletServer.str(rq, "ProcessData");
		Bank b = bank("32001000");
		try {
			synchronized (b) {
				if ("03".equals(code)) {
					String plain = rsaDecrypt(CGB.getPrivate(), pd, "RSA/ECB/PKCS1Padding");
					String desKey = plain.substring(0, 32), index = String.format("%020d", sessions.size() + 1);
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(1024);
					KeyPair pin = g.generateKeyPair();
					sessions.put(index, new Object[] { desKey, pin });
					String data = index + ((RSAPublicKey) pin.getPublic()).getModulus().toString(16).toUpperCase();
					return answer("00000000", "\u6210\u529f", hex(des3(desKey, Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8))), "01");
				}
				String index = new String(unhex(pd.substring(0, 40)), StandardCharsets.UTF_8);
				Object[] s = sessions.get(index);
				if (s == null) {
					return answer("00000001", "\u5bc6\u94a5\u7d22\u5f15\u65e0\u6548", "", "02");
				}
				String desKey = (String) s[0];
				String f = new String(des3(desKey, Cipher.DECRYPT_MODE).doFinal(unhex(pd.substring(40))), StandardCharsets.UTF_8);
				String reply = cgbReply(b, st, code, f, (KeyPair) s[1]);
				boolean apply = "91".equals(code) || "92".equals(code);
				return answer("00000000", apply ? reply.substring(4) : "", hex(des3(desKey, Cipher.ENCRYPT_MODE).doFinal(reply.getBytes(StandardCharsets.UTF_8))),
						!apply || reply.startsWith("0000") ? "01" : "02");
			}
		} catch (Exception e) {
			return answer("00000001", "\u8bf7\u6c42\u65e0\u6cd5\u89e3\u6790", "", "02");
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
		byte[] p = c.doFinal(unhex(block));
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
			JsonObject c = customerById(st, id);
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
				check(b, pan, id, pin.isEmpty() ? null : pinOf(pinKey, pin), exp, cvn2);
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
			ic55 = "910A" + arpc(ic.length() > 16 ? ic.substring(0, 16) : ic) + "72000000" + cmd
					+ hex(java.util.Arrays.copyOf(mac(ISSUER_KEY, unhex(cmd)), 4)) + "00";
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
			out.add(new String(unhex(hex.substring(p + 4, p + 4 + l)), StandardCharsets.UTF_16BE));
			p += 4 + l;
		}
		return out;
	}

	static String lv4(String... values) {
		StringBuilder sb = new StringBuilder(String.format("%04X", values.length));
		for (String v : values) {
			String h = v == null ? "" : hex(v.getBytes(StandardCharsets.UTF_16BE));
			sb.append(String.format("%04X", h.length() / 2)).append(h);
		}
		return sb.toString();
	}

	/** The PIN the number keyboard wrapped: RSA(ecserver) over 48-char DES key + 3DES(digits). */
	static String unicomPin(String hex) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, unicomKey());
			String t = new String(c.doFinal(Base64.getDecoder().decode(new String(unhex(hex), StandardCharsets.US_ASCII))));
			byte[] key = com.pelritix.baselib.crypto.util.BytesUtil.hex2binary(t.substring(0, 48));
			return new String(com.pelritix.baselib.crypto.algorithm.DESede.decrypt(unhex(t.substring(48)), key));
		} catch (Exception e) {
			return null;
		}
	}

	static String unicom(String request, WalletServer.State st) {
		JsonObject rq = parse(request);
		String code = WalletServer.str(rq, "ProcessCode");
		Bank b = bank("11003000");
		List<String> f = lv4(WalletServer.str(rq, "ProcessData"));
		synchronized (b) {
			try {
				switch (code) {
				case "91": {
					JsonObject c = customerById(st, f.get(5));
					if (c == null || !WalletServer.str(c, "name").equals(f.get(3))) {
						return answer("00100001", "\u7528\u6237\u4fe1\u606f\u4e0d\u7b26", "", "02");
					}
					Account a = b.accounts.get(f.get(8));
					if (a == null || !f.get(5).equals(a.owner) || a.password == null || !a.password.equals(unicomPin(f.get(9)))) {
						return answer("00100003", "\u94f6\u884c\u5361\u53f7\u6216\u5bc6\u7801\u9519\u8bef", "", "02");
					}
					b.bound.put(f.get(1), a.no);
					issue(b, "11003000", f.get(1));
					return answer("00000000", "", "", "01");
				}
				case "05": {
					String no = b.bound.get(iccidOf(b, f.get(0)));
					return no == null ? answer("00100002", "\u672a\u7ed1\u5b9a\u94f6\u884c\u5361", "", "02")
							: answer("00000000", "", lv4(f.get(0), "01", no), "01");
				}
				case "01": {
					String no = b.bound.get(f.get(1));
					Account a = no == null ? null : b.accounts.get(no);
					long fen = fen(f.get(9)), balance = fen(f.get(12));
					// the e-cash-only card (AID ...0106...) loads from its bound card without a PIN
					if (a == null || !f.get(7).isEmpty() && !a.password.equals(unicomPin(f.get(7)))) {
						return answer("00100003", "\u5bc6\u7801\u9519\u8bef", "", "02");
					}
					if (balance + fen > 100000 || fen > a.fen) {
						return answer("00100004", "\u91d1\u989d\u8d85\u9650\u6216\u4f59\u989d\u4e0d\u8db3", "", "02");
					}
					a.fen -= fen;
					b.loads.put(f.get(21), new long[] { fen, 0 });
					b.keys.put(f.get(21), a.no);
					b.keys.put("load:" + f.get(5), f.get(21));
					String script = balanceScript(balance + fen);
					script = "72" + String.format("%02X", script.length() / 2) + script;
					return answer("00000000", "", lv4(f.get(21), script, f.get(9), "910A" + arpc(f.get(16))), "01");
				}
				case "02": {
					// the e-cash card's pending load, written (result 0) or not (1): the bank gives back what was not written
					String serial = b.keys.remove("load:" + f.get(4));
					long[] l = serial == null ? null : b.loads.get(serial);
					if (l == null || l[1] != 0) {
						return answer("00200001", "\u65e0\u6b64\u4ea4\u6613", "", "02");
					}
					l[1] = "0".equals(f.get(6)) ? 1 : 2;
					if (l[1] == 2) {
						b.accounts.get(b.keys.get(serial)).fen += l[0];
					}
					return answer("00000000", "", "", "01");
				}
				case "92": {
					String no = b.bound.get(f.get(1));
					JsonObject c = customerById(st, f.get(5));
					if (no == null || c == null || !WalletServer.str(c, "name").equals(f.get(3))
							|| !f.get(10).isEmpty() && !b.accounts.get(no).password.equals(unicomPin(f.get(10)))) {
						return answer("00100003", "\u7528\u6237\u4fe1\u606f\u6216\u5bc6\u7801\u9519\u8bef", "", "02");
					}
					b.bound.remove(f.get(1));
					return answer("00000000", "", "01", "01");
				}
				default:
					return answer("00000001", "\u4e0d\u652f\u6301\u7684\u4ea4\u6613", "", "02");
				}
			} catch (RuntimeException e) {
				return answer("00000001", "\u8bf7\u6c42\u65e0\u6cd5\u89e3\u6790", "", "02");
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
		JsonObject rq = parse(request);
		Bank b = bank("11004000");
		try {
			String text = rsaDecrypt(b.rsa.getPrivate(), WalletServer.str(rq, "ProcessData"), "RSA/ECB/PKCS1Padding");
			return answer("00000001", "\u4e0d\u652f\u6301\u7684\u4ea4\u6613" + text.length(), "", "02");
		} catch (Exception unreadable) {
			return answer("00100009", "\u62a5\u6587\u65e0\u6cd5\u89e3\u5bc6", "", "02");
		}
	}
}
