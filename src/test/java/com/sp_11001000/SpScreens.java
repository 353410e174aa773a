package com.sp_11001000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.SpBanks;
import standin.WalletServer;

/** Opens an SP screen from the app's start (fromCard, fromStore) or directly (open), against the stand-in wallet server and banks. */
public final class SpScreens {
	private SpScreens() {
	}

	public static <T extends Activity> T open(Class<T> screen, String appId, String aid) {
		SpBanks.install();
		// Android has the "BC" provider the SPs ask for by name; the JVM needs it added.
		if (java.security.Security.getProvider("BC") == null) {
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		}
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber(WalletServer.DEMO_ICCID);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("AppID", appId).putExtra("AID", aid);
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** From the app's start to the logged-in demo user's card list, these services' cards on it. */
	private static Activity home(String... serviceIds) {
		SpBanks.install();
		if (java.security.Security.getProvider("BC") == null) {
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		}
		cn.sysavex.wallet.AppRun.answerDialogs = true;
		for (String id : serviceIds) {
			WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").addProperty(id, 16);
		}
		return cn.sysavex.wallet.AppRun.toHome();
	}

	/** Taps the service's card on the home list; returns its detail screen. */
	private static Activity card(Activity home, String serviceId) {
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) home
				.findViewById(cn.sysavex.wallet.R.id.listview_main_owned_service_list)).getRefreshableView();
		android.widget.ListAdapter cards = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		for (int i = 0; i < cards.getCount(); i++) { // HomeActivity counts a header row
			cn.sysavex.wallet.client.framework.model.SpService s = ((cn.sysavex.wallet.client.framework.model.MySpService) cards.getItem(i)).getSpService();
			if (s != null && serviceId.equals(s.getServiceId())) {
				cn.sysavex.wallet.AppRun.shown(list).performItemClick(null, i + 1, i + 1);
				return cn.sysavex.wallet.home.sp.AddServiceTest.next(cn.sysavex.wallet.AppRun.top());
			}
		}
		throw new AssertionError("no card " + serviceId + " on home");
	}

	/** From the start: the service's card, its top-up button (delete: its menu's delete item); the SP screen it opens. */
	public static <T extends Activity> T fromCard(String serviceId, boolean delete, Class<T> screen) {
		Activity detail = card(home(serviceId), serviceId);
		if (delete) {
			((cn.sysavex.wallet.view.TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		} else {
			cn.sysavex.wallet.AppRun.click(detail, cn.sysavex.wallet.R.id.button_service_detail_top_up);
		}
		cn.sysavex.wallet.AppRun.answerDialogs = false; // the SP's own dialogs are the test's
		return cn.sysavex.wallet.AppRun.runTo(screen, 20000);
	}

	/**
	 * The card list fromStore went through. After an apply the wallet starts its MainActivity with CLEAR_TOP and
	 * SINGLE_TOP: Android brings this one back, whose list the card's deploy updates; AppRun starts a second one.
	 */
	public static Activity storeHome;

	/** From the start: the card store's search, the service's intro screen and its apply button; the SP screen it opens. */
	public static <T extends Activity> T fromStore(String serviceId, Class<T> screen) {
		SpBanks.install();
		// a customer without the card (the intro screen offers 申请 only then; an earlier test of the JVM may have applied)
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").remove(serviceId);
		Activity home = storeHome = home();
		cn.sysavex.wallet.AppRun.click(home, cn.sysavex.wallet.R.id.home_add_service);
		Activity store = cn.sysavex.wallet.home.sp.AddServiceTest.next(cn.sysavex.wallet.AppRun.top());
		cn.sysavex.wallet.AppRun.click(store, cn.sysavex.wallet.R.id.search_edit);
		Activity search = cn.sysavex.wallet.home.sp.AddServiceTest.next(store);
		Activity intro = cn.sysavex.wallet.home.sp.AddServiceTest.pick(search, cn.sysavex.wallet.R.id.search_service_lv,
				WalletServer.str(WalletServer.state().services.get(serviceId), "serviceName"));
		cn.sysavex.wallet.AppRun.run(2000); // its details, which say whether it offers 申请
		cn.sysavex.wallet.AppRun.click(intro, cn.sysavex.wallet.R.id.button_add_new_service_detail_service_registration);
		cn.sysavex.wallet.AppRun.answerDialogs = false;
		return cn.sysavex.wallet.AppRun.runTo(screen, 20000);
	}

	/** After an apply from the store: runs the app (the wallet's OTA deploy) until the card's applet is on the SIM. */
	public static void deployed(String aid) {
		cn.sysavex.wallet.AppRun.answerDialogs = true;
		for (long end = System.currentTimeMillis() + 30000; standin.SimCard.get().applet(aid) == null && System.currentTimeMillis() < end;) {
			cn.sysavex.wallet.AppRun.step();
		}
	}

	/** Puts the stand-in SIM on the SP tests' card data (null: back to its own data file). */
	public static void sim(String file) {
		if (file == null) {
			System.clearProperty("standin.sim");
		} else {
			System.setProperty("standin.sim", "src/test/resources/com/sp_11001000/" + file);
		}
		// the wallet's own applet, as the first start of an earlier test put it on the SIM
		standin.TsmServer.Service wma = standin.TsmServer.catalog().get("110010000001");
		standin.SimCard.reset().install(wma.aid, wma.body);
	}

	/** Types digits on an SP's shuffled number keyboard (each key's tag is its digit), then OK. */
	public static void typePin(Activity a, android.widget.EditText field, String pin) {
		long t = android.os.SystemClock.uptimeMillis();
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		android.view.ViewGroup keys = (android.view.ViewGroup) a.findViewById(com.sp_11003000.wallet.R.id.id_custom_keyboard_main_layout);
		for (char c : pin.toCharArray()) {
			cn.sysavex.wallet.AppRun.shown(keys.findViewWithTag(String.valueOf(c))).performClick();
		}
		cn.sysavex.wallet.AppRun.shown(keys.findViewById(com.sp_11003000.wallet.R.id.id_custom_keyboard_button_ok)).performClick();
	}

	/** All texts of a view tree, for dialogs built in code. */
	public static String texts(android.view.View v) {
		if (v instanceof android.widget.TextView) {
			return "[" + ((android.widget.TextView) v).getText() + "]";
		}
		String r = "";
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			r += texts(((android.view.ViewGroup) v).getChildAt(i));
		}
		return r;
	}

	/** The latest dialog's texts ("" if none). */
	public static String dialog() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** Clicks the latest dialog's button with this text. */
	public static void press(String text) {
		android.view.View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View v : found) {
			if (((android.widget.TextView) v).getText().toString().equals(text)) {
				cn.sysavex.wallet.AppRun.shown(v).performClick();
				return;
			}
		}
	}

	/** Runs the main looper until done says so (the SPs work on their own threads). */
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out; dialog: " + dialog() + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
