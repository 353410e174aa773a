package com.sp_11003000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11001000.SpScreens;
import com.sp_11003000.wallet.ProvisioningActivity;
import com.sp_11003000.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.SpBanks;
import standin.WalletServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = WApplication.class)
public class UnicomEcashTest {
	@Test
	public void applyWithTheProtocolBindsTheCard() throws Exception {
		final ProvisioningActivity a = SpScreens.open(ProvisioningActivity.class, "11003000", "A0000003330101060003020000000101");
		a.findViewById(R.id.id_provisioning_textview_article).performClick();
		assertEquals("com.sp_11003000.wallet.ProtocalActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((EditText) a.findViewById(R.id.id_provisioning_edittext_bank_card_no)).setText("6226000000000001");
		SpScreens.typePin(a, (EditText) a.findViewById(R.id.id_provisioning_edittext_bank_card_password), "123456");
		((CheckBox) a.findViewById(R.id.id_provisioning_checkbox_article)).setChecked(true);
		a.findViewById(R.id.id_provisioning_ok).performClick();
		SpScreens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dialog_btn_ok) != null
				&& SpBanks.bank("11003000").bound.containsKey(WalletServer.DEMO_ICCID));
		ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dialog_btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("6226000000000001", SpBanks.bank("11003000").bound.get(WalletServer.DEMO_ICCID));
	}
}
