package com.sp_11001000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11001000.wallet.client.framework.ui.ProvisioningActivity;
import com.sp_11001000.wallet.client.framework.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SpBanks;

@RunWith(RobolectricTestRunner.class)
@Config(application = WApplication.class)
public class EcashApplyTest {
	static final String USER = "110101199001011234", DEBIT = "6226000000000001";

	/** Apply with the bound debit account and its password (RSA under the bank's key from 03). */
	@Test
	public void applyBindsTheDebitAccount() throws Exception {
		final ProvisioningActivity a = SpScreens.open(ProvisioningActivity.class, "11001000", "A0000003330101020003020000000101");
		((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
		((EditText) a.findViewById(R.id.et_bindMainAccount)).setText(DEBIT);
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		a.findViewById(R.id.btnshenqing).performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals(DEBIT, SpBanks.bank("11001000").bound.get(USER));
	}
}
