/*
 * Robolectric tests that drive the wallet's feature screens through the FeaturesRun and WopayRun
 * helpers against the in-process standin PayServer. They check where result screens go back to,
 * what the little fund's chart and record list hold, and that refused input shows its error tip
 * while leaving the server balance unchanged. Server answers arrive asynchronously, so each check
 * polls with until for up to FeaturesRun.WAIT. Tests that change shared server data or static
 * MyApplication fields put them back in finally blocks so later tests see the original state.
 */
package com.unicom.wopay.pay;

import static com.unicom.wopay.WopayRun.click;
import static com.unicom.wopay.WopayRun.type;
import static com.unicom.wopay.WopayRun.until;
import static com.unicom.wopay.pay.FeaturesRun.WAIT;
import static com.unicom.wopay.pay.FeaturesRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.recharge.ui.RechargeBankSuccessActivity;
import com.unicom.wopay.recharge.ui.RechargeCardDoingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the feature jobs rest on: result screens' way back, the little fund's chart and records, refusals. */
@RunWith(RobolectricTestRunner.class)
public class FeatureRulesTest {

	@Before
	public void walletTab() {
		// Runs before every test, so FeaturesRun.main and FeaturesRun.wallet point at a fresh
		// wallet tab with the demo user logged in; menu() only builds one itself when wallet is
		// still null.
		FeaturesRun.wallet();
	}

	@Test
	public void rechargeResultsGoBackByParentOrSwitchTheMainTab() {
		// A bank recharge entered by a link has no parent screen: back only closes the result.
		MyApplication.rechargeBankParent = "";
		Bundle b = new Bundle();
		b.putString("rechargeAmount", "10");
		b.putString("bankName", "工商银行");
		b.putString("cardNo", "6222020000001234");
		// start loads the activity class named in the intent and runs setup, so the screen is
		// resumed and reads its extras from the "bundle" bundle.
		Activity ok = start(new Intent(RuntimeEnvironment.getApplication(), RechargeBankSuccessActivity.class).putExtra("bundle", b));
		click(ok.findViewById(R.id.wopay_recharge_bank_success_backBtn));
		assertTrue(ok.isFinishing());
		// getNextStartedActivity returns null when nothing was started, so this proves the back
		// button opened no other screen.
		assertNull(shadowOf(ok).getNextStartedActivity());
		// The card recharge's shop button switches the running main screen's tab.
		Bundle c = new Bundle();
		// Every one of the four extras gets the same value "1"; only the shop button's broadcast
		// is checked below.
		for (String k : new String[] { "supplierType", "cardPrice", "cardNo", "cardPassword" }) c.putString(k, "1");
		Activity doing = start(new Intent(RuntimeEnvironment.getApplication(), RechargeCardDoingActivity.class).putExtra("bundle", c));
		// A one-element array lets the anonymous receiver hand the intent out, since locals
		// captured by an inner class must be effectively final.
		Intent[] tab = new Intent[1];
		LocalBroadcastManager.getInstance(doing).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				tab[0] = i;
			}
		}, new IntentFilter("com.unicom.wopay.utils.broadcast.main"));
		click(doing.findViewById(R.id.wopay_recharge_card_doing_shopingBtn));
		// Polls until the receiver has stored an intent, or fails after WAIT milliseconds.
		until(() -> tab[0] != null, WAIT);
		// The default of -1 makes a missing extra fail the check instead of reading as 0.
		assertEquals(2, tab[0].getIntExtra("wopay_main_tab_selection", -1));
	}

	@Test
	public void littleFundAccountOpensItsChartAndRecords() {
		Activity account = start(new Intent(RuntimeEnvironment.getApplication(), com.unicom.wopay.finance.ui.FinanceMammonAccountActivity.class));
		// The tap only queues the chart screen's intent; next waits for it and then starts that
		// screen.
		click(account.findViewById(R.id.wopay_finance_mammon_seven_day_yeildTv));
		Activity chart = FeaturesRun.next(account);
		android.view.ViewGroup lay = (android.view.ViewGroup) chart.findViewById(R.id.wopay_finance_mammon_chartLay);
		// Expects the chart to be the layout's first child; the cast fails if anything else comes
		// first.
		com.github.mikephil.charting.charts.LineChart line = (com.github.mikephil.charting.charts.LineChart) lay.getChildAt(0);
		assertEquals(7, line.getData().getXVals().size());
		// A second tap on the same account screen; getNextStartedActivity removes each intent it
		// returns, so next gets the records intent and not the chart's again.
		click(account.findViewById(R.id.wopay_finance_mammon_total_revenueTv));
		Activity records = FeaturesRun.next(account);
		ListView rows = (ListView) records.findViewById(R.id.wopay_finance_mammon_recordsLv);
		// The adapter can arrive after the server answers, so the test waits for it to exist and
		// to hold seven rows.
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 7, WAIT);
	}

	@Test
	public void unknownPayeeAndWrongPayPasswordStopOnTheirPage() {
		Activity check = start(FeaturesRun.menu("Zhuanzhang"));
		// The test only passes if the server knows no user with this number and the page shows the
		// not-exist tip.
		type(check.getWindow().getDecorView(), R.id.wopay_transfer_check_targetAccountEdt, "18699999999");
		until(() -> check.getString(R.string.wopay_transfer_inputUserNotExist)
				.equals(((android.widget.TextView) check.findViewById(R.id.wopay_transfer_check_errorTipsTV)).getText().toString()), WAIT);
		// Returns the server's own user object, so u.balance below reflects whatever the server
		// did during the test.
		standin.PayServer.User u = FeaturesRun.realNameWithWithdrawCard();
		long before = u.balance;
		Activity w = start(FeaturesRun.menu("Withdrawals"));
		// Waits until the page has filled the available cash from its first query before typing.
		until(() -> ((android.widget.TextView) w.findViewById(R.id.wopay_withdraw_cashNumEdt)).getText().length() > 0, WAIT);
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_cashAmountEdt, "10");
		// This password differs from the demo user's pay password 123456, which the other tests
		// use.
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_payPasswordEdt, "654321");
		click(w.findViewById(R.id.wopay_withdraw_submitBtn));
		until(() -> "支付密码错误".equals(((android.widget.TextView) w.findViewById(R.id.wopay_withdraw_errorTipsTV)).getText().toString()), WAIT);
		// An unchanged balance shows that the refused request moved no money.
		assertEquals(before, u.balance);
	}

	@Test
	public void withdrawalOfZeroStopsOnItsPage() {
		standin.PayServer.User u = FeaturesRun.realNameWithWithdrawCard();
		long before = u.balance;
		Activity w = start(FeaturesRun.menu("Withdrawals"));
		until(() -> ((android.widget.TextView) w.findViewById(R.id.wopay_withdraw_cashNumEdt)).getText().length() > 0, WAIT);
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_cashAmountEdt, "0");
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_payPasswordEdt, "123456");
		click(w.findViewById(R.id.wopay_withdraw_submitBtn));
		// A zero amount gets the same tip string resource as the prompt to enter an amount.
		until(() -> w.getString(R.string.wopay_withdraw_inputAmount).equals(((android.widget.TextView) w.findViewById(R.id.wopay_withdraw_errorTipsTV)).getText().toString()), WAIT);
		// Proves that no confirmation or result screen was started.
		assertNull(shadowOf(w).getNextStartedActivity());
		assertEquals(before, u.balance);
	}

	@Test
	public void withdrawPageTakesACardQueryWithNoRows() {
		FeaturesRun.realNameWithWithdrawCard();
		Intent withdraw = FeaturesRun.menu("Withdrawals");
		// Keeps the current TX01 handler so the finally block can restore it for the other tests.
		standin.PayServer.Handler cards = com.unicom.wopay.WopayRun.handler("TX01");
		standin.PayServer.on("TX01", rq -> standin.PayServer.ok()); // the page's query answers no card and no balance row
		try {
			Activity w = start(withdraw);
			// Waits until the last dialog shown, the page's loading dialog, has closed, which
			// means the empty answer has been handled.
			until(() -> !com.unicom.wopay.WopayRun.lastDialog().isShowing(), WAIT);
			// With no card row in the answer, the bank name stays empty instead of failing.
			assertEquals("", ((android.widget.TextView) w.findViewById(R.id.wopay_withdraw_bankNameBtn)).getText().toString());
		} finally {
			standin.PayServer.on("TX01", cards);
		}
	}

	@Test
	public void financePurchaseStepButtonsWaitForAnAmount() {
		com.unicom.wopay.finance.bean.FinanceProductInfo p = new com.unicom.wopay.finance.bean.FinanceProductInfo();
		p.productId = "P1001";
		p.productName = "稳盈30天";
		p.productAvailableAmount = "1000000";
		// The least amount 1000 and step 100 decide what plus does to a typed amount.
		p.productLeastAmount = "1000";
		p.productStepAmount = "100";
		com.unicom.wopay.finance.bean.FinanceBankInfo b = new com.unicom.wopay.finance.bean.FinanceBankInfo();
		b.bankName = "工商银行";
		b.lastBankNo = "7777";
		b.limitedAmount = "50000";
		Activity buy = start(new Intent(RuntimeEnvironment.getApplication(), com.unicom.wopay.finance.ui.FinanceProductPurchaseActivity.class)
				.putExtra("product", p).putExtra("bank", b));
		// nothing typed yet: plus and minus have no amount to step from
		org.junit.Assert.assertFalse(buy.findViewById(R.id.wopay_finance_amount_plusBtn).isEnabled());
		org.junit.Assert.assertFalse(buy.findViewById(R.id.wopay_finance_amount_minusBtn).isEnabled());
		type(buy.getWindow().getDecorView(), R.id.wopay_finance_amountEt, "2000");
		click(buy.findViewById(R.id.wopay_finance_amount_plusBtn));
		// 2000 typed plus one step of 100 gives 2100.
		assertEquals("2100", ((android.widget.TextView) buy.findViewById(R.id.wopay_finance_amountEt)).getText().toString());
	}

	@Test
	public void littleFundRevenueDatesSkipTheWeekend() {
		// a Thursday's order before the cutoff, a Wednesday's after it: the revenue shows on Monday, 2015-06-08
		for (String date : new String[] { "20150604100000", "20150603160000" }) {
			// Both dates are written as year, month, day, hour, minute and second with no
			// separators; the loop checks both against the same expected label.
			Activity done = start(new Intent(RuntimeEnvironment.getApplication(), com.unicom.wopay.finance.ui.FinanceMammonInvestSuccessActivity.class)
					.putExtra("amount", "50000").putExtra("date", date));
			// The label is the date followed by the weekday name and is compared as exact text.
			assertEquals("2015-06-08星期一", ((android.widget.TextView) done.findViewById(R.id.wopay_finance_show_revenue_dayTv)).getText().toString());
		}
	}

	@Test
	public void cardPayTypeWithNoDefaultCardIsLeftWithThePayPassword() {
		// the stored pay type is a card but no card is the default: back asks the pay password, then the screen closes
		standin.PayServer.User u = standin.PayServer.state().user(standin.PayBase.DEMO_MOBILE);
		// Saves the user's payType and the app's stored PAYTYPE so the finally block can put them
		// back.
		Object payType = u.extra.get("payType");
		String stored = MyApplication.PAYTYPE;
		// Sets key 201109 to "0" on each of the user's cards, so that no card counts as the
		// default.
		for (java.util.Map<String, String> c : u.cards) c.put("201109", "0");
		MyApplication.PAYTYPE = "02";
		try {
			Activity setting = start(new Intent(RuntimeEnvironment.getApplication(), com.unicom.wopay.pay.ui.PaySettingActivity.class));
			ListView banks = (ListView) setting.findViewById(R.id.banklist);
			// More than one row means the server's cards have loaded into the list.
			until(() -> banks.getAdapter().getCount() > 1, WAIT);
			click(setting.findViewById(R.id.wopay_header_backBtn));
			// The pay password dialog opened by back is the last dialog shown; typing the sixth
			// digit is expected to submit it.
			type(com.unicom.wopay.WopayRun.lastDialog().getWindow().getDecorView(), R.id.wopay_paypass_done_edit1, "123456");
			until(setting::isFinishing, WAIT);
		} finally {
			u.cards.get(0).put("201109", "1");
			// Restores the exact earlier state: if payType was absent before, it is removed again,
			// not set to null.
			if (payType == null) u.extra.remove("payType"); else u.extra.put("payType", payType);
			MyApplication.PAYTYPE = stored;
		}
	}
}
