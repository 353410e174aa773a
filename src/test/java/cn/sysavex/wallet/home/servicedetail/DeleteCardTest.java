package cn.sysavex.wallet.home.servicedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.sp.jar.service.IOprApduNotify;
import cn.sysavex.wallet.sp.jar.service.ISpAIDLService;
import cn.sysavex.wallet.view.TitlePopup;
import standin.ServiceCatalog;
import standin.SimCard;
import standin.SpBanks;
import standin.WalletServer;

/** A card deleted from its detail screen: its SP unbinds it, the CRS deactivates it, the OTA server removes it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCardTest {

	@Test
	public void deleteADebitCardThroughItsSpCrsAndOta() {
		// Android calls a spinner's onItemSelected after layout with the row's view, not at once with none
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		String aid = "A0000003330101010003010000000101", user = "110101199001011234";
		SpBanks.install();
		SpBanks.bank("41001004").bound.put(user, "6226000000000001");
		Activity home = CardDetailTest.home("41001004");
		Activity detail = CardDetailTest.open(home, "41001004");
		((TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		Activity sp = CardDetailTest.next(detail);
		assertEquals("DeleteProvisionActivity", sp.getClass().getSimpleName());
		AppRun.type(sp, com.sp_11001000.wallet.client.framework.ui.R.id.et_pwd, "123456");
		AppRun.click(sp, com.sp_11001000.wallet.client.framework.ui.R.id.btnshenqing);
		closed(detail);
		assertNull(SpBanks.bank("41001004").bound.get(user));
		assertNull(SimCard.get().applet(aid));
		assertEquals(-1, CardDetailTest.row(home, "41001004"));
		// the TSM told the wallet server: the next sync (a pull on home) leaves the card deleted
		((PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list)).setRefreshing();
		AppRun.run(2000);
		assertEquals(-1, CardDetailTest.row(home, "41001004"));
	}

	/**
	 * A card that needs no SP: the screen's own notice (OK), then the same CRS and OTA way home.
	 * Before it, home's own buttons: delete of a card left half deleted (state 18) and re-issue of
	 * a card for a new SIM (state 19), both through the TSM.
	 */
	@Test
	public void deleteACardWithoutAnSpAfterItsNotice() {
		ServiceCatalog.install();
		JsonObject owned = WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services");
		owned.addProperty("21001010", 18);
		owned.addProperty("31001016", 19);
		String campus = "4E432E65436172642E4444463031";
		SimCard.get().delete(campus);
		Activity home = CardDetailTest.home("71001007");
		tap(home, "21001010", R.id.imageview_main_delete_service);
		AppRun.run(5000);
		assertEquals(-1, CardDetailTest.row(home, "21001010"));
		assertFalse(owned.has("21001010"));
		assertNull(SimCard.get().applet("315041592E5359532E44444630311701"));
		tap(home, "31001016", R.id.imageview_main_reissue_service);
		AppRun.run(8000);
		assertEquals(16, owned.get("31001016").getAsInt());
		assertEquals(1, SimCard.get().applet(campus).status());
		assertEquals(16, card(home, "31001016").getServiceSubscriptionState());
		Activity detail = CardDetailTest.open(home, "71001007");
		assertEquals("OtherCategoryActivity", detail.getClass().getSimpleName());
		((TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		closed(detail);
		assertNull(SimCard.get().applet("F0000000000191452F020F0100000081"));
		assertEquals(-1, CardDetailTest.row(home, "71001007"));
	}

	/** The last card deleted from home beside a row without a service id: no main card to set, the list refreshes. */
	@Test
	public void deleteTheLastCardBesideARowWithoutAService() {
		ServiceCatalog.install();
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").addProperty("21001013", 18);
		Activity home = AppRun.toHome();
		SPServiceManager sps = ((WApplication) home.getApplication()).getSpServiceManager();
		sps.remove("11001000");
		sps.getDatabase().insert(new SpService());
		tap(home, "21001013", R.id.imageview_main_delete_service);
		AppRun.run(5000);
		assertEquals(-1, CardDetailTest.row(home, "21001013"));
	}

	/** A member card removed from home: the list is refilled with its refresh, on the UI thread, not under a frame's feet. */
	@Test
	public void memberCardRemovedFromHome() throws Exception {
		ServiceCatalog.install();
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").addProperty("110010000003", 18);
		Activity home = AppRun.toHome();
		SPServiceManager sps = ((WApplication) home.getApplication()).getSpServiceManager();
		synchronized (sps.getDatabase()) {
			tap(home, "110010000003", R.id.imageview_main_delete_service); // the server's answer waits for the database
		}
		for (int i = 0; i < 2000 && sps.searchMySpApp("110010000003", 11) != null; i++) {
			Thread.sleep(10);
		}
		synchronized (sps.getDatabase()) {
			AppRun.run(500); // home hears the answer; its thread waits for the database
		}
		Thread.sleep(500); // that thread is done, its refresh not yet handled
		ListView rows = ((PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list)).getRefreshableView();
		assertEquals(rows.getCount(), rows.getAdapter().getCount());
		AppRun.run(500);
		assertEquals(-1, CardDetailTest.row(home, "110010000003"));
	}

	/** Home's delete of a card whose plugin is not installed, then the open of a card of another plugin: that plugin is asked to open it. */
	@Test
	public void openAfterADeleteThatFoundNoPlugin() {
		ServiceCatalog.install();
		SimCard.get().delete("48554E2E48595359532E4444463031");
		for (String[] c : new String[][] { { "21001017", "16", "a" }, { "21001019", "2", "b" } }) {
			JsonObject s = WalletServer.state().services.get(c[0]);
			s.addProperty("serviceProviderType", "11");
			s.addProperty("spRegistrationUrl", "plugin." + c[2]);
			s.addProperty("appPackageName", "com.plugin." + c[2]);
			WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").addProperty(c[0], Integer.valueOf(c[1]));
		}
		Activity home = AppRun.toHome();
		Set<String> asked = Collections.synchronizedSet(new HashSet<String>());
		shadowOf(home.getApplication()).declareActionUnbindable("plugin.a");
		shadowOf(home.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent("plugin.b").setPackage("com.plugin.b"),
				new ComponentName("com.plugin.b", "Plugin"), new ISpAIDLService.Stub() {
					public void registerResultNotify(IOprApduNotify notify) {
					}

					public void oprApplet(String aid, int oprcode, String serviceId) {
						asked.add(oprcode + " " + serviceId);
					}
				});
		CardDetailTest.tap(home, "21001017"); // its applet is missing: delete it (the notice's OK)
		AppRun.run(2000);
		tap(home, "21001019", R.id.imageview_main_ready_service);
		AppRun.run(2000);
		assertEquals(Collections.singleton("1 21001019"), asked);
	}

	public static SpService card(Activity home, String serviceId) {
		return ((MySpService) cards(home).getItem(CardDetailTest.row(home, serviceId))).getSpService();
	}

	/** Taps a button of the service's row on home, as the list shows it (scrolled to the row first). */
	public static void tap(Activity home, String serviceId, int button) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list)).getRefreshableView();
		int at = list.getHeaderViewsCount() + CardDetailTest.row(home, serviceId);
		list.setSelection(at);
		AppRun.step();
		AppRun.shown(list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(button)).performClick();
		AppRun.step();
	}

	static ListAdapter cards(Activity home) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static void closed(Activity detail) {
		long end = System.currentTimeMillis() + 30000;
		while (!detail.isFinishing() && System.currentTimeMillis() < end) {
			AppRun.step();
		}
		AppRun.run(1500);
	}
}
