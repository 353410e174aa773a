package com.unionpay.mobile.tsm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zenrevan.cortsm.otaproxy.AndroidServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.home.servicedetail.DeleteCardTest;
import standin.ServiceCatalog;
import standin.SimCard;
import standin.WalletServer;

/** Downloading an applet through the UnionPay TSM app, from the ready button of a card on home. */
@RunWith(RobolectricTestRunner.class)
public class UPTSMSeviceTest {
	private static final String AID = "A00000000386980701";

	@Test
	public void homeDownloadsAUnionPayCardThroughTheTsmApp() {
		// our own UnionPay card (provider type 12), ready on home (state 2), its applet not yet on the SIM
		ServiceCatalog.install();
		JsonObject card = WalletServer.state().services.get("11001000").deepCopy();
		card.addProperty("serviceId", "11009000");
		card.addProperty("serviceProviderType", "12");
		card.addProperty("appletAid", AID);
		WalletServer.state().services.put("11009000", card);
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").addProperty("11009000", 2);
		assertNull(SimCard.get().applet(AID));
		AndroidServices.installUnionPayTsm();
		Activity home = AppRun.toHome();
		DeleteCardTest.tap(home, "11009000", R.id.imageview_main_ready_service);
		AppRun.run(3000);
		assertNotNull(SimCard.get().applet(AID));
		assertEquals(16, DeleteCardTest.card(home, "11009000").getServiceSubscriptionState());
	}
}
