package cn.sysavex.wallet.home.servicedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonObject;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenrevan.cortsm.otaproxy.AndroidServices;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.model.MySpService;
import standin.ServiceCatalog;
import standin.SimCard;
import standin.TsmServer;
import standin.WalletServer;

/** The card detail screens, each opened from the card list of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailTest {

	/** Gives the demo customer these services (subscribed) and brings the app to its card list. */
	static Activity home(String... serviceIds) {
		ServiceCatalog.install();
		JsonObject owned = WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services");
		for (String id : serviceIds) {
			owned.addProperty(id, 16);
		}
		return AppRun.toHome();
	}

	/** The row of the service's card on the home list (without HomeActivity's header row), -1 if none. */
	public static int row(Activity home, String serviceId) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list)).getRefreshableView();
		ListAdapter cards = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		for (int i = 0; i < cards.getCount(); i++) {
			MySpService item = (MySpService) cards.getItem(i);
			if (item.getSpService() != null && serviceId.equals(item.getSpService().getServiceId())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the card of the service on the home list as a user does: its row comes after the list's headers. */
	static void tap(Activity home, String serviceId) {
		int i = row(home, serviceId);
		if (i < 0) {
			throw new AssertionError("no card " + serviceId + " on home");
		}
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list)).getRefreshableView();
		AppRun.shown(list).performItemClick(null, list.getHeaderViewsCount() + i, i);
	}

	/** Taps the card of the service on the home list and waits for its detail screen. */
	public static Activity open(Activity home, String serviceId) {
		Activity top = AppRun.top();
		tap(home, serviceId);
		long end = System.currentTimeMillis() + 20000;
		while (AppRun.top() == top && System.currentTimeMillis() < end) {
			AppRun.step();
		}
		AppRun.run(1500);
		return AppRun.top();
	}

	static String text(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		if (!a.isFinishing()) {
			a.onBackPressed(); // the key's up half, for screens that leave it to Android
		}
		AppRun.run(500);
	}

	@Test
	public void detailScreensShowTheirCardsFromTheSim() {
		String[][] cards = {
				{ "21001012", "QinTaoTongDetailActivity", "20.00" },
				{ "21001010", "WuHanTongDetailActivity", "10.00" },
				{ "21001011", "HaErBingTongDetailActivity", "50.00" },
				{ "21001013", "ShengJingTongDetailActivity", "13.00" },
				{ "21001014", "ShenZhenTongDetailActivity", "14.00" },
				{ "21001015", "ShouZhouTongDetailActivity", "15.00" },
				{ "21001017", "DaLianTongDetailActivity", "17.00" },
				{ "21001018", "JiNanTongDetailActivity", "18.00" },
				{ "21001019", "HongChengTongDetailActivity", "19.00" },
				{ "21001023", "ZaoZhuangDetailActivity", "23.00" },
				{ "21001005", "YiKaTongDetailActivity", "5.00" },
				{ "21001020", "ChengLianDetailActivity", "20.00" },
				{ "31001016", "XinKaiPuDetailActivity", "16.00" },
				{ "41001009", "WoPrepaidDetailActivity", "50.00" },
				{ "41001004", "DebitCardDetailActivity", "6210000000000004" },
				{ "110010000003", "MembershipDetailActivity", "6288000000000001" },
				// an SP's card (its service comes from the SP stand-ins, its applet from the TSM)
				{ "32001000", "CreditCardDetailActivity", "6226500000000002" },
		};
		TsmServer.Service credit = TsmServer.catalog().get("32001000");
		SimCard.get().install(credit.aid, credit.body);
		String[] ids = new String[cards.length];
		for (int i = 0; i < cards.length; i++) {
			ids[i] = cards[i][0];
		}
		ServiceCatalog.install();
		WalletServer.state().services.get("41001004").addProperty("serviceProviderType", "12"); // a UnionPay card
		Activity home = home(ids);
		for (String[] c : cards) {
			Activity detail = open(home, c[0]);
			assertEquals(c[1], detail.getClass().getSimpleName());
			assertTrue(c[1] + ":" + text(detail), text(detail).contains(c[2]));
			back(detail);
		}
	}

	/**
	 * The card whose authentication failed (state 4) is the one its tap drops from the server. 取消 on
	 * the notice of a UnionPay card (provider type 12) drops it too, without applying for it again.
	 */
	@Test
	public void tappingTheAuthFailedCardActsOnIt() {
		ServiceCatalog.install();
		JsonObject owned = WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services");
		owned.addProperty("21001010", 4);
		com.unionpay.mobile.tsm.service.UPTSMSeviceTest.card("11009000", "A00000000386980701");
		owned.addProperty("11009000", 4);
		TsmServer.Service applet = TsmServer.byAid("A00000000386980701");
		SimCard.get().install(applet.aid, applet.body);
		AndroidServices.installUnionPayTsm();
		Activity home = home("21001012");
		tap(home, "21001010");
		AppRun.run(3000);
		assertFalse(owned.has("21001010"));
		assertTrue(owned.has("21001012"));
		assertEquals(-1, row(home, "21001010"));
		AppRun.answerDialogs = false;
		try {
			tap(home, "11009000");
			AppRun.run(1000);
			AppRun.shown(ShadowDialog.getLatestDialog().findViewById(com.unicom.wopay.R.id.wopay_alert_negative)).performClick();
			AppRun.run(3000);
		} finally {
			AppRun.answerDialogs = true;
		}
		assertFalse(owned.has("11009000"));
		assertEquals(-1, row(home, "11009000"));
	}

	/** Runs until an activity other than from is on top; returns it. */
	static Activity next(Activity from) {
		long end = System.currentTimeMillis() + 20000;
		while (AppRun.top() == from && System.currentTimeMillis() < end) {
			AppRun.step();
		}
		AppRun.run(1000);
		return AppRun.top();
	}

	/** How many dialogs on screen show this text. */
	static long showing(String text) {
		return ShadowDialog.getShownDialogs().stream().distinct()
				.filter(d -> d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text)).count();
	}

	/** The dialog on screen that shows this text. */
	static Dialog shown(String text) {
		return ShadowDialog.getShownDialogs().stream().distinct()
				.filter(d -> d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text)).findFirst().get();
	}

	/**
	 * The top-up button of a transit card whose SP has no app of its own starts the card's plugin;
	 * none is here, so a notice says so and its OK only closes it: nothing was deleted, so the
	 * card's screen stays open.
	 */
	@Test
	public void topUpOfATransitCardLooksForItsPlugin() {
		String[] ids = { "21001012", "21001013", "21001014", "21001015" };
		Activity home = home(ids);
		for (String id : ids) {
			Activity detail = open(home, id);
			AppRun.answerDialogs = false;
			try {
				AppRun.click(detail, R.id.button_service_detail_top_up);
				assertEquals(id, 1, showing(detail.getString(R.string.can_not_find_plugin)));
			} finally {
				AppRun.answerDialogs = true;
			}
			AppRun.shown(shown(detail.getString(R.string.can_not_find_plugin)).findViewById(R.id.button_dialog_ok)).performClick();
			AppRun.run(1500);
			assertFalse(id, detail.isFinishing());
			assertEquals(id, detail, AppRun.top());
			back(detail);
		}
	}

	/**
	 * The preset UnionPay card's screen shows the merchant row its service offers. Its set-main
	 * question is kept when the screen turns (Android makes it anew from its saved state), and
	 * its OK still sets the card as the main card and closes the question.
	 */
	@Test
	public void presetUnionPayCardScreen() {
		Activity home = home("41001012");
		Activity detail = open(home, "41001012");
		assertEquals("PresetUnionPayDetailActivity", detail.getClass().getSimpleName());
		assertTrue(detail.findViewById(R.id.button_service_detail_merchant_list).isShown());
		SimCard.App applet = SimCard.get().applet("A0000003330101020003020000000101");
		AppRun.answerDialogs = false;
		try {
			AppRun.click(detail, R.id.button_card_detail_flip_view_set_main);
			assertEquals(1, showing(detail.getString(R.string.main_activity_set_main_service)));
			Bundle saved = new Bundle();
			new Instrumentation().callActivityOnSaveInstanceState(detail, saved);
			detail.finish();
			AppRun.step();
			Robolectric.buildActivity(PresetUnionPayDetailActivity.class, detail.getIntent()).setup(saved);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			AppRun.answerDialogs = true;
		}
		Dialog question = shown(detail.getString(R.string.main_activity_set_main_service));
		AppRun.shown(question.findViewById(R.id.button_dialog_ok)).performClick();
		AppRun.run(1500);
		assertFalse(question.isShowing());
		assertEquals(0, applet.priority());
	}

	@Test
	public void detailScreenLinksAndManagement() {
		Activity home = home("21001012", "11001000", "41001009");
		Activity detail = open(home, "21001012");
		// its guide and merchant rows show their words
		assertTrue(text(detail), text(detail).contains(detail.getString(R.string.service_detail_serviceguide_button))
				&& text(detail).contains(detail.getString(R.string.merchant_list_title)));
		// the service's event tile opens the event, the guide row the service's help page
		LinearLayout carousel = (LinearLayout) detail.findViewById(R.id.carousel);
		assertEquals(1, carousel.getChildCount());
		AppRun.shown(carousel.getChildAt(0)).performClick();
		assertEquals("EventDetailActivity", next(detail).getClass().getSimpleName());
		back(AppRun.top());
		AppRun.click(detail, R.id.button_service_detail_guide);
		assertEquals("ServiceGuideActivity", next(detail).getClass().getSimpleName());
		back(AppRun.top());
		// merchants of the service by province, the province picked in the region picker
		AppRun.click(detail, R.id.button_service_detail_merchant_list);
		Activity merchants = next(detail);
		assertTrue(text(merchants), text(merchants).contains("\u4f18\u9009\u4fbf\u5229\u5e97"));
		AppRun.click(merchants, R.id.button_event_region);
		Activity region = next(merchants);
		ListView provinces = (ListView) region.findViewById(R.id.listView);
		provinces.performItemClick(null, 1, 1);
		AppRun.run(1500);
		assertTrue(text(merchants), text(merchants).contains(provinces.getItemAtPosition(1).toString()));
		back(merchants);
		// the card's SP app failed to install: one notice, however often the screen was resumed
		// (AppRun leaves a screen resumed under the ones it opens; Android pauses and resumes it)
		for (int i = 0; i < 3; i++) {
			new Instrumentation().callActivityOnPause(detail);
			new Instrumentation().callActivityOnResume(detail);
		}
		AppRun.run(1000);
		detail.sendBroadcast(new Intent("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")
				.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID", "21001012")
				.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT", "fail"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, showing(detail.getString(R.string.dialog_content_4)));
		back(detail);
		// top-up opens the SP mini-app the service names
		Activity ecash = open(home, "11001000");
		// its merchant row shows, as the service has merchants
		assertTrue(ecash.findViewById(R.id.button_service_detail_merchant_list).isShown());
		AppRun.click(ecash, R.id.button_service_detail_top_up);
		assertEquals("com.sp_11001000.wallet.client.framework.ui.MainActivity", next(ecash).getClass().getName());
		// the prepaid card set as the main card of the SIM's contactless registry
		back(AppRun.top());
		back(ecash);
		Activity prepaid = open(home, "41001009");
		AppRun.click(prepaid, R.id.button_service_detail_view_history);
		Activity history = next(prepaid);
		assertTrue(text(history), text(history).contains(prepaid.getString(R.string.service_detail_view_history)));
		back(history);
		SimCard.App applet = SimCard.get().applet("F0000000000191452F02020100000081");
		assertTrue(applet.priority() != 0);
		AppRun.click(prepaid, R.id.button_card_detail_flip_view_set_main);
		AppRun.run(1500);
		assertEquals(0, applet.priority());
		// the flip has turned the box over: the card is shown as the main card, with nothing to set
		assertTrue(prepaid.findViewById(R.id.imageview_card_detail_flip_view_main_state).isShown());
		assertFalse(prepaid.findViewById(R.id.button_card_detail_flip_view_set_main).isShown());
	}

	/** 爱刷's screen opened for a service the phone holds no record of shows without failing, and back leaves it. */
	@Test
	public void theAiSuaScreenOfAServiceNotOnThePhoneShows() {
		home();
		Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AiSuaDetailActivity.class)
				.putExtra(AiSuaDetailActivity.SERVICE_ID, "31001030"));
		AppRun.run(1500);
		assertFalse(detail.isFinishing());
		// a download's end and the manage button find no service, and leave the screen up
		detail.sendBroadcast(new Intent("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")
				.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID", "31001030"));
		AppRun.click(detail, R.id.button_service_detail_top_up);
		AppRun.run(500);
		assertFalse(detail.isFinishing());
		back(detail);
		assertTrue(detail.isFinishing());
	}

	/** The download's end (the framework's install broadcast: a service id, no package) leaves the credit card's screen up. */
	@Test
	public void theCreditCardScreenTakesTheDownloadsBroadcast() {
		TsmServer.Service credit = TsmServer.catalog().get("32001000");
		SimCard.get().install(credit.aid, credit.body);
		Activity detail = open(home("32001000"), "32001000");
		detail.sendBroadcast(new Intent("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")
				.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID", "32001000")
				.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT", "success"));
		AppRun.run(500);
		assertFalse(detail.isFinishing());
	}

	/** The set-main hint of a card comes back when its screen is recreated (a rotation), and answers. */
	@Test
	public void theSetMainHintOutlivesARecreatedScreen() {
		TsmServer.Service credit = TsmServer.catalog().get("32001000");
		SimCard.get().install(credit.aid, credit.body);
		ServiceCatalog.install();
		WalletServer.state().services.get("41001004").addProperty("serviceProviderType", "12"); // a UnionPay card
		Activity home = home("11001000", "32001000", "41001004");
		AppRun.answerDialogs = false;
		try {
			for (String id : new String[] { "11001000", "32001000", "41001004" }) {
				Activity detail = open(home, id);
				AppRun.click(detail, R.id.button_card_detail_flip_view_set_main);
				detail.recreate();
				AppRun.run(1000);
				Dialog hint = null;
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					hint = d.isShowing() && d.findViewById(R.id.dont_show_flag) != null ? d : hint;
				}
				assertTrue(id, hint != null);
				AppRun.shown(hint.findViewById(R.id.button_dialog_cancel)).performClick();
				AppRun.run(500);
				assertFalse(id, hint.isShowing());
			}
		} finally {
			AppRun.answerDialogs = true;
		}
	}

	/** 充值 on a transit card whose plugin the app lacks tells the user so. */
	@Test
	public void topUpOfATransitCardWithoutItsPluginSaysSo() {
		Activity home = home("21001017", "21001018", "21001019");
		AppRun.answerDialogs = false;
		try {
			for (String id : new String[] { "21001017", "21001018", "21001019" }) {
				Activity detail = open(home, id);
				AppRun.click(detail, R.id.button_service_detail_top_up);
				AppRun.run(500);
				Dialog notice = ShadowDialog.getLatestDialog();
				assertTrue(id, notice.isShowing() && AppRun.texts(notice.getWindow().getDecorView())
						.contains(detail.getString(R.string.can_not_find_plugin)));
				notice.dismiss();
				back(detail);
			}
		} finally {
			AppRun.answerDialogs = true;
		}
	}

	/** A screen paused and resumed (another screen was over it) tells the download's failure once (home tells it too). */
	@Test
	public void aResumedScreenTellsADownloadFailureOnce() {
		Activity detail = open(home("41001004"), "41001004");
		ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(detail), "controller");
		screen.pause().resume();
		AppRun.run(1500);
		AppRun.answerDialogs = false;
		try {
			detail.sendBroadcast(new Intent("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")
					.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID", "41001004")
					.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT", "fail"));
			AppRun.run(500);
			Set<Dialog> told = new HashSet<>();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.getOwnerActivity() == detail) {
					told.add(d);
				}
			}
			assertEquals(1, told.size());
		} finally {
			AppRun.answerDialogs = true;
		}
	}

	/** The prepaid card's screen, left for its guide and back twice, tells of a failed install once. */
	@Test
	public void aScreenResumedTwiceTellsOfAFailedInstallOnce() {
		Activity home = home("41001009");
		Activity prepaid = open(home, "41001009");
		for (int i = 0; i < 2; i++) {
			AppRun.click(prepaid, R.id.button_service_detail_guide);
			back(next(prepaid));
			new Instrumentation().callActivityOnResume(prepaid); // Android resumes it
			AppRun.run(1000);
		}
		AppRun.answerDialogs = false;
		try {
			prepaid.sendBroadcast(new Intent("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")
					.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID", "41001009")
					.putExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT", "fail"));
			AppRun.run(1000);
			Set<Dialog> notices = new HashSet<>();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(prepaid.getString(R.string.dialog_content_4))) {
					notices.add(d);
				}
			}
			assertEquals(1, notices.size());
		} finally {
			AppRun.answerDialogs = true;
		}
	}

	/** A campus card served by a plugin of the wallet, not by a device app: its manage button starts the plugin. */
	@Test
	public void manageStartsThePluginOfACardWithoutADeviceApp() {
		ServiceCatalog.install();
		WalletServer.state().services.get("31001016").addProperty("appPackageName", "com.sp_11001000.wallet.client.framework.ui");
		Activity home = home("31001016");
		Activity campus = open(home, "31001016");
		AppRun.click(campus, R.id.button_service_detail_top_up);
		assertEquals("com.sp_11001000.wallet.client.framework.ui.MainActivity", next(campus).getClass().getName());
	}

	/** A cinema ticket whose plugin is not in the wallet: the notice's OK leaves its screen open, as nothing was deleted. */
	@Test
	public void topUpWithoutItsPluginKeepsTheCardOpen() {
		Activity home = home("51001002");
		Activity ticket = open(home, "51001002");
		AppRun.click(ticket, R.id.button_service_detail_top_up);
		AppRun.run(1500);
		assertTrue(text(ticket), AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(ticket.getString(R.string.can_not_find_plugin)));
		assertFalse(ticket.isFinishing());
		assertEquals(ticket, AppRun.top());
	}
}
