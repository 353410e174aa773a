package standin;

/*
 * Part of the payment server stand-in (see PayServer): the operations of the library's feature
 * screens - recharge by card (CZ03-05) and from a bound card (KJCZ, KJCZFK, KJCZ07), transfer
 * (ZZ01), withdraw (TX03-06), e-coupons (DZJ02-08, DZJ10-13, DZJ15), the pay code (YEZF01,
 * YEZF03-06, MM15, YZ10), the limited-time sale (SP01, SP02, JY03), the life and fund pages' shop
 * links (CP, TXWCP, LSW, DYP, TB, Fund, WANGSHOP: AssembleUrl2) and the province list (BB05); finance
 * and credit pay are in PayFinance. It also answers CX01, CX05, DZJ01 and TX01 in the form these
 * screens read. Installed by install(), which PayServer.start() calls after PayBase's.
 * Amounts the client sends in fen are kept in fen (User.balance); "yuan" fields are strings.
 */

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PayServer.Reply;
import standin.PayServer.Request;
import standin.PayServer.State;
import standin.PayServer.User;

import static standin.PayBase.m;
import static standin.PayBase.now;
import static standin.PayBase.yuan;
import static standin.PayServer.fail;
import static standin.PayServer.ok;
import static standin.PayServer.on;

public class PayFeatures {
	/** recharge cards on sale: supplier (1 Unicom, 2 Telecom, 3 Mobile), price in fen. */
	static final String[][] CARDS = { { "1", "5000" }, { "1", "10000" }, { "2", "10000" }, { "3", "10000" } };
	/** finance products: id, name, yield (1/10000 %), days, min amount (fen). */
	static final String[][] PRODUCTS = { { "P1001", "稳盈30天", "450", "30", "100000" }, { "P1002", "稳盈90天", "520", "90", "100000" } };
	static final String FUND = "F0001";

	@SuppressWarnings("unchecked")
	static <T> T extra(User u, String key, T dflt) {
		Object o = u.extra.get(key);
		if (o == null) { u.extra.put(key, dflt); return dflt; }
		return (T) o;
	}

	static boolean payPassOk(Request rq, User u, String id) {
		return u.payPass != null && u.payPass.equals(rq.secret(id));
	}

	static long fen(String s) {
		try { return Math.round(Double.parseDouble(s)); } catch (Exception e) { return -1; }
	}

	static String b64(String s) {
		try { return Base64.getEncoder().encodeToString(s.getBytes("UTF-8")); } catch (Exception e) { return ""; }
	}

	static String shopUrl(String kind) {
		return "http://router.paygate.example:" + PayServer.ROUTER + "/" + kind + "?t=" + PayServer.state().next();
	}

	public static void install(State st) {
		if (st.extra.putIfAbsent("features", "installed") != null) return;
		// The coupon summary follows the coupon account (DZJ07 opens it): 201106 "1" once open, 201108 balance.
		on("DZJ01", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			long bal = 0;
			for (Map<String, String> c : coupons(u)) bal += Long.parseLong(c.get("201105"));
			boolean open = "1".equals(u.extra.get("dzj"));
			return ok().row("201101", "0", "201105", "1", "201106", open ? "1" : "0", "201107", "0", "201108", open ? yuan(bal) : "");
		});
		// The payee lookup as the transfer screen reads it (201103 account state, 201104 account), a superset of PayBase's.
		on("CX05", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-10520103", "该手机号尚未注册");
			return ok().row("201101", x.userNumber, "201102", x.name, "201103", "1", "201104", x.mobile, "201107", x.realState);
		});
		// The account query with the account state (201102 "1" normal) the transfer screens check, a superset of PayBase's.
		on("CX01", rq -> {
			User x = rq.user();
			return x == null ? fail("-1", "用户不存在") : ok().row("201101", x.userNumber, "201102", "1", "201105", "201:" + yuan(x.balance));
		});
		// ---- recharge by prepaid phone card
		on("CZ03", rq -> {
			Reply r = ok();
			for (String[] c : CARDS) r.row("201101", "3", "201102", "0.5", "201103", "0", "201104", "10", "201105", "0",
					"201107", c[0], "201108", c[1], "201109", "15", "201110", "19");
			return r;
		});
		on("CZ04", rq -> {
			User u = st.user(rq.p("101106"));
			if (u == null) return fail("-1", "用户不存在");
			String no = "CZ" + st.next();
			// a card number ending in 0 is an invalid card: the order fails when it is queried
			st.extra.put(no, m("mobile", u.mobile, "price", rq.p("101102"), "ok", rq.p("101103").endsWith("0") ? "0" : "1"));
			return ok().row("201101", no);
		});
		on("CZ05", rq -> {
			Map<String, String> o = (Map<String, String>) st.extra.get(rq.p("101101"));
			if (o == null) return fail("-1", "订单不存在");
			if (!"1".equals(o.get("ok"))) return ok().row("201101", "10120001", "201102", "充值卡无效");
			User u = st.user(o.get("mobile"));
			long price = Math.round(Double.parseDouble(o.get("price")) * 100), fee = price * 5 / 1000;
			if (!"done".equals(o.get("state"))) {
				o.put("state", "done");
				u.balance += price - fee;
				PayBase.bill(u, "CZ", "01B", "充值卡充值", price - fee, "1");
			}
			return ok().row("201101", "99999999", "201102", "充值成功", "201103", yuan(price), "201104", yuan(price - fee), "201105", yuan(fee),
					"201106", yuan(u.balance));
		});
		// ---- recharge from a bound card: fee query, then the payment
		on("KJCZFK", rq -> ok().row("201101", "0", "201102", rq.p("101103")));
		on("KJCZ", rq -> {
			User u = st.user(rq.p("101103"));
			if (u == null) return fail("-1", "用户不存在");
			if (!payPassOk(rq, u, "101109")) return fail("-1", "支付密码错误").page("0");
			long f = fen(rq.p("101108"));
			if (f <= 0) return fail("-1", "金额有误").page("0");
			u.balance += f;
			PayBase.bill(u, "CZ", "01A", "银行卡充值", f, "1");
			return ok().row("201101", "KJ" + st.next(), "201102", rq.p("101108"));
		});
		on("KJCZ07", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			for (Map<String, String> c : u.cards) c.put("201109", rq.p("101102").equals(c.get("201102")) ? "1" : "0");
			return ok().row("201101", rq.p("101102"));
		});
		// ---- transfer
		on("ZZ01", rq -> {
			User u = rq.user(), to = st.user(rq.p("101102"));
			if (u == null) return fail("-1", "用户不存在");
			if (to == null) return fail("-2100", "收款账户不存在").page("0");
			if (!payPassOk(rq, u, "101106")) return fail("-1", "支付密码错误").page("0");
			long f = fen(rq.p("101105"));
			if (f <= 0 || f > u.balance) return fail("-1", "余额不足");
			u.balance -= f;
			to.balance += f;
			PayBase.bill(u, "ZZ", "02A", "转账给" + to.mobile, f, "2");
			PayBase.bill(to, "ZZ", "02B", "收到" + u.mobile + "转账", f, "1");
			return ok().row("201101", "ZZ" + st.next());
		});
		// ---- withdraw: fee and counts, submit, bank list, card add/delete
		on("TX05", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			int left = 3 - (int) extra(u, "withdrawals", new ArrayList<String>()).size();
			return ok().reason("ok").row("201101", "0", "201102", yuan(u.balance), "201103", String.valueOf(Math.max(left, 0)));
		});
		on("TX04", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			if (!payPassOk(rq, u, "101109")) return fail("-1", "支付密码错误").page("0");
			long f = Math.round(Double.parseDouble(rq.p("101108").isEmpty() ? "0" : rq.p("101108")) * 100);
			if (f <= 0 || f > u.balance) return fail("-1", "可提现金额不足");
			List<String> done = extra(u, "withdrawals", new ArrayList<String>());
			if (done.size() >= 3) return fail("-1", "今日提现次数已用完");
			u.balance -= f;
			done.add(rq.p("101107"));
			PayBase.bill(u, "TX", "03A", "提现到" + rq.p("101106"), f, "2");
			return ok().row("201101", "TX" + st.next());
		});
		// The withdraw cards (a list of their own, added by TX03) and, in set 202, the balance and the withdrawals left today.
		on("TX01", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			Reply r = PayBase.rows(ok(), withdrawCards(u));
			return r.row202("202101", yuan(u.balance), "202102", String.valueOf(Math.max(0, 3 - extra(u, "withdrawals", new ArrayList<String>()).size())));
		});
		on("TX06", rq -> {
			Reply r = ok();
			int i = 0;
			for (String[] b : PayBase.BANKS) r.row("201101", b[2], "201102", b[1], "201103", b[0], "201104", String.valueOf(i++));
			return r;
		});
		on("TX03", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			String card = rq.p("101107");
			List<Map<String, String>> cards = withdrawCards(u);
			if ("3".equals(rq.p("101102"))) { // delete
				cards.removeIf(c -> card.equals(c.get("201103")) || rq.p("101106").equals(c.get("201103")));
				return ok();
			}
			if (!card.matches("\\d{12,19}")) return fail("-1", "卡号有误").page("0");
			if (cards.size() >= 10) return fail("-1", "最多绑定10张卡");
			String en = "ICBC", name = rq.p("101108");
			for (String[] b : PayBase.BANKS) if (b[2].equals(rq.p("101105")) || b[1].equals(name)) { en = b[0]; name = b[1]; }
			cards.add(m("201101", rq.p("101105"), "201102", name, "201103", card, "201104", en, "201105", cards.isEmpty() ? "1" : "0",
					"201106", u.name, "201107", rq.p("101110"), "201108", rq.p("101111")));
			return ok();
		});
		// ---- e-coupons
		on("DZJ02", rq -> ok().row("201101", PayBase.sms(st, rq.p("101101").replace(" ", ""))));
		on("DZJ07", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!PayBase.checkCode(st, u.mobile, rq.p("101104"))) return fail("-1", "验证码错误");
			u.extra.put("dzj", "1");
			coupons(u);
			return ok();
		});
		on("DZJ15", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			long bal = 0;
			for (Map<String, String> c : coupons(u)) bal += Long.parseLong(c.get("201105"));
			return ok().row("201105", "1", "201108", yuan(bal), "201109", bal > 0 ? "1" : "0");
		});
		on("DZJ03", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			List<Map<String, String>> all = coupons(u);
			int pn = Math.max(1, PayBase.num(rq.p("101105"), 1)), size = Math.max(1, PayBase.num(rq.p("101106"), 20));
			Reply r = ok().row("301101", String.valueOf(pn), "301103", String.valueOf((all.size() + size - 1) / size));
			for (int i = (pn - 1) * size; i < Math.min(all.size(), pn * size); i++) r.row(all.get(i));
			return r;
		});
		on("DZJ04", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!u.loginPass.equals(rq.secret("101103"))) return fail("-1", "密码错误");
			String bar = "8" + String.format("%017d", Long.parseLong(st.next()) * 7919L);
			u.extra.put("dzjBar", bar);
			return ok().row("201101", String.valueOf(100000 + PayBase.RND.nextInt(900000)), "201102", bar);
		});
		on("DZJ08", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null || !rq.p("101103").equals(u.extra.get("dzjBar"))) return fail("MKM01", "付款码已失效");
			Map<String, String> paid = (Map<String, String>) u.extra.get("dzjPaid");
			if (paid == null) return ok().row("201103", rq.p("101103"), "201104", "w");
			return ok().row(paid);
		});
		on("DZJ05", rq -> ok().row("201101", "S01", "201102", "联通营业厅", "201103", "北京市西城区金融大街21号", "201104", "010-10010",
				"201105", "", "201106", "", "201107", "", "201108", "营业厅"));
		on("DZJ06", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			return PayBase.rows(ok(), extra(u, "dzjTrans", new ArrayList<Map<String, String>>()));
		});
		on("DZJ10", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			List<Map<String, String>> cards = extra(u, "ecards", new ArrayList<Map<String, String>>());
			return PayBase.rows(ok().row301("301101", "1", "301103", "1"), cards);
		});
		on("DZJ11", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			if (!u.loginPass.equals(rq.secret("101105"))) return fail("-1", "登录密码错误");
			long f = Math.round(Double.parseDouble(rq.p("101104").isEmpty() ? "0" : rq.p("101104")) * 100);
			if (f <= 0 || f > couponBalance(u)) return fail("-1", "电子券余额不足");
			for (Map<String, String> c : coupons(u)) {
				long take = Math.min(f, Long.parseLong(c.get("201105")));
				c.put("201105", String.valueOf(Long.parseLong(c.get("201105")) - take));
				f -= take;
			}
			String no = "E" + st.next(), time = now("yyyyMMddHHmmss");
			extra(u, "ecards", new ArrayList<Map<String, String>>()).add(0, m("201101", no, "201102", rq.p("101106"), "201104",
					rq.p("101104"), "201107", time.substring(0, 8), "201108", time.substring(8)));
			return ok().row("201101", no, "201102", time, "201103", yuan(couponBalance(u)));
		});
		// exchange state: S done (the e-card is listed by DZJ10), F failed
		on("DZJ12", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			for (Map<String, String> c : extra(u, "ecards", new ArrayList<Map<String, String>>()))
				if (c.get("201101").equals(rq.p("101103"))) return ok().row("201101", "S");
			return ok().row("201101", "F", "201108", "兑换订单不存在");
		});
		// the balance that can be exchanged (yuan), after the login password
		on("DZJ13", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			if (!u.loginPass.equals(rq.secret("101105"))) return fail("-1", "登录密码错误");
			return ok().row("201103", yuan(couponBalance(u)));
		});
		// ---- pay code
		on("YEZF01", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			return ok().row("201101", extra(u, "payType", "01"));
		});
		on("YEZF03", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			if (!payPassOk(rq, u, "101106")) return fail("-1", "支付密码错误");
			u.extra.put("payType", rq.p("101107"));
			for (Map<String, String> c : u.cards) c.put("201109", rq.p("101108").equals(c.get("201104")) ? "1" : "0");
			return ok();
		});
		on("YEZF04", rq -> {
			User u = rq.user();
			if (u == null) return fail("BAL99999", "请重新登录");
			String bar = "28" + String.format("%016d", Long.parseLong(st.next()) * 104729L);
			u.extra.put("payBar", bar);
			return ok().row("201101", rq.p("101102"), "201103", bar);
		});
		on("YEZF06", rq -> {
			User u = rq.user();
			if (u == null || !rq.p("101102").equals(u.extra.get("payBar"))) return fail("-1", "付款码已失效");
			Map<String, String> deal = (Map<String, String>) u.extra.get("payDeal");
			if (deal == null || !rq.p("101102").equals(deal.get("201101"))) return ok().row("201106", "W", "201107", "等待付款");
			return ok().row(deal);
		});
		on("YEZF05", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			return PayBase.rows(ok(), extra(u, "deals", new ArrayList<Map<String, String>>()));
		});
		on("MM15", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!u.payPass.equals(rq.secret("101107"))) return fail("-1", "支付密码错误");
			u.extra.put("scanPass", rq.secret("101108"));
			return ok();
		});
		on("YZ10", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			if (!PayBase.checkCode(st, u.mobile, rq.p("101104"))) return fail("-1", "验证码错误");
			if (!rq.secret("101106").equals(rq.secret("101107"))) return fail("-1", "两次密码不一致");
			u.extra.put("scanPass", rq.secret("101106"));
			return ok();
		});
		// ---- limited-time sale
		on("SP01", rq -> {
			Reply r = ok();
			for (Map<String, String> g : goods(st)) r.row("201101", g.get("201101"), "201102", g.get("201102"), "201103", g.get("201103"),
					"201104", g.get("201104"), "201105", g.get("201105"), "201106", g.get("201106"), "201107", g.get("201107"),
					"201108", now("yyyyMMddHHmmss"));
			return r;
		});
		on("SP02", rq -> {
			for (Map<String, String> g : goods(st)) if (g.get("201101").equals(rq.p("101101"))) return ok().row(g);
			return fail("-1", "商品不存在");
		});
		on("JY03", rq -> {
			User u = st.user(rq.p("101102"));
			if (u == null) return fail("-1", "用户不存在");
			String no = "JY" + st.next();
			return ok().row("201101", no, "201102", rq.p("101106"), "201103", "https://epay.paygate.example/symini/pay?order=" + no,
					"201104", "order=" + no);
		});
		// ---- life pages: shop links (Base64 in the reason, as the pages decode it) and the province list
		// (AssembleUrl2: result code "00000", the page address Base64 in the reason)
		for (String op : new String[] { "CP", "TXWCP", "LSW", "DYP", "TB", "Fund", "WANGSHOP" }) on(op, rq -> fail("00000", b64(shopUrl(op.toLowerCase()))));
		on("BB05", rq -> ok().row("201101", "110000", "201102", "北京", "201105", "1", "201107", "BJ")
				.row("201101", "310000", "201102", "上海", "201105", "1", "201107", "SH"));
		PayFinance.install(st);
	}

	/** The user's withdraw cards (TX01 rows: bank no, bank name, card no, English name, default, owner, province, city). */
	public static List<Map<String, String>> withdrawCards(User u) {
		return extra(u, "withdrawCards", new ArrayList<Map<String, String>>());
	}

	static long couponBalance(User u) {
		long bal = 0;
		for (Map<String, String> c : coupons(u)) bal += Long.parseLong(c.get("201105"));
		return bal;
	}

	/** The user's e-coupons (DZJ03 rows; 201105 balance in fen), made once the account is active. */
	static List<Map<String, String>> coupons(User u) {
		List<Map<String, String>> l = extra(u, "coupons", new ArrayList<Map<String, String>>());
		if (l.isEmpty() && "1".equals(u.extra.get("dzj"))) {
			for (int i = 1; i <= 25; i++) l.add(m("201101", "Q" + (1000 + i), "201102", "沃支付电子券" + i, "201103", "DZQ", "201104", "20991231",
					"201105", i == 1 ? "5000" : "100", "201106", "1", "201107", "JD"));
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> goods(State st) {
		List<Map<String, String>> g = (List<Map<String, String>>) st.extra.get("goods");
		if (g == null) {
			g = new ArrayList<>();
			for (int i = 1; i <= 3; i++) {
				Map<String, String> x = new HashMap<>();
				String[] kv = { "201101", "G00" + i, "201102", "限时特惠商品" + i, "201103", "http://router.paygate.example:" + PayServer.ROUTER + "/img/g" + i + ".png",
						"201104", String.valueOf(9900 * i), "201105", String.valueOf(5900 * i), "201106", "20200101000000", "201107", "20991231235959",
						"201108", "M001", "201109", "沃商城", "201110", "1", "201111", "100", "201112", "http://router.paygate.example:" + PayServer.ROUTER + "/goods/" + i,
						"201113", "", "201114", "", "201115", "", "201116", "", "201117", "" };
				for (int k = 0; k < kv.length; k += 2) x.put(kv[k], kv[k + 1]);
				g.add(x);
			}
			st.extra.put("goods", g);
		}
		return g;
	}
}
