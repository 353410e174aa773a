package standin;

/*
 * Part of the payment server stand-in (see PayServer, PayFeatures): finance products ("wocaifu",
 * CXA01-06, YZA01-03, DXA01-02, JSA01), the little fund (CXB01-04, CXB06-07, CXB09, CXHB01-02,
 * SGB01-02, SHB01, KBB01, QYB01-02) and credit pay (XY01-03, XY06-08, XY12, and XY11, the card
 * check, in place of PayBase's). Amounts in fen (credit pay's account and bills in yuan, as its
 * fragments read them), yields as fractions ("0.045"; the little fund's on the product list in %,
 * "4.12"), times yyyyMMddHHmmss, days yyyyMMdd. A user's holdings, fund assets, signed product and
 * fund cards (the card's holder becomes the user's real name) and credit account live in
 * User.extra; the invitation codes YZA03 accepts in State.extra ("inviteCodes"). Credit spending
 * comes from a shop (creditSpend, the shop's side of credit pay); the bill, installments and
 * transactions follow from it and from the repayments (XY06 orders one; it counts once the user
 * has paid it on the cashier page, PayFeatures.cashier).
 */

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.PayServer.Reply;
import standin.PayServer.Request;
import standin.PayServer.State;
import standin.PayServer.User;

import static standin.PayBase.m;
import static standin.PayBase.now;
import static standin.PayBase.yuan;
import static standin.PayFeatures.PRODUCTS;
import static standin.PayFeatures.FUND;
import static standin.PayFeatures.b64;
import static standin.PayFeatures.extra;
import static standin.PayFeatures.fen;
import static standin.PayServer.fail;
import static standin.PayServer.ok;
import static standin.PayServer.on;

public class PayFinance {
	static final String LIMIT = "5000000";

	static String day(int plus) {
		return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + plus * 86400000L));
	}

	/** The 10th of the month months after this one, yyyyMMdd: a credit bill's or installment's due day. */
	static String due(String time, int months) {
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(4, 6)) - 1, 10);
		c.add(Calendar.MONTH, months);
		return new java.text.SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** fen of product p still open: its quota less what the users hold. */
	static long available(State st, String[] p) {
		long sold = 0;
		for (User x : st.users.values()) for (String[] h : holdings(x)) if (h[0].equals(p[0])) sold += Long.parseLong(h[1]);
		return 100000000 - sold;
	}

	static String[] product(State st, String[] p) {
		return new String[] { "301101", "1", "301102", p[0], "301103", p[1], "301104", "0.02", "301105", String.valueOf(Integer.parseInt(p[2]) / 10000.0),
				"301106", day(-1) + "000000", "301107", day(30) + "235959", "301108", p[3], "301109", day(1) + "000000",
				"301110", day(1 + Integer.parseInt(p[3])) + "000000", "301111", String.valueOf(available(st, p)), "301112", "500000000", "301113", "1",
				"301114", "ONSALE", "301116", p[4], "301117", "10000", "301118", DOCS + "detail.html", "301119", DOCS + "invest.html", "301120", p[5], "301121", "",
				"301122", DOCS + "inquiry.html", "301123", DOCS + "quick.html" };
	}

	static String[] find(String id) {
		for (String[] p : PRODUCTS) if (p[0].equals(id)) return p;
		return null;
	}

	/** a product holding: product id, fen, due time. */
	static List<String[]> holdings(User u) {
		return extra(u, "holdings", new ArrayList<String[]>());
	}

	static String[] bank(String id) {
		for (String[] b : PayBase.BANKS) if (b[2].equals(id)) return b;
		return PayBase.BANKS[0];
	}

	/** signed cards of the finance products ("financeCards") or of the fund ("fundCards"): type, bankId, last, logo, name, protocol, phone. */
	static List<Map<String, String>> cards(User u, String kind) {
		return extra(u, kind, new ArrayList<Map<String, String>>());
	}

	static Map<String, String> card(User u, String kind, String protocol) {
		for (Map<String, String> c : cards(u, kind)) if (c.get("protocol").equals(protocol)) return c;
		return null;
	}

	/** product cards as CXA04 lists them (3011nn), fund cards as CXB06/CXB09 do (2011nn, the first one the master card). */
	static Reply cardRows(Reply r, User u, String kind) {
		boolean fund = kind.equals("fundCards");
		for (Map<String, String> c : cards(u, kind)) {
			String p = fund ? "2011" : "3011";
			r.row(p + "01", c.get("type"), p + "02", c.get("bankId"), p + "03", c.get("last"), p + "04", c.get("logo"), p + "05", fund ? "" : c.get("name"),
					p + "06", c.get("protocol"), p + "07", LIMIT, p + "08", c.get("phone"), p + "09", fund ? c.get("name") : "",
					p + "10", "true", p + "11", String.valueOf(cards(u, kind).indexOf(c) == 0));
		}
		return r;
	}

	/** the bank of a card number (CXA03, KBB01). */
	static Reply cardBank(Request rq) {
		String card = rq.p("101101");
		if (!card.matches("\\d{12,19}")) return fail("-1", "卡号有误");
		String[] b = PayBase.BANKS[Math.abs(card.hashCode()) % PayBase.BANKS.length];
		return ok().row("201101", "A01", "201102", b[2], "201103", b[1], "201104", b[0], "201105", LIMIT);
	}

	/** the banks a card can be signed with (CXA05, CXB07). */
	static Reply banks() {
		Reply r = ok();
		for (String[] b : PayBase.BANKS) r.row("201101", b[0], "201102", b[2], "201103", b[0], "201104", b[1], "201105", "A01", "201106", "BP" + b[2],
				"201107", "单笔限额5万元", "201109", LIMIT);
		return r;
	}

	/** signs a card (YZA01, QYB02) with the code sent to its phone; a user not yet real-named is now, as the card's holder. */
	static Reply sign(State st, Request rq, String kind) throws Exception {
		User u = st.user(rq.p("101101"));
		if (u == null) return fail("-1", "用户不存在");
		if (!PayBase.checkCode(st, rq.p("101107"), rq.p("101109"))) return fail("-1", "验证码错误");
		String card = rq.p("101105"), protocol = "FP" + st.next();
		String[] b = bank(rq.p("101103"));
		synchronized (st) {
			cards(u, kind).add(m("type", "A01", "bankId", b[2], "last", card.substring(Math.max(0, card.length() - 4)), "logo", b[0], "name", b[1],
					"protocol", protocol, "phone", rq.p("101107")));
			if ("0".equals(u.realState)) {
				u.name = new String(java.util.Base64.getDecoder().decode(rq.p("101104")), "UTF-8");
				u.idNo = rq.p("101106");
				u.realState = "1";
			}
		}
		return ok().row("201101", protocol);
	}

	/** sends a code to the phone of the signed card protocol. */
	static Reply smsToCard(State st, User u, String kind, String protocol) {
		if (u == null) return fail("-1", "用户不存在");
		Map<String, String> c = card(u, kind, protocol);
		return c == null ? fail("-1", "银行卡未签约") : ok().row("201101", PayBase.sms(st, c.get("phone")));
	}

	static boolean cardCode(State st, User u, String kind, String protocol, String code) {
		Map<String, String> c = card(u, kind, protocol);
		return c != null && PayBase.checkCode(st, c.get("phone"), code);
	}

	/** The products' documents (detail, agreements; FinanceProductProtocolActivity loads them): pages on the finance host. */
	static final String DOCS = "https://front.paygate.example:" + PayServer.FINANCE + "/wocaifu/docs/";

	static void install(State st) {
		String[][] docs = { { "detail", "产品详情", "稳盈系列理财产品，到期还本付息。" }, { "invest", "投资协议", "购买理财产品前，请仔细阅读本协议。" },
				{ "inquiry", "询问函", "请确认您已了解产品风险。" }, { "quick", "快捷支付协议", "开通快捷支付前，请仔细阅读本协议。" },
				{ "buy", "申购协议", "申购小财神前，请仔细阅读本协议。" }, { "redeem", "赎回协议", "赎回小财神前，请仔细阅读本协议。" },
				{ "fund", "小财神业务用户协议", "使用小财神业务前，请仔细阅读本协议。" } };
		for (String[] d : docs) PayFeatures.page(st, "/wocaifu/docs/" + d[0] + ".html", d[1], d[2]);
		on("CXA01", rq -> {
			User u = st.user(rq.p("101101"));
			Reply r = ok();
			if (u != null) r.row("201101", String.valueOf(total(u)));
			for (String[] p : PRODUCTS) r.row(product(st, p));
			r.row("401101", FUND, "401102", "小财神", "401103", "4.12", "401104", "20140101", "401105", "100000",
					"401107", DOCS + "buy.html", "401108", DOCS + "redeem.html", "401109", DOCS + "fund.html", "401110", DOCS + "quick.html");
			return r.row("501101", "1");
		});
		on("CXA06", rq -> find(rq.p("101101")) == null ? fail("-1", "产品不存在")
				: ok().row("201101", String.valueOf(available(st, find(rq.p("101101")))), "201102", now("yyyyMMddHHmmss")));
		on("CXA04", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			return cardRows(ok().row("201102", String.valueOf(cards(u, "financeCards").size())), u, "financeCards");
		});
		on("CXA05", rq -> banks());
		on("CXA03", rq -> cardBank(rq));
		on("DXA01", rq -> ok().row("201101", PayBase.sms(st, rq.p("101102"))));
		on("YZA01", rq -> sign(st, rq, "financeCards"));
		on("DXA02", rq -> smsToCard(st, st.user(rq.p("101101")), "financeCards", rq.p("101102")));
		on("JSA01", rq -> {
			String[] p = find(rq.p("101102"));
			long f = fen(rq.p("101101"));
			if (p == null || f < 0) return fail("-1", "参数有误");
			return ok().row("201101", String.valueOf(f * Integer.parseInt(p[2]) / 10000 * Integer.parseInt(p[3]) / 365));
		});
		on("YZA02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!cardCode(st, u, "financeCards", rq.p("101102"), rq.p("101106"))) return fail("-1", "验证码错误");
			String[] p = find(rq.p("101104"));
			long f = fen(rq.p("101103"));
			synchronized (st) {
				if (p == null || f < Long.parseLong(p[4])) return fail("-1", "低于起投金额");
				if (f > available(st, p)) return fail("-1", "超出可投资金额");
				holdings(u).add(new String[] { p[0], String.valueOf(f), day(1 + Integer.parseInt(p[3])) + "000000" });
			}
			return ok().row("201101", String.valueOf(f));
		});
		// 101104 "1" a typed code (101101), one the server accepts; "0" skipped, where product 101102's code is optional
		on("YZA03", rq -> {
			String[] p = find(rq.p("101102"));
			if (p == null) return fail("-1", "产品不存在");
			if ("0".equals(rq.p("101104"))) return "2".equals(p[5]) ? ok() : fail("-1", "请输入邀请码");
			return inviteCodes(st).contains(rq.p("101101").toUpperCase()) ? ok() : fail("-1", "邀请码无效");
		});
		on("CXA02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			Reply r = ok().row("201101", String.valueOf(total(u)));
			for (String[] h : holdings(u)) {
				String[] p = find(h[0]);
				r.row("301101", "1", "301102", h[1], "301103", p[0], "301104", p[1], "301105", "C01", "301106", "沃财富",
						"301108", String.valueOf(Integer.parseInt(p[2]) / 10000.0), "301113", h[2], "301117", "ONSALE", "301120", "到期还本付息",
						"301121", DOCS + "detail.html", "301122", DOCS + "invest.html",
						"301124", String.valueOf(Long.parseLong(h[1]) * Integer.parseInt(p[2]) / 10000 * Integer.parseInt(p[3]) / 365), "301125", "0");
			}
			if (fund(u) > 0) r.row("401101", FUND, "401102", "小财神", "401103", String.valueOf(fund(u)), "401104", yuan(fund(u) * 412 / 3650000));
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
					"201105", FUND, "201106", "112", "201107", String.valueOf(a / 300), "201108", "1", "201109", cards(u, "fundCards").isEmpty() ? "0" : "1");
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
			return cardRows(ok(), u, "fundCards");
		});
		on("CXB09", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			Reply r = cardRows(ok(), u, "fundCards");
			if (r.r201.size() > 1) r.r201.subList(1, r.r201.size()).clear();
			return r;
		});
		on("SGB01", rq -> smsToCard(st, st.user(rq.p("101105")), "fundCards", rq.p("101103")));
		on("SGB02", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!cardCode(st, u, "fundCards", rq.p("101102"), rq.p("101107"))) return fail("-1", "验证码错误");
			long f = fen(rq.p("101103"));
			if (f <= 0) return fail("-1", "金额有误");
			String time = now("yyyyMMddHHmmss");
			synchronized (st) {
				u.extra.put("fund", fund(u) + f);
				extra(u, "fundTrans", new ArrayList<Map<String, String>>()).add(0, m("201101", time, "201102", "01", "201103", String.valueOf(f),
						"201104", "S", "201105", rq.p("101108")));
			}
			return ok().row("201101", String.valueOf(f), "201102", time);
		});
		on("SHB01", rq -> {
			User u = st.user(rq.p("101106"));
			if (u == null) return fail("-1", "用户不存在");
			synchronized (st) {
				long f = "1".equals(rq.p("101102")) ? fund(u) : fen(rq.p("101103"));
				if (f <= 0 || f > fund(u)) return fail("-1", "可收金额不足");
				u.extra.put("fund", fund(u) - f);
				extra(u, "fundTrans", new ArrayList<Map<String, String>>()).add(0, m("201101", now("yyyyMMddHHmmss"), "201102", "02", "201103", String.valueOf(f),
						"201104", "S", "201105", rq.p("101104")));
				return ok().row("201101", String.valueOf(f), "201102", day(1));
			}
		});
		on("KBB01", rq -> cardBank(rq));
		on("CXB07", rq -> banks());
		on("QYB01", rq -> st.user(rq.p("101104")) == null ? fail("-1", "用户不存在") : ok().row("201101", PayBase.sms(st, rq.p("101101"))));
		on("QYB02", rq -> sign(st, rq, "fundCards"));
		// ---- credit pay: sign state, sign up, account and bill, installments, transactions, pay back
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
			return ok().row("201101", credit(u).get("appNo"), "201102", yuan(Long.parseLong(credit(u).get("line"))));
		});
		// 101104 "0" signs up (101102 the id number); otherwise it asks for the account: line, what is left, the bill (yuan)
		on("XY03", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			Map<String, String> c = credit(u);
			synchronized (st) {
				if ("0".equals(rq.p("101104"))) {
					c.put("signed", "1");
					c.put("idNo", rq.p("101102").replace(" ", ""));
				}
				if (!"1".equals(c.get("signed"))) return fail("-1", "尚未开通信用支付");
				long line = Long.parseLong(c.get("line")), left = line - used(u), bill = 0;
				for (Map<String, String> t : creditTrans(u)) if ("1".equals(t.get("periods"))) bill += owed(t);
				return ok().row("201101", u.mobile, "201102", yuan(line), "201103", yuan(line), "201104", yuan(left), "201105", yuan(line), "201106", yuan(left),
						"201109", due(now("yyyyMMdd"), 1), "201110", yuan(bill), "201113", yuan(bill), "201115", "0.00", "201116", "0.00",
						"201117", c.get("custNo"), "201119", yuan(left));
			}
		});
		// installment orders, newest first: 101106 page, 101107 rows a page
		on("XY07", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			List<Map<String, String>> orders = new ArrayList<>();
			for (Map<String, String> t : creditTrans(u)) if (Integer.parseInt(t.get("periods")) > 1) orders.add(0, t);
			Reply r = ok();
			for (Map<String, String> t : page(orders, rq.p("101106"), rq.p("101107"))) {
				long f = Long.parseLong(t.get("fen"));
				r.row("201101", t.get("periods"), "201102", t.get("no"), "201103", t.get("goods"), "201104", t.get("shop"), "201105", yuan(f),
						"201106", yuan(f - owed(t)), "201107", "0.00", "201108", "0.00", "201109", due(t.get("time"), 1), "201110", yuan(owed(t)),
						"201111", t.get("time"), "201113", owed(t) == 0 ? "01" : "00", "201115", yuan(period(t, 1)));
			}
			return r;
		});
		// the periods of installment order 101103
		on("XY08", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			Map<String, String> t = order(u, rq.p("101103"));
			if (t == null) return fail("-1", "分期订单不存在");
			Reply r = ok();
			int n = Integer.parseInt(t.get("periods")), paid = Integer.parseInt(t.get("paid"));
			for (int k = 1; k <= n; k++) {
				r.row("201101", t.get("no"), "201102", String.valueOf(k), "201103", t.get("goods"), "201104", String.valueOf(n), "201105", yuan(period(t, k)),
						"201106", "0.00", "201107", "0.00", "201108", k <= paid ? "0.00" : yuan(period(t, k)), "201109", due(t.get("time"), k));
			}
			return r;
		});
		// transactions of user 101101 from day 101102 to day 101103, newest first: 101109 rows a page, 101110 page
		on("XY12", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> t : creditTrans(u)) {
				String d = t.get("time").substring(0, 8);
				if (d.compareTo(rq.p("101102")) >= 0 && d.compareTo(rq.p("101103")) <= 0) l.add(0, t);
			}
			Reply r = ok();
			for (Map<String, String> t : page(l, rq.p("101110"), rq.p("101109"))) {
				String time = t.get("time");
				r.row("201101", t.get("no"), "201102", "信用支付", "201103", time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
						+ time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14), "201104", t.get("fen"), "201105", "交易成功",
						"201107", t.get("goods"), "201108", t.get("shop"), "201109", t.get("no"), "201114", t.get("kind"));
			}
			return r;
		});
		// orders a repayment of 101102 fen: 101103 "0|||1" the bill, "1|order|period|0" a period of an installment order; the
		// cashier page (201101, its parameter 201103 in Base64) takes the payment, and the repayment counts from then
		on("XY06", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			long f = fen(rq.p("101102"));
			String[] a = rq.p("101103").split("\\|", -1);
			String why = repay(u, f, a, null), no = "RP" + st.next();
			if (why != null) return fail("-1", why);
			PayFeatures.cashierOrder(st, no, u, f, "信用还款", "http://WopayCredit/", () -> repay(u, f, a, no));
			return ok().row("201101", PayFeatures.CASHIER + "/credit", "201102", no, "201103", b64(no));
		});
		// the card check of real-name entry and of the bind-card page: card 101101 of bank 101102 (a bank number, as XY10
		// lists it), for customer 101103; 201101 "1" with the card type (201103) and its holder, the user (201109 name, 201110 id number)
		on("XY11", rq -> {
			String card = rq.p("101101");
			if (!card.matches("\\d{12,19}")) return ok().row("201101", "0", "201102", "卡号有误");
			if (!PayBase.bankOf(card)[2].equals(rq.p("101102")))
				return ok().row("201101", "0", "201102", "卡号与银行不符");
			// real-name entry checks the card on the account path before the user has a name (customer "-1")
			if (rq.path.contains("/account/")) return ok().row("201101", "1");
			User u = null;
			for (User x : st.users.values()) if (credit(x).get("custNo").equals(rq.p("101103"))) u = x;
			if (u == null) return fail("-1", "客户不存在");
			String id = u.idNo.isEmpty() ? credit(u).getOrDefault("idNo", "") : u.idNo;
			if (u.name.isEmpty() || id.isEmpty()) return ok().row("201101", "0", "201102", "请先完成实名认证");
			return ok().row("201101", "1", "201103", card.startsWith("6") ? "A01" : "A02", "201109", u.name, "201110", id);
		});
	}

	/** The invitation codes YZA03 accepts (upper case). */
	@SuppressWarnings("unchecked")
	static List<String> inviteCodes(State st) {
		return (List<String>) st.extra.computeIfAbsent("inviteCodes", k -> new ArrayList<>(List.of("WO2015")));
	}

	/**
	 * Checks a repayment of f fen (XY06's 101103, split at "|": a); with its number no, makes it: the bill or the period paid
	 * back and the repayment listed. Null, or why it can't be made.
	 */
	static String repay(User u, long f, String[] a, String no) {
		if ("1".equals(a[0])) {
			Map<String, String> t = order(u, a[1]);
			int k = t == null ? 0 : Integer.parseInt(a[2]);
			if (t == null || k != Integer.parseInt(t.get("paid")) + 1 || f != period(t, k)) return "还款信息有误";
			if (no != null) t.put("paid", String.valueOf(k));
		} else {
			long bill = 0;
			for (Map<String, String> t : creditTrans(u)) if ("1".equals(t.get("periods"))) bill += owed(t);
			if (f <= 0 || f > bill) return "还款金额有误";
			long rest = f;
			for (Map<String, String> t : creditTrans(u)) {
				if (no == null || !"1".equals(t.get("periods")) || rest == 0) continue;
				long p = Math.min(rest, owed(t));
				t.put("paid", String.valueOf(Long.parseLong(t.get("paid")) + p));
				rest -= p;
			}
		}
		if (no != null) creditTrans(u).add(m("no", no, "time", now("yyyyMMddHHmmss"), "kind", "信用还款", "fen", String.valueOf(f), "shop", "沃支付",
				"goods", "信用还款", "periods", "0", "paid", "0"));
		return null;
	}

	static long fund(User u) {
		Object a = u.extra.get("fund");
		return a == null ? 0 : (Long) a;
	}

	/** fen in the fund and the products. */
	static long total(User u) {
		long t = fund(u);
		for (String[] h : holdings(u)) t += Long.parseLong(h[1]);
		return t;
	}

	static <T> List<T> page(List<T> l, String page, String size) {
		int n = Math.max(1, Integer.parseInt(size)), from = Math.min(l.size(), (Math.max(1, Integer.parseInt(page)) - 1) * n);
		return l.subList(from, Math.min(l.size(), from + n));
	}

	/** credit account: line (fen; "0" no line), appNo, custNo, signed ("1"). */
	static Map<String, String> credit(User u) {
		return extra(u, "credit", m("line", "500000", "appNo", "AP" + u.userNumber, "custNo", "C" + u.userNumber, "signed", "0"));
	}

	/** credit transactions, oldest first: no, time, kind (信用消费 / 信用还款), fen, shop, goods, periods (1: on the bill; 0: a repayment), paid (fen paid back; periods paid of an installment order). */
	static List<Map<String, String>> creditTrans(User u) {
		return extra(u, "creditTrans", new ArrayList<Map<String, String>>());
	}

	static Map<String, String> order(User u, String no) {
		for (Map<String, String> t : creditTrans(u)) if (t.get("no").equals(no) && Integer.parseInt(t.get("periods")) > 1) return t;
		return null;
	}

	/** fen of period k of an installment order (the last one takes the rest). */
	static long period(Map<String, String> t, int k) {
		long f = Long.parseLong(t.get("fen"));
		int n = Integer.parseInt(t.get("periods"));
		return k < n ? f / n : f - f / n * (n - 1);
	}

	/** fen of a spending not yet paid back. */
	static long owed(Map<String, String> t) {
		int n = Integer.parseInt(t.get("periods"));
		if (n == 0) return 0;
		if (n == 1) return Long.parseLong(t.get("fen")) - Long.parseLong(t.get("paid"));
		long o = 0;
		for (int k = Integer.parseInt(t.get("paid")) + 1; k <= n; k++) o += period(t, k);
		return o;
	}

	static long used(User u) {
		long s = 0;
		for (Map<String, String> t : creditTrans(u)) s += owed(t);
		return s;
	}

	/**
	 * The shop's side of credit pay: the signed user buys goods at shop for fen on credit, on the
	 * next bill (periods 1) or in monthly installments; null when the line left is short.
	 */
	public static Map<String, String> creditSpend(User u, long fen, String shop, String goods, int periods) {
		State st = PayServer.state();
		synchronized (st) {
			if (!"1".equals(credit(u).get("signed")) || fen <= 0 || periods < 1 || fen > Long.parseLong(credit(u).get("line")) - used(u)) return null;
			Map<String, String> t = m("no", "CT" + st.next(), "time", now("yyyyMMddHHmmss"), "kind", "信用消费", "fen", String.valueOf(fen), "shop", shop,
					"goods", goods, "periods", String.valueOf(periods), "paid", "0");
			creditTrans(u).add(t);
			return t;
		}
	}
}
