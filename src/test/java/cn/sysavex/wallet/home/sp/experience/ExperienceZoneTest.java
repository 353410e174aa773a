package cn.sysavex.wallet.home.sp.experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.home.sp.AddServiceTest;
import com.zenrevan.cortsm.otaproxy.AndroidServices;
import standin.ServiceCatalog;
import standin.WalletServer;

/** The experience zone, reached from HomeFailActivity when the wallet is not usable. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceZoneTest {

	@Test
	public void experienceZoneListsAndShowsItsServices() {
		// Runs before the edits below, which change entries of WalletServer's state looked up by
		// service id.
		ServiceCatalog.install();
		// a hot service, for the zone's picture pager
		WalletServer.state().services.get("51001001").addProperty("isHotService", "Y");
		// Set before the app starts, since the test expects this customer's start to end on
		// HomeFailActivity rather than HomeActivity.
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).addProperty("status", "21004");
		// a UnionPay service (provider type 12), which the lists apply at once through the UnionPay TSM
		WalletServer.state().services.get("31001016").addProperty("serviceProviderType", "12");
		WalletServer.state().services.get("31001016").addProperty("serviceType", 2);
		// Installed before the start so that the UnionPay apply, triggered later by the item
		// click, has a TSM to go through.
		AndroidServices.installUnionPayTsm();
		Activity fail = AppRun.toHome();
		assertEquals("HomeFailActivity", fail.getClass().getSimpleName());
		AppRun.click(fail, R.id.lineargradent_tv);
		Activity zone = AddServiceTest.next(AppRun.top());
		assertEquals("AddExperienceServiceActivity", zone.getClass().getSimpleName());
		// Only 51001001 was marked hot, so the pager text is expected to read [1/1]. The screen's
		// texts double as the failure message.
		assertTrue(AppRun.texts(zone.getWindow().getDecorView()), AppRun.texts(zone.getWindow().getDecorView()).contains("[1/1]"));
		AppRun.click(zone, R.id.search_edit);
		Activity search = AddServiceTest.next(zone);
		String names = AddServiceTest.names(search, R.id.search_service_lv);
		// The search list must hold the first named service and not the second; the joined names
		// are shown if this fails.
		assertTrue(names, names.contains("\u7535\u5b50\u7968") && !names.contains("\u6b66\u6c49\u901a"));
		ListView list = (ListView) search.findViewById(R.id.search_service_lv);
		// Rows are matched by service name rather than position, so the list's order does not
		// matter to the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("\u6821\u56ed\u5361".equals(((MySpService) list.getAdapter().getItem(i)).getSpService().getServiceName())) {
				list.performItemClick(null, i, i);
			}
		}
		// Gives the apply 3000 ms to finish. The search screen must still be on top afterwards, so
		// the apply opens no new screen.
		AppRun.run(3000);
		assertEquals(search, AppRun.top());
		// The customer's services record must now hold 3 for 31001016, the value the apply leaves
		// on the server.
		assertEquals(3, WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services").get("31001016").getAsInt());
		Activity detail = AddServiceTest.pick(search, R.id.search_service_lv, "\u7535\u5b50\u7968");
		assertEquals("AddExperienceServiceDetailActivity", detail.getClass().getSimpleName());
	}
}
