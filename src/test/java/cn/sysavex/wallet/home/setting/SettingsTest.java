package cn.sysavex.wallet.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.home.HomeActivity;
import cn.sysavex.wallet.util.Utils;
import standin.WalletServer;

/** Job 7: the settings page: feedback, change password, wallet info, share; then the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void feedbackPasswordInfoAndShare() {
		Activity home = AppRun.toHome();
		AppRun.click(home, R.id.button_main_bottom_setting);
		SettingsActivity settings = AppRun.runTo(SettingsActivity.class, 5000);

		AppRun.click(settings, R.id.button_settings_moveto_feedback);
		FeedbackActivity feedback = AppRun.runTo(FeedbackActivity.class, 5000);
		AppRun.type(feedback, R.id.edittext_feedback_content, "works well");
		AppRun.click(feedback, R.id.button_feedback_sendcontents);
		AppRun.run(1500);
		assertTrue(WalletServer.state().feedback.contains("works well"));

		AppRun.click(settings, R.id.button_settings_alterloginpassword);
		ChangePasswordActivity change = AppRun.runTo(ChangePasswordActivity.class, 5000);
		AppRun.type(change, R.id.edittext_changelogin_oldpassword, "111111");
		AppRun.type(change, R.id.edittext_changelogin_newpassword, "333333");
		AppRun.type(change, R.id.edittext_changelogin_confirmpassword, "333333");
		AppRun.click(change, R.id.button_changelogin_ok);
		AppRun.run(1500);
		assertEquals(Utils.encode("333333"), WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER)
				.get("password").getAsString());

		AppRun.click(settings, R.id.button_settings_moveto_walletinfo);
		WalletInfoActivity info = AppRun.runTo(WalletInfoActivity.class, 5000);
		assertTrue(((TextView) info.findViewById(R.id.wallet_version_txt)).getText().toString().endsWith("1.3.0"));

		AppRun.click(settings, R.id.button_settings_send_sns);
		Intent share = AppRun.toSystem.get(AppRun.toSystem.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// an offered update (its notes shown) downloads from the server and goes to the installer
		WalletServer.state().update.addProperty("appVersionName", "9.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.click(settings, R.id.button_settings_update_info);
		AppRun.run(3000);
		WalletServer.state().update.addProperty("appVersionName", "1.3.0");
		boolean notes = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			notes |= AppRun.texts(d.getWindow().getDecorView()).contains("\u4fee\u590d\u5df2\u77e5\u95ee\u9898");
		}
		assertTrue(notes);
		assertEquals("application/vnd.android.package-archive", AppRun.toSystem.get(AppRun.toSystem.size() - 1).getType());

		// with no storage the offered update is not downloaded: a notice says so, and no progress is left shown
		WalletServer.state().update.addProperty("appVersionName", "9.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		AppRun.click(settings, R.id.button_settings_update_info);
		AppRun.run(1500);
		WalletServer.state().update.addProperty("appVersionName", "1.3.0");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing() && d.findViewById(R.id.pro_text) != null);
		}

		// the next start (PreLoginActivity logs in with 111111) still reaches the card package
		assertTrue(AppRun.toHome() instanceof HomeActivity);
	}

	/** The screen turns while a notice shows: the notice comes back, and its button still closes it. */
	@Test
	public void noticesAfterATurn() {
		Activity home = AppRun.toHome();
		// NFC on: "already open", whose OK closes the screen
		assertTrue(turnAndTap(Robolectric.buildActivity(NfcSettingActivity.class).setup(), R.id.button_dialog_ok)
				.get().isFinishing());
		// NFC off: the offer to open the settings, whose OK goes there and closes the screen
		shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(false);
		assertTrue(turnAndTap(Robolectric.buildActivity(NfcSettingActivity.class).setup(), R.id.button_dialog_update_ok)
				.get().isFinishing());
		// empty feedback: the prompt closes, the form stays
		ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
		tap(feedback.get(), R.id.button_feedback_sendcontents);
		assertFalse(turnAndTap(feedback, R.id.button_dialog_ok).get().isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// feedback sent, and the screen turns before the answer: the answer, come to the old screen, breaks nothing
		((EditText) feedback.get().findViewById(R.id.edittext_feedback_content)).setText("turned");
		synchronized (WalletServer.state()) { // the server answers after the turn
			tap(feedback.get(), R.id.button_feedback_sendcontents);
			feedback.recreate();
		}
		AppRun.run(1500);
		assertTrue(WalletServer.state().feedback.contains("turned"));
		// an empty password form: the notice closes, the form stays
		ActivityController<ChangePasswordActivity> change = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
		tap(change.get(), R.id.button_changelogin_ok);
		assertFalse(turnAndTap(change, R.id.button_dialog_ok).get().isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Turns the screen (the activity is recreated), then taps the button of the notice it shows. */
	static <A extends Activity> ActivityController<A> turnAndTap(ActivityController<A> c, int button) {
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** A tap past the app's 500 ms double-click guard. */
	static void tap(Activity a, int id) {
		try {
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
