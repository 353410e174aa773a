/*
 * Starts the app with an ICCID other than DEMO_ICCID and the demo customer set to status 21000. It
 * expects the start to stop on the manual number screen. Typing the demo customer's number must
 * lead through ConfigureSIMActivity to the card package, logged in as that customer.
 */
package cn.sysavex.wallet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.StandIns;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.home.HomeActivity;
import standin.WalletServer;

/** Job 2: a SIM the server doesn't know: the number by hand, then ConfigureSIMActivity's chain. */
@RunWith(RobolectricTestRunner.class)
public class ManualInputPhoneNumberTest {

	@Test
	public void anUnknownSimAsksForTheNumberAndLogsIn() {
		StandIns.start();
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).addProperty("status", "21000"); // not activated
		AppRun.phone(true, "89860100000000009999");
		AppRun.start(AppRun.launcher());
		ManualInputPhoneNumberActivity manual = AppRun.runTo(ManualInputPhoneNumberActivity.class, 30000);
		AppRun.type(manual, R.id.phonenumber_edit, WalletServer.DEMO_CUSTOMER);
		AppRun.click(manual, R.id.phonenumbernext_button);
		ConfigureSIMActivity configure = AppRun.runTo(ConfigureSIMActivity.class, 10000);
		// The typed number reaches ConfigureSIMActivity as its customerId extra.
		assertEquals(WalletServer.DEMO_CUSTOMER, configure.getIntent().getStringExtra("customerId"));
		ActivityGroup main = AppRun.runTo(MainActivity.class, 30000);
		assertTrue(AppRun.cardPackage(main) instanceof HomeActivity);
		// After login, the application's Wo account id is the number typed on the manual screen.
		assertEquals(WalletServer.DEMO_CUSTOMER, ((SysavexApplication) main.getApplication()).getWoAccountId());
	}
}
