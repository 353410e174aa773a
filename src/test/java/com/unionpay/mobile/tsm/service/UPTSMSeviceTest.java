package com.unionpay.mobile.tsm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenrevan.cortsm.otaproxy.AndroidServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.home.servicedetail.CardDetailTest;
import cn.sysavex.wallet.home.servicedetail.DeleteCardTest;
import cn.sysavex.wallet.home.servicedetail.PresetUnionPayDetailActivity;
import cn.sysavex.wallet.home.sp.AddServiceTest;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.view.TitlePopup;
import standin.ServiceCatalog;
import standin.SimCard;
import standin.WalletServer;

/**
 * Our own UnionPay cards through the UnionPay TSM app: a download from home's ready button, an apply from the
 * card store's row, a delete from the card's detail screen; the next sync (a pull on home) keeps each result.
 * A preset card's delete from its own screen ends on the main screen without the card.
 */
@RunWith(RobolectricTestRunner.class)
public class UPTSMSeviceTest {
	private static final String AID = "A00000000386980701", PRESET = "A0000003330101010003010000000101";

	/** A UnionPay card (provider type 12) of the catalog, on this applet. */
	public static JsonObject card(String id, String aid) {
		JsonObject card = WalletServer.state().services.get("11001000").deepCopy();
		card.addProperty("serviceId", id);
		card.addProperty("serviceName", id);
		card.addProperty("serviceProviderType", "12");
		card.addProperty("spDeviceAppUseYn", "Y");
		card.addProperty("appletAid", aid);
		WalletServer.state().services.put(id, card);
		return card;
	}

	static int pulled(Activity home, String serviceId) {
		((PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list)).setRefreshing();
		AppRun.run(2000);
		return CardDetailTest.row(home, serviceId) < 0 ? -1 : DeleteCardTest.card(home, serviceId).getServiceSubscriptionState();
	}

	@Test
	public void downloadApplyAndDeleteThroughTheTsmAppOutlastASync() {
		// ours ready on home (state 2), its applet not yet on the SIM; another in the store, its applet on the SIM
		ServiceCatalog.install();
		card("11009000", AID);
		card("11009001", "A0000003330101020003020000000101").addProperty("serviceType", 2);
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").addProperty("11009000", 2);
		assertNull(SimCard.get().applet(AID));
		AndroidServices.installUnionPayTsm();
		Activity home = AppRun.toHome();
		DeleteCardTest.tap(home, "11009000", R.id.imageview_main_ready_service);
		AppRun.run(3000);
		assertNotNull(SimCard.get().applet(AID));
		assertEquals(16, pulled(home, "11009000"));
		// apply from the store's row
		AppRun.click(home, R.id.home_add_service);
		Activity store = AddServiceTest.next(AppRun.top());
		AppRun.click(store, R.id.category_2);
		ListView rows = (ListView) store.findViewById(R.id.listview_add_service_2);
		for (int i = 0; i < rows.getCount(); i++) {
			if ("11009001".equals(((MySpService) rows.getItemAtPosition(i)).getSpService().getServiceId())) {
				rows.performItemClick(null, i, i);
			}
		}
		AppRun.run(3000);
		assertEquals(3, pulled(home, "11009001"));
		// delete from the card's detail screen
		delete(home, "11009000");
		assertNull(SimCard.get().applet(AID));
		assertEquals(-1, pulled(home, "11009000"));
		// a preset one, installed, on its own screen: its delete ends on the main screen, the card gone from the phone
		card("11009002", PRESET).addProperty("serviceTmpltName", PresetUnionPayDetailActivity.class.getName());
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").addProperty("11009002", 16);
		assertEquals(16, pulled(home, "11009002"));
		delete(home, "11009002");
		assertNull(SimCard.get().applet(PRESET));
		assertTrue(AppRun.top() instanceof MainActivity);
		assertEquals(-1, CardDetailTest.row(home, "11009002"));
	}

	/** Delete from the card's detail screen; Android resumes it when the TSM app is done. */
	private static void delete(Activity home, String serviceId) {
		Activity detail = CardDetailTest.open(home, serviceId);
		((TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		AppRun.run(2000);
		new android.app.Instrumentation().callActivityOnResume(detail);
		AppRun.run(2000);
	}
}
