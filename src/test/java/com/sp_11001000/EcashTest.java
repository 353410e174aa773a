package com.sp_11001000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sp_11001000.wallet.client.framework.ui.DeleteProvisionActivity;
import com.sp_11005000.wallet.client.framework.ui.AgreementView;
import com.sp_11001000.wallet.client.framework.ui.MainActivity;
import com.sp_11001000.wallet.client.framework.ui.ProvisioningActivity;
import com.sp_11001000.wallet.client.framework.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SimCard;
import standin.SpBanks;

@RunWith(RobolectricTestRunner.class)
public class EcashTest {
	static final String USER = "110101199001011234", DEBIT = "6226000000000001", AID = "A0000003330101020003020000000101";

	private final java.util.ArrayList<View> found = new java.util.ArrayList<View>();

	/** Apply from the card store: the terms link opens the agreement, whose agree ticks the box; then the bound debit
	 * account and its password (RSA under the bank's key from 03). */
	@Test
	public void applyBindsTheDebitAccount() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("11001000", ProvisioningActivity.class);
		TextView terms = (TextView) a.findViewById(R.id.tv_xy);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		Intent agreement = shadowOf(a).getNextStartedActivity();
		Activity v = Robolectric.buildActivity(AgreementView.class, agreement).setup().get();
		((ViewGroup) v.getWindow().getDecorView()).findViewsWithText(found, "\u540c\u610f", View.FIND_VIEWS_WITH_TEXT);
		cn.sysavex.wallet.AppRun.shown(found.get(0)).performClick();
		shadowOf(a).receiveResult(agreement, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertTrue(((CheckBox) a.findViewById(R.id.cb)).isChecked());
		((EditText) a.findViewById(R.id.et_bindMainAccount)).setText(DEBIT);
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.btnshenqing)).performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals(DEBIT, SpBanks.bank("11001000").bound.get(USER));
	}

	/** Top-up from the card (the debit card 41001004 on the stand-in SIM, which this SP serves): balance and bound
	 * account shown, 03, 01, card write (ARPC, script), 02; the new balance read after. */
	@Test
	public void topUpMovesMoneyFromTheBoundAccountOntoTheCard() throws Exception {
		SpBanks.install();
		SpBanks.bank("41001004").bound.put(USER, DEBIT);
		SpBanks.Account account = SpBanks.bank("41001004").accounts.get(DEBIT);
		long before = account.fen;
		final MainActivity a = SpScreens.fromCard("41001004", false, MainActivity.class);
		SpScreens.until(() -> text(a, R.id.tv_icBalance).equals("0.00\u5143") && text(a, R.id.tv_bankCardNumber).length() > 0);
		((EditText) a.findViewById(R.id.et_chongzhisize)).setText("2000"); // above the card's limit: cut to what fits
		assertEquals("1000.00", text(a, R.id.et_chongzhisize));
		((EditText) a.findViewById(R.id.et_chongzhisize)).setText("50");
		((EditText) a.findViewById(R.id.chongzhipsw)).setText("123456");
		Thread.sleep(1100); // the screen drops taps within a second of the last one
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.btnchongzhi)).performClick();
		SpScreens.until(() -> SimCard.get().applet("A0000003330101010003010000000101").balance() == 5000);
		assertEquals(before - 5000, account.fen);
		// its log (the bank's answers, ARPC, card script) is kept in the app's own files, not on shared storage
		assertNull(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "com.examplebank.log").list());
		assertEquals(1, new java.io.File(a.getFilesDir(), "com.examplebank.log").list().length);
		// the success dialog's OK closes the screen; the card's detail screen, resumed, reads the balance again
		SpScreens.until(() -> SpScreens.dialog().contains("\u5145\u503c\u6210\u529f"));
		SpScreens.press("\u786e\u8ba4");
		cn.sysavex.wallet.AppRun.step();
		Activity detail = cn.sysavex.wallet.AppRun.top();
		new android.app.Instrumentation().callActivityOnResume(detail); // Android resumes it
		cn.sysavex.wallet.AppRun.run(2000);
		assertTrue(text(detail, cn.sysavex.wallet.R.id.textview_service_detail_balance).endsWith("50.00\u5143"));
	}

	/** Delete: refused while the card holds more than 1.00 (150.00); from the card holding 0.50, confirmed, the bank unbinds. */
	@Test
	public void deleteIsRefusedAboveOneYuan() throws Exception {
		SpBanks.install();
		SpBanks.bank("11001000").bound.put(USER, DEBIT);
		SpScreens.sim("sim-sp.txt");
		submit(SpScreens.open(DeleteProvisionActivity.class, "11001000", "A0000003330101010003020000000101"));
		assertTrue(SpScreens.dialog().contains("150.00"));
		assertEquals(DEBIT, SpBanks.bank("11001000").bound.get(USER));
		// a debit-type card (the others select a spinner item in onCreate)
		standin.WalletServer.state().services.get("11001000").addProperty("appletAid", "A0000003330101010003020000000102");
		final DeleteProvisionActivity a = submit(SpScreens.fromCard("11001000", true, DeleteProvisionActivity.class));
		SpScreens.press("\u786e\u8ba4");
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertNull(SpBanks.bank("11001000").bound.get(USER));
	}

	/** Types the password on the delete screen once it shows the bound account, and submits. */
	static DeleteProvisionActivity submit(final DeleteProvisionActivity a) throws Exception {
		SpScreens.until(() -> text(a, R.id.tv_bindMainAccount).length() > 2 && SpScreens.dialog().isEmpty());
		((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
		cn.sysavex.wallet.AppRun.shown(a.findViewById(R.id.btnshenqing)).performClick();
		SpScreens.until(() -> !SpScreens.dialog().isEmpty());
		return a;
	}

	@After
	public void tearDown() {
		SpScreens.sim(null);
		standin.WalletServer.state().services.get("11001000").addProperty("appletAid", AID);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
