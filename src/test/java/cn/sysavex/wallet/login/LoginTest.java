/*
 * Exercises the login screen reached by logging out from settings. The cases are a remembered
 * password, a login after a session ended, a wrong password, and the forgot-password path. Each
 * test starts from logOut, types into fields and clicks through. It then checks the stored
 * password, a dialog's text, or the server's record. The forgot-password test restores the
 * server's password to the encoded 111111 in finally, because the other tests log in with it.
 */
package cn.sysavex.wallet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.home.HomeActivity;
import cn.sysavex.wallet.home.setting.ResetPasswordActivity;
import cn.sysavex.wallet.home.setting.SettingsActivity;
import cn.sysavex.wallet.util.Utils;
import standin.WalletServer;

/**
 * Job 3: LoginActivity (reached by logging out): log in remembering the password, a wrong password,
 * forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs the whole first start through toHome, then settings and its finish button. Each test
	 * therefore begins from a fresh login and a fresh logout.
	 */
	private LoginActivity logOut() {
		Activity home = AppRun.toHome();
		AppRun.click(home, R.id.button_main_bottom_setting);
		AppRun.click(AppRun.runTo(SettingsActivity.class, 5000), R.id.button_settings_finish);
		return AppRun.runTo(LoginActivity.class, 5000); // the id field holds the Wo account id
	}

	@Test
	public void logInRemembersThePassword() {
		LoginActivity login = logOut();
		AppRun.type(login, R.id.edittext_login_userpassword, "111111");
		((CheckBox) login.findViewById(R.id.checkbox_login_whetherargee)).setChecked(true);
		AppRun.click(login, R.id.button_login_login);
		HomeActivity home = AppRun.runTo(HomeActivity.class, 30000);
		assertEquals(Utils.encode("111111"),
				((SysavexApplication) home.getApplication()).getSettingManager().getString("remember_password", ""));
	}

	/** After a session ended on a card's screen (the "terminate" extra), no password remembered: the typed one logs in. */
	@Test
	public void aLoginAfterTheSessionEndedTakesTheTypedPassword() {
		LoginActivity login = logOut();
		// Starts a new LoginActivity with TERMINATE set, which takes the place of the one logOut
		// returned.
		login = (LoginActivity) AppRun.start(new Intent(login, LoginActivity.class).putExtra(LoginActivity.TERMINATE, true));
		EditText password = (EditText) login.findViewById(R.id.edittext_login_userpassword);
		// Inserts the characters one at a time at the cursor, like key presses, rather than
		// setting the field's whole text as AppRun.type does.
		for (char key : "111111".toCharArray()) {
			password.getText().insert(password.getSelectionEnd(), String.valueOf(key));
		}
		AppRun.click(login, R.id.button_login_login);
		AppRun.runTo(HomeActivity.class, 30000);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = logOut();
		AppRun.type(login, R.id.edittext_login_userpassword, "999999");
		AppRun.click(login, R.id.button_login_login);
		// Gives the failing login request 1500 ms to return and show its dialog.
		AppRun.run(1500);
		boolean shown = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Searches each shown dialog for the server's message, then the fail_error_code
			// string, then 1102. One match among the dialogs is enough.
			shown |= AppRun.texts(d.getWindow().getDecorView()).contains("\u5bc6\u7801\u9519\u8bef"
					+ login.getString(R.string.fail_error_code) + "1102");
		}
		assertTrue(shown);
		// The same LoginActivity instance must still be on top, so the failed login opened no
		// other screen.
		assertSame(login, AppRun.top());
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		LoginActivity login = logOut();
		AppRun.click(login, R.id.imageview_login_forgot_password);
		FindPasswordActivity find = AppRun.runTo(FindPasswordActivity.class, 10000);
		AppRun.type(find, R.id.edittext_find_password_answer, WalletServer.DEMO_CUSTOMER);
		AppRun.click(find, R.id.button_find_password_confirm);
		ResetPasswordActivity reset = AppRun.runTo(ResetPasswordActivity.class, 10000);
		AppRun.type(reset, R.id.edittext_reset_login_newpassword, "222222");
		AppRun.type(reset, R.id.edittext_reset_login_confirmpassword, "222222");
		AppRun.click(reset, R.id.button_reset_login_ok);
		AppRun.run(2000);
		try {
			// Reads the password stored on the server, which must be the encoded 222222. The
			// finally block restores 111111 whether or not this passes.
			assertEquals(Utils.encode("222222"), WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER)
					.get("password").getAsString());
		} finally {
			WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).addProperty("password", Utils.encode("111111"));
		}
	}
}
