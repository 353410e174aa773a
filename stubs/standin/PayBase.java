/*
 * Seeds the shared PayServer State with a demo user, routes, menus, a banner and a version. The
 * demo user has a balance of 12345 fen, one bound card, three bills and two messages. It then
 * registers, through PayServer.on, a handler for each operation code. Each handler reads request
 * fields with rq.p or rq.secret, finds or changes users in that State, and answers with ok() or
 * fail() plus rows. The helpers below build bill and message rows, bank rows, bill pages and
 * one-time codes, and push renders the queued push messages and empties the queue.
 */
package standin;

/*
 * Part of the payment server stand-in (see PayServer): seed data and the operations of the
 * library's base screens - session and login (CX07, DL04, DC02, BH01), routes and menus (BB02,
 * BB03, BB04, CX10), registration (YZ05-07, JH01), passwords, questions and e-mail (CX03, CX19,
 * MB, MM02-16, YZ04, YZ08, YZ09, SZ02), balance and bills (CX01, ZHCX, CX12, CXTX, CXCZ, CXZZ,
 * DFCX, CX13), quick-pay cards (KJCZ01-06, KJSMS, TX01), real name (CX05, CX20, CX21, XY09, XY10),
 * messages (TS02, TS03, TS05, TS06), feedback (FK01) and the push
 * poll. The demo user is 18600000001, login password abc123, pay password 123456.
 */

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.PayServer.Reply;
import standin.PayServer.Request;
import standin.PayServer.State;
import standin.PayServer.User;

import static standin.PayServer.fail;
import static standin.PayServer.ok;
import static standin.PayServer.on;

public class PayBase {
	public static final String DEMO_MOBILE = "18600000001";
	static final String[] QUESTIONS = { "您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？", "您的出生地是？",
			"您小学的校名是？", "您中学的校名是？", "您大学的校名是？", "您最喜欢的颜色是？", "您最喜欢的食物是？", "您最喜欢的电影是？",
			"您宠物的名字是？", "您的第一份工作是？", "您最好的朋友的姓名是？" };
	static final Random RND = new Random();

	static Map<String, String> m(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		return r;
	}

	static String now(String f) {
		return new SimpleDateFormat(f).format(new Date());
	}

	/** A new user with the next user number. */
	public static User newUser(State st, String mobile, String loginPass, String payPass) {
		User u = new User();
		u.mobile = mobile;
		// The user number is "U", then the next State counter value, then the last four characters
		// of the mobile (all of it when shorter).
		u.userNumber = "U" + st.next() + mobile.substring(Math.max(0, mobile.length() - 4));
		u.loginPass = loginPass;
		u.payPass = payPass;
		st.users.put(mobile, u);
		return u;
	}

	/** A bill of the user; kind CZ recharge, TX withdraw, ZZ transfer, DF distribute, XJ cash, XF purchase; code (201113) as the bill lists read it: 01A card recharge, 02A purchase, 03A/03B transfer out/in, 04A withdraw. */
	public static Map<String, String> bill(User u, String kind, String code, String name, long fen, String inOut) {
		Map<String, String> b = m("kind", kind, "201101", "T" + state().next(), "201102", name, "201103",
				now("yyyy-MM-dd HH:mm:ss"), "201104", String.valueOf(fen), "201105", "成功", "201106", "",
				"201107", "", "201108", "", "201109", "", "201110", inOut, "201111", "", "201112", "", "201113",
				code, "201114", name, "201115", "", "201116", "", "201117", "", "201118", "0", "201119", "");
		u.bills.add(0, b);
		return b;
	}

	/** A message to the user (TS02 row); type 100 notice .. 600. */
	public static Map<String, String> message(User u, String type, String title, String content) {
		String id = "M" + state().next();
		Map<String, String> msg = m("201101", id, "201102", "SB002", "201103", title, "201104", content, "201105", type,
				"201106", "", "201107", "", "201108", "", "201109", now("yyyyMMddHHmmss"), "201110", "", "201111", "",
				"201112", "", "201113", "", "201114", id, "201115", "", "201116", "N", "201117", "", "201118", "");
		u.messages.add(0, msg);
		return msg;
	}

	static State state() {
		return PayServer.state();
	}

	static Map<String, String> route(String module, String treaty, String host, int port, String state, String show) {
		return m("201101", "1", "201102", "", "201103", "2", "201104", "1.0", "201105", host, "201106", String.valueOf(port),
				"201107", "", "201108", module, "201109", state, "201110", "0", "201111", "2", "201112", treaty, "201113", "",
				"201114", "", "201115", "", "201116", show, "201117", "", "201118", "", "201119", "0", "201120", "",
				"201121", "", "201122", "1");
	}

	static void install(State st) {
		synchronized (st) {
			User u = newUser(st, DEMO_MOBILE, "abc123", "123456");
			u.name = "张三";
			u.balance = 12345;
			u.cards.add(m("201101", "A01", "201102", "6222020000001234", "201103", "ICBC", "201104", "P0001", "201109", "1",
					"201110", "张三", "201111", "", "201115", "1", "201116", "工商银行", "201117", "102"));
			bill(u, "CZ", "01A", "银行卡充值", 10000, "1").putAll(m("201112", "工商银行", "201115", "6222020000001234"));
			bill(u, "ZZ", "03A", "转账给李四", 2000, "2").putAll(m("201111", "18600000002", "201119", "李四"));
			bill(u, "XF", "02A", "网上商城", 3000, "2").putAll(m("201102", "余额支付", "201107", "沃支付礼品卡", "201108", "网上商城", "201109", "D1001"));
			message(u, "100", "欢迎使用沃支付", "欢迎使用沃支付钱包。");
			message(u, "300", "账户通知", "您的账户已开通。");
			String router = "router.paygate.example";
			for (String mod : new String[] { "HEARTBEAT", "paySSO" }) st.routes.add(route(mod, "http", router, PayServer.ROUTER, "online", "1"));
			for (String mod : new String[] { "TOP_Recharge", "Zhuanzhang", "Withdrawals", "Fund", "DZJTOP", "limitSale",
					"Credit", "WANGSHOP", "agentsRecharge", "qBi", "payWater", "TOPlottery", "handpayGame", "handpayMarket" }) {
				st.menus.add(route(mod, "http", router, PayServer.ROUTER, "online", "1"));
			}
			st.banners.add(m("201101", "1", "201102", "other", "201103", "type=WANGSHOP|title=网上商城", "201104",
					"http://" + router + ":" + PayServer.ROUTER + "/img/banner1.png", "201105", "banner", "201106", "", "201107", "1",
					"201108", "http://" + router + ":" + PayServer.ROUTER));
			st.version.put("version", "1.0");
		}
		on("CX07", rq -> {
			String sid = "S" + st.next() + Long.toHexString(RND.nextLong());
			st.sessions.put(sid, "");
			return ok().row("201101", sid);
		});
		on("DL04", rq -> {
			User x = st.user(rq.p("101103"));
			if (x == null) return fail("-2100", "该手机号尚未注册");
			if (!st.sessions.containsKey(rq.p("101107"))) return fail("-1", "会话已失效，请重新登录");
			if (!x.loginPass.equals(rq.secret("101104"))) return fail("-1", "登录密码错误");
			st.sessions.put(rq.p("101107"), x.mobile);
			return userInfo(ok(), x, rq.p("101107"));
		});
		on("DC02", rq -> {
			st.sessions.remove(rq.p("101101"));
			return ok();
		});
		on("BH01", rq -> {
			if (!st.sessions.containsKey(rq.p("101101"))) return fail("-1", "会话已失效");
			st.heartbeats.merge(rq.p("101101"), 1, Integer::sum);
			return ok();
		});
		on("BB03", rq -> rows(ok(), st.routes));
		on("BB02", rq -> {
			// The client's menu version (101105) is compared with 201122 of the first menu, which
			// is "1" for the seeded menus: equal gives one row holding the version, otherwise
			// every menu row is returned.
			String ver = st.menus.isEmpty() ? "" : st.menus.get(0).get("201122");
			if (ver.equals(rq.p("101105"))) return ok().row("201101", ver);
			return rows(ok(), st.menus);
		});
		on("BB04", rq -> ok().row("201101", "2", "201102", "", "201103", "", "201104", st.version.getOrDefault("version", ""),
				"201105", "", "201106", "", "201107", st.version.getOrDefault("url", ""), "201108", "", "201109", "",
				"201110", st.version.getOrDefault("note", ""), "201111", "", "201112", "", "201113", "",
				"201114", st.version.getOrDefault("force", "0")));
		on("JH02", rq -> { // first launch: the device (id, model) is recorded as activated
			st.extra.put("JH02." + rq.p("101101"), rq.p("101102"));
			return ok();
		});
		on("CX10", rq -> rows(ok(), st.banners));
		on("CX03", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-2100", "该手机号尚未注册");
			return ok().row("201101", x.userNumber, "201102", question(x.question), "201103", x.mobile, "201104", x.question);
		});
		on("CX05", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-2100", "该手机号尚未注册");
			return ok().row("201101", x.userNumber, "201102", x.name, "201103", x.mobile, "201107", x.realState);
		});
		on("CX19", rq -> {
			User x = rq.user();
			if (x == null) return fail("-1", "用户不存在");
			return ok().row("201101", x.loginPass == null || x.loginPass.isEmpty() ? "未设置" : "已设置", "201102", x.question.isEmpty() ? "未设置" : "已设置", "201103",
					x.email.isEmpty() ? "未绑定" : x.email, "201104", "0".equals(x.realState) ? "未实名" : "已实名", "201105",
					x.payPass == null || x.payPass.isEmpty() ? "未设置" : "已设置", "201106", String.valueOf(x.level()),
					"201107", "", "201108", x.email, "201109", "", "201110", scanPass(x));
		});
		on("SZ02", rq -> {
			User x = rq.user();
			if (x == null) return fail("-1", "用户不存在");
			x.extra.put("SZ02." + rq.p("101102"), rq.p("101103"));
			return ok();
		});
		on("MB", rq -> {
			Reply r = ok();
			for (int i = 0; i < QUESTIONS.length; i++) r.row("201101", String.valueOf(i + 1), "201102", QUESTIONS[i]);
			return r;
		});
		on("MM12", rq -> {
			User x = st.user(rq.p("101101"));
			if (x == null) return fail("-2100", "该手机号尚未注册");
			return x.question.isEmpty() ? ok() : ok().row("201101", x.question, "201102", question(x.question));
		});
		on("MM10", rq -> {
			String key = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
			st.cipherKeys.put(rq.p("101102"), key);
			return ok().row("201101", key);
		});
		// SMS codes: YZ04 (find passwords), YZ05/YZ06/YZ07 (registration). The code "sent" is in state().codes.
		for (String op : new String[] { "YZ04", "YZ05", "YZ06", "YZ07" }) {
			on(op, rq -> ok().row("201101", sms(st, rq.p("101101")), "201102", "60"));
		}
		on("YZ08", rq -> ok().row("201101", sms(st, rq.p("101102"))));
		on("YZ09", rq -> checkCode(st, rq.p("101101"), rq.p("101103")) ? ok() : fail("-1", "验证码错误"));
		on("JH01", rq -> {
			String mobile = rq.p("101101");
			if (st.users.containsKey(mobile)) return fail("-1", "该手机号已注册");
			if (!rq.p("101110").isEmpty() && !checkCode(st, mobile, rq.p("101110"))) return fail("-1", "短信验证码错误");
			User x = newUser(st, mobile, rq.secret("101103"), rq.secret("101104"));
			x.question = rq.p("101106");
			x.answer = rq.p("101107");
			message(x, "100", "注册成功", "欢迎注册沃支付。");
			return ok().row("201101", x.userNumber);
		});
		on("MM02", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-1", "用户不存在");
			boolean pay = "2".equals(rq.p("101101"));
			if (!(pay ? x.payPass : x.loginPass).equals(rq.secret("101104"))) return fail("-1", "原密码错误");
			if (pay) x.payPass = rq.secret("101105");
			else x.loginPass = rq.secret("101105");
			return ok();
		});
		// find / reset: MM05 checks question and SMS code, MM08 the question; MM04 sets the pay
		// password, MM09 the login password, MM16 the login password by SMS code.
		on("MM05", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-1", "用户不存在");
			if (!x.question.isEmpty() && !x.answer.equals(rq.p("101104"))) return fail("-1", "密保答案错误");
			return checkCode(st, x.mobile, rq.p("101105")) ? ok() : fail("-1", "短信验证码错误");
		});
		on("MM08", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-1", "用户不存在");
			return x.answer.equals(rq.p("101104")) ? ok() : fail("-1", "密保答案错误");
		});
		on("MM04", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-1", "用户不存在");
			x.payPass = rq.secret("101105");
			return ok();
		});
		on("MM09", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-1", "用户不存在");
			x.loginPass = rq.secret("101105");
			return ok();
		});
		on("MM16", rq -> {
			User x = rq.user();
			if (x == null) return fail("-1", "用户不存在");
			if (!checkCode(st, x.mobile, rq.p("101103"))) return fail("-1", "短信验证码错误");
			x.loginPass = rq.secret("101105");
			return ok();
		});
		on("MM07", rq -> {
			User x = st.user(rq.p("101101"));
			if (x == null) return fail("-1", "用户不存在");
			if (!x.answer.equals(rq.p("101104"))) return fail("-1", "原密保答案错误");
			x.question = rq.p("101105");
			x.answer = rq.p("101106");
			return ok();
		});
		on("MM13", rq -> {
			User x = st.user(rq.p("101101"));
			if (x == null) return fail("-1", "用户不存在");
			if (!x.payPass.equals(rq.secret("101104"))) return fail("-1", "支付密码错误");
			x.question = rq.p("101102");
			x.answer = rq.p("101103");
			return ok().reason("ok");
		});
		on("MM14", rq -> {
			User x = rq.user();
			if (x == null) return fail("-1", "用户不存在");
			if (!x.payPass.equals(rq.secret("101104"))) return fail("-1", "支付密码错误");
			if (!checkCode(st, rq.p("101102"), rq.p("101106"))) return fail("-1", "邮箱验证码错误");
			x.email = rq.p("101102");
			return ok();
		});
		// balance and bills
		on("CX01", rq -> {
			User x = rq.user();
			return x == null ? fail("-1", "用户不存在") : ok().row("201101", x.userNumber, "201105", "201:" + yuan(x.balance));
		});
		on("ZHCX", rq -> {
			User x = rq.user();
			if (x == null) return fail("-1", "用户不存在");
			return ok().row("201101", yuan(x.balance), "201102", yuan(x.balance), "201103", "0.00", "201104", "0",
					"201105", "0.00", "201106", "0.00", "201107", "0");
		});
		on("CX12", rq -> bills(rq, null, "101109", "101110"));
		on("CXCZ", rq -> bills(rq, "CZ", "101109", "101110"));
		on("CXTX", rq -> bills(rq, "TX", "101109", "101110"));
		on("CXZZ", rq -> bills(rq, "ZZ", "101109", "101110"));
		on("DFCX", rq -> bills(rq, "DF", "", ""));
		on("CX13", rq -> bills(rq, "XJ", "101110", "101111"));
		// quick-pay cards
		on("KJCZ02", rq -> {
			User x = rq.user();
			if (x == null) return fail("-1", "用户不存在");
			return rows(ok(), x.cards);
		});
		on("KJCZ01", rq -> {
			Reply r = ok();
			for (String[] b : BANKS) r.row(bank(b, "A01"));
			return r;
		});
		on("KJCZ06", rq -> {
			String card = rq.p("101103");
			if (!card.matches("\\d{12,19}")) return fail("-1", "卡号有误");
			String[] b = bankOf(card);
			return ok().row(bank(b, card.startsWith("6") ? "A01" : "A02"));
		});
		on("KJSMS", rq -> ok().row("201101", "0", "201102", "", "201103", "P" + st.next(), "201104", sms(st, rq.p("101104"))));
		on("KJCZ03", rq -> {
			String protocol = "P" + st.next();
			st.extra.put("KJCZ03." + protocol, new String[] { rq.p("101105").replace(" ", ""), rq.p("101102"), rq.p("101106") });
			return ok().row("201101", "0", "201102", "", "201103", protocol, "201104", sms(st, rq.p("101105")));
		});
		// SMS binding (contract type 3): the code KJSMS sent to the bank mobile, then the card bound and, with an amount, charged
		on("KJCZ05", rq -> {
			if (!checkCode(st, rq.p("101105"), rq.p("101113"))) return fail("-1", "短信验证码错误").page("0");
			Reply r = bindCard(rq, "101104", "101118", rq.p("101102"), rq.p("101106"));
			long f = num(rq.p("101116"), 0);
			// The amount in 101116 is credited only when the card was bound and the amount is
			// positive; a field that is not a number counts as 0.
			if ("0".equals(r.code) && f > 0) {
				rq.user().balance += f;
				String card = rq.p("101104");
				bill(rq.user(), "CZ", "01A", "银行卡充值", f, "1").putAll(m("201112", bankOf(card)[1], "201115", card));
			}
			return r;
		});
		// direct binding (contract type 2): the code KJCZ03 sent to the bank mobile, then the card bound with KJCZ03's name and id
		on("KJCZ04", rq -> {
			String[] to = (String[]) st.extra.get("KJCZ03." + rq.p("101102"));
			if (to == null || !checkCode(st, to[0], rq.p("101107"))) return fail("-1", "短信验证码错误");
			return bindCard(rq, "101110", "101106", to[1], to[2]);
		});
		on("TX01", rq -> {
			User x = rq.user();
			if (x == null) return fail("-1", "用户不存在");
			return rows(ok(), x.cards);
		});
		// real name
		on("CX20", rq -> {
			User me = st.user(rq.p("101103"));
			Reply r = ok();
			List<User> same = new ArrayList<>();
			for (User x : st.users.values()) if (x != me && x.idNo.equals(rq.p("101102")) && !x.idNo.isEmpty()) same.add(x);
			if (same.isEmpty()) return r.bare(); // no rows: no merge needed
			r.row("201101", same.isEmpty() ? "0" : "1", "201102", me == null ? "0" : me.realState);
			for (User x : same) r.row301("301101", x.userNumber, "301102", x.mobile); // the list shows 301102, the mobile
			return r;
		});
		on("CX21", rq -> { // merge: the pay password is the chosen (authorising) account's, 101104
			User x = st.user(rq.p("101103")), to = st.user(rq.p("101104"));
			if (x == null || to == null) return fail("-1", "用户不存在");
			if (!to.payPass.equals(rq.secret("101105"))) return fail("-1", "支付密码错误");
			x.name = new String(java.util.Base64.getDecoder().decode(rq.p("101101")), "UTF-8");
			x.idNo = rq.p("101102");
			x.realState = "1";
			return ok();
		});
		on("XY10", rq -> {
			Reply r = ok();
			String type = rq.p("101104").isEmpty() ? "A01" : rq.p("101104");
			for (String[] b : BANKS) r.row("201101", b[2], "201102", b[0], "201103", b[3], "201104", b[1], "201105", type, "201106", "P0001", "201108", b[4]);
			// the account path's answer (real-name entry) ends with a row that is no bank, which that screen leaves out; the credit list's path reads every row
			return rq.path.contains("/account/") ? r.row301("301101", String.valueOf(BANKS.length)) : r;
		});
		on("XY09", rq -> {
			User x = st.user(rq.p("101102"));
			if (x == null) return fail("-1", "用户不存在");
			if (!rq.p("101103").matches("\\d{12,19}")) return ok().row("201101", "0", "201102", "卡号有误");
			x.name = new String(java.util.Base64.getDecoder().decode(rq.p("101101")), "UTF-8");
			x.idNo = rq.p("101105");
			x.realState = "1";
			return ok().row("201101", "1", "201102", "实名认证成功");
		});
		// messages
		on("TS02", rq -> {
			User x = st.user(rq.p("101101"));
			return x == null ? fail("-1", "用户不存在") : rows(ok(), x.messages);
		});
		on("TS03", rq -> {
			for (User x : st.users.values()) for (Map<String, String> msg : x.messages)
				if (msg.get("201114").equals(rq.p("101101"))) msg.put("201116", "Y");
			return ok();
		});
		on("TS05", rq -> deleteMessages(st, rq.p("101101")));
		on("TS06", rq -> deleteMessages(st, rq.p("101101")));
		on("FK01", rq -> {
			String text = rq.p("101102");
			try {
				text = new String(java.util.Base64.getDecoder().decode(text), "UTF-8"); // the client sends it Base64
			} catch (IllegalArgumentException e) {
				// plain text
			}
			st.feedback.add(rq.p("101101") + ": " + text);
			return ok();
		});
		st.pages.put("/payFront2/helpdoc/00List_NFC.html", "<html><head><meta charset=\"UTF-8\"></head><body><h3>帮助中心</h3>"
				+ "<p>沃支付钱包：充值、转账、提现与付款的常见问题。</p><p>客服热线 10188</p></body></html>");
		on("DL03", rq -> ok().row("201101", "http://router.paygate.example:" + PayServer.ROUTER + "/sso?t=" + st.next()));
	}

	/** banks: code, name, bank number, logo, contract type (2 direct binding, 3 SMS binding). */
	static final String[][] BANKS = { { "ICBC", "工商银行", "102", "wopay_bank_102", "3" }, { "ABC", "农业银行", "103", "wopay_bank_103", "3" },
			{ "BOC", "中国银行", "104", "wopay_bank_104", "2" }, { "CCB", "建设银行", "105", "wopay_bank_105", "3" } };

	/** The bank of a card number: the one its last digit picks. */
	static String[] bankOf(String card) {
		// The last digit modulo 4 picks the bank: a card ending in 6 gives index 2, BOC, a
		// direct-binding bank; KJCZ06 checks for 12 to 19 digits before calling this.
		return BANKS[(card.charAt(card.length() - 1) - '0') % BANKS.length];
	}

	static String[] bank(String[] b, String cardType) {
		return new String[] { "201101", b[0], "201102", b[3], "201103", cardType, "201104", "P0001", "201106", b[4],
				"201107", b[1], "201108", b[2] };
	}

	/** Binds the card; a user not yet real-named is real-named with the holder's name (Base64) and id, as XY09 does. */
	static Reply bindCard(Request rq, String cardId, String passId, String name64, String idNo) throws Exception {
		User x = rq.user();
		if (x == null) return fail("-1", "用户不存在");
		if (!x.payPass.equals(rq.secret(passId))) return fail("-1", "支付密码错误");
		String card = rq.p(cardId);
		for (Map<String, String> c : x.cards) if (c.get("201102").equals(card)) return fail("-1", "该卡已绑定");
		String[] b = bankOf(card);
		if (!"1".equals(x.realState) && !idNo.isEmpty()) {
			x.name = new String(java.util.Base64.getDecoder().decode(name64), "UTF-8");
			x.idNo = idNo;
			x.realState = "1";
		}
		x.cards.add(m("201101", "A01", "201102", card, "201103", b[0], "201104", "P" + state().next(), "201109",
				x.cards.isEmpty() ? "1" : "0", "201110", x.name, "201111", x.idNo, "201115", "1", "201116", b[1], "201117", b[2]));
		return ok();
	}

	static Reply deleteMessages(State st, String ids) {
		int n = 0;
		for (User x : st.users.values()) {
			for (Iterator<Map<String, String>> it = x.messages.iterator(); it.hasNext();) {
				String id = it.next().get("201114");
				for (String want : ids.split("[,|]")) if (id.equals(want.trim())) { it.remove(); n++; break; }
			}
		}
		return n > 0 ? ok() : fail("-1", "消息不存在");
	}

	static Reply bills(Request rq, String kind, String sizeId, String pageId) {
		User x = rq.user();
		if (x == null) return fail("-1", "用户不存在");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> b : x.bills) if (kind == null || kind.equals(b.get("kind"))) l.add(b);
		// Page size defaults to 20 and page to 1 when the field is not a number, and both are at
		// least 1. With 5 bills and size 2, the page count is (5+1)/2 = 3, and page 3 holds only
		// the fifth bill. DFCX passes empty ids, so it gets one page of up to 100.
		int size = sizeId.isEmpty() ? 100 : Math.max(1, num(rq.p(sizeId), 20)), page = pageId.isEmpty() ? 1 : Math.max(1, num(rq.p(pageId), 1));
		Reply r = ok().page(String.valueOf((l.size() + size - 1) / size));
		for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) r.row(l.get(i));
		return r;
	}

	static int num(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return d;
		}
	}

	static Reply rows(Reply r, List<Map<String, String>> l) {
		for (Map<String, String> x : l) r.row(x);
		return r;
	}

	/** The login's user info (201109 the session); 201107 "3" is "not real-named", as the bank-card check screens read it. */
	static Reply userInfo(Reply r, User x, String session) {
		r.row("201101", x.userNumber, "201102", x.name, "201103", "1", "201104", x.mobile, "201105", "", "201106", "",
				"201107", "0".equals(x.realState) ? "3" : x.realState, "201108", "", "201109", session, "201110", "SSO" + x.userNumber, "201111", x.idNo,
				"201112", "", "201113", "", "201114", "", "201115", "", "201116", "", "201117", "", "201118", "",
				"201119", String.valueOf(x.level()), "201120", "", "201121", x.email, "201122", x.cards.isEmpty() ? "0" : "1",
				"201123", scanPass(x));
		return r.row301("301101", x.loginPass == null || x.loginPass.isEmpty() ? "未设置" : "已设置", "301102", x.question.isEmpty() ? "未设置" : "已设置", "301103",
				x.email.isEmpty() ? "未绑定" : "已绑定", "301104", "0".equals(x.realState) ? "未实名" : "已实名", "301105",
				x.payPass == null || x.payPass.isEmpty() ? "未设置" : "已设置",
				"301110", scanPass(x));
	}

	/** The scan (barcode) pay password flag as the client reads it (201123): "" once set (MM15), else a word. */
	static String scanPass(User x) {
		return x.extra.containsKey("scanPass") ? "" : "未设置";
	}

	static String question(String no) {
		int i = num(no, 0);
		return i >= 1 && i <= QUESTIONS.length ? QUESTIONS[i - 1] : "";
	}

	static String yuan(long fen) {
		// Turns fen into yuan text: 12345 gives "123.45".
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	/** "Sends" a 6-digit code to a mobile or e-mail address; returns its index. */
	static String sms(State st, String to) {
		// Nothing is sent: the code is kept in st.codes under the address with spaces removed,
		// replacing any earlier code for it. The caller gets only an index from st.next(), so the
		// code itself has to be read from State.
		String code = String.format("%06d", RND.nextInt(1000000));
		to = to.replace(" ", "");
		st.codes.put(to, code);
		String idx = st.next();
		st.codeIndex.put(to, idx);
		return idx;
	}

	static boolean checkCode(State st, String to, String code) {
		// Spaces are stripped from both the address and the code before comparing; an address with
		// no stored code gives false.
		String c = st.codes.get(to.replace(" ", ""));
		return c != null && c.equals(code.replace(" ", ""));
	}

	/** The push poll (PollingService's form POST): tactics and the messages queued in State.push. */
	static String push(Request rq) {
		State st = state();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><resultcode>0</resultcode><reason></reason>");
		synchronized (st) {
			sb.append(st.tactics);
			for (Map<String, String> msg : st.push) {
				sb.append("<l>");
				for (String k : new String[] { "t", "ms", "ty", "curl", "ct", "url" }) {
					sb.append('<').append(k).append('>').append(PayServer.esc(msg.getOrDefault(k, "null"))).append("</").append(k).append('>');
				}
				sb.append("</l>");
			}
			// The queue is cleared inside the same synchronized block that read it.
			st.push.clear();
		}
		return sb.append("</root>").toString();
	}
}
