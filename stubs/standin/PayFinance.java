package standin;

/*
 * Part of the payment server stand-in (see PayServer, PayFeatures): finance products ("wocaifu",
 * CXA01-06, YZA01-03, DXA01-02, JSA01), the little fund (CXB01-04, CXB06-07, CXB09, CXHB01-02,
 * SGB01-02, SHB01, KBB01, QYB01-02) and credit pay (XY01-03, XY06-08, XY12). Amounts in fen,
 * yields as fractions ("0.045"), dates yyyyMMdd[HHmmss]. A user's holdings, fund assets, signed
 * finance cards and credit account live in User.extra.
 */

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PayServer.Reply;
import standin.PayServer.Request;
import standin.PayServer.State;
import standin.PayServer.User;

import static standin.PayBase.m;
import static standin.PayBase.now;
import static standin.PayFeatures.PRODUCTS;
import static standin.PayFeatures.FUND;
import static standin.PayFeatures.extra;
import static standin.PayFeatures.fen;
import static standin.PayServer.fail;
import static standin.PayServer.ok;
import static standin.PayServer.on;

public class PayFinance {
	static String day(int plus) {
		return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + plus * 86400000L));
	}

	static String[] product(String[] p) {
		return new String[] { "301101", "1", "301102", p[0], "301103", p[1], "301104", "0.02", "301105", String.valueOf(Integer.parseInt(p[2]) / 10000.0),
				"301106", day(-1) + "000000", "301107", day(30) + "235959", "301108", p[3], "301109", day(1), "301110", day(1 + Integer.parseInt(p[3])),
				"301111", "100000000", "301112", "500000000", "301113", "1", "301114", "ONSALE", "301116", p[4], "301117", "10000",
				"301118", "产品详情", "301119", "投资协议", "301120", "0", "301121", "", "301122", "", "301123", "快捷支付协议" };
	}

	static String[] find(String id) {
		for (String[] p : PRODUCTS) if (p[0].equals(id)) return p;
		return null;
	}

	/** signed finance cards: rows 301101 type, 301102 bank id, 301103 last digits, 301104 logo, 301105 name, 301106 protocol, 301107 limit, 301108 phone. */
	static List<Map<String, String>> cards(User u) {
		return extra(u, "financeCards", new ArrayList<Map<String, String>>());
	}

	static Reply cardRows(Reply r, User u, String prefix) {
		for (Map<String, String> c : cards(u)) {
			r.row(prefix + "01", c.get("type"), prefix + "02", c.get("bankId"), prefix + "03", c.get("last"), prefix + "04", c.get("logo"),
					prefix + "05", c.get("name"), prefix + "06", c.get("protocol"), prefix + "07", "5000000", prefix + "08", c.get("phone"),
					prefix + "09", "1");
		}
		return r;
	}

	static boolean sms(State st, User u, String code) {
		return PayBase.checkCode(st, u.mobile, code);
	}

	static void install(State st) {
		on("CXA01", rq -> {
			User u = st.user(rq.p("101101"));
			Reply r = ok();
			if (u != null) r.row("201101", String.valueOf(holdings(u)));
			for (String[] p : PRODUCTS) r.row(product(p));
			r.row("401101", FUND, "401102", "沃财富小金库", "401103", "0.0412", "401104", "20140101", "401105", "100000",
					"401107", "申购协议", "401108", "赎回协议", "401109", "小财神协议", "401110", "快捷支付协议");
			return r.row("501101", "1");
		});
		on("CXA06", rq -> find(rq.p("101101")) == null ? fail("-1", "产品不存在") : ok().row("201101", "100000000", "201102", now("yyyyMMddHHmmss")));
		on("CXA04", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			return cardRows(ok().row("201102", String.valueOf(cards(u).size())), u, "3011");
		});
		on("CXA05", rq -> {
			Reply r = ok();
			for (String[] b : PayBase.BANKS) r.row("201101", b[2], "201102", b[1], "201103", b[3], "201104", "5000000", "201105", "A01",
					"201106", "BP" + b[2], "201107", b[0], "201109", "1");
			return r;
		});
		on("CXA03", rq -> {
			String card = rq.p("101101");
			if (!card.matches("\\d{12,19}")) return fail("-1", "卡号有误");
			String[] b = PayBase.BANKS[Math.abs(card.hashCode()) % PayBase.BANKS.length];
			return ok().row("201101", b[2], "201102", b[1], "201103", b[3], "201104", "A01", "201105", "BP" + b[2]);
		});
		on("DXA01", rq -> ok().row("201101", PayBase.sms(st, st.user(rq.p("101101")) == null ? rq.p("101102") : st.user(rq.p("101101")).mobile)));
		on("YZA01", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!sms(st, u, rq.p("101109"))) return fail("-1", "验证码错误");
			String card = rq.p("101105"), protocol = "FP" + st.next();
			cards(u).add(m("type", "A01", "bankId", rq.p("101103"), "last", card.substring(Math.max(0, card.length() - 4)), "logo", "wopay_bank_" + rq.p("101103"),
					"name", "银行卡", "protocol", protocol, "phone", rq.p("101107")));
			return ok().row("201101", protocol);
		});
		on("DXA02", rq -> {
			User u = st.user(rq.p("101101"));
			return u == null ? fail("-1", "用户不存在") : ok().row("201101", PayBase.sms(st, u.mobile));
		});
		on("JSA01", rq -> {
			String[] p = find(rq.p("101102"));
			long f = fen(rq.p("101101"));
			if (p == null || f < 0) return fail("-1", "参数有误");
			return ok().row("201101", String.valueOf(f * Integer.parseInt(p[2]) / 10000 * Integer.parseInt(p[3]) / 365 / 100));
		});
		on("YZA02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!sms(st, u, rq.p("101106"))) return fail("-1", "验证码错误");
			String[] p = find(rq.p("101104"));
			long f = fen(rq.p("101103"));
			if (p == null || f < Long.parseLong(p[4])) return fail("-1", "低于起投金额");
			extra(u, "holdings", new ArrayList<String[]>()).add(new String[] { p[0], String.valueOf(f) });
			return ok().row("201101", String.valueOf(f));
		});
		on("YZA03", rq -> "1".equals(rq.p("101104")) || "WO2015".equalsIgnoreCase(rq.p("101101")) ? ok() : fail("-1", "邀请码无效"));
		on("CXA02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			Reply r = ok().row("201101", String.valueOf(holdings(u)));
			for (String[] h : extra(u, "holdings", new ArrayList<String[]>())) {
				String[] p = find(h[0]);
				r.row("301101", p[0], "301102", p[1], "301103", "1", "301104", "C01", "301105", "沃财富", "301106", day(Integer.parseInt(p[3])),
						"301108", String.valueOf(Long.parseLong(h[1]) * Integer.parseInt(p[2]) / 10000 * Integer.parseInt(p[3]) / 365 / 100),
						"301113", h[1], "301117", String.valueOf(Integer.parseInt(p[2]) / 10000.0), "301120", "产品详情", "301121", "投资协议",
						"301122", "ONSALE", "301124", "0", "301125", "到期还本付息");
			}
			return r;
		});
		// ---- little fund
		on("CXHB01", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null || u.extra.containsKey("bonusTaken")) return ok();
			return ok().row("201101", "B001", "201102", "新人红包", "201103", "1000");
		});
		on("CXHB02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (u.extra.containsKey("bonusTaken")) return fail("-1", "红包已领取");
			u.extra.put("bonusTaken", rq.p("101103"));
			u.extra.put("fund", fund(u) + 1000);
			return ok();
		});
		on("CXB02", rq -> ok().row("201101", FUND, "201102", "沃财富小金库货币基金", "201103", "小金库", "201104", "0.0412", "201105", "112", "201106", "FP01"));
		on("CXB01", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			long a = fund(u);
			return ok().row("201101", String.valueOf(a / 10000), "201102", String.valueOf(a), "201103", String.valueOf(a / 1000), "201104", "0.0412",
					"201105", FUND, "201106", "112", "201107", String.valueOf(a / 300), "201108", "1", "201109", cards(u).isEmpty() ? "0" : "1");
		});
		on("CXB03", rq -> {
			Reply r = ok();
			for (int i = 7; i >= 1; i--) {
				r.row("301101", day(-i), "301102", String.valueOf(100 + i * 3));
				r.row("401101", day(-i), "401102", String.valueOf(0.04 + i / 1000.0));
			}
			return r;
		});
		on("CXB04", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			return PayBase.rows(ok(), extra(u, "fundTrans", new ArrayList<Map<String, String>>()));
		});
		on("CXB06", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			return cardRows(ok(), u, "2011");
		});
		on("CXB09", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			return cardRows(ok(), u, "2011");
		});
		on("SGB01", rq -> {
			User u = st.user(rq.p("101105"));
			return u == null ? fail("-1", "用户不存在") : ok().row("201101", PayBase.sms(st, u.mobile));
		});
		on("SGB02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!sms(st, u, rq.p("101107"))) return fail("-1", "验证码错误");
			long f = fen(rq.p("101103"));
			if (f <= 0) return fail("-1", "金额有误");
			u.extra.put("fund", fund(u) + f);
			extra(u, "fundTrans", new ArrayList<Map<String, String>>()).add(0, m("201101", now("yyyyMMddHHmmss"), "201102", "01", "201103", String.valueOf(f),
					"201104", "S", "201105", rq.p("101108")));
			return ok().row("201101", now("yyyyMMddHHmmss"), "201102", day(1));
		});
		on("SHB01", rq -> {
			User u = st.user(rq.p("101106"));
			if (u == null) return fail("-1", "用户不存在");
			long f = "1".equals(rq.p("101102")) ? fund(u) : fen(rq.p("101103"));
			if (f <= 0 || f > fund(u)) return fail("-1", "可收金额不足");
			u.extra.put("fund", fund(u) - f);
			extra(u, "fundTrans", new ArrayList<Map<String, String>>()).add(0, m("201101", now("yyyyMMddHHmmss"), "201102", "02", "201103", String.valueOf(f),
					"201104", "S", "201105", rq.p("101104")));
			return ok().row("201101", String.valueOf(f), "201102", day(1));
		});
		on("KBB01", rq -> {
			String card = rq.p("101101");
			if (!card.matches("\\d{12,19}")) return fail("-1", "卡号有误");
			String[] b = PayBase.BANKS[Math.abs(card.hashCode()) % PayBase.BANKS.length];
			return ok().row("201101", b[2], "201102", b[1], "201103", b[3], "201104", "A01", "201105", "BP" + b[2]);
		});
		on("CXB07", rq -> {
			Reply r = ok();
			for (String[] b : PayBase.BANKS) r.row("201101", b[2], "201102", b[1], "201103", b[3], "201104", "5000000", "201105", "A01",
					"201106", "BP" + b[2], "201107", b[0], "201109", "1");
			return r;
		});
		on("QYB01", rq -> {
			User u = st.user(rq.p("101104"));
			return u == null ? fail("-1", "用户不存在") : ok().row("201101", PayBase.sms(st, u.mobile));
		});
		on("QYB02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!sms(st, u, rq.p("101109"))) return fail("-1", "验证码错误");
			String card = rq.p("101105"), protocol = "FP" + st.next();
			cards(u).add(m("type", "A01", "bankId", rq.p("101103"), "last", card.substring(Math.max(0, card.length() - 4)), "logo", "wopay_bank_" + rq.p("101103"),
					"name", "银行卡", "protocol", protocol, "phone", rq.p("101107")));
			return ok().row("201101", protocol);
		});
		// ---- credit pay: sign state, sign up, bills, transactions, pay back
		on("XY01", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			Map<String, String> c = credit(u);
			// 201104: "1", the user has a wallet account (the sign-up's isWoClient)
			return ok().row("201101", u.mobile, "201102", c.get("line").equals("0") ? "0" : "1", "201103", c.get("line"), "201104", "1",
					"201105", c.get("appNo"), "201106", c.get("signed"));
		});
		on("XY02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			// the SMS code (101102) unless the wallet user is logged in (101104 "1")
			if (!"1".equals(rq.p("101104")) && !PayBase.checkCode(st, u.mobile, rq.p("101102"))) return fail("-1", "验证码错误");
			return ok().row("201101", credit(u).get("appNo"), "201102", PayBase.yuan(Long.parseLong(credit(u).get("line"))));
		});
		on("XY03", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			Map<String, String> c = credit(u);
			c.put("signed", "1");
			return ok().row("201101", c.get("appNo"), "201102", c.get("line"), "201103", c.get("used"), "201104", day(30), "201105", "1");
		});
		on("XY06", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			credit(u).put("used", "0");
			return ok().row("201101", "https://epay.paygate.example/symini/credit?app=" + credit(u).get("appNo"), "201102", "");
		});
		on("XY07", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			Map<String, String> c = credit(u);
			if ("0".equals(c.get("used"))) return ok();
			return ok().row("201101", "BL" + c.get("appNo"), "201102", c.get("used"), "201103", day(10), "201104", "0", "201105", "1");
		});
		on("XY08", rq -> ok());
		on("XY12", rq -> ok());
	}

	static long fund(User u) {
		Object a = u.extra.get("fund");
		return a == null ? 0 : (Long) a;
	}

	static long holdings(User u) {
		long t = fund(u);
		for (String[] h : extra(u, "holdings", new ArrayList<String[]>())) t += Long.parseLong(h[1]);
		return t;
	}

	/** credit account: line (fen; "0" no line), used, appNo, signed ("1"). */
	static Map<String, String> credit(User u) {
		return extra(u, "credit", m("line", "500000", "used", "0", "appNo", "AP" + u.userNumber, "signed", "0"));
	}
}
