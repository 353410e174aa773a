package cn.sysavex.wallet;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ActivityGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The start (README): the app from its launcher to MainActivity, against the stand-in servers,
 * printing each screen and dialog on the way and then the three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ActivityGroup main = AppRun.toMain();
		for (String tab : new String[] { "wallet", "cardpackage", "settting" }) {
			Activity a = main.getLocalActivityManager().getActivity(tab);
			assertNotNull(tab, a);
			AppRun.print("tab " + tab + ":");
			AppRun.show(a);
		}
	}
}
