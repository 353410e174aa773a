package standin;

/*
 * Stand-in for the banks behind the seven bundled SP mini-apps (com.sp_*): the other side of
 * SpAppGateWay.transmit, registered on the stand-in wallet server with WalletServer.onSp(AppID).
 * Each bank keeps its accounts, the account bound to each user and its pending loads, and answers
 * {TransactionID, AppID, ProcessCode, ProcessData, ExtendData} with
 * {"transmitRs": {status, desc, data, result}} in that SP's own data format (SpBanksB holds the
 * ones with a binary/fixed-width format). install() also puts each SP on a service of its own in
 * the wallet server's catalog.
 */

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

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
		SpBanksB.install();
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
					JsonObject c = st.customerByIccid(SpBanksB.iccidOf(b, utf8(f.get(1))));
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
					JsonObject c = st.customerByIccid(SpBanksB.iccidOf(b, utf8(f.get(10))));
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
}
