package com.unicom.wopay.pay;

import static com.unicom.wopay.WopayRun.click;
import static com.unicom.wopay.WopayRun.type;
import static com.unicom.wopay.WopayRun.until;
import static com.unicom.wopay.pay.FeaturesRun.menu;
import static com.unicom.wopay.pay.FeaturesRun.next;
import static com.unicom.wopay.pay.FeaturesRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.coupons.ui.CouponNormalActivity;
import com.unicom.wopay.finance.ui.FinanceProductDetailActivity;
import com.unicom.wopay.transfer.ui.TransferSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayBase;
import standin.PayServer;

/** One test per job of the payment library's feature screens, each reached from the wallet tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeatureJobsTest {

	@Before
	public void walletTab() {
		FeaturesRun.wallet();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void transferToTypedPayeeMovesTheMoney() {
		String payee = "18600000222";
		if (PayServer.state().user(payee) == null) PayBase.newUser(PayServer.state(), payee, "abc123", "123456");
		long before = PayServer.state().user(payee).balance;
		Activity check = start(menu("Zhuanzhang"));
		type(check.getWindow().getDecorView(), R.id.wopay_transfer_check_targetAccountEdt, payee);
		type(check.getWindow().getDecorView(), R.id.wopay_transfer_check_transferAmountEdt, "12.30");
		until(() -> check.findViewById(R.id.wopay_transfer_check_nextBtn).isEnabled(), 10000);
		click(check.findViewById(R.id.wopay_transfer_check_nextBtn));
		Activity pay = next(check);
		type(pay.getWindow().getDecorView(), R.id.wopay_transfer_payPasswordEdt, "123456");
		until(() -> pay.findViewById(R.id.wopay_transfer_confirmBtn).isEnabled(), 10000);
		click(pay.findViewById(R.id.wopay_transfer_confirmBtn));
		Activity done = next(pay);
		assertTrue(done instanceof TransferSuccessActivity);
		assertEquals(before + 1230, PayServer.state().user(payee).balance);
	}

	@Test
	public void couponsActivateThenListAndLoadTheNextPage() {
		Activity sensitize = next(start(menu("DZJTOP")));
		PayServer.state().codes.remove(PayBase.DEMO_MOBILE);
		click(sensitize.findViewById(R.id.wopay_coupon_getVifiryCodeBtn));
		until(() -> PayServer.state().codes.containsKey(PayBase.DEMO_MOBILE), 10000);
		type(sensitize.getWindow().getDecorView(), R.id.wopay_coupon_vifiryCodeEdt, PayServer.state().codes.get(PayBase.DEMO_MOBILE));
		click(sensitize.findViewById(R.id.wopay_coupon_nextBtn));
		CouponNormalActivity normal = next(sensitize);
		ListView list = (ListView) normal.findViewById(R.id.wopay_coupon_normal_couponlist);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20, 10000);
		normal.onLoadMore();
		until(() -> list.getAdapter().getCount() >= 25, 10000);
	}

	@Test
	public void financeProductListOpensTheProductDetail() {
		Activity main = start(menu("Fund"));
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000);
		list.performItemClick(null, 2, 2);
		Activity detail = next(main);
		assertTrue(detail instanceof FinanceProductDetailActivity);
	}
}
