package cn.sysavex.wallet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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

	@Test
	public void anOfferedUpdateGoesToTheInstallerAndTheStartClosesWhenItReturns() {
		StandIns.start();
		AppRun.phone();
		WalletServer.state().update.addProperty("appVersionName", "9.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			PreLoginActivity pre = (PreLoginActivity) AppRun.start(AppRun.launcher());
			for (int i = 0; i < 100 && AppRun.toSystem.isEmpty(); i++) {
				AppRun.step();
			}
			assertEquals("application/vnd.android.package-archive", AppRun.toSystem.get(0).getType());
			assertFalse(pre.isFinishing());
			shadowOf(pre).receiveResult(AppRun.toSystem.get(0), Activity.RESULT_CANCELED, null);
			assertTrue(pre.isFinishing());
		} finally {
			WalletServer.state().update.addProperty("appVersionName", "1.3.0");
		}
	}

	@Test
	public void notNowToAnOfferedUpdateStillLogsIn() {
		StandIns.start();
		AppRun.phone();
		WalletServer.state().update.addProperty("appVersionName", "9.0.0");
		// the network notice was turned off before, so the update offer is the only dialog
		AppRun.launcher();
		RuntimeEnvironment.getApplication().getSharedPreferences("showNetWorkTAG", Context.MODE_PRIVATE).edit()
				.putBoolean("showNetWork", true).commit();
		AppRun.answerDialogs = false;
		try {
			AppRun.start(AppRun.launcher());
			Dialog offer = null;
			for (int i = 0; i < 100 && offer == null; i++) {
				AppRun.step();
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && d.findViewById(R.id.button_dialog_update_cancel) != null) {
						offer = d;
					}
				}
			}
			offer.findViewById(R.id.button_dialog_update_cancel).performClick();
			AppRun.answerDialogs = true;
			ActivityGroup main = AppRun.runTo(MainActivity.class, 30000);
			assertTrue(AppRun.cardPackage(main) instanceof HomeActivity);
		} finally {
			AppRun.answerDialogs = true;
			WalletServer.state().update.addProperty("appVersionName", "1.3.0");
		}
	}
}
