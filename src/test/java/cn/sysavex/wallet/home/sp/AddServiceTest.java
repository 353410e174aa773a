package cn.sysavex.wallet.home.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.StandIns;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.view.TitlePopup;
import standin.ServiceCatalog;
import standin.SimCard;
import standin.WalletServer;

/** The card supermarket, reached from the "+" tile of HomeActivity's card list. */
@RunWith(RobolectricTestRunner.class)
public class AddServiceTest {

	static ListView cards(Activity home) {
		return ((PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list)).getRefreshableView();
	}

	/** Index of the service's card in the home list, -1 if none. */
	static int card(Activity home, String serviceId) {
		ListAdapter a = cards(home).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; i < a.getCount(); i++) {
			MySpService s = (MySpService) a.getItem(i);
			if (s.getSpService() != null && serviceId.equals(s.getSpService().getServiceId())) {
				return i;
			}
		}
		return -1;
	}

	public static Activity next(Activity from) {
		long end = System.currentTimeMillis() + 20000;
		while (AppRun.top() == from && System.currentTimeMillis() < end) {
			AppRun.step();
		}
		AppRun.run(1000);
		return AppRun.top();
	}

	/** Runs until the screen started for a result finishes and AppRun hands its result back. */
	public static void result(Activity started) {
		long end = System.currentTimeMillis() + 20000;
		while (!started.isFinishing() && System.currentTimeMillis() < end) {
			AppRun.step();
		}
		AppRun.run(3000);
	}

	static String text(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	public static String names(Activity a, int listId) {
		ListAdapter list = ((ListView) a.findViewById(listId)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			sb.append(((MySpService) list.getItem(i)).getSpService().getServiceName()).append(';');
		}
		return sb.toString();
	}

	/** Clicks row i of the list (its adapter's row, no header) and returns the screen it opens. */
	public static Activity pick(Activity a, int listId, String name) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MySpService s = (MySpService) list.getAdapter().getItem(i);
			if (name.equals(s.getSpService().getServiceName())) {
				list.performItemClick(null, i, i);
				return next(a);
			}
		}
		throw new AssertionError("no " + name + " in " + text(a));
	}

	@Test
	public void addATransitCardThroughTheCatalog() {
		ServiceCatalog.install();
		Activity home = AppRun.toHome();
		assertEquals(-1, card(home, "21001000"));
		AppRun.click(home, R.id.home_add_service);
		Activity store = next(AppRun.top());
		assertEquals("AddServiceActivity", store.getClass().getSimpleName());
		// the picture pager pages through the hot services (青岛公交卡, 北京一卡通)
		assertTrue(text(store), text(store).contains("[1/2]"));
		// the transit tab lists the transit cards of the user's province (Beijing), not Tianjin's
		AppRun.click(store, R.id.category_3);
		String transit = names(store, R.id.listview_add_service_2);
		assertTrue(transit, transit.contains("\u5317\u4eac\u4e00\u5361\u901a") && !transit.contains("\u5929\u6d25"));
		// search by keyword, then the intro screen and apply
		AppRun.click(store, R.id.search_edit);
		Activity search = next(store);
		AppRun.type(search, R.id.keyword_tv, "\u516c\u4ea4");
		AppRun.click(search, R.id.search_btn);
		Activity intro = pick(search, R.id.search_service_lv, "\u516c\u4ea4\u5361");
		assertEquals("AddServiceDetailActivity", intro.getClass().getSimpleName());
		assertTrue(text(intro), text(intro).contains(intro.getString(R.string.add_service_detail_apply)));
		AppRun.click(intro, R.id.button_add_new_service_detail_service_registration);
		AppRun.run(8000);
		// the OTA server installed the card's applet on the SIM and home lists the card
		assertNotNull(SimCard.get().applet("A00000000386980701"));
		assertTrue(card(home, "21001000") >= 0);
	}

	/** Whether a dialog with this text is still shown. */
	static boolean showing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** From the start: the store's search, the service's intro screen and apply in its membership mini-app; returns home. */
	static Activity applyForMembership(String name, String miniApp) {
		ServiceCatalog.install();
		Activity home = AppRun.toHome();
		AppRun.click(home, R.id.home_add_service);
		Activity store = next(AppRun.top());
		AppRun.click(store, R.id.search_edit);
		Activity search = next(store);
		Activity intro = pick(search, R.id.search_service_lv, name);
		AppRun.run(2000);
		AppRun.click(intro, R.id.button_add_new_service_detail_service_registration);
		Activity apply = next(intro);
		assertEquals(miniApp, apply.getClass().getName());
		assertTrue(text(apply), text(apply).contains("110101199001011234") && text(apply).contains("\u8eab\u4efd\u8bc1"));
		AppRun.click(apply, R.id.apply);
		result(apply);
		return home;
	}

	@Test
	public void applyForAndDeleteAMembershipCard() {
		ServiceCatalog.install();
		// a customer without the card (its intro screen offers 申请 only then): an earlier test's AA car rental card, on
		// the same applet, leaves it booked as deployed
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").remove("110010000003");
		Activity home = applyForMembership("\u94b1\u5305\u4f1a\u5458\u5361", "cn.sysavex.wallet.home.sp.membership.ProvisioningActivity");
		assertTrue(text(AppRun.top()), card(home, "110010000003") >= 0);
		assertNotNull(ServiceCatalog.card(WalletServer.DEMO_CUSTOMER, "110010000003"));
		// delete it from its detail screen: the same mini-app cancels the card on the server at once
		ListView list = cards(home);
		int i = card(home, "110010000003");
		list.performItemClick(null, i + 1, i + 1);
		Activity detail = next(AppRun.top());
		assertEquals("MembershipDetailActivity", detail.getClass().getSimpleName());
		// its balance button says what it does; the cinema card's ticket button is not shown
		assertTrue(text(detail), text(detail).contains(detail.getString(R.string.service_detail_balance_query))
				&& !text(detail).contains(detail.getString(R.string.service_detail_koudianying_display)));
		// a card with a balance: the server refuses, the mini-app tells why and closes its progress dialog
		ServiceCatalog.card(WalletServer.DEMO_CUSTOMER, "110010000003").addProperty("balance", "100");
		((TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		result(next(detail));
		assertFalse(showing(detail.getString(R.string.com_sp_membership_loding)));
		assertTrue(card(home, "110010000003") >= 0);
		ServiceCatalog.card(WalletServer.DEMO_CUSTOMER, "110010000003").addProperty("balance", "0");
		((TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		Activity cancel = next(detail);
		result(cancel);
		assertEquals(-1, card(home, "110010000003"));
		assertFalse(WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").has("110010000003"));
	}

	/** AA car rental's mini-app deploys the membership applet through the TSM's https address on a .com host. */
	@Test
	public void applyForAnAaCarRentalCard() {
		Activity home = applyForMembership("AA\u79df\u8f66\u4f1a\u5458\u5361", "cn.sysavex.wallet.home.sp.aacarrental.ProvisioningActivity");
		assertTrue(text(AppRun.top()), card(home, "110310000001") >= 0);
	}

	/** The issued KouDianYing card opens with its record on the SIM (card number in two halves), not as a half-done delete. */
	@Test
	public void applyForAKouDianYingCardAndOpenIt() {
		Activity home = applyForMembership("\u62a0\u7535\u5f71\u4f1a\u5458\u5361", "cn.sysavex.wallet.home.sp.koudianying.ProvisioningActivity");
		int i = card(home, "110300000001");
		cards(home).performItemClick(null, i + 1, i + 1);
		Activity detail = next(AppRun.top());
		AppRun.run(2000);
		assertEquals("MembershipKouDinaYingDetailActivity", detail.getClass().getSimpleName());
		assertTrue(text(detail), text(detail).contains("\u4f1a\u5458\u5361\u53f7  486288000000"));
	}

	/** A service whose SP has an app of its own (provider type 12): apply starts that app's ProvisioningActivity. */
	@Test
	public void applyThroughTheSpsOwnApp() {
		StandIns.start();
		JsonObject s = WalletServer.state().services.get("11002001");
		s.addProperty("spDeviceAppUseYn", "Y");
		s.addProperty("serviceProviderType", "12");
		PackageInfo sp = new PackageInfo();
		sp.packageName = WalletServer.str(s, "appPackageName");
		sp.applicationInfo = new ApplicationInfo();
		sp.applicationInfo.packageName = sp.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sp);
		Activity home = AppRun.toHome();
		AppRun.click(home, R.id.home_add_service);
		Activity store = next(AppRun.top());
		AppRun.click(store, R.id.search_edit);
		Activity intro = pick(next(store), R.id.search_service_lv, WalletServer.str(s, "serviceName"));
		AppRun.run(2000);
		AppRun.click(intro, R.id.button_add_new_service_detail_service_registration);
		assertEquals(sp.packageName + ".ProvisioningActivity", next(intro).getClass().getName());
	}
}
