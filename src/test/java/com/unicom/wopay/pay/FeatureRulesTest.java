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
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.unicom.wopay.R;
import com.unicom.wopay.WopayRun;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.ui.PaySettingActivity;
import com.unicom.wopay.recharge.ui.RechargeBankSuccessActivity;
import com.unicom.wopay.recharge.ui.RechargeCardDoingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PayBase;
import standin.PayServer;

/** The rules the feature jobs rest on: result screens' way back, the pay password dialog. */
@RunWith(RobolectricTestRunner.class)
public class FeatureRulesTest {

	@Before
	public void walletTab() {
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
		Activity ok = start(new Intent(RuntimeEnvironment.getApplication(), RechargeBankSuccessActivity.class).putExtra("bundle", b));
		click(ok.findViewById(R.id.wopay_recharge_bank_success_backBtn));
		assertTrue(ok.isFinishing());
		assertNull(shadowOf(ok).getNextStartedActivity());
		// The card recharge's shop button switches the running main screen's tab.
		Bundle c = new Bundle();
		for (String k : new String[] { "supplierType", "cardPrice", "cardNo", "cardPassword" }) c.putString(k, "1");
		Activity doing = start(new Intent(RuntimeEnvironment.getApplication(), RechargeCardDoingActivity.class).putExtra("bundle", c));
		click(doing.findViewById(R.id.wopay_recharge_card_doing_shopingBtn));
		Intent tab = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.unicom.wopay.utils.broadcast.main".equals(i.getAction())) tab = i;
		assertEquals(2, tab.getIntExtra("wopay_main_tab_selection", -1));
	}

	@Test
	public void choosingACardAsksThePayPasswordThenSetsTheDefault() {
		MyApplication.PAYTYPE = "01";
		PaySettingActivity setting = start(new Intent(RuntimeEnvironment.getApplication(), PaySettingActivity.class));
		ListView banks = (ListView) setting.findViewById(R.id.banklist);
		until(() -> banks.getAdapter().getCount() > 1, WAIT);
		banks.performItemClick(null, 1, 1);
		click(setting.findViewById(R.id.wopay_header_backBtn));
		Dialog pass = WopayRun.lastDialog();
		type(pass.getWindow().getDecorView(), R.id.wopay_paypass_done_edit1, "123456");
		until(setting::isFinishing, WAIT);
		assertEquals("02", PayServer.state().user(PayBase.DEMO_MOBILE).extra.get("payType"));
	}

	@Test
	public void littleFundAccountOpensItsChartAndRecords() {
		Activity account = start(new Intent(RuntimeEnvironment.getApplication(), com.unicom.wopay.finance.ui.FinanceMammonAccountActivity.class));
		click(account.findViewById(R.id.wopay_finance_mammon_seven_day_yeildTv));
		Activity chart = FeaturesRun.next(account);
		android.view.ViewGroup lay = (android.view.ViewGroup) chart.findViewById(R.id.wopay_finance_mammon_chartLay);
		com.github.mikephil.charting.charts.LineChart line = (com.github.mikephil.charting.charts.LineChart) lay.getChildAt(0);
		assertEquals(7, line.getData().getXVals().size());
		click(account.findViewById(R.id.wopay_finance_mammon_total_revenueTv));
		Activity records = FeaturesRun.next(account);
		ListView rows = (ListView) records.findViewById(R.id.wopay_finance_mammon_recordsLv);
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 7, WAIT);
	}

	@Test
	public void dealRecordHandsTheDealOnToItsDetail() {
		java.util.Map<String, String> deal = new java.util.HashMap<>();
		String[] kv = { "201101", "D0001", "201102", "20150101", "201103", "01", "201104", "S", "201105", "10.00", "201106", "9.00",
				"201108", "1", "201112", "01", "201118", "便利店", "201122", "120000", "201125", "2812345678901234" };
		for (int i = 0; i < kv.length; i += 2) deal.put(kv[i], kv[i + 1]);
		PayServer.state().user(PayBase.DEMO_MOBILE).extra.put("deals", new java.util.ArrayList<>(java.util.List.of(deal)));
		Activity record = start(new Intent(RuntimeEnvironment.getApplication(), com.unicom.wopay.pay.ui.DealRecordActivity.class));
		ListView list = (ListView) record.findViewById(R.id.coupon_trans_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, WAIT);
		list.performItemClick(null, 1, 1);
		Activity detail = FeaturesRun.next(record);
		assertEquals("D0001", ((android.widget.TextView) detail.findViewById(R.id.streamval_tv)).getText().toString());
	}

	@Test
	public void unknownPayeeAndWrongPayPasswordStopOnTheirPage() {
		Activity check = start(FeaturesRun.menu("Zhuanzhang"));
		type(check.getWindow().getDecorView(), R.id.wopay_transfer_check_targetAccountEdt, "18699999999");
		until(() -> check.getString(R.string.wopay_transfer_inputUserNotExist)
				.equals(((android.widget.TextView) check.findViewById(R.id.wopay_transfer_check_errorTipsTV)).getText().toString()), WAIT);
		standin.PayServer.User u = FeaturesRun.realNameWithWithdrawCard();
		long before = u.balance;
		Activity w = start(FeaturesRun.menu("Withdrawals"));
		until(() -> ((android.widget.TextView) w.findViewById(R.id.wopay_withdraw_cashNumEdt)).getText().length() > 0, WAIT);
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_cashAmountEdt, "10");
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_payPasswordEdt, "654321");
		click(w.findViewById(R.id.wopay_withdraw_submitBtn));
		until(() -> "支付密码错误".equals(((android.widget.TextView) w.findViewById(R.id.wopay_withdraw_errorTipsTV)).getText().toString()), WAIT);
		assertEquals(before, u.balance);
	}
}
