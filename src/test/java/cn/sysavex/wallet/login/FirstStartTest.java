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
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.StandIns;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.home.HomeActivity;
import com.unicom.wopay.WopayRun;
import standin.WalletServer;

/** Job 1: the first start, from the launcher through login, WMA, auth and sync to the card package. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void firstStartEndsLoggedInOnTheCardPackage() {
		// toHome performs the whole start. The checks then read what the login left in the
		// application: a mobile id, province 11 and a live session.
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
		// The phone is set up with false as its first argument, and the test expects this to end
		// on the no_exist_nfc error text.
		AppRun.phone(false, WalletServer.DEMO_ICCID);
		AppRun.start(AppRun.launcher());
		ActivityGroup main = AppRun.runTo(MainActivity.class, 30000);
		Activity tab = AppRun.cardPackage(main);
		assertTrue(tab instanceof HomeFailActivity);
		assertEquals(tab.getString(R.string.no_exist_nfc),
				((TextView) tab.findViewById(R.id.text_error)).getText().toString());
	}

	/** The number lookup after the update check fails: the failure tab, not also the screen to type the number in. */
	@Test
	public void aFailedNumberLookupEndsOnTheFailureTabOnly() throws Exception {
		StandIns.start();
		AppRun.phone();
		// The stored handler is read out by reflection so the wrapper can delegate to it and the
		// finally block can restore it.
		Map<String, WalletServer.Handler> handlers = ReflectionHelpers.getStaticField(WalletServer.class, "handlers");
		WalletServer.Handler lookup = handlers.get("requestCustomerIdbyMobileUIDRq");
		// A one-element array lets the lambda count calls, since it cannot change a captured
		// local. The first lookup passes through to the stored handler; every later one fails with
		// 1301.
		int[] calls = { 0 };
		WalletServer.on("requestCustomerIdbyMobileUIDRq", rq -> {
			if (++calls[0] > 1) { // the start's own check went through
				throw new WalletServer.Fail(1301, "|\u67e5\u8be2\u5931\u8d25");
			}
			return lookup.handle(rq);
		});
		ByteArrayOutputStream screens = new ByteArrayOutputStream();
		// AppRun prints the screens it opens to AppRun.out. Capturing that output lets the test
		// check afterwards that the manual number screen never appeared.
		AppRun.out = new PrintStream(screens, true, "UTF-8");
		try {
			AppRun.start(AppRun.launcher());
			ActivityGroup main = AppRun.runTo(MainActivity.class, 30000);
			assertTrue(AppRun.cardPackage(main) instanceof HomeFailActivity);
		} finally {
			AppRun.out = System.out;
			WalletServer.on("requestCustomerIdbyMobileUIDRq", lookup);
		}
		assertFalse(screens.toString("UTF-8").contains("screen ManualInputPhoneNumberActivity"));
	}

	@Test
	public void anOfferedUpdateGoesToTheInstallerAndTheStartClosesWhenItReturns() {
		StandIns.start();
		AppRun.phone();
		// A version other than the default 1.3.0 makes the server offer an update. The finally
		// block puts 1.3.0 back.
		WalletServer.state().update.addProperty("appVersionName", "9.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			Dialog offer = offer();
			PreLoginActivity pre = (PreLoginActivity) AppRun.top();
			AppRun.shown(offer.findViewById(R.id.button_dialog_update_ok2)).performClick();
			// the looper alone from here: AppRun.step would take the installer's start record
			WopayRun.until(() -> shadowOf(pre).peekNextStartedActivityForResult() != null, 30000);
			IntentForResult installer = shadowOf(pre).getNextStartedActivityForResult();
			assertEquals("application/vnd.android.package-archive", installer.intent.getType());
			assertTrue(installer.requestCode >= 0); // Android hands a result back only then
			assertFalse(pre.isFinishing());
			// A cancelled result is fed back, and the pre-login screen must then be finishing. The
			// start closes on the installer's return even when the result is RESULT_CANCELED.
			shadowOf(pre).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
			assertTrue(pre.isFinishing());
		} finally {
			// offer turned answering off. Left false, the dialogs of later tests would go
			// unanswered.
			AppRun.answerDialogs = true;
			WalletServer.state().update.addProperty("appVersionName", "1.3.0");
		}
	}

	@Test
	public void notNowToAnOfferedUpdateStillLogsIn() {
		StandIns.start();
		AppRun.phone();
		WalletServer.state().update.addProperty("appVersionName", "9.0.0");
		try {
			AppRun.shown(offer().findViewById(R.id.button_dialog_update_cancel)).performClick();
			// Turned back on once the offer is dismissed, so the remaining dialogs on the way to
			// MainActivity are answered.
			AppRun.answerDialogs = true;
			ActivityGroup main = AppRun.runTo(MainActivity.class, 30000);
			assertTrue(AppRun.cardPackage(main) instanceof HomeActivity);
		} finally {
			AppRun.answerDialogs = true;
			WalletServer.state().update.addProperty("appVersionName", "1.3.0");
		}
	}

	/** Starts the app and steps, its dialogs left unanswered, to its update offer. */
	private static Dialog offer() {
		// the network notice was turned off before, so the update offer is the only dialog
		AppRun.launcher();
		// Written before the start, so the start reads it. A true value is what keeps the network
		// notice from showing.
		RuntimeEnvironment.getApplication().getSharedPreferences("showNetWorkTAG", Context.MODE_PRIVATE).edit()
				.putBoolean("showNetWork", true).commit();
		// With answering off, the update offer stays on screen for the loop below to find.
		AppRun.answerDialogs = false;
		AppRun.start(AppRun.launcher());
		// Steps the app at most 100 times. After each step it checks every shown dialog for the
		// offer's cancel button and returns the first showing match. If nothing matches after 100
		// steps, the test fails.
		for (int i = 0; i < 100; i++) {
			AppRun.step();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.button_dialog_update_cancel) != null) {
					return d;
				}
			}
		}
		throw new AssertionError("no update offer");
	}
}
