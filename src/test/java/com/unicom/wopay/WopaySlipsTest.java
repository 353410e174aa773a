package com.unicom.wopay;

import static com.unicom.wopay.WopayRun.click;
import static com.unicom.wopay.WopayRun.open;
import static com.unicom.wopay.WopayRun.type;
import static com.unicom.wopay.WopayRun.until;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.unicom.wopay.account.ui.RegisterAllActivity;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.wallet.view.WalletMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PayServer;

/** The reported slips that were mended, seen through the screens they changed. */
@RunWith(RobolectricTestRunner.class)
public class WopaySlipsTest {

	/** Requests are tagged with the short class name; back must cancel them (it cancelled the full name only). */
	@Test
	public void backCancelsTheScreensPendingRequest() {
		String mobile = "18600000888";
		MyApplication.setNFCPhone(mobile);
		RegisterAllActivity a = open(RegisterAllActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterAllActivity.class).putExtra("title", "用户注册"));
		type(a.getWindow().getDecorView(), R.id.mobileEdt, mobile);
		click(a.findViewById(R.id.getVifiryCodeBtn));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(() -> PayServer.state().codes.containsKey(mobile), 10000);
		WopayRun.idle(1000);
		assertTrue("the reply was not delivered", a.findViewById(R.id.getVifiryCodeBtn).isEnabled());
	}

	/** The wallet's location client is started, so the province prompt comes. */
	@Test
	public void walletLocatesAndOffersTheProvince() {
		open(WalletMainActivity.class);
		until(() -> WopayRun.lastDialog() instanceof MyAlertDialog && WopayRun.lastDialog().isShowing()
				&& ((TextView) WopayRun.lastDialog().findViewById(R.id.wopay_alert_message)).getText().toString().contains("北京"), 10000);
	}
}
