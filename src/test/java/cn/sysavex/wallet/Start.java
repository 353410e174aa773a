package cn.sysavex.wallet;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ActivityGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the app from its launcher to MainActivity, against the stand-in servers,
 * printing each screen and dialog on the way, then each of the three tabs, opened by its button.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ActivityGroup main = AppRun.toMain();
		String[] tabs = { "wallet", "cardpackage", "settting" };
		int[] buttons = { R.id.LL_qianbao, R.id.LL_nfc, R.id.LL_account };
		for (int i = 0; i < tabs.length; i++) {
			AppRun.click(main, buttons[i]);
			AppRun.run(500);
			Activity a = main.getLocalActivityManager().getActivity(tabs[i]);
			assertNotNull(tabs[i], a);
			AppRun.print("tab " + tabs[i] + ":");
			AppRun.show(a);
		}
	}
}
