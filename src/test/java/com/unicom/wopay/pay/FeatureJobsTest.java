package com.unicom.wopay.pay;

import static com.unicom.wopay.WopayRun.click;
import static com.unicom.wopay.WopayRun.type;
import static com.unicom.wopay.WopayRun.until;
import static com.unicom.wopay.pay.FeaturesRun.menu;
import static com.unicom.wopay.pay.FeaturesRun.next;
import static com.unicom.wopay.pay.FeaturesRun.WAIT;
import static com.unicom.wopay.pay.FeaturesRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.WopayRun;
import com.unicom.wopay.coupons.ui.CouponNormalActivity;
import com.unicom.wopay.finance.ui.FinanceProductDetailActivity;
import com.unicom.wopay.recharge.ui.RechargeBankSuccessActivity;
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
		until(() -> check.findViewById(R.id.wopay_transfer_check_nextBtn).isEnabled(), WAIT);
		click(check.findViewById(R.id.wopay_transfer_check_nextBtn));
		Activity pay = next(check);
		type(pay.getWindow().getDecorView(), R.id.wopay_transfer_payPasswordEdt, "123456");
		until(() -> pay.findViewById(R.id.wopay_transfer_confirmBtn).isEnabled(), WAIT);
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
		until(() -> PayServer.state().codes.containsKey(PayBase.DEMO_MOBILE), WAIT);
		type(sensitize.getWindow().getDecorView(), R.id.wopay_coupon_vifiryCodeEdt, PayServer.state().codes.get(PayBase.DEMO_MOBILE));
		click(sensitize.findViewById(R.id.wopay_coupon_nextBtn));
		CouponNormalActivity normal = next(sensitize);
		ListView list = (ListView) normal.findViewById(R.id.wopay_coupon_normal_couponlist);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20 && !WopayRun.lastDialog().isShowing(), WAIT);
		normal.onLoadMore();
		until(() -> list.getAdapter().getCount() >= 25, WAIT);
	}

	@Test
	public void financeProductListOpensTheProductDetail() {
		Activity main = start(menu("Fund"));
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, WAIT);
		list.performItemClick(null, 2, 2);
		Activity detail = next(main);
		assertTrue(detail instanceof FinanceProductDetailActivity);
	}

	@Test
	public void rechargeByPhoneCardCreditsTheBalance() {
		long before = PayServer.state().user(PayBase.DEMO_MOBILE).balance;
		Activity card = start(menu("TOP_Recharge"));
		until(() -> card.findViewById(R.id.wopay_recharge_card_amount1Btn).getTag(R.id.wopay_recharge_card_amount1Btn) != null, WAIT);
		type(card.getWindow().getDecorView(), R.id.wopay_recharge_card_cardNoEdt, "123456789012341");
		type(card.getWindow().getDecorView(), R.id.wopay_recharge_card_cardPasswordEdt, "1234567890123456789");
		click(card.findViewById(R.id.wopay_recharge_card_submitBtn));
		Activity doing = next(card);
		Activity done = next(doing);
		assertTrue(done instanceof com.unicom.wopay.recharge.ui.RechargeCardSuccessActivity);
		assertTrue(PayServer.state().user(PayBase.DEMO_MOBILE).balance > before);
	}

	@Test
	public void rechargeByBankCardFromTheBoundCardThenByBindingANewOne() {
		PayServer.User u = PayServer.state().user(PayBase.DEMO_MOBILE);
		long before = u.balance;
		click(FeaturesRun.wallet.findViewById(R.id.wopay_money_main_wallet));
		Activity account = next(FeaturesRun.wallet);
		click(account.findViewById(R.id.wopay_money_rechargeWoBtn));
		Activity binded = next(account);
		until(() -> text(binded, R.id.wopay_recharge_bank_binded_bankNameBtn).endsWith("1234"), WAIT);
		type(binded.getWindow().getDecorView(), R.id.wopay_recharge_bank_binded_rechargeAmountEdt, "20");
		type(binded.getWindow().getDecorView(), R.id.wopay_recharge_bank_binded_payPasswordEdt, "123456");
		click(binded.findViewById(R.id.wopay_recharge_bank_binded_submitBtn));
		assertTrue(next(binded) instanceof RechargeBankSuccessActivity);
		assertEquals(before + 2000, u.balance);
		// a new card: checked, its agreement read, bound with the code sent to the bank mobile, charged at once
		click(binded.findViewById(R.id.wopay_recharge_bank_binded_bankCardAddEdt));
		Activity check = next(binded);
		type(check.getWindow().getDecorView(), R.id.wopay_recharge_bank_check_bankCardNoEdt, "6222020000005678");
		click(check.findViewById(R.id.wopay_recharge_bank_check_nextBtn));
		Activity bind = next(check);
		android.view.View form = bind.getWindow().getDecorView();
		type(form, R.id.wopay_recharge_bank_idNumberEdt, "11010519491231002X");
		type(form, R.id.wopay_recharge_bank_mobileNumEdt, "18600000005");
		click(bind.findViewById(R.id.wopay_recharge_bank_agreenTitle));
		assertTrue(next(bind) instanceof com.unicom.wopay.recharge.ui.RechargeBankAgreeActivity);
		PayServer.state().codes.remove("18600000005");
		click(bind.findViewById(R.id.wopay_recharge_bank_sendSmsBtn));
		until(() -> PayServer.state().codes.containsKey("18600000005"), WAIT);
		type(form, R.id.wopay_recharge_bank_smsNumEdt, PayServer.state().codes.get("18600000005"));
		type(form, R.id.wopay_recharge_bank_rechargeAmountEdt, "30");
		type(form, R.id.wopay_recharge_bank_payPasswordEdt, "123456");
		click(bind.findViewById(R.id.wopay_recharge_bank_agreeCbx));
		click(bind.findViewById(R.id.wopay_recharge_bank_submitBtn));
		assertTrue(next(bind) instanceof RechargeBankSuccessActivity);
		assertEquals(before + 5000, u.balance);
		assertEquals("6222020000005678", u.cards.get(u.cards.size() - 1).get("201102"));
	}

	@Test
	public void withdrawToTheBoundCardDebitsTheBalance() {
		standin.PayServer.User u = FeaturesRun.realNameWithWithdrawCard();
		long before = u.balance;
		Activity w = start(menu("Withdrawals"));
		until(() -> text(w, R.id.wopay_withdraw_cashNumEdt).contains("3"), WAIT);
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_cashAmountEdt, "10");
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_payPasswordEdt, "123456");
		click(w.findViewById(R.id.wopay_withdraw_submitBtn));
		Activity done = next(w);
		assertTrue(done instanceof com.unicom.wopay.withdraw.ui.WithdrawSuccessActivity);
		assertEquals(before - 1000, u.balance);
	}

	@Test
	public void creditPaySignUpForAnUnsignedUser() {
		android.support.v4.app.FragmentActivity credit = start(FeaturesRun.link("Credit", null));
		until(() -> credit.getSupportFragmentManager().findFragmentById(R.id.credit_content_container) != null, WAIT);
		android.view.View signUp = credit.getSupportFragmentManager().findFragmentById(R.id.credit_content_container).getView();
		assertTrue(credit.getSupportFragmentManager().findFragmentById(R.id.credit_content_container) instanceof com.unicom.wopay.creditpay.ui.CreditPaySignedFragment);
		until(() -> ((TextView) signUp.findViewById(R.id.credit_pay_signed_youline_tv)).getText().length() > 0, WAIT);
		type(signUp, R.id.credit_pay_signed_id_et, "11010519491231002X");
		click(signUp.findViewById(R.id.credit_pay_signed_done));
		until(() -> WopayRun.lastDialog().findViewById(R.id.wopay_creditpay_signed_ok_btn) != null, WAIT);
		click(WopayRun.lastDialog().findViewById(R.id.wopay_creditpay_signed_ok_btn));
		until(() -> credit.getSupportFragmentManager().findFragmentById(R.id.credit_content_container) instanceof com.unicom.wopay.creditpay.ui.CreditPaySignedOkFragment, WAIT);
	}

	@Test
	public void gameModuleLoadsTheShopPageWithTheRetryBridge() throws Exception {
		Activity game = start(FeaturesRun.link("handpayGame", "http://router.paygate.example:55351"));
		android.webkit.WebView web = (android.webkit.WebView) game.findViewById(R.id.webView);
		until(() -> String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("jsessionid"), WAIT);
		Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("wo");
		assertTrue(bridge.getClass().getMethod("refreshOnAndroid").isAnnotationPresent(android.webkit.JavascriptInterface.class));
	}

	@Test
	public void purchaseGoodsListOpensTheGoodsDetail() {
		Activity list = start(menu("limitSale"));
		ListView goods = (ListView) list.findViewById(R.id.yListView);
		until(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 2, WAIT);
		goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
		Activity detail = next(list);
		assertTrue(detail instanceof com.unicom.wopay.purchase.ui.PurchaseGoodsDetailActivity);
	}

	@Test
	public void fundPageLoadsTheAddressTheServerGives() {
		Activity fund = start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.unicom.wopay.fund.ui.FundWebActivity.class));
		android.webkit.WebView web = (android.webkit.WebView) fund.findViewById(R.id.webview);
		until(() -> String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("/fund?"), WAIT);
	}

	@Test
	public void payCodeShownThenTheChosenCardComesBackAsDefaultType() {
		Activity wallet = FeaturesRun.wallet;
		click(wallet.findViewById(R.id.wopay_money_main_pay));
		Activity scan = next(wallet);
		until(() -> text(scan, R.id.bar_tv).length() > 10, WAIT);
		click(scan.findViewById(R.id.changeTypeTv));
		android.content.Intent toSetting = org.robolectric.Shadows.shadowOf(scan).getNextStartedActivityForResult().intent;
		com.unicom.wopay.pay.ui.PaySettingActivity setting = start(toSetting);
		ListView banks = (ListView) setting.findViewById(R.id.banklist);
		until(() -> banks.getAdapter() != null && banks.getAdapter().getCount() > 1, WAIT);
		banks.performItemClick(null, 1, 1);
		setting.KJCZ07();
		until(setting::isFinishing, WAIT);
		org.robolectric.Shadows.shadowOf(scan).receiveResult(toSetting, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(setting).getResultIntent());
		assertEquals("工商银行", text(scan, R.id.wopay_paymode_tv));
	}
}
