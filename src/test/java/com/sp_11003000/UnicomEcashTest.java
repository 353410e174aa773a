package com.sp_11003000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysavex.wallet.AppRun;

import com.sp_11001000.SpScreens;
import com.sp_11003000.wallet.DeleteProvisionActivity;
import com.sp_11003000.wallet.MainActivity;
import com.sp_11003000.wallet.ProvisioningActivity;
import com.sp_11003000.wallet.TestEntranceActivity;
import com.sp_11003000.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SimCard;
import standin.SpBanks;
import standin.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class UnicomEcashTest {
	static final String AID = "A0000003330101060003020000000101";

	/** Apply from the card store: the protocol page, the bank card and its PIN on the number keyboard, 91. Then top-up of
	 * the card the wallet has the TSM put on the SIM: the e-cash-only card loads from its bound card (05 shows it, from
	 * the bank's record of the SIM the card is on), PIN on the number keyboard: 01, card write, 02 marks the load written. */
	@Test
	public void applyThenTopUpFromTheBoundCard() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("11003000", ProvisioningActivity.class);
		AppRun.shown(a.findViewById(R.id.id_provisioning_textview_article)).performClick();
		assertEquals("com.sp_11003000.wallet.ProtocalActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((EditText) a.findViewById(R.id.id_provisioning_edittext_bank_card_no)).setText("6226000000000001");
		SpScreens.typePin(a, (EditText) a.findViewById(R.id.id_provisioning_edittext_bank_card_password), "123456");
		((CheckBox) a.findViewById(R.id.id_provisioning_checkbox_article)).setChecked(true);
		AppRun.shown(a.findViewById(R.id.id_provisioning_ok)).performClick();
		SpScreens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dialog_btn_ok) != null
				&& SpBanks.bank("11003000").bound.containsKey(WalletServer.DEMO_ICCID));
		AppRun.shown(ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dialog_btn_ok)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("6226000000000001", SpBanks.bank("11003000").bound.get(WalletServer.DEMO_ICCID));
		SpScreens.deployed(AID);
		final MainActivity m = SpScreens.fromCard("11003000", false, MainActivity.class);
		SpScreens.until(() -> ((TextView) m.findViewById(R.id.id_main_txt_out_card_no)).getText().toString().equals("6226000000000001"));
		((EditText) m.findViewById(R.id.id_main_edittext_recharge_amount)).setText("50");
		SpScreens.typePin(m, (EditText) m.findViewById(R.id.id_main_edittext_recharge_password), "123456");
		AppRun.shown(m.findViewById(R.id.id_main_button_ok)).performClick();
		SpScreens.until(() -> SimCard.get().applet(AID).balance() == 5000 && SpBanks.bank("11003000").loads.values().iterator().next()[1] == 1);
		assertEquals(500000 - 5000, SpBanks.bank("11003000").accounts.get("6226000000000001").fen);
	}

	/** Delete from the card (balance 0.00, no password for this AID): 92 unbinds it; the screen hands the wallet result 01. */
	@Test
	public void deleteUnbindsTheCard() throws Exception {
		SpScreens.sim("sim-sp.txt");
		try {
			SpBanks.install();
			SpBanks.bank("11003000").bound.put(WalletServer.DEMO_ICCID, "6226000000000001");
			final DeleteProvisionActivity a = SpScreens.fromCard("11003000", true, DeleteProvisionActivity.class);
			AppRun.shown(a.findViewById(R.id.id_delete_ok)).performClick();
			SpScreens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dialog_btn_ok) != null);
			AppRun.shown(ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dialog_btn_ok)).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
			assertFalse(SpBanks.bank("11003000").bound.containsKey(WalletServer.DEMO_ICCID));
		} finally {
			SpScreens.sim(null);
		}
	}

	/** The test entrance opens the three screens, the main one with its fixed AID. */
	@Test
	public void testEntranceOpensTheScreens() {
		TestEntranceActivity a = org.robolectric.Robolectric.buildActivity(TestEntranceActivity.class).setup().get();
		AppRun.shown(a.findViewById(R.id.id_test_entrance_provisioning)).performClick();
		assertEquals(ProvisioningActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		AppRun.shown(a.findViewById(R.id.id_test_entrance_main)).performClick();
		assertEquals("A0000003330101010003020000000201", shadowOf(a).getNextStartedActivity().getStringExtra("AID"));
		AppRun.shown(a.findViewById(R.id.id_test_entrance_delete)).performClick();
		assertEquals(DeleteProvisionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
