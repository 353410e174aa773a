package com.sp_11002001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sysavex.wallet.AppRun;

import com.sp_11001000.SpScreens;
import com.sp_11002001.wallet.client.framework.ui.DeleteProvisionActivity;
import com.sp_11002001.wallet.client.framework.ui.MainActivity;
import com.sp_11002001.wallet.client.framework.ui.ProvisioningActivity;
import com.sp_11002001.wallet.client.framework.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SimCard;
import standin.SpBanks;

/** The welfare card (11002001), each job from the wallet's start. */
@RunWith(RobolectricTestRunner.class)
public class WelfareCardTest {
	static final String AID = "A0000003330101010003020000000101", USER = "110101199001011234", DEBIT = "6226000000000001", CREDIT = "6226500000000002";

	/** Apply from the card store: the debit account and its password (RSA under the bank's key from 03), 91. */
	@Test
	public void applyBindsTheDebitAccount() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("11002001", ProvisioningActivity.class);
		((EditText) a.findViewById(R.id.et_bindMainAccount)).setText(DEBIT);
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		Thread.sleep(600); // the screen drops taps within 500 ms of the last one
		AppRun.shown(a.findViewById(R.id.btnpsshenqing)).performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals(DEBIT, SpBanks.bank("11002001").bound.get(USER));
	}

	/** Credit-type apply: expiry typed month first (12/28) and a wrong CVN2 is refused; the retry with the right CVN2 binds the card. */
	@Test
	public void creditApplyRetriedWithTheRightCvn2BindsTheCard() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("11002001", ProvisioningActivity.class);
		((Spinner) a.findViewById(R.id.sp_bindMAType)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_valid).getVisibility()); // the fields' labels
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_cvn2).getVisibility());
		((EditText) a.findViewById(R.id.et_bindMainAccount)).setText(CREDIT);
		((EditText) a.findViewById(R.id.et_valid)).setText("1228");
		((EditText) a.findViewById(R.id.et_cvn2)).setText("321");
		Thread.sleep(600);
		AppRun.shown(a.findViewById(R.id.btnpsshenqing)).performClick();
		SpScreens.until(() -> SpScreens.dialog().contains("\u9519\u8bef"));
		SpScreens.press("\u786e\u8ba4");
		((EditText) a.findViewById(R.id.et_cvn2)).setText("123");
		Thread.sleep(600);
		AppRun.shown(a.findViewById(R.id.btnpsshenqing)).performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals(CREDIT, SpBanks.bank("11002001").bound.get(USER));
	}

	/** The default top-up type, the employer's welfare money (05 shows it), loads from it, not from the account. */
	@Test
	public void welfareTopUpLoadsFromTheWelfareMoney() throws Exception {
		SpScreens.sim("sim-sp.txt");
		SpBanks.install();
		SpBanks.bank("11002001").bound.put(USER, DEBIT);
		long account = SpBanks.bank("11002001").accounts.get(DEBIT).fen, welfare = SpBanks.bank("11002001").welfare.get(USER);
		final MainActivity a = SpScreens.fromCard("11002001", false, MainActivity.class);
		SpScreens.until(() -> ((TextView) a.findViewById(R.id.tv_new_welfare)).getText().toString().equals(String.format("%.2f\u5143", welfare / 100.0)));
		((EditText) a.findViewById(R.id.et_new_chongzhisize)).setText("5..0"); // a typo the keypad lets through
		((EditText) a.findViewById(R.id.et_new_chongzhisize)).setText("50");
		((EditText) a.findViewById(R.id.new_chongzhipsw)).setText("123456");
		Thread.sleep(1100); // the screen drops taps within a second of the last one
		AppRun.shown(a.findViewById(R.id.btnchongzhi)).performClick();
		SpScreens.until(() -> SimCard.get().applet(AID).balance() == 20000);
		assertEquals(welfare - 5000, (long) SpBanks.bank("11002001").welfare.get(USER));
		assertEquals(account, SpBanks.bank("11002001").accounts.get(DEBIT).fen);
		// its log (the bank's answers, ARPC, card script) is kept in the app's own files, not on shared storage
		assertNull(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "com.example.walletlog").list());
		assertEquals(1, new java.io.File(a.getFilesDir(), "com.example.walletlog").list().length);
	}

	/** A customer without welfare money: the screen shows none and stays usable (no dialog left over). */
	@Test
	public void topUpWithoutWelfareMoneyLeavesTheScreenUsable() throws Exception {
		SpScreens.sim("sim-sp.txt");
		SpBanks.install();
		SpBanks.bank("11002001").bound.put(USER, DEBIT);
		Long welfare = SpBanks.bank("11002001").welfare.remove(USER);
		try {
			final MainActivity a = SpScreens.fromCard("11002001", false, MainActivity.class);
			SpScreens.until(() -> ((TextView) a.findViewById(R.id.tv_new_bankCardNumber)).getText().length() > 2);
			assertEquals("--", ((TextView) a.findViewById(R.id.tv_new_welfare)).getText().toString());
			assertEquals("", SpScreens.dialog());
		} finally {
			SpBanks.bank("11002001").welfare.put(USER, welfare);
		}
	}

	/** Delete from the card holding 150.00: refused (more than 1.00 on it), the account stays bound. */
	@Test
	public void deleteIsRefusedAboveOneYuan() throws Exception {
		SpScreens.sim("sim-sp.txt");
		SpBanks.install();
		SpBanks.bank("11002001").bound.put(USER, DEBIT);
		final DeleteProvisionActivity a = SpScreens.fromCard("11002001", true, DeleteProvisionActivity.class);
		SpScreens.until(() -> ((TextView) a.findViewById(R.id.tv_bindMainAccount)).getText().length() > 2 && SpScreens.dialog().isEmpty());
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		AppRun.shown(a.findViewById(R.id.btnshenqing)).performClick();
		SpScreens.until(() -> SpScreens.dialog().contains("150.00"));
		assertEquals(DEBIT, SpBanks.bank("11002001").bound.get(USER));
	}

	@After
	public void tearDown() {
		SpScreens.sim(null);
	}
}
