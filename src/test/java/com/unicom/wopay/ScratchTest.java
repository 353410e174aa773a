package com.unicom.wopay;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void t() throws Exception {
		Activity me = WopayRun.open(com.unicom.wopay.me.ui.MeMainActivity.class);
		WopayRun.login(me);
		String[] names = { "account.ui.NewSafeAccountActivity", "account.ui.SafeUpdatePayPassActivity", "account.ui.SafeFindLoginPassActivity",
				"account.ui.NewSafeFindLoginPassActivity", "account.ui.SafeFindPayPass1Activity", "account.ui.SafeFindPayPass2Activity",
				"account.ui.AddSecurityEmailActivity", "account.ui.ModifyEmail1Activity", "account.ui.AddSecurityQuestionActivity",
				"account.ui.ModifySecurityQuestionActivity", "account.ui.RetrievePayPassPrevActivity", "account.ui.LoginActivity",
				"account.ui.SafeFindLoginPass1Activity", "account.ui.SafeFindLoginPass2Activity", "account.ui.SafeUpdateSecretPass1Activity",
				"me.ui.BankCardCheckActivity", "me.ui.BankCardJoinActivity", "me.ui.IdentificationActivity", "me.ui.MessageContentActivity",
				"me.ui.MessageWebActivity", "me.ui.MoreActivity", "me.ui.MoreHelpActivity", "me.ui.MoreFeedBackActivity", "me.ui.MoreLinksActivity",
				"me.ui.MoreLinkWebActivity", "me.ui.MoreVersionActivity", "usermerge.ui.NameIdActivity", "usermerge.ui.UlistActivity",
				"wallet.view.BillMainActivity", "common.CommonWebActivity", "main.view.GuideActivity" };
		for (String n : names) {
			try {
				Class<? extends Activity> c = Class.forName("com.unicom.wopay." + n).asSubclass(Activity.class);
				Intent it = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("title", "t").putExtra("sms", "sms")
						.putExtra("bean", new com.unicom.wopay.wallet.model.bean.TS02Bean()).putExtra("url", "http://router.paygate.example:55351/");
				Activity a = WopayRun.open(c, it);
				WopayRun.idle(800);
				System.out.println("SMOKE OK " + n);
			} catch (Throwable e) {
				StackTraceElement at = null;
				for (StackTraceElement s : e.getStackTrace()) if (s.getClassName().startsWith("com.unicom")) { at = s; break; }
				System.out.println("SMOKE FAIL " + n + " " + e + " at " + at);
			}
		}
	}
}
