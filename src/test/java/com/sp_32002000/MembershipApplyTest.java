package com.sp_32002000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.sp_11001000.SpScreens;
import com.sp_32002000.zhongjinghuitong.R;
import com.sp_32002000.zhongjinghuitong.activity.ProvisioningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SpBanks;

@RunWith(RobolectricTestRunner.class)
public class MembershipApplyTest {
	/** Apply from the card store: the user's name, phone and id sent LV-coded (91); the bank makes a member. */
	@Test
	public void applyMakesTheUserAMemberOnce() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("32002000", ProvisioningActivity.class);
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.apply)).performClick();
		SpScreens.until(() -> SpBanks.bank("32002000").members.containsKey("110101199001011234")
				&& a.getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG") != null);
		android.app.Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG")).getDialog();
		assertEquals("\u4f1a\u5458\u7533\u8bf7\u6210\u529f", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
		cn.sysavex.wallet.AppRun.shown(d.findViewById(R.id.button_dialog_ok)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
	}
}
