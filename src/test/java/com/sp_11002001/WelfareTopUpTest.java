package com.sp_11002001;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11001000.SpScreens;
import com.sp_11002001.wallet.client.framework.ui.MainActivity;
import com.sp_11002001.wallet.client.framework.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SimCard;
import standin.SpBanks;

@RunWith(RobolectricTestRunner.class)
@Config(application = WApplication.class)
public class WelfareTopUpTest {
	static final String AID = "A0000003330101010003020000000101", USER = "110101199001011234";

	/** The default top-up type, the employer's welfare money (05 shows it), loads from it, not from the account. */
	@Test
	public void welfareTopUpLoadsFromTheWelfareMoney() throws Exception {
		SpScreens.sim("sim-sp.txt");
		SpBanks.install();
		SpBanks.bank("11002001").bound.put(USER, "6226000000000001");
		long account = SpBanks.bank("11002001").accounts.get("6226000000000001").fen, welfare = SpBanks.bank("11002001").welfare.get(USER);
		final MainActivity a = SpScreens.open(MainActivity.class, "11002001", AID);
		SpScreens.until(() -> ((TextView) a.findViewById(R.id.tv_new_welfare)).getText().toString().equals(String.format("%.2f\u5143", welfare / 100.0)));
		((EditText) a.findViewById(R.id.et_new_chongzhisize)).setText("50");
		((EditText) a.findViewById(R.id.new_chongzhipsw)).setText("123456");
		Thread.sleep(1100); // the screen drops taps within a second of the last one
		a.findViewById(R.id.btnchongzhi).performClick();
		SpScreens.until(() -> SimCard.get().applet(AID).balance() == 20000);
		assertEquals(welfare - 5000, (long) SpBanks.bank("11002001").welfare.get(USER));
		assertEquals(account, SpBanks.bank("11002001").accounts.get("6226000000000001").fen);
	}

	@After
	public void tearDown() {
		SpScreens.sim(null);
	}
}
