package standin;

/*
 * Stand-in wallet server (with WalletServer): the seeded data and the handlers of the wallet core (customer
 * lookup by SIM, update offer, Wo account activation, login and passwords, mobile auth, the
 * customer's services, inbox, events and merchants, feedback, SP app checks). See WalletServer
 * for the wire format and how other parts add handlers.
 */

import static standin.WalletServer.arr;
import static standin.WalletServer.md5;
import static standin.WalletServer.obj;
import static standin.WalletServer.on;
import static standin.WalletServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.WalletServer.Fail;
import standin.WalletServer.Handler;
import standin.WalletServer.State;

import java.util.ArrayList;
import java.util.List;

class WalletBasics {
	static final String ACTIVATED = "21001";
	static final String NOT_ACTIVATED = "21000";
	static final String LOCKED = "21004";

	static void install(State st) {
		seed(st);
		on("requestCustomerIdbyMobileUIDRq", rq -> {
			JsonObject c = st.customerByIccid(rq.str("mobileUid"));
			if (c == null) {
				return obj("customerId", "", "walletStatus", NOT_ACTIVATED, "customerInfoExistYN", "N",
						"supportModelYn", "Y");
			}
			return obj("customerId", str(c, "customerId"), "walletStatus", str(c, "status"),
					"customerInfoExistYN", str(c, "existYN"), "supportModelYn", "Y",
					"welcomeImageUrls", new JsonArray());
		});
		on("checkUpdateWalletRq", rq -> {
			JsonObject u = st.update;
			String offered = str(u, "appVersionName");
			if (offered == null || compare(offered, rq.str("version")) <= 0) {
				return obj("updateType", 0, "appDownloadUrl", str(u, "appDownloadUrl"));
			}
			return obj("updateType", "Y".equals(str(u, "mandatoryYn")) ? 2 : 1, "appDownloadUrl",
					str(u, "appDownloadUrl"), "appVersionName", offered, "appversionDesc", str(u, "appversionDesc"));
		});
		on("activateWoAccountRq", rq -> {
			synchronized (st) {
				String id = rq.str("customerId");
				JsonObject c = st.customers.get(id);
				if (c == null) {
					c = customer(st, id, null);
				}
				if (ACTIVATED.equals(str(c, "status"))) {
					// activated before (e.g. from another phone): nothing changes, the login decides
					return obj();
				}
				c.addProperty("password", rq.str("loginPassword"));
				c.addProperty("payPassword", rq.str("payPassword"));
				c.addProperty("status", ACTIVATED);
				c.addProperty("woAccountId", id);
				return obj();
			}
		});
		on("loginRq", rq -> {
			JsonObject c = account(st, rq.str("customerId"));
			if (c == null) {
				throw new Fail(1101, "|\u7528\u6237\u4e0d\u5b58\u5728");
			}
			if (NOT_ACTIVATED.equals(str(c, "status"))) {
				throw new Fail(1103, "|\u8bf7\u5148\u6fc0\u6d3b\u8d26\u6237");
			}
			if (LOCKED.equals(str(c, "status"))) {
				throw new Fail(1104, "|\u94b1\u5305\u5df2\u9501\u5b9a");
			}
			// The start (PreLoginActivity, ConfigureSIMActivity) logs an activated customer in with the
			// fixed password 111111, whatever password they set; so it is accepted beside their own. A
			// 111111 typed into LoginActivity is the same request and is accepted too.
			String pwd = rq.str("password");
			if (!str(c, "password").equals(pwd) && !md5("111111").equals(pwd)) {
				throw new Fail(1102, "|\u5bc6\u7801\u9519\u8bef");
			}
			rq.login(str(c, "customerId"));
			return obj("woAccountId", str(c, "woAccountId"), "phoneNo", str(c, "customerId"),
					"userProv", str(c, "prov"), "userCity", str(c, "city"), "illegalUserYn",
					str(c, "illegalUserYn"), "walletStatus", str(c, "status"));
		});
		on("mobileAuthRq", rq -> {
			JsonObject c = rq.customer();
			String mobileId = str(rq.body.getAsJsonObject("clientInfo"), "mobileId");
			synchronized (st) {
				if (mobileId == null || str(c, "mobileId") != null && !mobileId.equals(str(c, "mobileId"))) {
					throw new Fail(1201, "|\u624b\u673a\u8ba4\u8bc1\u5931\u8d25");
				}
				c.addProperty("mobileId", mobileId);
			}
			return obj("HRV", md5(mobileId + str(c, "customerId")).substring(0, 16));
		});
		on("checkHeartBeatRq", rq -> {
			rq.customer();
			return obj();
		});
		on("checkWoAccountIdRq", rq -> {
			if (account(st, rq.str("customerId")) == null) {
				throw new Fail(1101, "|\u7528\u6237\u4e0d\u5b58\u5728");
			}
			return obj();
		});
		on("findPasswordRq", rq -> {
			JsonObject c = st.customers.get(rq.str("customerId"));
			if (c == null || !ACTIVATED.equals(str(c, "status"))) {
				throw new Fail(1101, "|\u7528\u6237\u4e0d\u5b58\u5728");
			}
			c.addProperty("resetAllowed", true);
			return obj();
		});
		on("resetWoPasswordRq", rq -> {
			JsonObject c = st.customers.get(rq.str("customerId"));
			if (c == null || c.get("resetAllowed") == null) {
				throw new Fail(1105, "|\u8bf7\u5148\u627e\u56de\u5bc6\u7801");
			}
			c.remove("resetAllowed");
			c.addProperty("password", rq.str("password"));
			return obj();
		});
		on("changePasswordRq", rq -> {
			JsonObject c = rq.customer();
			if (!str(c, "password").equals(rq.str("oldPassword"))) {
				throw new Fail(1102, "|\u539f\u5bc6\u7801\u9519\u8bef");
			}
			c.addProperty("password", rq.str("newPassword"));
			return obj();
		});
		on("sendFeedbackRq", rq -> {
			synchronized (st) {
				st.feedback.add(rq.str("content"));
			}
			return obj();
		});
		on("getWoAccountTNCRq", rq -> obj("tnc", "\u6c83\u8d26\u6237\u670d\u52a1\u534f\u8bae"));
		on("getUserBasicInfoRq", rq -> {
			JsonObject c = st.customerByIccid(rq.str("iccid"));
			if (c == null) {
				c = rq.customer();
			}
			return obj("name", str(c, "name"), "phoneNo", str(c, "customerId"), "idType", str(c, "idType"),
					"idValue", str(c, "idValue"));
		});
		on("getMyAppListRq", rq -> {
			JsonObject c = rq.customer();
			JsonArray list = new JsonArray();
			synchronized (st) {
				for (String id : c.getAsJsonObject("services").keySet()) {
					if (st.services.get(id) == null) {
						continue;
					}
					JsonObject s = st.services.get(id).deepCopy();
					s.add("serviceSubscriptionState", c.getAsJsonObject("services").get(id));
					list.add(s);
				}
			}
			return obj("serviceList", list);
		});
		on("removeAuthFailedRq", rq -> {
			JsonObject owned = rq.customer().getAsJsonObject("services");
			for (JsonElement id : rq.body.getAsJsonArray("serviceIdList")) {
				owned.remove(id.getAsString());
			}
			return obj();
		});
		on("recordSpOrderRq", rq -> {
			rq.customer();
			synchronized (st) {
				st.orders.add(rq.body);
			}
			return obj("customerSpOrderRs", "Y");
		});
		Handler activate = rq -> {
			JsonObject owned = rq.customer().getAsJsonObject("services");
			synchronized (st) {
				if (owned.get(rq.str("serviceId")) == null) {
					throw new Fail(1601, "|\u670d\u52a1\u672a\u5f00\u901a");
				}
				owned.addProperty(rq.str("serviceId"), 16);
			}
			return obj();
		};
		on("activateEcouponRq", activate);
		on("activateScanCodePayRq", activate);
		on("checkSPDeviceAppSignatureRq", rq -> {
			JsonObject s = st.services.get(rq.str("serviceId"));
			if (s == null || !rq.str("signature").equalsIgnoreCase(str(s, "spAppSignature"))) {
				throw new Fail(1401, "|\u7b7e\u540d\u4e0d\u7b26");
			}
			return obj("appletAid", str(s, "appletAid"));
		});
		on("getInBoxListRq", rq -> {
			JsonArray inbox = rq.customer().getAsJsonArray("inbox");
			return obj("inboxList", inbox.deepCopy());
		});
		on("removeInboxRq", rq -> {
			JsonArray inbox = rq.customer().getAsJsonArray("inbox");
			synchronized (st) {
				for (int i = inbox.size() - 1; i >= 0; i--) {
					if (str(inbox.get(i).getAsJsonObject(), "messageId").equals(rq.str("messageId"))) {
						inbox.remove(i);
					}
				}
			}
			return obj();
		});
		on("getEventListRq", rq -> {
			String prov = condition(rq.body, "provinceCd");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject e : st.events) {
				if (prov == null || prov.equals(str(e, "provinceCd")) || "00".equals(str(e, "provinceCd"))) {
					JsonObject o = e.deepCopy();
					o.remove("merchants");
					list.add(o);
				}
			}
			return obj("event", arr(list));
		});
		on("getEventDetailRq", rq -> {
			JsonObject e = event(st, rq.str("eventId"));
			JsonObject o = e.deepCopy();
			o.remove("merchants");
			return obj("event", o);
		});
		on("getEventMerchantListRq", rq -> {
			JsonArray all = event(st, rq.str("eventId")).getAsJsonArray("merchants");
			String prov = rq.str("provinceCd");
			JsonArray list = new JsonArray();
			for (JsonElement m : all) {
				if (prov == null || prov.equals(str(m.getAsJsonObject(), "provinceCd"))) {
					list.add(m);
				}
			}
			return obj("merchantList", list);
		});
		on("getBrandListRq", rq -> {
			String prov = condition(rq.body, "provinceCd");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject b : st.brands) {
				if (prov == null || prov.equals(str(b, "provinceCd"))) {
					list.add(b);
				}
			}
			return obj("brand", arr(list));
		});
		on("getMerchantListRq", rq -> {
			String brandId = condition(rq.body, "brandId");
			String serviceId = condition(rq.body, "serviceId");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject m : st.merchants) {
				if ((brandId == null || brandId.equals(str(m, "brandId")))
						&& (serviceId == null || serviceId.equals(str(m, "serviceId")))) {
					list.add(m);
				}
			}
			JsonObject page = rq.body.getAsJsonObject("pageInfo");
			return obj("storeList", page(list, page), "pageInfo", pageInfo(list, page));
		});
	}

	/** The customer who logs in with id: his customer id (phone number) or his Wo account id. */
	static JsonObject account(State st, String id) {
		for (JsonObject c : st.customers.values()) {
			if (id != null && (id.equals(str(c, "customerId")) || id.equals(str(c, "woAccountId")))) {
				return c;
			}
		}
		return null;
	}

	/** One page of list as pageInfo (pageNumber from 1, pageSize) asks. */
	static JsonArray page(List<JsonObject> list, JsonObject page) {
		int size = page == null ? list.size() : Math.max(1, page.get("pageSize").getAsInt());
		int from = page == null ? 0 : (page.get("pageNumber").getAsInt() - 1) * size;
		return arr(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	static JsonObject pageInfo(List<JsonObject> list, JsonObject page) {
		int size = page == null ? Math.max(1, list.size()) : Math.max(1, page.get("pageSize").getAsInt());
		return obj("pageNumber", page == null ? 1 : page.get("pageNumber").getAsInt(), "pageSize", size,
				"totalCount", list.size(), "totalPage", (list.size() + size - 1) / size);
	}

	static String condition(JsonObject body, String type) {
		JsonArray cs = body.getAsJsonArray("conditionList");
		for (int i = 0; cs != null && i < cs.size(); i++) {
			if (type.equals(str(cs.get(i).getAsJsonObject(), "type"))) {
				return str(cs.get(i).getAsJsonObject(), "value");
			}
		}
		return null;
	}

	static JsonObject event(State st, String id) throws Fail {
		for (JsonObject e : st.events) {
			if (str(e, "eventId").equals(id)) {
				return e;
			}
		}
		throw new Fail(1501, "|\u6d3b\u52a8\u4e0d\u5b58\u5728");
	}

	/** Compares dotted version names. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** A new customer, not yet activated. */
	static JsonObject customer(State st, String id, String iccid) {
		JsonObject c = obj("customerId", id, "iccid", iccid, "status", NOT_ACTIVATED, "existYN", "N",
				"prov", "11", "city", "1100", "illegalUserYn", "N", "name", "\u5f20\u4e09", "idType", "02",
				"idValue", "110101199001011234", "services", new JsonObject(), "inbox", new JsonArray());
		st.customers.put(id, c);
		return c;
	}

	static JsonObject service(State st, String id, String name, String category, String tmplt, String pkg,
			String aid) {
		JsonObject s = obj("serviceId", id, "serviceName", name, "serviceVersion", "1", "serviceCategoryId",
				category, "serviceTmpltName", tmplt, "appPackageName", pkg, "appletAid", aid, "appVersion", "1",
				"serviceAvailableYn", "Y", "registrationNeedYn", "N", "spDeviceAppUseYn", "N", "serviceType", 1,
				"serviceState", 1, "appState", 1);
		st.services.put(id, s);
		return ServiceCatalog.full(s);
	}

	/** The event's pictures the event screens show, named after it. */
	static void pictures(JsonObject e) {
		for (String k : new String[] { "iconImageUrl", "eventDetailImageUrl", "largeImageUrl", "mediumImageUrl" }) {
			e.addProperty(k, WalletServer.img("event-" + str(e, "eventId") + "-" + k.substring(0, k.length() - 8)));
		}
	}

	static void seed(State st) {
		service(st, "11001000", "\u7535\u5b50\u73b0\u91d1", "PAYMENTS",
				"cn.sysavex.wallet.home.servicedetail.EcashCardDetailActivity", "com.sp_11001000.wallet.client.framework.ui",
				"A0000003330101020003020000000101");
		service(st, "21001000", "\u516c\u4ea4\u5361", "TRANSIT",
				"cn.sysavex.wallet.home.servicedetail.CommonTransitDetailActivity", null, "A00000000386980701");
		JsonObject c = customer(st, WalletServer.DEMO_CUSTOMER, WalletServer.DEMO_ICCID);
		c.addProperty("existYN", "Y");
		c.getAsJsonObject("services").addProperty("11001000", 3);
		c.getAsJsonArray("inbox").add(obj("messageId", "m1", "title", "\u6b22\u8fce\u4f7f\u7528\u94b1\u5305",
				"inboxMessage", "\u60a8\u7684\u94b1\u5305\u5df2\u5f00\u901a\u3002", "readYn", "N", "cretDtim", "20260101120000"));
		c.getAsJsonArray("inbox").add(obj("messageId", "m2", "title", "\u516c\u4ea4\u5361\u4e0a\u7ebf",
				"inboxMessage", "\u53ef\u5728\u94b1\u5305\u4e2d\u7533\u8bf7\u516c\u4ea4\u5361\u3002", "readYn", "N", "cretDtim", "20260102120000"));
		JsonArray merchants = new JsonArray();
		merchants.add(obj("name", "\u738b\u5e9c\u4e95\u5e97", "tel", "010-65000001", "address",
				"\u5317\u4eac\u5e02\u4e1c\u57ce\u533a\u738b\u5e9c\u4e95\u5927\u8857 1 \u53f7", "latitude", "39.9140",
				"longitude", "116.4100", "provinceCd", "11"));
		st.events.add(obj("eventId", "e1", "eventName", "\u5237\u5361\u4e5d\u6298", "brandId", "b1", "provinceCd",
				"11", "region", "\u5317\u4eac", "eventInfo", "\u5168\u573a\u4e5d\u6298", "eventDetail",
				"<p>\u7528\u94b1\u5305\u5237\u5361\u4eab\u4e5d\u6298</p>", "isNew", "Y", "merchants", merchants));
		pictures(st.events.get(0));
		st.brands.add(obj("brandId", "b1", "brandName", "\u4f18\u9009\u4fbf\u5229\u5e97", "provinceCd", "11",
				"iconImageUrl", WalletServer.img("brand-b1")));
		st.merchants.add(obj("brandId", "b1", "serviceId", "11001000", "name", "\u738b\u5e9c\u4e95\u5e97", "tel",
				"010-65000001", "address", "\u5317\u4eac\u5e02\u4e1c\u57ce\u533a", "latitude", "39.9140",
				"longitude", "116.4100"));
		st.files.put("/app/info/help.html", "<html><body><h3>\u5e2e\u52a9</h3><p>\u94b1\u5305\u4f7f\u7528\u8bf4\u660e</p></body></html>"
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// the pages the payment library's links screen loads (wopay_me_more_links_linkUrl1..4)
		String[] links = {"\u6c83\u652f\u4ed8\u5b98\u7f51", "\u5e38\u89c1\u95ee\u9898", "\u7528\u6237\u534f\u8bae", "\u5b89\u5168\u987b\u77e5"};
		for (int i = 0; i < links.length; i++) {
			st.files.put("/app/info/link" + (i + 1) + ".html", ("<html><body><h3>" + links[i] + "</h3></body></html>")
					.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		// the wallet's download the update offer names (a placeholder package: an empty zip)
		st.files.put("/app/wallet.apk", new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		st.update = obj("appVersionName", "1.3.0", "appDownloadUrl", "https://wallet.example:8543/app/wallet.apk",
				"appversionDesc", "\u4fee\u590d\u5df2\u77e5\u95ee\u9898", "mandatoryYn", "N");
	}
}
