package com.sp_11005000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sp_11001000.SpScreens;
import com.sp_11005000.wallet.client.framework.ui.DeleteProvisionActivity;
import com.sp_11005000.wallet.client.framework.ui.MainActivity;
import com.sp_11005000.wallet.client.framework.ui.ProvisioningActivity;
import com.sp_11005000.wallet.client.framework.ui.R;
import com.sp_11005000.wallet.client.framework.ui.TransRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SimCard;
import standin.SpBanks;
import standin.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class CmbcTest {
	static final String AID = "A0000003330101020003050000000101", USER = "110101199001011234", DEBIT = "6226000000000001", CARD = "6210000000000006";

	/** Apply from the card store with the bound debit account and the PIN typed in the PassGuard field; the card the
	 * wallet then has the TSM put on the SIM, with the number the bank bound, is topped up by 50.00 from that account. */
	@Test
	public void applyThenTopUpTheIssuedCard() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("11005000", ProvisioningActivity.class);
		((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
		((EditText) a.findViewById(R.id.et_bindMainAccount)).setText(DEBIT);
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		Thread.sleep(600); // the screen drops taps within 500 ms of the last one
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.btnshenqing)).performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals(DEBIT, SpBanks.bank("11005000").bound.get(USER));
		SpScreens.deployed(AID);
		final MainActivity m = SpScreens.fromCard("11005000", false, MainActivity.class);
		final String card = SpBanks.bank("11005000").cards.keySet().iterator().next();
		SpScreens.until(() -> ((TextView) m.findViewById(R.id.tv_icNumber)).getText().toString().replace(" ", "").equals(card));
		((EditText) m.findViewById(R.id.et_chongzhisize)).setText("50");
		((EditText) m.findViewById(R.id.chongzhipsw)).setText("123456");
		Thread.sleep(1100); // the screen drops taps within a second of the last one
		cn.sysavex.wallet.AppRun.shown(m.findViewById(R.id.btnchongzhi)).performClick();
		SpScreens.until(() -> SimCard.get().applet(AID).balance() == 5000);
		assertEquals(500000 - 5000, SpBanks.bank("11005000").accounts.get(DEBIT).fen);
		// its log (the bank's answers, ARPC, card script) is kept in the app's own files, not on shared storage
		assertNull(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "com.examplebank.log").list());
		assertEquals(1, new java.io.File(m.getFilesDir(), "com.examplebank.log").list().length);
	}

	/** The card's top-up screen, its 30.00 shown, then the card's transaction records read from its log (found through
	 * the payment directory). */
	@Test
	public void theCardsRecords() throws Exception {
		SpScreens.sim("sim-sp.txt");
		SpBanks.install();
		SpBanks.bank("11005000").bound.put(USER, DEBIT);
		final MainActivity a = SpScreens.fromCard("11005000", false, MainActivity.class);
		SpScreens.until(() -> ((TextView) a.findViewById(R.id.tv_icBalance)).getText().toString().startsWith("30"));
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.btnTransRecord)).performClick();
		Activity r = Robolectric.buildActivity(TransRecordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView records = (ListView) r.findViewById(R.id.lvRecord);
		assertEquals(2, records.getCount());
		// each line: date, time, amount in yuan and type, in the log's order
		assertTrue(records.getItemAtPosition(0).toString().matches(" 20261201\\s+093000\\s+30.00  \u5145\u503c\\s*"));
		assertTrue(records.getItemAtPosition(1).toString().matches(" 20261205\\s+184500\\s+12.50  \u6d88\u8d39\\s*"));
	}

	/** Delete from the card: a wrong password is refused as the SP's table names it; its 30.00 is annulled back to the
	 * bound account (06, card write, 07), then 92 (with the card's number) unbinds the account. */
	@Test
	public void deleteAnnulsTheBalanceFirst() throws Exception {
		SpScreens.sim("sim-sp.txt");
		SpBanks.install();
		SpBanks.bank("11005000").bound.put(USER, DEBIT);
		SpBanks.bank("11005000").cards.put(CARD, WalletServer.DEMO_ICCID);
		long before = SpBanks.bank("11005000").accounts.get(DEBIT).fen;
		final DeleteProvisionActivity a = SpScreens.fromCard("11005000", true, DeleteProvisionActivity.class);
		SpScreens.until(() -> ((TextView) a.findViewById(R.id.tv_balance)).getText().length() > 0);
		((EditText) a.findViewById(R.id.et_pwd)).setText("654321");
		Thread.sleep(600);
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.btnshenqing)).performClick();
		SpScreens.until(() -> SpScreens.dialog().contains("\u8ba4\u8bc1\u9519\u8bef"));
		SpScreens.press("\u786e\u8ba4");
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		Thread.sleep(600);
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.btnshenqing)).performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals(0, SimCard.get().applet(AID).balance());
		assertEquals(before + 3000, SpBanks.bank("11005000").accounts.get(DEBIT).fen);
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertNull(SpBanks.bank("11005000").bound.get(USER));
	}

	/** Delete from the card with the network gone: the annul request fails and a dialog says so. */
	@Test
	public void deleteWithoutNetwork() throws Exception {
		SpScreens.sim("sim-sp.txt");
		SpBanks.install();
		SpBanks.bank("11005000").bound.put(USER, DEBIT);
		SpBanks.bank("11005000").cards.put(CARD, WalletServer.DEMO_ICCID);
		final DeleteProvisionActivity a = SpScreens.fromCard("11005000", true, DeleteProvisionActivity.class);
		SpScreens.until(() -> ((TextView) a.findViewById(R.id.tv_balance)).getText().length() > 0);
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Thread.sleep(600);
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.btnshenqing)).performClick();
		SpScreens.until(() -> SpScreens.dialog().contains("\u7f51\u7edc\u5f02\u5e38"));
	}

	@After
	public void tearDown() {
		SpScreens.sim(null);
	}
}
