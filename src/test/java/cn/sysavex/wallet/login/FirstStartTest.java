package cn.sysavex.wallet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.StandIns;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.home.HomeActivity;
import standin.WalletServer;

/** Job 1: the first start, from the launcher through login, WMA, auth and sync to the card package. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void firstStartEndsLoggedInOnTheCardPackage() {
		Activity home = AppRun.toHome();
		assertTrue(home instanceof HomeActivity);
		SysavexApplication app = (SysavexApplication) home.getApplication();
		assertNotNull(app.getMobileId());
		assertEquals("11", app.getUserProv());
		assertTrue(app.getWalletManager().checkSessionAvailability());
	}

	@Test
	public void aPhoneWithoutNfcEndsOnTheFailureTab() {
		StandIns.start();
		AppRun.phone(false, WalletServer.DEMO_ICCID);
		AppRun.start(AppRun.launcher());
		ActivityGroup main = AppRun.runTo(MainActivity.class, 30000);
		Activity tab = AppRun.cardPackage(main);
		assertTrue(tab instanceof HomeFailActivity);
		assertEquals(tab.getString(R.string.no_exist_nfc),
				((TextView) tab.findViewById(R.id.text_error)).getText().toString());
	}
}
