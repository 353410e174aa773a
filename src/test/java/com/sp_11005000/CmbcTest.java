package com.sp_11005000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11001000.SpScreens;
import com.sp_11005000.wallet.client.framework.ui.DeleteProvisionActivity;
import com.sp_11005000.wallet.client.framework.ui.ProvisioningActivity;
import com.sp_11005000.wallet.client.framework.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SimCard;

@RunWith(RobolectricTestRunner.class)
@Config(application = WApplication.class)
public class CmbcTest {
	/** Apply with the bound debit account and the PIN typed in the PassGuard field (this package runs in a
	 * Robolectric sandbox of its own, see its robolectric.properties, so only the screens' answers are checked). */
	@Test
	public void applyBindsTheAccount() throws Exception {
		assertEquals("01", apply());
	}

	/** Applies; returns the screen's "result". */
	static String apply() throws Exception {
		final ProvisioningActivity a = SpScreens.open(ProvisioningActivity.class, "11005000", "A0000003330101020003050000000101");
		((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
		((EditText) a.findViewById(R.id.et_bindMainAccount)).setText("6226000000000001");
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		// the screen drops taps within 500 ms of the (Robolectric) clock's start
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		a.findViewById(R.id.btnshenqing).performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		return shadowOf(a).getResultIntent().getStringExtra("result");
	}

	/** Delete: the card's 30.00 is annulled back to the bound account (06, card write, 07), then 92. */
	@Test
	public void deleteAnnulsTheBalanceFirst() throws Exception {
		SpScreens.sim("sim-sp.txt");
		try {
			apply();
			final DeleteProvisionActivity a = SpScreens.open(DeleteProvisionActivity.class, "11005000", "A0000003330101020003050000000101");
			SpScreens.until(() -> ((TextView) a.findViewById(R.id.tv_balance)).getText().length() > 0);
			((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			a.findViewById(R.id.btnshenqing).performClick();
			SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
			assertEquals(0, SimCard.get().applet("A0000003330101020003050000000101").balance());
			assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		} finally {
			SpScreens.sim(null);
		}
	}
}
