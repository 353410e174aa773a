/*
 * Exercises WalletManager and the other managers that WApplication hands out against
 * WalletServer's in-process state, under Robolectric. Each test seeds that state (customers,
 * update info, busy counter, files, merchants), calls a manager with a listener made by record,
 * and compares the callback string that await takes from the shared calls list. The record proxy
 * logs each callback as its name plus its arguments and keeps the raw arguments in last, which
 * tests cast when a list comes back. Calls that need a session log in first; without one,
 * syncInbox answers onSessionTimeOut.
 */
package cn.sysavex.wallet.client.framework.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.client.framework.model.InBoxMessage;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.util.Utils;

import com.google.gson.JsonObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.WalletServer;

/**
 * The framework's managers against the stand-in wallet server: what the first start, login, the
 * card list, inbox, events and settings screens ask of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WApplication.class)
public class WalletManagerTest {
	private WApplication app;
	private WalletManager wm;

	@Before
	public void setUp() {
		WalletServer.start();
		app = (WApplication) RuntimeEnvironment.getApplication();
		wm = app.getWalletManager();
	}

	/** An activated customer with password pwd and n unread messages t0..t(n-1), oldest first. */
	static void activated(String id, String pwd, int n) {
		JsonObject c = WalletServer.state().addCustomer(id, null);
		c.addProperty("status", "21001");
		c.addProperty("password", WalletServer.md5(pwd));
		c.addProperty("woAccountId", id);
		// Message i gets id id+i, title ti and a creation stamp that rises with i, so t(n-1) is
		// the newest; the inbox paging test relies on this order.
		for (int i = 0; i < n; i++) {
			c.getAsJsonArray("inbox").add(WalletServer.obj("messageId", id + i, "title", "t" + i, "readYn", "N",
					"cretDtim", "2026010" + i));
		}
	}

	/** Arguments of the last callback. */
	static Object[] last;

	/** A listener of type t that records "method(args)" of each callback. */
	@SuppressWarnings("unchecked")
	static <T> T record(Class<T> t, final List<String> calls) {
		// Every listener method answers null, so only void callbacks suit this proxy.
		return (T) Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] { t }, new InvocationHandler() {
			public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
				last = a;
				// Callbacks may arrive on another thread while await polls the list, so both sides
				// lock on it.
				synchronized (calls) {
					// Arrays.toString turns two arguments into e.g. onLoginFail[1101, message]; a
					// callback without arguments has a null array and logs just its name, such as
					// onSuccess.
					calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
				}
				return null;
			}
		});
	}

	/** Turns the main looper until a callback came; returns it. */
	static String await(List<String> calls) {
		// Runs at most 500 rounds of idling plus a 20 ms sleep, about ten seconds in all, before
		// it fails.
		for (int i = 0; i < 500; i++) {
			// Runs the tasks queued on the main looper, so callbacks posted to the main thread get
			// delivered.
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (calls) {
				if (!calls.isEmpty()) {
					// Takes the oldest entry, so each await consumes one callback in arrival order
					// and leaves later ones for the next await.
					return calls.remove(0);
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no callback");
	}

	private List<String> calls = new ArrayList<String>();

	private void login(String id, String pwd) {
		wm.login(id, Utils.encode(pwd), record(LoginListener.class, calls));
	}

	@Test
	public void firstStartActivatesLogsInAuthenticatesAndSyncs() {
		String id = "18600000077";
		// The same serial is set on the telephony shadow below, and the first start then names
		// this customer's id.
		JsonObject c = WalletServer.state().addCustomer(id, "89860000000000000077");
		c.getAsJsonObject("services").addProperty("11001000", 3);
		c.getAsJsonArray("inbox").add(WalletServer.obj("messageId", "w1", "title", "hi", "readYn", "N"));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber("89860000000000000077");

		// Before existYN is set, the first start asks for activation (id plus N) and the wallet
		// status becomes 21000; once the server's record has existYN Y, a second start completes.
		wm.preConditionStart(record(LauncherListener.class, calls));
		assertEquals("onNeedActivate[18600000077, N]", await(calls));
		assertEquals("21000", app.getWalletStatus());
		c.addProperty("existYN", "Y");
		wm.preConditionStart(record(LauncherListener.class, calls));
		assertEquals("onCompleted", await(calls));

		// A login to an account that is not yet activated reports onActivationNeeded; after
		// activateWoAccount the same login finishes and stores the account id in the application.
		login(id, "111111");
		assertEquals("onActivationNeeded", await(calls));
		wm.activateWoAccount(id, "Y", record(WoAccountActivationListener.class, calls));
		assertEquals("onSuccess", await(calls));
		login(id, "111111");
		assertEquals("onFinished", await(calls));
		assertEquals(id, app.getWoAccountId());

		app.setMobileId("MOBILE77");
		wm.checkMobileAuth(record(AuthListener.class, calls));
		assertEquals("onAuthSuccess", await(calls));
		// syncData with 11 brings the customer's service 11001000 and its one inbox message into
		// the local stores and counts one new event, all read back below.
		wm.syncData("11", record(SyncDataListener.class, calls));
		assertEquals("onFinishedSync", await(calls));
		SpService sp = app.getSpServiceManager().searchMySpApp("11001000", 11);
		assertEquals("cn.sysavex.wallet.home.servicedetail.EcashCardDetailActivity", sp.getServiceTmpltName());
		assertEquals(1, app.getInBoxManager().getUnreadMsgCnt());
		assertEquals(1, app.newEventCount);
	}

	@Test
	public void loginRefusalsAndSession() {
		login("18600000088", "111111");
		// An unknown customer is refused with code 1101, and with no session syncInbox reports
		// onSessionTimeOut.
		assertEquals("onLoginFail[1101, \u7528\u6237\u4e0d\u5b58\u5728]", await(calls));
		wm.syncInbox(record(SyncDataListener.class, calls));
		assertEquals("onSessionTimeOut", await(calls));

		activated("18600000089", "222222", 0);
		login("18600000089", "999999");
		assertEquals("onLoginFail[1102, \u5bc6\u7801\u9519\u8bef]", await(calls));
		login("18600000089", "222222");
		assertEquals("onFinished", await(calls));
		// The heartbeat answers the string true while the client holds a session.
		assertEquals("true", wm.checkHeartBeat());

		// Dropping the server's sessions leaves the client's session id stale, which syncInbox
		// reports as onNoAuthorized rather than a timeout; clearing the id locally turns the
		// heartbeat to false.
		WalletServer.state().sessions.clear();
		wm.syncInbox(record(SyncDataListener.class, calls));
		assertEquals("onNoAuthorized", await(calls));
		wm.clearSessionId();
		assertEquals("false", wm.checkHeartBeat());
	}

	@Test
	public void passwordsFoundResetAndChanged() {
		activated("18600000090", "333333", 0);
		// A reset before findPassword is refused with 1105; after it the reset succeeds and the
		// new password logs in.
		wm.resetPassword(Utils.encode("444444"), record(ResetPasswordListener.class, calls));
		assertEquals("onFail[1105, \u8bf7\u5148\u627e\u56de\u5bc6\u7801]", await(calls));
		wm.findPassword("18600000090", record(FindPasswordListener.class, calls));
		assertEquals("onSuccess", await(calls));
		wm.resetPassword(Utils.encode("444444"), record(ResetPasswordListener.class, calls));
		assertEquals("onSuccess", await(calls));
		login("18600000090", "444444");
		assertEquals("onFinished", await(calls));
		wm.changePassword(Utils.encode("000000"), Utils.encode("555555"), record(ChangePasswordListener.class, calls));
		// changePassword with a wrong old password fails with 1102, the same code that a wrong
		// login password gives.
		assertEquals("onFail[1102, \u539f\u5bc6\u7801\u9519\u8bef]", await(calls));
		wm.changePassword(Utils.encode("444444"), Utils.encode("555555"), record(ChangePasswordListener.class, calls));
		assertEquals("onSuccess", await(calls));
	}

	@Test
	public void updateOfferFollowsServerVersionAndBusyIsRetried() {
		WalletServer.state().update.addProperty("appVersionName", "9.0.0");
		WalletServer.state().update.addProperty("mandatoryYn", "Y");
		wm.checkWalletUpdate(record(WalletUpdateListener.class, calls));
		// A server version of 9.0.0 marked mandatory yields onMandatoryUpdate with the download
		// URL, the notes and the version.
		assertEquals("onMandatoryUpdate[https://wallet.example:8543/app/wallet.apk, \u4fee\u590d\u5df2\u77e5\u95ee\u9898, 9.0.0]", await(calls));
		WalletServer.state().update.addProperty("appVersionName", "1.0.0");
		// With the busy counter at 3 the check still ends in onNoUpdate, while at 4 it ends in
		// onFailed 1020, so the client's retries outlast a counter of three but not one of four.
		WalletServer.state().busy = 3;
		wm.checkWalletUpdate(record(WalletUpdateListener.class, calls));
		assertEquals("onNoUpdate", await(calls));
		WalletServer.state().busy = 4;
		wm.checkWalletUpdate(record(WalletUpdateListener.class, calls));
		assertEquals("onFailed[1020, \u670d\u52a1\u5668\u5fd9]", await(calls));
		WalletServer.state().update.addProperty("mandatoryYn", "N");
	}

	@Test
	public void busyIsRetriedAgainAfterRetriesRanOut() {
		WalletServer.state().busy = 4;
		wm.checkWalletUpdate(record(WalletUpdateListener.class, calls));
		assertEquals("onFailed[1020, \u670d\u52a1\u5668\u5fd9]", await(calls));
		// After one call has run out of retries, the next call retries afresh: busy at 1 ends in
		// onNoUpdate.
		WalletServer.state().busy = 1;
		wm.checkWalletUpdate(record(WalletUpdateListener.class, calls));
		assertEquals("onNoUpdate", await(calls));
	}

	@Test
	public void updateDownloadIsAnnouncedAndOpensTheInstaller() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Only w.apk is served, three bytes long; missing.apk has no file, so the two downloads
		// end in one success broadcast and one failure broadcast.
		WalletServer.state().files.put("/app/w.apk", new byte[] { 1, 2, 3 });
		wm.requestUpdateWallet(app, "https://wallet.example:8543/app/w.apk");
		wm.requestUpdateWallet(app, "https://wallet.example:8543/app/missing.apk");
		List<android.content.Intent> sent = shadowOf(app).getBroadcastIntents();
		// The downloads may finish in either order, so the loop waits up to 250 rounds for both
		// broadcasts and their results are compared as a set.
		for (int i = 0; i < 250 && sent.size() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		java.util.Set<String> results = new java.util.HashSet<String>();
		for (android.content.Intent b : sent) {
			results.add(b.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_UPDATE_RESULT"));
		}
		assertEquals(new java.util.HashSet<String>(Arrays.asList("success", "fail")), results);
		// The successful download starts the installer on its saved file, whose length matches the
		// three bytes served.
		android.content.Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(3, new java.io.File(install.getData().getPath()).length());
	}

	@Test
	public void inboxPagesReadAndDelete() {
		activated("18600000091", "111111", 7);
		login("18600000091", "111111");
		await(calls);
		wm.syncInbox(record(SyncDataListener.class, calls));
		assertEquals("onFinishedSync", await(calls));
		InBoxManager inbox = app.getInBoxManager();
		assertEquals(7, inbox.getAllMsgCnt());
		// Seven messages, newest first, run from t6 to t0; the arguments 5 and 5 return the last
		// two, t1 then t0.
		inbox.getInBoxByPage(5, 5, record(InBoxListener.class, calls));
		await(calls);
		@SuppressWarnings("unchecked")
		List<InBoxMessage> page = (List<InBoxMessage>) last[0];
		assertEquals(Arrays.asList("t1", "t0"), Arrays.asList(page.get(0).getTitle(), page.get(1).getTitle()));
		// Reading the two messages leaves 7 - 2 = 5 unread.
		inbox.readMsg(new ArrayList<InBoxMessage>(page));
		assertEquals(5, inbox.getUnreadMsgCnt());
		// Removal updates both the local list, handed back with six entries, and the server's
		// inbox.
		inbox.removeMsg(page.get(0).getMessageId(), record(InBoxListener.class, calls));
		await(calls);
		assertEquals(6, ((List<?>) last[0]).size());
		assertEquals(6, WalletServer.state().customers.get("18600000091").getAsJsonArray("inbox").size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eventsByProvinceWithMerchantsAndSeenOnesNotNew() {
		EventManager em = app.getEventManager();
		// Province 31 has no events, so the list comes back empty.
		em.getEventOnProvinceCode("31", record(EventListener.class, calls));
		assertEquals("onList[[]]", await(calls));
		em.getMerchantData("e1", "11", record(EventDetailListener.class, calls));
		String merchants = await(calls);
		// The Merchant objects print starting with their class name, so only that prefix is
		// compared.
		assertEquals(true, merchants.startsWith("onList[[cn.sysavex.wallet.client.framework.model.Merchant"));
		em.getEventDetail("nope", record(EventDetailListener.class, calls));
		assertEquals("onError[1501, \u6d3b\u52a8\u4e0d\u5b58\u5728]", await(calls));
		// Once e1 is recorded locally, the events of province 11 come back with the first one
		// marked as not new.
		app.getSpServiceManager().insertNewEvent("e1");
		em.getEventOnProvinceCode("11", record(EventListener.class, calls));
		await(calls);
		assertEquals("N", ((List<Event>) last[0]).get(0).getIsNew());
	}

	@Test
	public void merchantListAsksForThePageGiven() {
		WalletServer.state().merchants.add(WalletServer.obj("brandId", "bX", "name", "first"));
		WalletServer.state().merchants.add(WalletServer.obj("brandId", "bX", "name", "second"));
		cn.sysavex.wallet.client.framework.api.http.model.GetMerchantListRs rs =
				app.getMerchantListManager().getExpMerchantList(null, "bX", null, 2, 1);
		// Page 2 at one entry per page yields the second bX merchant and two pages in total.
		assertEquals("second", rs.getStoreList().get(0).getName());
		assertEquals(2, rs.getPageInfo().getTotalPage());
	}

	@Test
	public void localStoreFindsByAidAndDeletingTheMainCardHandsOnTheOtherOne() {
		SPServiceManager spm = app.getSpServiceManager();
		SpService a = new SpService(), b = new SpService();
		a.setServiceId("A");
		a.setAppletAid("A0000003330101");
		b.setServiceId("B");
		spm.replaceAll(Arrays.asList(a, b));
		assertEquals(0, spm.getDatabase().insert(a));
		// With 14, the lookup matches the applet AID whatever its letter case; with 11 the same
		// string finds nothing, where in the first test 11 matched a service id.
		assertEquals("A", spm.searchMySpApp("a0000003330101", 14).getServiceId());
		assertNull(spm.searchMySpApp("a0000003330101", 11));
		spm.setMainApp("A");
		// Deleting the main service A makes handleDeletedService return an intent that offers B,
		// the only service left, as the new main card.
		spm.deleteSpservice("A");
		android.content.Intent next = Utils.handleDeletedService(app, spm);
		assertEquals("cn.sysavex.wallet.sp_delete_main_set_main_card", next.getAction());
		assertEquals("B", next.getStringExtra("serviceId"));
	}
}
