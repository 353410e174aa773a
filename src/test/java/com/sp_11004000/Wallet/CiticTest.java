package com.sp_11004000.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Locale;

import cn.sysavex.wallet.AppRun;

import com.sp_11001000.SpScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CiticTest {
	/**
	 * Apply from the card store: the clause screen's agree ticks the box; the request goes out under the RSA key built
	 * into the app, which the stand-in bank cannot read (no private key is made), so it is refused.
	 */
	@Test
	public void applyWithTheClauseIsRefusedByTheBank() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("11004000", ProvisioningActivity.class);
		AppRun.shown(a.findViewById(R.id.sp_11004000_sq_clause)).performClick();
		Intent clause = shadowOf(a).getNextStartedActivity();
		ClauseActivity c = Robolectric.buildActivity(ClauseActivity.class, clause).setup().get();
		AppRun.shown(c.findViewById(R.id.sp_11004000_clause_SubmitBtn)).performClick();
		shadowOf(a).receiveResult(clause, shadowOf(c).getResultCode(), null);
		assertTrue(((CheckBox) a.findViewById(R.id.sp_11004000_sq_check)).isChecked());
		((EditText) a.findViewById(R.id.sp_11004000_sq_cardNumer)).setText("6226500000000002");
		((EditText) a.findViewById(R.id.sp_11004000_sq_expireDate)).setText("1228");
		((EditText) a.findViewById(R.id.sp_11004000_sq_cvv2)).setText("123");
		SpScreens.typePin(a, (EditText) a.findViewById(R.id.sp_11004000_sq_password), "123456");
		AppRun.shown(a.findViewById(R.id.sp_11004000_sq_SubmitBtn)).performClick();
		SpScreens.until(() -> a.dialog.isShowing());
		assertEquals("\u62a5\u6587\u65e0\u6cd5\u89e3\u5bc6", a.dialogInfoTv.getText().toString());
	}

	/** Top-up from the card: 1000.00 less the card's balance may be loaded, the PIN typed on the number
	 * keyboard; the bank cannot read the request (built-in key) and refuses, the app cannot decrypt the
	 * answer either (placeholder private key), so it reverses (04); the bank cannot read that either, so the
	 * load is reported failed and not reversed (104: contact customer service). */
	@Test
	public void topUpIsRefusedByTheBank() throws Exception {
		assertEquals("\u5145\u503c\u5931\u8d25\uff0c\n\u8bf7\u8054\u7cfb\u5ba2\u670d4000000000", topUp(FCI + " gpo 7C0008010100\n record 01 "
				+ "704E57106210000000000005D28122010000000F5F20095A48414E472F53414E8C159F02069F03069F1A0295055F2A029A039C019F3704"
				+ "8D178A029F02069F03069F1A0295055F2A029A039C019F3704").infoText.getText().toString());
	}

	/** A card whose setup fails (its GET PROCESSING OPTIONS refused) sends no load: the top-up fails at once. */
	@Test
	public void topUpOfACardThatFailsSetupSendsNoLoad() throws Exception {
		MainActivity a = topUp(FCI);
		assertEquals("\u5145\u503c\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", a.infoText.getText().toString());
		assertNull(a.loadRequest);
	}

	private static final String FCI = " fci 6F2A8410A0000003330101020003040000000101A5165008556E696F6E5061799F38099F7A019F02065F2A02\n";

	/** The card (these applet lines on the SIM) topped up with 50.00; the screen once it shows its answer. */
	private static MainActivity topUp(String card) throws Exception {
		SpScreens.sim("sim-sp.txt");
		standin.SimCard.get().delete("A0000003330101020003040000000101");
		standin.SimCard.get().install("A0000003330101020003040000000101", "balance=0 status=1 key=404142434445464748494A4B4C4D4E4F\n get CA9F51 9F51020156\n" + card);
		try {
			final MainActivity a = SpScreens.fromCard("11004000", false, MainActivity.class);
			SpScreens.until(() -> a.balance != null);
			a.amountEdit.setText("50");
			SpScreens.typePin(a, a.passwordEdit, "123456");
			AppRun.shown(a.findViewById(R.id.sp_11004000_cz_SubmitBtn)).performClick();
			SpScreens.until(() -> a.noticeDialog.isShowing() && a.infoText.getText().length() > 0);
			return a;
		} finally {
			SpScreens.sim(null);
		}
	}

	/** Delete from the card: its balance 0.00 read, the clause agreed; the bank cannot read the request either. */
	@Test
	public void deleteIsRefusedByTheBank() throws Exception {
		SpScreens.sim("sim-sp.txt");
		try {
			final DeleteProvisionActivity a = SpScreens.fromCard("11004000", true, DeleteProvisionActivity.class);
			SpScreens.until(() -> "0.00".equals(a.pendingCode));
			a.agreeCheck.setChecked(true);
			AppRun.shown(a.findViewById(R.id.sp_11004000_xz_SubmitBtn)).performClick();
			SpScreens.until(() -> a.dialog.isShowing() && a.dialogInfoText.getText().length() > 0);
			assertEquals("\u62a5\u6587\u65e0\u6cd5\u89e3\u5bc6", a.dialogInfoText.getText().toString());
		} finally {
			SpScreens.sim(null);
		}
	}

	/** Top-up on a phone whose language writes a decimal comma: the card's 12.34 is read as such and 987.66 offered. */
	@Test
	public void topUpReadsTheBalanceUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		SpScreens.sim("sim-sp.txt");
		String aid = "A0000003330101020003040000000101";
		standin.SimCard.get().delete(aid);
		standin.SimCard.get().install(aid, "balance=1234 status=1 key=404142434445464748494A4B4C4D4E4F\n gpo 7C0008010100\n"
				+ " record 01 701E57106210000000000005D28122010000000F5F20095A48414E472F53414E\n get CA9F51 9F51020156");
		Locale.setDefault(Locale.GERMANY);
		try {
			final MainActivity a = SpScreens.fromCard("11004000", false, MainActivity.class);
			SpScreens.until(() -> a.explainText.getText().length() > 0);
			assertEquals("12.34", a.balance);
			assertEquals("\u6700\u5927\u91d1\u989d\uff1a  987.66 RMB", a.explainText.getText().toString());
		} finally {
			Locale.setDefault(locale);
			SpScreens.sim(null);
		}
	}
}
