package com.sp_11004000.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11001000.SpScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WApplication.class)
public class CiticTest {
	/**
	 * Apply: the clause screen's agree ticks the box; the request goes out under the RSA key built
	 * into the app, which the stand-in bank cannot read (no private key is made), so it is refused.
	 */
	@Test
	public void applyWithTheClauseIsRefusedByTheBank() throws Exception {
		final ProvisioningActivity a = SpScreens.open(ProvisioningActivity.class, "11004000", "A0000003330101020003040000000101");
		a.findViewById(R.id.sp_11004000_sq_clause).performClick();
		Intent clause = shadowOf(a).getNextStartedActivity();
		ClauseActivity c = Robolectric.buildActivity(ClauseActivity.class, clause).setup().get();
		c.findViewById(R.id.sp_11004000_clause_SubmitBtn).performClick();
		shadowOf(a).receiveResult(clause, shadowOf(c).getResultCode(), null);
		assertTrue(((CheckBox) a.findViewById(R.id.sp_11004000_sq_check)).isChecked());
		((EditText) a.findViewById(R.id.sp_11004000_sq_cardNumer)).setText("6226500000000002");
		((EditText) a.findViewById(R.id.sp_11004000_sq_expireDate)).setText("1228");
		((EditText) a.findViewById(R.id.sp_11004000_sq_cvv2)).setText("123");
		SpScreens.typePin(a, (EditText) a.findViewById(R.id.sp_11004000_sq_password), "123456");
		a.findViewById(R.id.sp_11004000_sq_SubmitBtn).performClick();
		SpScreens.until(() -> a.dialog.isShowing());
		assertEquals("\u62a5\u6587\u65e0\u6cd5\u89e3\u5bc6", a.dialogInfoTv.getText().toString());
	}

	/** Delete: the card's balance 0.00 read, the clause agreed; the bank cannot read the request either. */
	@Test
	public void deleteIsRefusedByTheBank() throws Exception {
		SpScreens.sim("sim-sp.txt");
		try {
			final DeleteProvisionActivity a = SpScreens.open(DeleteProvisionActivity.class, "11004000", "A0000003330101020003040000000101");
			SpScreens.until(() -> "0.00".equals(a.pendingCode));
			a.agreeCheck.setChecked(true);
			a.findViewById(R.id.sp_11004000_xz_SubmitBtn).performClick();
			SpScreens.until(() -> a.dialog.isShowing() && a.dialogInfoText.getText().length() > 0);
			assertEquals("\u62a5\u6587\u65e0\u6cd5\u89e3\u5bc6", a.dialogInfoText.getText().toString());
		} finally {
			SpScreens.sim(null);
		}
	}
}
