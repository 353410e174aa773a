/*
 * Registers request handlers on the shared WalletServer and seeds its state once, since install()
 * starts the server and then returns early on later calls. The services, a merchant and an event
 * go into the server's State under its lock, while the transit rules, the membership cards and the
 * stores stay in this class's own maps and list. Membership cards are keyed
 * "customerId/serviceId". notifyMembershipStatus creates or removes a card, changes the customer's
 * services and passes the card record to TsmServer. card() creates an empty card when none exists.
 * full() writes the default fields into the stored service object itself, not into a copy.
 */
package standin;

/*
 * Stand-in wallet server, the wallet-services part (replaces the wallet server's service store):
 * a service for each card detail screen of home/servicedetail (serviceTmpltName = the screen's
 * class, appletAid = the stand-in SIM's applet of that card type), the experience zone, the
 * membership cards with their balances and stores, and the events of each service. Handlers:
 * the catalog by province (searchAppList, searchExperienceAppList), a service's detail with its
 * transit reading rules (viewAppInfo, viewExperienceAppInfo, viewAppInfoByAID), its events
 * (getServiceEventList), membership card info and stores (getMembershipCardInfo,
 * getMembershipMerchantList), and the customer's subscription changes (synServiceStateOperation,
 * checkMembershipCancel, notifyMembershipStatus). install() after WalletServer.start().
 */

import static standin.WalletServer.obj;
import static standin.WalletServer.on;
import static standin.WalletServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.WalletServer.Fail;
import standin.WalletServer.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceCatalog {
	static final String D = "cn.sysavex.wallet.home.servicedetail.";
	/** The in-app mini-apps that issue and cancel the membership cards. */
	static final String M = "cn.sysavex.wallet.home.sp.";
	/** serviceId -> TransitDetail (the generic transit reader's commands and rules). */
	static final Map<String, JsonObject> transit = new ConcurrentHashMap<String, JsonObject>();
	/** customerId/serviceId -> membership card: balance (fen), points, backup. */
	static final Map<String, JsonObject> cards = new ConcurrentHashMap<String, JsonObject>();
	static final List<JsonObject> stores = new ArrayList<JsonObject>();
	/** Membership cards issued so far (numbers the next one). */
	private static int issued;
	private static boolean installed;

	public static synchronized void install() {
		WalletServer.start();
		if (installed) {
			return;
		}
		installed = true;
		final State st = WalletServer.state();
		synchronized (st) {
			seed(st);
		}
		on("searchAppListRq", rq -> list(st, WalletBasics.condition(rq.body, "provinceCd"), false));
		on("searchExperienceAppListRq", rq -> list(st, WalletBasics.condition(rq.body, "provinceCd"), true));
		on("viewAppInfoRq", rq -> detail(st, rq.str("serviceId")));
		on("viewExperienceAppInfoRq", rq -> detail(st, rq.str("serviceId")));
		on("viewAppInfoByAIDRq", rq -> {
			synchronized (st) {
				for (JsonObject s : st.services.values()) {
					if (rq.str("aid") != null && rq.str("aid").equalsIgnoreCase(str(s, "appletAid"))) {
						return obj("service", full(s));
					}
				}
			}
			return obj();
		});
		on("getServiceEventListRq", rq -> {
			JsonArray list = new JsonArray();
			synchronized (st) {
				for (JsonObject e : st.events) {
					if (rq.str("serviceId") != null && rq.str("serviceId").equals(str(e, "serviceId"))) {
						JsonObject o = e.deepCopy();
						o.remove("merchants");
						list.add(o);
					}
				}
			}
			return obj("event", list);
		});
		// The client hands cardNumber, cardName, cardState to MembershipCardinfoListener.onDetail,
		// which the membership screens read as balance (fen), points and backup.
		on("getMembershipCardInfoRq", rq -> {
			JsonObject c = cards.get(str(rq.customer(), "customerId") + "/" + rq.str("serviceid"));
			if (c == null) {
				throw new Fail(1601, "|\u672a\u627e\u5230\u4f1a\u5458\u5361");
			}
			return obj("cardNumber", str(c, "balance"), "cardName", str(c, "points"), "cardState", str(c, "backup"));
		});
		on("getMembershipMerchantListRq", rq -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject m : stores) {
				if (str(m, "serviceId").equals(rq.str("serviceid"))
						&& (rq.str("provinceCd") == null || rq.str("provinceCd").equals(str(m, "provinceCd")))) {
					list.add(m);
				}
			}
			JsonObject page = rq.body.getAsJsonObject("pageInfo");
			return obj("storeList", WalletBasics.page(list, page), "pageInfo", WalletBasics.pageInfo(list, page));
		});
		// "01": the service was opened on the phone, "02": closed.
		on("synServiceStateOperationRq", rq -> {
			JsonObject owned = rq.customer().getAsJsonObject("services");
			synchronized (st) {
				if (!st.services.containsKey(rq.str("serviceId"))) {
					throw new Fail(1402, "|\u670d\u52a1\u4e0d\u5b58\u5728");
				}
				if ("02".equals(rq.str("operation"))) {
					owned.remove(rq.str("serviceId"));
				} else {
					owned.addProperty(rq.str("serviceId"), 16);
				}
			}
			return obj();
		});
		on("checkMembershipCancelRq", rq -> {
			JsonObject c = cards.get(str(rq.customer(), "customerId") + "/" + rq.str("serviceId"));
			if (c == null) {
				throw new Fail(1601, "|\u672a\u627e\u5230\u4f1a\u5458\u5361");
			}
			if (!"0".equals(str(c, "balance"))) {
				throw new Fail(1602, "|\u4f1a\u5458\u5361\u5c1a\u6709\u4f59\u989d");
			}
			return obj();
		});
		// operation "00": card issued, "01": card cancelled; the platform writes or empties the card's
		// record in the SIM's membership applet over the air (the app only reads it).
		on("notifyMembershipStatusRq", rq -> {
			JsonObject customer = rq.customer();
			String key = str(customer, "customerId") + "/" + rq.str("serviceId");
			synchronized (st) {
				if (!st.services.containsKey(rq.str("serviceId"))) {
					throw new Fail(1402, "|\u670d\u52a1\u4e0d\u5b58\u5728");
				}
				String aid = str(st.services.get(rq.str("serviceId")), "appletAid");
				if ("01".equals(rq.str("operation"))) {
					cards.remove(key);
					customer.getAsJsonObject("services").remove(rq.str("serviceId"));
					TsmServer.membershipRecord(aid, rq.str("serviceId"), null);
				} else {
					String no = String.format("6288%s%08d", rq.str("serviceId").substring(4), ++issued);
					cards.put(key, obj("balance", "0", "points", "0", "backup", ""));
					customer.getAsJsonObject("services").addProperty(rq.str("serviceId"), 16);
					// track2: card number D expiry (yyyyMMdd) and the card's password
					TsmServer.membershipRecord(aid, rq.str("serviceId"), no + "D"
							+ java.time.LocalDate.now().plusYears(3).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
							+ String.format("%08d", new java.security.SecureRandom().nextInt(1000000)));
				}
			}
			return obj();
		});
	}

	static JsonObject list(State st, String prov, boolean experience) {
		JsonArray list = new JsonArray();
		synchronized (st) {
			for (JsonObject s : st.services.values()) {
				String p = str(s, "provinceCd");
				if ((prov == null || p == null || "00".equals(p) || prov.equals(p))
						&& (!experience || "Y".equals(str(s, "experienceYn")))) {
					list.add(full(s));
				}
			}
		}
		return obj("pageInfo", obj("pageNumber", 1, "pageSize", 100, "totalCount", list.size(), "totalPage", 1),
				"serviceList", list);
	}

	static JsonObject detail(State st, String id) throws Fail {
		JsonObject s;
		synchronized (st) {
			s = st.services.get(id);
		}
		if (s == null) {
			throw new Fail(1402, "|\u670d\u52a1\u4e0d\u5b58\u5728");
		}
		JsonObject o = obj("service", full(s));
		if (transit.containsKey(id)) {
			o.add("transitDetail", transit.get(id));
		}
		return o;
	}

	/** The service with the fields every screen reads filled in where the seed left them out. */
	static JsonObject full(JsonObject s) {
		String name = str(s, "serviceName");
		Object[] kv = { "categoryName", str(s, "serviceCategoryId"), "serviceDesc", "<p>" + name + "</p>", "serviceDesc2", "<p>" + name + "</p>",
				"spName", name, "callCenterTel", "10010", "helpUrl", "https://wallet.example:8543/app/info/help.html",
				"isNewService", "N", "isPopular", "N", "isHotService", "N", "merchantListExist", 1,
				"serviceProviderType", "01", "appVersionName", "1.0", "updateMandatoryYn", "N", "enableDeleteYN", "Y",
				"provinceCd", "00", "appPackageName", "", "appMainImageUrl", WalletServer.img("main-" + str(s, "serviceId")),
				"appDetailImageUrl", WalletServer.img("detail-" + str(s, "serviceId")), "appIconImageUrl", WalletServer.img("icon-" + str(s, "serviceId")) };
		for (int i = 0; i < kv.length; i += 2) {
			if (!s.has((String) kv[i]) || s.get((String) kv[i]).isJsonNull()) {
				s.add((String) kv[i], obj("v", kv[i + 1]).get("v"));
			}
		}
		return s;
	}

	static JsonObject service(State st, String id, String name, String category, String screen, String pkg,
			String aid, Object... more) {
		JsonObject s = st.services.containsKey(id) ? st.services.get(id)
				: WalletBasics.service(st, id, name, category, screen == null ? null : D + screen, pkg, aid);
		for (int i = 0; i + 1 < more.length; i += 2) {
			s.add((String) more[i], obj("v", more[i + 1]).get("v"));
		}
		return s;
	}

	static void seed(State st) {
		String y = "Y";
		service(st, "21001012", "\u9752\u5c9b\u516c\u4ea4\u5361", "TRANSIT", "QinTaoTongDetailActivity", null,
				"315041592E5359532E4444463031", "isHotService", y);
		service(st, "21001010", "\u6b66\u6c49\u901a", "TRANSIT", "WuHanTongDetailActivity", null,
				"315041592E5359532E44444630311701");
		service(st, "21001011", "\u54c8\u5c14\u6ee8\u57ce\u5e02\u901a", "TRANSIT", "HaErBingTongDetailActivity", null,
				"D1560000401000000000000100000000");
		service(st, "21001013", "\u76db\u4eac\u901a", "TRANSIT", "ShengJingTongDetailActivity", null,
				"315041592E5359532E4444463031FF13");
		service(st, "21001014", "\u6df1\u5733\u901a", "TRANSIT", "ShenZhenTongDetailActivity", null,
				"535A542E57414C4C45542E454E56");
		service(st, "21001015", "\u82cf\u5dde\u901a", "TRANSIT", "ShouZhouTongDetailActivity", null, "535558494E2E4D46");
		service(st, "21001017", "\u5927\u8fde\u660e\u73e0\u5361", "TRANSIT", "DaLianTongDetailActivity", null,
				"48554E2E48595359532E4444463031");
		service(st, "21001018", "\u6d4e\u5357\u516c\u4ea4\u5361", "TRANSIT", "JiNanTongDetailActivity", null,
				"315041592E5359532E44444630311502");
		service(st, "21001019", "\u7ea2\u57ce\u901a", "TRANSIT", "HongChengTongDetailActivity", null,
				"A000000003535A4753");
		service(st, "21001023", "\u67a3\u5e84\u516c\u4ea4\u5361", "TRANSIT", "ZaoZhuangDetailActivity", null,
				"5A5A54434B2E4E464345502E32373731");
		service(st, "21001005", "\u5317\u4eac\u4e00\u5361\u901a", "TRANSIT", "YiKaTongDetailActivity", null,
				"A0000006320101051001", "isHotService", y, "isPopular", y);
		service(st, "21001020", "\u57ce\u8054\u5361", "TRANSIT", "ChengLianDetailActivity", null,
				"0000058000000000000001");
		service(st, "21001024", "\u5929\u6d25\u57ce\u5e02\u4e00\u5361\u901a", "TRANSIT", "TianJinTongDetailActivity",
				null, "0000058000000000000001", "provinceCd", "12");
		service(st, "31001016", "\u6821\u56ed\u5361", "ECARD", "XinKaiPuDetailActivity", null,
				"4E432E65436172642E4444463031", "experienceYn", y);
		service(st, "31001022", "\u6821\u56ed\u7535\u5b50\u5361", "ECARD", "XinKaiPuEDetailActivity", null,
				"4E432E65436172642E4444463031");
		service(st, "31001030", "\u7231\u5237", "ECARD", "AiSuaDetailActivity", null, "4E432E65436172642E4444463031");
		service(st, "41001009", "\u6c83\u9884\u4ed8\u5361", "PAYMENTS", "WoPrepaidDetailActivity", null,
				"F0000000000191452F02020100000081");
		// the debit card of SP 11001000 (its gateway answers this service's AppID as its own)
		service(st, "41001004", "\u501f\u8bb0\u5361", "PAYMENTS", "DebitCardDetailActivity",
				"com.sp_11001000.wallet.client.framework.ui", "A0000003330101010003010000000101");
		WalletServer.onSp("41001004", SpBanks::ceb);
		service(st, "41001012", "\u9884\u7f6e\u94f6\u8054\u5361", "QUICKPASS", "PresetUnionPayDetailActivity", null,
				"A0000003330101020003020000000101");
		service(st, "51001001", "\u7535\u5b50\u7968", "LOYALTY", "EticketDetailActivity", null,
				"F0000000000191452F020E0100000081", "experienceYn", y, "isNewService", y);
		service(st, "51001002", "\u5f71\u89c6\u7968", "LOYALTY", "YSLDetailActivity", null,
				"F0000000000191452F020E0100000081");
		service(st, "71001007", "\u4e00\u5361\u901a\u67e5\u8be2", "OTHER", "OtherCategoryActivity", null,
				"F0000000000191452F020F0100000081");
		service(st, "110010000003", "\u94b1\u5305\u4f1a\u5458\u5361", "MEMBERSHIP", "MembershipDetailActivity", M + "membership",
				"F0000000000191452F02130100000081", "registrationNeedYn", y, "experienceYn", y);
		service(st, "110300000001", "\u62a0\u7535\u5f71\u4f1a\u5458\u5361", "MEMBERSHIP",
				"MembershipKouDinaYingDetailActivity", M + "koudianying", "F0000000000191452F02130100000081", "registrationNeedYn", y);
		service(st, "110310000001", "AA\u79df\u8f66\u4f1a\u5458\u5361", "MEMBERSHIP",
				"MembershipAACarRentalDetailActivity", M + "aacarrental", "F0000000000191452F02130100000081", "registrationNeedYn", y);
		service(st, "61001001", "\u5458\u5de5\u5361", "IDCARD", "MemberDetailActivity", null, null);
		// The generic transit card (wallet core's service): its applet's balance (805C) and number.
		transit.put("21001000", obj("serviceId", "21001000", "buttonName", "\u5145\u503c", "enableDeleteYN", y,
				"balanceCmds", new String[] { "00A40000023F01", "805C000204" }, "balanceRegexRule", "0,4",
				"cardNoCmds", new String[] { "00A40000023F01", "00B0850808" }, "cardNoRegexRule", "0,8"));
		for (String id : new String[] { "110010000003", "110300000001", "110310000001" }) {
			stores.add(obj("serviceId", id, "provinceCd", "11", "name", "\u897f\u5355\u5e97", "tel", "010-66000001",
					"address", "\u5317\u4eac\u5e02\u897f\u57ce\u533a\u897f\u5355\u5317\u5927\u8857 1 \u53f7",
					"latitude", "39.9130", "longitude", "116.3740"));
		}
		st.merchants.add(obj("brandId", "b1", "serviceId", "21001012", "name", "\u9752\u5c9b\u7ad9\u5e97", "tel",
				"0532-80000001", "address", "\u9752\u5c9b\u5e02\u5e02\u5357\u533a", "latitude", "36.0670", "longitude",
				"120.3830"));
		st.events.add(obj("eventId", "e21", "eventName", "\u4e58\u8f66\u4e5d\u6298", "brandId", "b1", "provinceCd",
				"11", "region", "\u5317\u4eac", "eventInfo", "\u516c\u4ea4\u4e5d\u6298", "eventDetail",
				"<p>\u5237\u516c\u4ea4\u5361\u4eab\u4e5d\u6298</p>", "isNew", "Y", "serviceId", "21001012", "merchants",
				new JsonArray()));
		WalletBasics.pictures(st.events.get(st.events.size() - 1));
	}

	/** A customer's membership card of a service (made empty if there is none). */
	public static JsonObject card(String customerId, String serviceId) {
		JsonObject c = cards.get(customerId + "/" + serviceId);
		if (c == null) {
			cards.put(customerId + "/" + serviceId, c = obj("balance", "0", "points", "0", "backup", ""));
		}
		return c;
	}
}
