package com.sp_32002000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.home.servicedetail.CardDetailTest;
import cn.sysavex.wallet.home.sp.AddServiceTest;

import com.sp_11001000.SpScreens;
import com.sp_32002000.zhongjinghuitong.R;
import com.sp_32002000.zhongjinghuitong.activity.ProvisioningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.SpBanks;

@RunWith(RobolectricTestRunner.class)
public class MembershipApplyTest {
	/** Apply from the card store: the user's name, phone and id sent LV-coded (91); the bank makes a member. The wallet then
	 * has the TSM put the membership card on the SIM (卡片开通成功), not as the phone's main card; its home row opens the
	 * card's detail screen with the member's card number. */
	@Test
	public void applyMakesTheUserAMemberAndPutsTheCardOnThePhone() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("32002000", ProvisioningActivity.class);
		AppRun.click(a, R.id.apply);
		SpScreens.until(() -> SpBanks.bank("32002000").members.containsKey("110101199001011234")
				&& a.getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG") != null);
		android.app.Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG")).getDialog();
		assertEquals("\u4f1a\u5458\u7533\u8bf7\u6210\u529f", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
		AppRun.shown(d.findViewById(R.id.button_dialog_ok)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		// back on the intro screen, the wallet has the TSM deploy the card's applet; home tells its end
		AppRun.answerDialogs = true;
		AddServiceTest.result(a);
		SpScreens.deployed("F00000000032002000000001");
		for (long end = System.currentTimeMillis() + 20000; !opened() && System.currentTimeMillis() < end;) {
			AppRun.step();
		}
		assertTrue(opened());
		AppRun.run(1000);
		SpService main = ((WApplication) RuntimeEnvironment.getApplication()).getSpServiceManager().getMainApp();
		assertTrue(main == null || !"32002000".equals(main.getServiceId()));
		final Activity detail = CardDetailTest.open(SpScreens.storeHome, "32002000");
		assertEquals("EcashCardDetailActivity", detail.getClass().getSimpleName());
		SpScreens.until(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("3200200000000001"));
	}

	/** Whether home has shown 卡片开通成功. */
	private static boolean opened() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (AppRun.texts(d.getWindow().getDecorView()).contains("\u5361\u7247\u5f00\u901a\u6210\u529f")) {
				return true;
			}
		}
		return false;
	}
}
