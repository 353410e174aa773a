package standin;

/*
 * Part of the payment server stand-in (see PayServer): the operations of the library's feature
 * screens - recharge by card (CZ03-05) and from a bound card (KJCZ, KJCZFK, KJCZ07), transfer
 * (ZZ01), withdraw (TX03-06), e-coupons (DZJ01-13, DZJ15), the pay code (YEZF01,
 * YEZF03-06, MM15, YZ10), the limited-time sale (SP01, SP02, JY03), the life and fund pages' shop
 * links (CP, TXWCP, LSW, DYP, TB, Fund, WANGSHOP: AssembleUrl2) and the province list (BB05); finance
 * and credit pay are in PayFinance. It also answers CX01, CX05 and TX01 in the form these
 * screens read, and serves the pages they load (page()). Installed by install(), which PayServer.start() calls after PayBase's.
 * The shops' side: shopTakes(code, fen, shop) is a shop (SHOPS) scanning a pay code (YEZF04: paid
 * from the balance or the default card) or a coupon code (DZJ04: paid from the coupons that shop
 * takes); the deal it records is what YEZF06/YEZF05 and DZJ08/DZJ06 answer.
 * The cashier pages (cashier(), on the host CASHIER) are where the user pays a purchase (JY03) or a
 * credit repayment (XY06) from the balance; only then does the order count as paid.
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
	/** finance products: id, name, yield (1/10000 %), days, min amount (fen), invitation code (1 needed, 2 optional). */
	static final String[][] PRODUCTS = { { "P1001", "稳盈30天", "450", "30", "100000", "1" }, { "P1002", "稳盈90天", "520", "90", "100000", "2" } };
	/** the recharge card fee, in 1/10000 of the card price (CZ03's ratio; CZ05 takes it). */
	static final int CARD_FEE = 50;
	/** withdrawals a user may make in a calendar month. */
	static final int WITHDRAWALS = 5;
	static final String FUND = "F0001";
	/** shops that take coupons and pay codes: id, name, address, phone, the chain (its head row's id; "" for a head). */
	static final String[][] SHOPS = { { "S01", "联通营业厅", "北京市西城区金融大街21号", "10010", "" },
			{ "S0101", "联通西单营业厅", "北京市西城区西单北大街131号", "010-66011001", "S01" },
			{ "S0102", "联通王府井营业厅", "北京市东城区王府井大街88号", "010-65122002", "S01" },
			{ "S02", "沃便利店", "北京市朝阳区建国路93号", "010-85800000", "" },
			{ "S0201", "沃便利店国贸店", "北京市朝阳区建国门外大街1号", "010-85800001", "S02" },
			{ "S03", "沃商城", "北京市海淀区中关村大街11号", "010-62500000", "" } };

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

	/** The SSO entry's path on the router (the paySSO route's port carries it). */
	public static final String SSO = "/sso/login";

	/** A page a GET of path answers (State.pages): a title and a line. */
	static void page(State st, String path, String title, String line) {
		st.pages.put(path, "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + title + "</h3><p>" + line + "</p></body></html>");
	}

	static String shopUrl(String kind) {
		return "http://router.paygate.example:" + PayServer.ROUTER + "/" + kind + "?t=" + PayServer.state().next();
	}

	public static void install(State st) {
		if (st.extra.putIfAbsent("features", "installed") != null) return;
		// The water bills' menu route (RounteBean: 201107 the path) is its page with a query, to which PayWaterActivity adds &pname=water...
		for (Map<String, String> r : st.menus) if ("payWater".equals(r.get("201108"))) r.put("201107", "/water?channel=wopay");
		// AgentsRechargeActivity loads its menu route as its page; the SSO entry (paySSO route, to which the screens add
		// ;jsessionid=...?backurl=) is a path on the router, which PayServer sends on to the backurl's page
		for (Map<String, String> r : st.menus) if ("agentsRecharge".equals(r.get("201108"))) r.put("201107", "/agents");
		for (Map<String, String> r : st.routes) if ("paySSO".equals(r.get("201108"))) r.put("201106", PayServer.ROUTER + SSO);
		// The pages the screens load: the menus' and shop links' pages (/sso: DL03's for Q币, games, the market), the
		// lottery's supplement, the agreements, the e-card pages and the goods detail (GET, query goodsNo)
		String[][] pages = { { "/water", "水电燃缴费", "请选择缴费项目和缴费单位。" }, { "/agents", "话费充值", "请输入手机号码并选择充值金额。" },
				{ "/sso", "沃支付生活服务", "请选择要购买的商品。" }, { "/cp", "彩票", "请选择彩种投注。" }, { "/txwcp", "彩票中心", "请选择彩种投注。" },
				{ "/lsw", "团购", "请选择团购商品。" }, { "/dyp", "电影票", "请选择影院和场次。" }, { "/tb", "保险", "请选择保险产品。" },
				{ "/fund", "基金", "请选择基金产品。" }, { "/wangshop", "网上商城", "请选择商品。" },
				{ "/payFront2/register/regUpdate.jsp", "补充资料", "请核对您的姓名、证件号码和手机号码。" },
				{ "/payFront2/agreement/service.html", "沃支付服务协议", "使用沃支付服务前，请仔细阅读本协议。" },
				{ "/payFront2/agreement/quick.html", "快捷支付服务协议", "开通快捷支付前，请仔细阅读本协议。" },
				{ "/payFront2/docs/dzj/jd/wopay_jd_ecard_publicity.html", "京东E卡", "电子券余额可兑换京东E卡。" },
				{ "/payFront2/docs/dzj/jd/wopay_elevoucher_helper_doc.html", "电子券使用规则", "电子券在有效期内可在指定商户使用。" },
				{ "/payFront2/askProductWebResp.action", "商品详情", "限时特惠商品，数量有限，售完即止。" } };
		for (String[] p : pages) page(st, p[0], p[1], p[2]);
		// The coupon summary follows the coupon account (DZJ07 opens it): 201106 "1" once open, 201108 balance.
		on("DZJ01", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			long bal = 0;
			for (Map<String, String> c : coupons(u)) bal += Long.parseLong(c.get("fen"));
			boolean open = "1".equals(u.extra.get("dzj"));
			return ok().row("201101", "0", "201105", "1", "201106", open ? "1" : "0", "201107", "0", "201108", open ? yuan(bal) : "");
		});
		// Whether the user may have e-coupons (MeMainActivity shows its coupon button on "0"): any user of this
		// server; 201101 "1" once the coupon account is open.
		on("DZJ09", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			return ok().row("201101", "1".equals(u.extra.get("dzj")) ? "1" : "0");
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
			for (String[] c : CARDS) r.row("201101", "3", "201102", String.valueOf(CARD_FEE), "201103", "0", "201104", "10", "201105", "0",
					"201107", c[0], "201108", c[1], "201109", "15", "201110", "19");
			return r;
		});
		on("CZ04", rq -> {
			User u = st.user(rq.p("101106"));
			if (u == null) return fail("-1", "用户不存在");
			String no = "CZ" + st.next();
			// a card number ending in 0 is an invalid card: the order fails when it is queried
			st.extra.put(no, m("mobile", u.mobile, "price", rq.p("101102"), "ok", rq.p("101103").endsWith("0") ? "0" : "1",
					"supplier", rq.p("101101"), "card", rq.p("101103")));
			return ok().row("201101", no);
		});
		on("CZ05", rq -> {
			Map<String, String> o = (Map<String, String>) st.extra.get(rq.p("101101"));
			if (o == null) return fail("-1", "订单不存在");
			// a refused card: the result code whose reason RechargeCardDoingActivity hands to the failure screen
			if (!"1".equals(o.get("ok"))) return fail("10120306", "充值卡无效");
			User u = st.user(o.get("mobile"));
			long price = fen(o.get("price")), fee = price * CARD_FEE / 10000; // CZ04 sends the card price in fen
			if (!"done".equals(o.get("state"))) {
				o.put("state", "done");
				u.balance += price - fee;
				// the bill lists show 201112 and the card (201115) as its channel, and 201118 as its fee (fen)
				String supplier = "1".equals(o.get("supplier")) ? "联通" : "2".equals(o.get("supplier")) ? "电信" : "移动";
				PayBase.bill(u, "CZ", "01B", "充值卡充值", price - fee, "1").putAll(m("201112", supplier + "充值卡", "201115", o.get("card"),
						"201118", String.valueOf(fee)));
			}
			// amounts in fen, as RechargeCardSuccessActivity reads them
			return ok().row("201101", "99999999", "201102", "充值成功", "201103", String.valueOf(price), "201104", String.valueOf(price - fee),
					"201105", String.valueOf(fee), "201106", String.valueOf(u.balance));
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
			String card = rq.p("101106"), bank = "";
			for (Map<String, String> c : u.cards) if (card.equals(c.get("201102"))) bank = c.get("201116");
			PayBase.bill(u, "CZ", "01A", "银行卡充值", f, "1").putAll(m("201112", bank, "201115", card));
			return ok().row("201101", "KJ" + st.next(), "201102", rq.p("101108"));
		});
		on("KJCZ07", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			// the card named becomes the default; PaySettingActivity names none (its BankItem carries no bank code),
			// so the default YEZF03 set stands: the answer is the default card
			boolean named = false;
			for (Map<String, String> c : u.cards) named |= rq.p("101102").equals(c.get("201102"));
			String card = "";
			for (Map<String, String> c : u.cards) {
				if (named) c.put("201109", rq.p("101102").equals(c.get("201102")) ? "1" : "0");
				if ("1".equals(c.get("201109"))) card = c.get("201102");
			}
			return ok().row("201101", card);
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
			PayBase.bill(u, "ZZ", "03A", "转账给" + to.mobile, f, "2").putAll(m("201111", to.mobile, "201119", to.name));
			PayBase.bill(to, "ZZ", "03B", "收到" + u.mobile + "转账", f, "1").putAll(m("201111", u.mobile, "201119", u.name));
			return ok().row("201101", "ZZ" + st.next());
		});
		// ---- withdraw: fee and counts (WITHDRAWALS a month), submit, bank list, card add/delete
		on("TX05", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			return ok().reason("ok").row("201101", "0", "201102", yuan(u.balance), "201103", String.valueOf(withdrawalsLeft(u)));
		});
		on("TX04", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			if (!payPassOk(rq, u, "101109")) return fail("-1", "支付密码错误").page("0");
			long f = Math.round(Double.parseDouble(rq.p("101108").isEmpty() ? "0" : rq.p("101108")) * 100);
			if (f <= 0 || f > u.balance) return fail("-1", "可提现金额不足");
			if (withdrawalsLeft(u) <= 0) return fail("-1", "本月提现次数已用完");
			u.balance -= f;
			extra(u, "withdrawals", new ArrayList<String>()).add(now("yyyyMM"));
			PayBase.bill(u, "TX", "04A", "提现到" + rq.p("101106"), f, "2").putAll(m("201112", rq.p("101106"), "201115", rq.p("101107")));
			return ok().row("201101", "TX" + st.next());
		});
		// The withdraw cards (a list of their own, added by TX03) and, in set 202, the balance and the withdrawals left this month.
		on("TX01", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			Reply r = PayBase.rows(ok(), withdrawCards(u));
			return r.row202("202101", yuan(u.balance), "202102", String.valueOf(withdrawalsLeft(u)));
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
			for (Map<String, String> c : coupons(u)) bal += Long.parseLong(c.get("fen"));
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
			// the shop's side (shopTakes) leaves the code's result: 201104 s paid, f refused (201112 why); w still unpaid
			Map<String, String> paid = (Map<String, String>) u.extra.get("dzjPaid");
			if (paid == null || !rq.p("101103").equals(paid.get("code"))) return ok().row("201103", rq.p("101103"), "201104", "w");
			return ok().row(paid);
		});
		// The shops that take the coupon: each chain's head row (201108 empty), then its shops (201108 the head's 201101).
		on("DZJ05", rq -> {
			Map<String, String> c = null;
			for (User u : st.users.values()) for (Map<String, String> x : coupons(u)) if (x.get("201101").equals(rq.p("101101"))) c = x;
			if (c == null) return fail("-1", "电子券不存在");
			Reply r = ok();
			for (String chain : c.get("shops").split(","))
				for (String[] s : SHOPS) if (s[0].equals(chain) || s[4].equals(chain))
					r.row("201101", s[0], "201102", s[1], "201103", "北京市", "201104", "", "201105", "", "201106", s[2], "201107", s[3], "201108", s[4]);
			return r;
		});
		on("DZJ06", rq -> {
			User u = st.user(rq.p("101101"));
			if (u == null) return fail("-1", "用户不存在");
			return page(ok(), extra(u, "dzjTrans", new ArrayList<Map<String, String>>()), rq.p("101106"), rq.p("101107"));
		});
		on("DZJ10", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			List<Map<String, String>> cards = extra(u, "ecards", new ArrayList<Map<String, String>>());
			// page 101104 (counted from 0, as the screen asks) of 101105 cards; 301103 the page count
			int pn = Math.max(0, PayBase.num(rq.p("101104"), 0)), size = Math.max(1, PayBase.num(rq.p("101105"), 10));
			Reply r = ok().row301("301101", String.valueOf(pn), "301103", String.valueOf((cards.size() + size - 1) / size));
			for (int i = pn * size; i < Math.min(cards.size(), (pn + 1) * size); i++) r.row(cards.get(i));
			return r;
		});
		on("DZJ11", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			if (!u.loginPass.equals(rq.secret("101105"))) return fail("-1", "登录密码错误");
			long f = Math.round(Double.parseDouble(rq.p("101104").isEmpty() ? "0" : rq.p("101104")) * 100);
			if (f <= 0 || f > couponBalance(u)) return fail("-1", "电子券余额不足");
			take(coupons(u), f);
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
			u.extra.put("payPro", rq.p("101103"));
			return ok().row("201101", rq.p("101102"), "201103", bar);
		});
		on("YEZF06", rq -> {
			User u = rq.user();
			if (u == null || !rq.p("101102").equals(u.extra.get("payBar"))) return fail("-1", "付款码已失效");
			// until a shop takes the code (shopTakes) the answer is not "0", which ScanActivity passes over and polls again
			for (Map<String, String> d : extra(u, "deals", new ArrayList<Map<String, String>>())) {
				if (rq.p("101102").equals(d.get("201125"))) return ok().row("201101", d.get("201125"), "201102", d.get("201101"), "201103",
						d.get("201122"), "201104", d.get("201103"), "201105", d.get("201112"), "201106", d.get("201104"), "201107", d.get("text"),
						"201109", d.get("201105"), "201110", d.get("201118"), "201111", d.get("201106"), "201113", "0.00");
			}
			return fail("-1", "等待付款");
		});
		on("YEZF05", rq -> {
			User u = rq.user();
			if (u == null) return fail("-1", "用户不存在");
			return page(ok(), extra(u, "deals", new ArrayList<Map<String, String>>()), rq.p("101103"), rq.p("101104"));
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
			// ResetPassActivity proves the user with the pay password (101106; 101105 "1"); the new code password follows by MM15
			if (!payPassOk(rq, u, "101106")) return fail("-1", "支付密码错误");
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
		// the detail as PurchaseGoodsDetailActivity and the order read it: 201108 stock, 201110 price and 201117 freight in fen;
		// 201103 goes back in JY03 as the merchant, 201104 as the goods name
		on("SP02", rq -> {
			for (Map<String, String> g : goods(st)) if (g.get("201101").equals(rq.p("101101"))) return ok().row("201101", g.get("201101"),
					"201102", g.get("201102"), "201103", g.get("merchant"), "201104", g.get("201102"), "201105", "0", "201106", "1",
					"201107", g.get("201105"), "201108", g.get("stock"), "201109", g.get("merchantName"), "201110", g.get("201105"),
					"201111", "", "201112", "", "201113", "", "201114", "", "201115", "", "201116", "", "201117", g.get("freight"));
			return fail("-1", "商品不存在");
		});
		// The order: the cashier page (201101, on the cashier host), the form posted to it (201102), its GET parameter (201103) and
		// 201104 "1" (POST). It counts as paid ("paid" "1") once the user pays it there.
		on("JY03", rq -> {
			User u = st.user(rq.p("101102"));
			if (u == null) return fail("-1", "用户不存在");
			Map<String, String> g = null;
			for (Map<String, String> x : goods(st)) if (x.get("201101").equals(rq.p("101104"))) g = x;
			if (g == null) return fail("-1", "商品不存在");
			if (PayBase.num(g.get("stock"), 0) <= 0) return fail("-1", "商品已抢完");
			long amount = fen(g.get("201105")) + fen(g.get("freight"));
			if (fen(rq.p("101106")) != amount) return fail("-1", "订单金额有误");
			String no = "JY" + st.next();
			Map<String, String> order = m("order", no, "goods", g.get("201101"), "amount", String.valueOf(amount),
					"receiver", rq.p("101108"), "area", rq.p("101109"), "address", rq.p("101110"), "phone", rq.p("101111"), "paid", "0");
			extra(u, "orders", new ArrayList<Map<String, String>>()).add(order);
			String goodsName = g.get("201102"), shop = g.get("merchantName");
			// once paid, the account's bills list it as a purchase (02A: 201114 its type, pay method, goods, merchant, order)
			cashierOrder(st, no, u, amount, goodsName, "http://BK_PRODUCTLIST/", () -> {
				order.put("paid", "1");
				PayBase.bill(u, "XF", "02A", shop, amount, "2").putAll(m("201102", "余额支付", "201107", goodsName, "201108", shop, "201109", no));
				return null;
			});
			String form = "orderNo=" + no + "&amount=" + amount + "&goodsName=" + g.get("201102");
			return ok().row("201101", CASHIER + "/pay", "201102", form,
					"201103", "orderNo=" + no, "201104", "1");
		});
		// ---- life pages: shop links (Base64 in the reason, as the pages decode it) and the province list
		// (AssembleUrl2: result code "00000", the page address Base64 in the reason)
		for (String op : new String[] { "CP", "TXWCP", "LSW", "DYP", "TB", "Fund", "WANGSHOP" }) on(op, rq -> fail("00000", b64(shopUrl(op.toLowerCase()))));
		on("BB05", rq -> ok().row("201101", "110000", "201102", "北京", "201105", "1", "201107", "BJ")
				.row("201101", "310000", "201102", "上海", "201105", "1", "201107", "SH"));
		PayFinance.install(st);
	}

	/** Withdrawals the user has left this month ("withdrawals": the month, yyyyMM, of each one made). */
	static int withdrawalsLeft(User u) {
		int made = 0;
		for (String month : extra(u, "withdrawals", new ArrayList<String>())) if (month.equals(now("yyyyMM"))) made++;
		return Math.max(0, WITHDRAWALS - made);
	}

	/** The cashier pages' host (RequestUrlBuild.getSysminiUrl: https, port 443, served by PayServer). */
	public static final String CASHIER = "https://epay.paygate.example/symini";

	/**
	 * An order the user pays on the cashier page: fen from the balance, then paid (null, or why it can't be paid now); the page
	 * then links back to back (the address the order's screen catches).
	 */
	static class CashierOrder {
		User u;
		long fen;
		String what, back;
		java.util.function.Supplier<String> paid;
		boolean done;
	}

	static void cashierOrder(State st, String no, User u, long fen, String what, String back, java.util.function.Supplier<String> paid) {
		CashierOrder o = new CashierOrder();
		o.u = u;
		o.fen = fen;
		o.what = what;
		o.back = back;
		o.paid = paid;
		st.extra.put("cashier." + no, o);
	}

	/**
	 * The cashier pages (PayServer serves CASHIER's paths): /pay (the purchase, its order posted as orderNo) and /credit (a credit
	 * repayment, param its number) show the order and a form to pay it from the balance with the pay password, which /paid takes.
	 * The user is the one whose session (jsessionid) the page is opened with.
	 */
	static String cashier(Request rq) {
		State st = PayServer.state();
		String no = rq.query.containsKey("orderNo") ? rq.query.get("orderNo") : rq.query.getOrDefault("param", "");
		CashierOrder o = (CashierOrder) st.extra.get("cashier." + no);
		User u = st.user(st.sessions.get(rq.query.getOrDefault("jsessionid", "")));
		String text;
		if (u == null) text = "<p>会话已失效，请重新登录</p>";
		else if (o == null || o.u != u) text = "<p>订单不存在</p>";
		else if (o.done) text = "<p>订单已支付</p><a href=\"" + o.back + "\">返回</a>";
		else {
			String why = !rq.path.endsWith("/paid") ? "" : !rq.query.getOrDefault("payPass", "").equals(u.payPass) ? "支付密码错误"
					: o.fen > u.balance ? "余额不足" : o.paid.get();
			if (why == null) {
				u.balance -= o.fen;
				o.done = true;
				text = "<p>支付成功</p><p>" + PayServer.esc(o.what) + " " + yuan(o.fen) + "元</p><a href=\"" + o.back + "\">返回</a>";
			} else {
				text = "<p>订单号：" + no + "</p><p>" + PayServer.esc(o.what) + "</p><p>金额：" + yuan(o.fen) + "元</p><p>账户余额：" + yuan(u.balance)
						+ "元</p><p>" + why + "</p><form method=\"post\" action=\"/symini/paid\"><input type=\"hidden\" name=\"orderNo\" value=\""
						+ no + "\"><input type=\"hidden\" name=\"jsessionid\" value=\"" + PayServer.esc(rq.query.get("jsessionid"))
						+ "\">支付密码：<input type=\"password\" name=\"payPass\"><input type=\"submit\" value=\"余额支付\"></form>";
			}
		}
		return "<html><head><meta charset=\"UTF-8\"><title>沃支付收银台</title></head><body><h3>沃支付收银台</h3>" + text + "</body></html>";
	}

	/** The user's withdraw cards (TX01 rows: bank no, bank name, card no, English name, default, owner, province, city). */
	public static List<Map<String, String>> withdrawCards(User u) {
		return extra(u, "withdrawCards", new ArrayList<Map<String, String>>());
	}

	static long couponBalance(User u) {
		long bal = 0;
		for (Map<String, String> c : coupons(u)) bal += Long.parseLong(c.get("fen"));
		return bal;
	}

	/**
	 * The user's e-coupons, made once the account is active: DZJ03 rows as CouponAdapter reads them (201101 number, 201102 name,
	 * 201103 face value and 201104 balance in yuan, 201105 state: N usable, U used up, 201106/201107 valid from/to, yyyyMMdd);
	 * "fen" the balance in fen, "shops" the chains (SHOPS) that take it.
	 */
	static List<Map<String, String>> coupons(User u) {
		List<Map<String, String>> l = extra(u, "coupons", new ArrayList<Map<String, String>>());
		if (l.isEmpty() && "1".equals(u.extra.get("dzj"))) {
			for (int i = 1; i <= 25; i++) {
				String face = i == 1 ? "5000" : "100";
				l.add(m("201101", "Q" + (1000 + i), "201102", "沃支付电子券" + i, "201103", yuan(Long.parseLong(face)), "201104", yuan(Long.parseLong(face)),
						"201105", "N", "201106", "20240101", "201107", "20991231", "fen", face, "shops", i == 1 ? "S01,S02" : i % 2 == 0 ? "S01" : "S03"));
			}
		}
		return l;
	}

	/** Takes fen from the coupons in turn; a coupon taken to 0 is used up. */
	static void take(List<Map<String, String>> coupons, long f) {
		for (Map<String, String> c : coupons) {
			long left = Long.parseLong(c.get("fen")), t = Math.min(f, left);
			if (t == 0) continue;
			c.put("fen", String.valueOf(left - t));
			c.put("201104", yuan(left - t));
			if (left == t) c.put("201105", "U");
			f -= t;
		}
	}

	/** Rows of one page (page number and size as the client sends them). */
	static Reply page(Reply r, List<Map<String, String>> l, String pageNo, String pageSize) {
		int size = Math.max(1, PayBase.num(pageSize, 20)), pn = Math.max(1, PayBase.num(pageNo, 1));
		for (int i = (pn - 1) * size; i < Math.min(l.size(), pn * size); i++) r.row(l.get(i));
		return r.page(String.valueOf((l.size() + size - 1) / size));
	}

	/**
	 * The shop's side: the shop (SHOPS id) scans code and takes fen. A pay code (YEZF04) is paid from the balance (pay type 01)
	 * or from the card the code was made for (02); a coupon code (DZJ04) from the coupons that shop's chain takes. The deal is
	 * recorded whether it went through or not (state S or F), and returned; null when no user holds the code or it was used.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> shopTakes(String code, long fen, String shopId) {
		State st = PayServer.state();
		String[] shop = null;
		for (String[] s : SHOPS) if (s[0].equals(shopId)) shop = s;
		if (shop == null || fen <= 0) throw new IllegalArgumentException("shop " + shopId + ", " + fen + " fen");
		synchronized (st) {
			String no = "D" + st.next(), date = now("yyyyMMdd"), time = now("HHmmss");
			for (User u : st.users.values()) {
				if (code.equals(u.extra.get("payBar"))) {
					List<Map<String, String>> deals = extra(u, "deals", new ArrayList<Map<String, String>>());
					for (Map<String, String> d : deals) if (code.equals(d.get("201125"))) return null;
					String type = extra(u, "payType", "01"), why = "";
					Map<String, String> card = null;
					for (Map<String, String> c : u.cards) if (c.get("201104").equals(u.extra.get("payPro"))) card = c;
					if ("01".equals(type) && fen > u.balance) why = "余额不足";
					else if ("02".equals(type) && card == null) why = "银行卡不可用";
					else if ("01".equals(type)) {
						u.balance -= fen; // a purchase from the balance, which the account's bills list (02A)
						PayBase.bill(u, "XF", "02A", shop[1], fen, "2").putAll(m("201102", "余额支付", "201107", "扫码付款", "201108", shop[1], "201109", no));
					}
					Map<String, String> d = m("201101", no, "201102", date, "201103", "01", "201104", why.isEmpty() ? "S" : "F", "201105", yuan(fen),
							"201106", yuan(fen), "201107", "", "201108", "0", "201112", type, "201118", shop[1], "201122", time, "201125", code,
							"text", why.isEmpty() ? "交易成功" : why);
					deals.add(0, d);
					return d;
				}
				if (code.equals(u.extra.get("dzjBar"))) {
					Map<String, String> paid = (Map<String, String>) u.extra.get("dzjPaid");
					if (paid != null && code.equals(paid.get("code"))) return null;
					List<Map<String, String>> usable = new ArrayList<>();
					long have = 0;
					for (Map<String, String> c : coupons(u)) {
						if (!"N".equals(c.get("201105")) || !("," + c.get("shops") + ",").contains("," + (shop[4].isEmpty() ? shop[0] : shop[4]) + ",")) continue;
						usable.add(c);
						have += Long.parseLong(c.get("fen"));
					}
					boolean ok = have >= fen;
					if (ok) take(usable, fen);
					paid = m("201103", no, "201104", ok ? "s" : "f", "201105", now("yyyy-MM-dd HH:mm:ss"), "201107", "1", "201108", "01",
							"201109", String.valueOf(fen), "201110", shop[1], "201112", ok ? "" : "电子券余额不足", "code", code);
					u.extra.put("dzjPaid", paid);
					extra(u, "dzjTrans", new ArrayList<Map<String, String>>()).add(0, m("201101", no, "201102", yuan(fen), "201103", "", "201104", "",
							"201105", "1", "201106", "01", "201107", "", "201108", "", "201109", "", "201110", "", "201111", ok ? "S" : "F",
							"201112", "", "201113", shop[1], "201114", "", "201115", "", "201116", "", "201117", date, "201118", time));
					return paid;
				}
			}
			return null;
		}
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
						"merchant", "M001", "merchantName", "沃商城", "stock", "100", "freight", "0" };
				for (int k = 0; k < kv.length; k += 2) x.put(kv[k], kv[k + 1]);
				g.add(x);
			}
			st.extra.put("goods", g);
		}
		return g;
	}
}
