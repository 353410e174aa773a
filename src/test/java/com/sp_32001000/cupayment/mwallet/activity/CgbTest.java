package com.sp_32001000.cupayment.mwallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11001000.SpScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SpBanks;

@RunWith(RobolectricTestRunner.class)
@Config(application = WApplication.class)
public class CgbTest {
	static ProvisioningActivity.TR find(View v) {
		if (v instanceof ProvisioningActivity.TR) {
			return (ProvisioningActivity.TR) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ProvisioningActivity.TR t = find(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static void touch(View v, int action, int x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, com.sp_32001000.cupayment.mwallet.tools.CGBUtils.getSystemScaledValue(20), 0));
	}

	/** Debit card apply: pressing the terms row ticks its box (enabling the button) and opens the
	 * agreement (result screen) only on release; then key exchange (03) under the bank's RSA key, PIN block, 91 in 3DES. */
	@Test
	public void applyForTheDebitCardBindsIt() throws Exception {
		SpBanks.install();
		final ProvisioningActivity a = SpScreens.open(ProvisioningActivity.class, "32001000", "A0000003330101010003060000000101");
		ProvisioningActivity.TR terms = find(a.getWindow().getDecorView());
		int x = com.sp_32001000.cupayment.mwallet.tools.CGBUtils.getSystemScaledValue(28);
		touch(terms, MotionEvent.ACTION_DOWN, x);
		assertTrue(a.button1.isClickable());
		assertNull(shadowOf(a).getNextStartedActivity());
		touch(terms, MotionEvent.ACTION_UP, x);
		Intent agreement = shadowOf(a).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals(2, com.sp_32001000.cupayment.mwallet.tools.CGBUtils.resultDescribe_);
		Robolectric.buildActivity(ResultActivity.class, agreement).setup();
		a.editText1.setText("6226000000000001");
		a.lpPasswordView.setText("123456");
		a.button1.performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals("6226000000000001", SpBanks.bank("32001000").bound.get("110101199001011234"));
	}

	/** Delete: the card read from the SIM, confirmed, key exchange (03) and 92; the bank unbinds it. */
	@Test
	public void deleteUnbindsTheCard() throws Exception {
		SpScreens.sim("sim-sp.txt");
		try {
			SpBanks.install();
			SpBanks.bank("32001000").bound.put("110101199001011234", "6226000000000001");
			final DeleteProvisionActivity a = SpScreens.open(DeleteProvisionActivity.class, "32001000", "A0000003330101010003060000000101");
			SpScreens.until(() -> a.card_his_amt_value.length() > 0);
			a.button1.performClick();
			SpScreens.press("\u786e  \u8ba4");
			SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
			assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
			assertNull(SpBanks.bank("32001000").bound.get("110101199001011234"));
		} finally {
			SpScreens.sim(null);
		}
	}
}
