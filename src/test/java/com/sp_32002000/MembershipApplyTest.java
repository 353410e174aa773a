package com.sp_32002000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.home.servicedetail.CardDetailTest;
import cn.sysavex.wallet.home.servicedetail.ZJHTSearchManagerHtmlActivity;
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
import standin.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class MembershipApplyTest {
	/** Apply from the card store: the user's name, phone and id sent LV-coded (91); the bank makes a member and gives it a
	 * number for the card on its SIM. The wallet then has the TSM put the membership card with that number on the SIM
	 * (卡片开通成功), not as the phone's main card; its home row opens the card's detail screen with the member's number,
	 * no top-up or main-card button, and, for a customer of Guangdong (51), the ZJHT card inquiry link for that number. */
	@Test
	public void applyMakesTheUserAMemberAndPutsTheCardOnThePhone() throws Exception {
		SpBanks.install();
		WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).addProperty("prov", "51");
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
		final String no = SpBanks.bank("32002000").cards.keySet().iterator().next();
		assertEquals(WalletServer.DEMO_ICCID, SpBanks.bank("32002000").cards.get(no));
		final Activity detail = CardDetailTest.open(SpScreens.storeHome, "32002000");
		assertEquals("OtherCategoryActivity", detail.getClass().getSimpleName());
		SpScreens.until(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("[\u6211\u7684\u5361\u53f7  " + no + "]"));
		String texts = AppRun.texts(detail.getWindow().getDecorView());
		assertFalse(texts, texts.contains("\u5145\u503c") || texts.contains("\u8bbe\u4e3a\u4e3b\u5361"));
		AppRun.click(detail, cn.sysavex.wallet.R.id.button_zjht_detail_link);
		ZJHTSearchManagerHtmlActivity page = AppRun.runTo(ZJHTSearchManagerHtmlActivity.class, 5000);
		assertTrue(page.getIntent().getStringExtra("URL"),
				page.getIntent().getStringExtra("URL").endsWith("wohuifu.php?cardno=" + no + "&mobile=" + WalletServer.DEMO_CUSTOMER));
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
