/*
 * Drives the payment library's feature screens under Robolectric by typing into fields, clicking
 * views and waiting with until(..., WAIT), then checks both what each screen shows and the records
 * held in PayServer.state(). Screens are chained with start() for the first and next() for each
 * one a step starts, so each local activity is one step of the flow. PayServer.state() is shared
 * by every test: its users' balances, extra maps and the codes map keyed by phone. Balance checks
 * are therefore made against a value read just before the step, not against a fixed number. The
 * helpers billsShow, signCard, typeCode, pick, credit and retryFromTheErrorPage hold the steps
 * several tests repeat, and each test starts from the wallet tab set up in walletTab.
 */
package com.unicom.wopay.pay;

import static com.unicom.wopay.WopayRun.click;
import static com.unicom.wopay.WopayRun.type;
import static com.unicom.wopay.WopayRun.until;
import static com.unicom.wopay.pay.FeaturesRun.menu;
import static com.unicom.wopay.pay.FeaturesRun.next;
import static com.unicom.wopay.pay.FeaturesRun.WAIT;
import static com.unicom.wopay.pay.FeaturesRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.annotation.Config;

import standin.PayBase;
import standin.PayFeatures;
import standin.PayServer;

/** One test per job of the payment library's feature screens, each reached from the wallet tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeaturesRun.PostingWebView.class)
public class FeatureJobsTest {

	/**
	 * Runs before every test, so each one starts from FeaturesRun.wallet(); tests that click
	 * wallet buttons, and billsShow, then use the FeaturesRun.wallet field as the screen to click
	 * from.
	 */
	@Before
	public void walletTab() {
		FeaturesRun.wallet();
	}

	/**
	 * Casts the found view to TextView, so id must name a TextView or a subclass such as a Button
	 * or EditText in a's tree; an id that is not there gives a NullPointerException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void transferToTypedPayeeMovesTheMoney() {
		// The payee is created only when absent, so a second run against the same server state
		// does not make a duplicate user.
		String payee = "18600000222";
		if (PayServer.state().user(payee) == null) PayBase.newUser(PayServer.state(), payee, "abc123", "123456");
		// Balances are longs in hundredths of a yuan: the 12.30 typed below must raise this by
		// exactly 1230.
		long before = PayServer.state().user(payee).balance;
		// menu(...) is the intent of a grid item; start() brings that screen up and next() returns
		// whichever screen a step starts, so check, pay and done are the three screens of a
		// transfer in order.
		Activity check = start(menu("Zhuanzhang"));
		type(check.getWindow().getDecorView(), R.id.wopay_transfer_check_targetAccountEdt, payee);
		type(check.getWindow().getDecorView(), R.id.wopay_transfer_check_transferAmountEdt, "12.30");
		// The next button is only enabled once both fields are accepted, so a click before this
		// wait could do nothing.
		until(() -> check.findViewById(R.id.wopay_transfer_check_nextBtn).isEnabled(), WAIT);
		click(check.findViewById(R.id.wopay_transfer_check_nextBtn));
		Activity pay = next(check);
		type(pay.getWindow().getDecorView(), R.id.wopay_transfer_payPasswordEdt, "123456");
		// The same wait for the confirm button, which needs the six-digit pay password in its
		// field first.
		until(() -> pay.findViewById(R.id.wopay_transfer_confirmBtn).isEnabled(), WAIT);
		click(pay.findViewById(R.id.wopay_transfer_confirmBtn));
		Activity done = next(pay);
		assertTrue(done instanceof TransferSuccessActivity);
		// 12.30 typed is 1230 in hundredths, credited to the payee's own record.
		assertEquals(before + 1230, PayServer.state().user(payee).balance);
		billsShow(R.id.transferMenuItem, "[18600000222]"); // a transfer out (03A) names the payee
	}

	/** The wallet's bills of a kind (its menu item) once the newest one, opened, shows the text. */
	static void billsShow(int item, String text) {
		// Clicks the bill button on FeaturesRun.wallet itself, whatever screen the caller ended
		// on, and takes the screen it starts.
		click(FeaturesRun.wallet.findViewById(R.id.wopay_header_moneyBillBtn));
		Activity bills = next(FeaturesRun.wallet);
		ListView all = (ListView) bills.findViewById(R.id.yListView); // the account list loaded first
		// Header and footer views are counted out, so the wait ends only once the account list
		// holds real rows and not just its added views.
		until(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount() + all.getFooterViewsCount(), WAIT);
		// The title button opens a popup of bill kinds; item is looked up in the newest popup
		// window Robolectric recorded, so it must be one of that popup's menu item ids, such as
		// transferMenuItem.
		click(bills.findViewById(R.id.billTitleBtn));
		click(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
		// The condition requires kind != all because choosing a kind puts a new ListView under
		// yListView; without it the old account list, already full, would pass at once and its
		// rows would be tapped.
		until(() -> {
			ListView kind = (ListView) bills.findViewById(R.id.yListView);
			return kind != all && kind.getAdapter() != null && kind.getAdapter().getCount() > kind.getHeaderViewsCount() + kind.getFooterViewsCount();
		}, WAIT);
		((ListView) bills.findViewById(R.id.yListView)).performItemClick(null, 1, 1); // a row's details show when it is tapped
		// Callers pass the text in square brackets, the same form the withdraw test counts "[删除]"
		// in from AppRun.texts, so the match is against a whole shown text.
		until(() -> cn.sysavex.wallet.AppRun.texts(bills.getWindow().getDecorView()).contains(text), WAIT);
	}

	@Test
	public void couponsActivateThenListAndLoadTheNextPage() {
		// The coupon grid item's screen starts the activation screen by itself, which next()
		// returns.
		Activity sensitize = next(start(menu("DZJTOP")));
		// The demo phone's old code is dropped first, so the containsKey wait below only passes
		// for a code sent by this click.
		PayServer.state().codes.remove(PayBase.DEMO_MOBILE);
		click(sensitize.findViewById(R.id.wopay_coupon_getVifiryCodeBtn));
		until(() -> PayServer.state().codes.containsKey(PayBase.DEMO_MOBILE), WAIT);
		// The code typed is read straight from PayServer's map for the demo phone.
		type(sensitize.getWindow().getDecorView(), R.id.wopay_coupon_vifiryCodeEdt, PayServer.state().codes.get(PayBase.DEMO_MOBILE));
		click(sensitize.findViewById(R.id.wopay_coupon_nextBtn));
		CouponNormalActivity normal = next(sensitize);
		ListView list = (ListView) normal.findViewById(R.id.wopay_coupon_normal_couponlist);
		// the screen loads page 1 in onResume and again in the pull refresh it posts 500 ms after onCreate: load more after both
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20 && !WopayRun.lastDialog().isShowing(), WAIT);
		// The 600 ms idle lets the refresh posted 500 ms after onCreate run; the second wait then
		// lets it finish, so a late page 1 does not replace the rows loaded more below.
		WopayRun.idle(600);
		until(() -> list.getAdapter().getCount() >= 20 && !WopayRun.lastDialog().isShowing(), WAIT);
		// getView builds a fresh row for position 1 from the adapter, so the checks read the bound
		// data rather than a row on screen.
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("￥ 50.00", ((TextView) row.findViewById(R.id.wopay_coupon_normal_list_balance)).getText().toString());
		assertEquals("有效期：2099.12.31", ((TextView) row.findViewById(R.id.wopay_coupon_normal_list_date)).getText().toString());
		// onLoadMore is called directly, as reaching the list's end would; the count must then
		// reach 25, so the next page adds at least 5 rows to the 20 of page 1.
		normal.onLoadMore();
		until(() -> list.getAdapter().getCount() >= 25, WAIT);
		// the first coupon's code, the shops that take it, then a shop of one of them takes 12.50 from it
		list.performItemClick(row, 1, 1);
		Activity code = next(normal);
		// A code text longer than 10 characters means the code has come from the server.
		until(() -> text(code, R.id.wopay_coupon_codebar_bar_tv).length() > 10, WAIT);
		click(code.findViewById(R.id.wopay_coupon_codebar_shop));
		android.widget.ExpandableListView shops = (android.widget.ExpandableListView) next(code).findViewById(R.id.coupon_couponlist);
		// The shop screen lists two groups; the first must hold three shops.
		until(() -> shops.getExpandableListAdapter().getGroupCount() == 2, WAIT);
		assertEquals(3, shops.getExpandableListAdapter().getChildrenCount(0));
		// Spaces are removed from the shown code before shopTakes charges it 1250, that is 12.50,
		// as shop "S0201"; the code screen then starts the paid screen.
		PayFeatures.shopTakes(text(code, R.id.wopay_coupon_codebar_bar_tv).replace(" ", ""), 1250, "S0201");
		Activity paid = next(code);
		assertEquals("￥12.50", text(paid, R.id.wopay_coupon_pay_sucess_moneyTv));
		((com.unicom.wopay.coupons.ui.CouponBarCodeActivity) code).onMenuSelected(2);
		ListView records = (ListView) next(code).findViewById(R.id.coupon_trans_list);
		// count > 1 makes sure position 1, read next, exists.
		until(() -> records.getAdapter() != null && records.getAdapter().getCount() > 1, WAIT);
		android.view.View record = records.getAdapter().getView(1, null, records);
		// The 12.50 taken above comes back as a minus amount in yuan, with the shop that took it.
		assertEquals("- 12.50元", ((TextView) record.findViewById(R.id.coupon_trans_item_balancetv)).getText().toString());
		assertEquals("沃便利店国贸店", ((TextView) record.findViewById(R.id.coupon_trans_item_shopnametv)).getText().toString());
	}

	@Test
	public void couponECardsListTenThenLoadTheNextPage() {
		// Twelve cards are set in the demo user's extra map under "ecards" before the screen
		// starts, so its first request finds them; only the "201101" value differs, "E1" to "E12",
		// which lets the order be checked.
		java.util.List<java.util.Map<String, String>> cards = new java.util.ArrayList<>();
		for (int i = 1; i <= 12; i++)
			cards.add(new java.util.HashMap<>(java.util.Map.of("201101", "E" + i, "201102", "JD", "201104", "10", "201107", "20250101", "201108", "120000")));
		PayServer.state().user(PayBase.DEMO_MOBILE).extra.put("ecards", cards);
		com.unicom.wopay.coupons.ui.CouponECardActivity ecards = start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				com.unicom.wopay.coupons.ui.CouponECardActivity.class));
		ListView list = (ListView) ecards.findViewById(R.id.wopay_coupon_ecard_couponlist);
		// The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is kept and its
		// counts are of cards only; the cast fails if the list has no header or footer.
		android.widget.ListAdapter shown = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 10 of the 12 cards.
		until(() -> shown.getCount() == 10, WAIT);
		ecards.onLoadMore(); // the user at the end of the list: the last two come under the first ten
		until(() -> shown.getCount() == 12, WAIT);
		// "E1" first and "E12" last show the second page was added after the first, in order.
		assertEquals("E1", ((com.unicom.wopay.coupons.bean.CouponECardBean) shown.getItem(0)).getOrderNum());
		assertEquals("E12", ((com.unicom.wopay.coupons.bean.CouponECardBean) shown.getItem(11)).getOrderNum());
	}

	/** Signs a new card on a card check and join screen: the card, the holder's name and id, the code sent to the phone. */
	static Activity signCard(Activity check, String card) {
		// form is the window's root view, in which type() finds each field by id.
		android.view.View form = check.getWindow().getDecorView();
		// The id field must be visible, so this helper fits only a check screen that asks for the
		// holder's name and id, as it does for the new users here.
		assertEquals(android.view.View.VISIBLE, check.findViewById(R.id.wopay_bankcard_join_idNumberEdt).getVisibility());
		type(form, R.id.wopay_me_bankcard_check_cardNoEdt, card);
		type(form, R.id.wopay_bankcard_join_realNameEdt, "李四");
		type(form, R.id.wopay_bankcard_join_idNumberEdt, "11010519491231002X");
		click(check.findViewById(R.id.wopay_finance_check_nextBtn));
		Activity join = next(check);
		// The join screen fills in the card's phone; spaces are removed so the same string keys
		// PayServer's code map.
		String phone = text(join, R.id.wopay_bankcard_join_mobileNumEdt).replace(" ", "");
		type(join.getWindow().getDecorView(), R.id.wopay_bankcard_join_mobileNumEdt, phone); // the card's phone, confirmed
		// The old code for that phone is dropped, so typeCode waits for the one this send
		// produces.
		PayServer.state().codes.remove(phone);
		// The send button must already be enabled; typeCode then waits for it to turn disabled
		// while it counts down.
		assertTrue(join.findViewById(R.id.wopay_bankcard_join_sendSmsBtn).isEnabled());
		click(join.findViewById(R.id.wopay_bankcard_join_sendSmsBtn));
		typeCode(join, phone);
		click(join.findViewById(R.id.wopay_bankcard_join_agreeCbx));
		click(join.findViewById(R.id.wopay_bankcard_join_submitBtn));
		// Returns the screen the submit starts: the purchase screen in the finance product test,
		// the fund intro in the little fund test.
		return next(join);
	}

	/** Types the code the stand-in sent to phone into the SMS field of a, once a has the answer (its send button counts down). */
	static void typeCode(Activity a, String phone) {
		// Both halves are needed: the code in the map shows the server sent it, and the disabled
		// button shows the screen has handled the reply before the code is typed.
		until(() -> PayServer.state().codes.containsKey(phone) && !a.findViewById(R.id.wopay_bankcard_join_sendSmsBtn).isEnabled(), WAIT);
		type(a.getWindow().getDecorView(), R.id.wopay_bankcard_join_smsNumEdt, PayServer.state().codes.get(phone));
	}

	@Test
	public void financeProductBoughtWithANewCardIsHeldInMyAssets() {
		// A new user, so its assets start empty and the checks on one held product of 2000.00 can
		// hold.
		PayServer.User u = FeaturesRun.newUser("18600000301");
		Activity main = start(menu("Fund"));
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		// count > 3 makes sure the product rows clicked by position exist.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, WAIT);
		list.performItemClick(null, 2, 2); // 1 is my assets
		Activity detail = next(main);
		assertTrue(detail instanceof FinanceProductDetailActivity);
		// The detail's date field must read four digits, a dot, two digits, a dot, two digits.
		assertTrue(text(detail, R.id.wopay_finance_param_content4).matches("\\d{4}\\.\\d{2}\\.\\d{2}"));
		until(() -> text(detail, R.id.submitBtn).equals("开始抢购"), WAIT); // the amount refreshed on resume has come
		click(detail.findViewById(R.id.submitBtn));
		Activity code = next(detail);
		// "WO2015" is the code typed for this product; the screen after it is the card check,
		// where signCard takes over.
		type(code.getWindow().getDecorView(), R.id.wopay_finance_codeEt, "WO2015");
		click(code.findViewById(R.id.wopay_finance_goonBtn));
		Activity buy = signCard(next(code), "6222020000007777");
		// the accepted code comes back to the product: a second submit there goes on to the purchase, not to the code again
		org.robolectric.Shadows.shadowOf(detail).receiveResult(code.getIntent(), org.robolectric.Shadows.shadowOf(code).getResultCode(),
				org.robolectric.Shadows.shadowOf(code).getResultIntent());
		// With the code result handed back, this click starts the purchase screen; it is checked
		// by class name in the recorded intent, and the buy screen signCard returned is used from
		// here on.
		click(detail.findViewById(R.id.submitBtn));
		until(() -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null, WAIT);
		assertEquals(com.unicom.wopay.finance.ui.FinanceProductPurchaseActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The user's old code is cleared so typeCode waits for the one this purchase sends.
		PayServer.state().codes.remove(u.mobile);
		type(buy.getWindow().getDecorView(), R.id.wopay_finance_amountEt, "2000");
		// The expected revenue is shown for the typed 2000 and must contain 7.39 before the code
		// is asked for.
		until(() -> text(buy, R.id.wopay_finance_expected_revenueTv).contains("7.39"), WAIT);
		click(buy.findViewById(R.id.wopay_bankcard_join_sendSmsBtn));
		typeCode(buy, u.mobile);
		click(buy.findViewById(R.id.wopay_finance_agreeCbx));
		click(buy.findViewById(R.id.wopay_bankcard_join_submitBtn));
		Activity done = next(buy);
		assertTrue(done instanceof com.unicom.wopay.finance.ui.FinanceProductPurchaseSuccessActivity);
		click(done.findViewById(R.id.wopay_finance_iknowBtn));
		Activity assets = next(done);
		ListView held = (ListView) assets.findViewById(R.id.wopay_finance_total_product_assetsLv);
		// One product held, worth the 2000.00 just bought.
		until(() -> held.getAdapter().getCount() == 1, WAIT);
		assertEquals("2000.00", text(assets, R.id.wopay_finance_total_assetsTv));
		held.performItemClick(null, 0, 0);
		assertTrue(text(next(assets), R.id.wopay_finance_param_content1).matches("\\d{4}\\.\\d{2}\\.\\d{2}"));
		// signing the new card left the user's realState at "1".
		assertEquals("1", u.realState);
		// the list shows the assets; the next product's code is optional: on to the purchase, no code asked
		Activity again = start(menu("Fund"));
		ListView list2 = ((com.handmark.pulltorefresh.library.PullToRefreshListView) again.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		until(() -> list2.getAdapter() != null && list2.getAdapter().getCount() > 3, WAIT);
		// Row 1 of the product list shows the same 2000.00 total as the assets screen.
		assertEquals("2000.00", ((TextView) list2.getAdapter().getView(1, null, list2).findViewById(R.id.wopay_finance_total_assetsTv)).getText().toString());
		// Position 3 is the product whose code is optional, unlike the one at position 2.
		list2.performItemClick(null, 3, 3);
		Activity optional = next(again);
		until(() -> text(optional, R.id.submitBtn).equals("开始抢购"), WAIT); // the amount refreshed on resume has come
		click(optional.findViewById(R.id.submitBtn));
		assertTrue(next(optional) instanceof com.unicom.wopay.finance.ui.FinanceProductPurchaseActivity);
	}

	@Test
	public void littleFundInvestedWithANewCardThenRedeemed() {
		PayServer.User u = FeaturesRun.newUser("18600000302");
		Activity main = start(menu("Fund"));
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		// A one-element array lets the lambda store the row it finds, since locals a lambda
		// captures must be effectively final.
		int[] row = { -1 };
		until(() -> {
			// Rows from 1 are searched by product name on every poll, so the test does not depend
			// on the product's position; with two matches the last one wins.
			for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if ("小财神".equals(((com.unicom.wopay.finance.bean.FinanceProductInfo) list.getAdapter().getItem(i)).productName)) row[0] = i;
			return row[0] > 0;
		}, WAIT);
		// The found row must show the yield "4.12%".
		assertEquals("4.12%", ((TextView) list.getAdapter().getView(row[0], null, list).findViewById(R.id.wopay_finace_product_yeildTv)).getText().toString());
		list.performItemClick(null, row[0], row[0]);
		Activity account = next(main);
		// 0.00 for a new user; the wait also shows the account screen's data has come.
		until(() -> text(account, R.id.wopay_finance_mammon_total_amountTv).equals("0.00"), WAIT);
		click(account.findViewById(R.id.btn_wopay_finance_mammon_invest));
		// The new user has no card, so investing goes through the card check; signCard returns the
		// product intro.
		Activity intro = signCard(next(account), "6222020000008888");
		until(() -> !WopayRun.lastDialog().isShowing(), WAIT); // the user taps on once the product list has come
		click(intro.findViewById(R.id.wopay_finance_agreeCbx));
		click(intro.findViewById(R.id.wopay_finance_check_nextBtn));
		Activity buy = next(intro);
		// The code is cleared again so typeCode waits for the invest's own code.
		PayServer.state().codes.remove(u.mobile);
		type(buy.getWindow().getDecorView(), R.id.wopay_finance_amountEt, "500");
		click(buy.findViewById(R.id.wopay_bankcard_join_sendSmsBtn));
		typeCode(buy, u.mobile);
		click(buy.findViewById(R.id.wopay_finance_invest_submitBtn));
		Activity done = next(buy);
		// The revenue day text must start with "20", the first digits of a year.
		assertTrue(text(done, R.id.wopay_finance_show_revenue_dayTv).startsWith("20"));
		click(done.findViewById(R.id.wopay_finance_backBtn));
		Activity again = next(done);
		// The account screen shown again must total the 500.00 invested.
		until(() -> text(again, R.id.wopay_finance_mammon_total_amountTv).equals("500.00"), WAIT);
		click(again.findViewById(R.id.btn_wopay_finance_mammon_redeem));
		Activity redeem = next(again);
		type(redeem.getWindow().getDecorView(), R.id.wopay_finance_redeem_amountEt, "200");
		click(redeem.findViewById(R.id.wopay_finance_redeem_submitBtn));
		assertTrue(next(redeem) instanceof com.unicom.wopay.finance.ui.FinanceMammonRedeemSuccessActivity);
		// 500 invested less 200 redeemed leaves 300.00, held as 30000 under "fund"; 30000L is
		// boxed to a Long, so the stored value must be a Long too.
		assertEquals(30000L, u.extra.get("fund"));
		// again is still alive under the redeem screens; tapping its total opens the records,
		// where the invest and the redeem make two.
		click(again.findViewById(R.id.wopay_finance_mammon_total_amountTv));
		Activity records = next(again);
		ListView trades = (ListView) records.findViewById(R.id.wopay_finance_mammon_recordsLv);
		until(() -> trades.getAdapter() != null && trades.getAdapter().getCount() == 2, WAIT);
	}

	@Test
	public void rechargeByPhoneCardCreditsTheBalance() {
		long before = PayServer.state().user(PayBase.DEMO_MOBILE).balance;
		Activity card = start(menu("TOP_Recharge"));
		// The amount buttons get a tag once the server's prices are in; waiting on the first one's
		// tag keeps the typing from starting before that.
		until(() -> card.findViewById(R.id.wopay_recharge_card_amount1Btn).getTag(R.id.wopay_recharge_card_amount1Btn) != null, WAIT);
		// a card the server refuses (its number ends in 0): the failure screen says why
		type(card.getWindow().getDecorView(), R.id.wopay_recharge_card_cardNoEdt, "123456789012340");
		type(card.getWindow().getDecorView(), R.id.wopay_recharge_card_cardPasswordEdt, "1234567890123456789");
		click(card.findViewById(R.id.wopay_recharge_card_submitBtn));
		// next(next(card)): the submit starts a screen in progress first, which then starts the
		// failure screen.
		Activity refused = next(next(card));
		assertEquals("充值卡无效", text(refused, R.id.wopay_recharge_card_fail_msgTv));
		click(card.findViewById(R.id.wopay_recharge_card_amount2Btn)); // the 50-yuan card (prices run high to low)
		// 0.5% of 50.00 is 0.25.
		assertEquals("0.25元", text(card, R.id.wopay_recharge_card_feesAmountEdt));
		type(card.getWindow().getDecorView(), R.id.wopay_recharge_card_cardNoEdt, "123456789012341");
		click(card.findViewById(R.id.wopay_recharge_card_submitBtn));
		Activity doing = next(card);
		Activity done = next(doing);
		assertTrue(done instanceof com.unicom.wopay.recharge.ui.RechargeCardSuccessActivity);
		// a 50-yuan card less its 0.5% fee
		assertEquals(before + 5000 - 25, PayServer.state().user(PayBase.DEMO_MOBILE).balance);
		assertEquals("49.75元", text(done, R.id.wopay_recharge_card_success_rechargeAmountEdt));
		// The new balance in hundredths over 100 with two decimals, e.g. 12345 + 4975 = 17320
		// shows "173.20元".
		assertEquals(String.format("%.2f元", (before + 4975) / 100.0), text(done, R.id.wopay_recharge_card_success_balanceEdt));
		billsShow(R.id.rechargeMenuItem, "[联通充值卡 ****2341]"); // a card recharge (01B) names its card as the channel
	}

	@Test
	public void rechargeByBankCardFromTheBoundCardThenByBindingANewOne() {
		// u is the live server record, so its balance field is read again after each payment.
		PayServer.User u = PayServer.state().user(PayBase.DEMO_MOBILE);
		long before = u.balance;
		click(FeaturesRun.wallet.findViewById(R.id.wopay_money_main_wallet));
		Activity account = next(FeaturesRun.wallet);
		click(account.findViewById(R.id.wopay_money_rechargeWoBtn));
		Activity binded = next(account);
		// The bound card's button shows its last four digits once the card list has come.
		until(() -> text(binded, R.id.wopay_recharge_bank_binded_bankNameBtn).endsWith("1234"), WAIT);
		// the card chooser lists the bound card, without the words for no card
		click(binded.findViewById(R.id.wopay_recharge_bank_binded_bankNameBtn));
		android.app.Dialog chooser = WopayRun.lastDialog();
		// The chooser lists exactly the one bound card.
		assertEquals(1, ((ListView) chooser.findViewById(R.id.wopay_recharge_bank_select_listView)).getAdapter().getCount());
		assertEquals(android.view.View.GONE, chooser.findViewById(R.id.empty_tv).getVisibility());
		click(chooser.findViewById(R.id.wopay_alert_positive)); // 取消
		assertFalse(chooser.isShowing());
		type(binded.getWindow().getDecorView(), R.id.wopay_recharge_bank_binded_rechargeAmountEdt, "20");
		type(binded.getWindow().getDecorView(), R.id.wopay_recharge_bank_binded_payPasswordEdt, "123456");
		click(binded.findViewById(R.id.wopay_recharge_bank_binded_submitBtn));
		Activity paid = next(binded);
		assertTrue(paid instanceof RechargeBankSuccessActivity);
		// 20 typed adds 2000.
		assertEquals(before + 2000, u.balance);
		click(paid.findViewById(R.id.wopay_recharge_bank_success_backBtn)); // left before its move to the balance screen 5 s on
		assertTrue(next(paid) instanceof com.unicom.wopay.wallet.view.WochangeAcountActivity);
		// a new card: checked, its agreement read, bound with the code sent to the bank mobile, charged at once
		click(binded.findViewById(R.id.wopay_recharge_bank_binded_bankCardAddEdt));
		Activity check = next(binded);
		// A card number other than the bound one ending in 1234.
		type(check.getWindow().getDecorView(), R.id.wopay_recharge_bank_check_bankCardNoEdt, "6222020000005678");
		click(check.findViewById(R.id.wopay_recharge_bank_check_nextBtn));
		Activity bind = next(check);
		android.view.View form = bind.getWindow().getDecorView();
		type(form, R.id.wopay_recharge_bank_idNumberEdt, "11010519491231002X");
		type(form, R.id.wopay_recharge_bank_mobileNumEdt, "18600000005");
		// The agreement title starts the agreement screen; bind stays under it and its form is
		// filled in after.
		click(bind.findViewById(R.id.wopay_recharge_bank_agreenTitle));
		assertTrue(next(bind) instanceof com.unicom.wopay.recharge.ui.RechargeBankAgreeActivity);
		// The bank mobile's old code is dropped so the wait below only passes for a new one.
		PayServer.state().codes.remove("18600000005");
		click(bind.findViewById(R.id.wopay_recharge_bank_sendSmsBtn));
		until(() -> PayServer.state().codes.containsKey("18600000005"), WAIT);
		type(form, R.id.wopay_recharge_bank_smsNumEdt, PayServer.state().codes.get("18600000005"));
		type(form, R.id.wopay_recharge_bank_rechargeAmountEdt, "30");
		type(form, R.id.wopay_recharge_bank_payPasswordEdt, "123456");
		click(bind.findViewById(R.id.wopay_recharge_bank_agreeCbx));
		click(bind.findViewById(R.id.wopay_recharge_bank_submitBtn));
		assertTrue(next(bind) instanceof RechargeBankSuccessActivity);
		// 20 from the bound card plus 30 from the new one is 50.00, or 5000.
		assertEquals(before + 5000, u.balance);
		// The last card in the user's list holds the new number under "201102".
		assertEquals("6222020000005678", u.cards.get(u.cards.size() - 1).get("201102"));
	}

	@Test
	public void withdrawToTheBoundCardDebitsTheBalance() {
		// u is the server record whose balance the withdrawal takes from.
		standin.PayServer.User u = FeaturesRun.realNameWithWithdrawCard();
		long before = u.balance;
		Activity w = start(menu("Withdrawals"));
		until(() -> text(w, R.id.wopay_withdraw_cashNumEdt).contains("5"), WAIT); // the withdrawals left this month
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_cashAmountEdt, "10");
		type(w.getWindow().getDecorView(), R.id.wopay_withdraw_payPasswordEdt, "123456");
		click(w.findViewById(R.id.wopay_withdraw_submitBtn));
		Activity done = next(w);
		assertTrue(done instanceof com.unicom.wopay.withdraw.ui.WithdrawSuccessActivity);
		// 10 typed takes 1000.
		assertEquals(before - 1000, u.balance);
		billsShow(R.id.withdrawMenuItem, "[工商银行 ****9876]"); // a withdrawal (04A) names its bank and card
		// another card, bound from the card manager: its bank (with that bank's logo), its province and city
		click(w.findViewById(R.id.wopay_withdraw_bankCardManagerEdt));
		Activity mine = next(w);
		ListView cards = (ListView) mine.findViewById(R.id.wopay_withdraw_mylist_listView);
		until(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0, WAIT);
		String page = cn.sysavex.wallet.AppRun.texts(mine.getWindow().getDecorView());
		// split with limit -1 keeps trailing empty pieces, so pieces minus one is how many times
		// "[删除]" occurs; page is the failure message.
		assertEquals(page, cards.getAdapter().getCount(), page.split("\\[删除\\]", -1).length - 1); // a 删除 to each card, none else
		click(mine.findViewById(R.id.wopay_withdraw_mylist_joinBtn));
		Activity banks = next(mine);
		ListView list = (ListView) banks.findViewById(R.id.withdrow_bank_list_yListView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, WAIT);
		list.performItemClick(null, 2, 2); // row 0 is the pull header
		Activity join = next(banks);
		// The bank name text carries two leading spaces.
		assertEquals("  农业银行", text(join, R.id.wopay_withdraw_join_bankNameBtn));
		android.graphics.drawable.Drawable logo = ((TextView) join.findViewById(R.id.wopay_withdraw_join_bankNameBtn)).getCompoundDrawables()[0];
		// getCreatedFromResId tells which drawable resource the left compound drawable came from,
		// so the logo is checked without pixels.
		assertEquals(R.drawable.wopay_bank_103, org.robolectric.Shadows.shadowOf(logo).getCreatedFromResId());
		type(join.getWindow().getDecorView(), R.id.wopay_withdraw_join_bankCardNoEdt, "6222020000004444");
		// The province is picked before the city.
		pick(join, R.id.wopay_withdraw_join_provinceBtn, "四川省");
		pick(join, R.id.wopay_withdraw_join_cityBtn, "成都市");
		click(join.findViewById(R.id.wopay_withdraw_join_submitBtn));
		// Submit starts the withdraw screen again.
		assertTrue(next(join) instanceof com.unicom.wopay.withdraw.ui.WithdrawActivity);
		// The last card in PayFeatures.withdrawCards(u) is the one just bound; its values are read
		// under the server's keys.
		java.util.Map<String, String> bound = PayFeatures.withdrawCards(u).get(PayFeatures.withdrawCards(u).size() - 1);
		assertEquals("6222020000004444", bound.get("201103"));
		assertEquals("四川省", bound.get("201107"));
		assertEquals("成都市", bound.get("201108"));
	}

	/**
	 * The fragment now in the credit screen's container, or null while none is attached.
	 */
	static android.support.v4.app.Fragment shown(android.support.v4.app.FragmentActivity credit) {
		return credit.getSupportFragmentManager().findFragmentById(R.id.credit_content_container);
	}

	/** Credit pay from its link, once its page is shown. */
	static android.support.v4.app.FragmentActivity credit() {
		// Each call starts a new credit screen, which is why the tests call credit() again to see
		// what the server changed.
		android.support.v4.app.FragmentActivity credit = start(FeaturesRun.link("Credit", null));
		// Both checks are needed: a fragment can be attached before its view exists.
		until(() -> shown(credit) != null && shown(credit).getView() != null, WAIT);
		return credit;
	}

	@Test
	public void creditPaySignUpThenTheAccountItsBillsAndPayBack() throws Exception {
		android.support.v4.app.FragmentActivity credit = credit();
		android.view.View signUp = shown(credit).getView();
		assertTrue(shown(credit) instanceof com.unicom.wopay.creditpay.ui.CreditPaySignedFragment);
		// Waits for the offered line to show before the id is typed.
		until(() -> ((TextView) signUp.findViewById(R.id.credit_pay_signed_youline_tv)).getText().length() > 0, WAIT);
		type(signUp, R.id.credit_pay_signed_id_et, "11010519491231002X");
		click(signUp.findViewById(R.id.credit_pay_signed_done));
		until(() -> WopayRun.lastDialog().findViewById(R.id.wopay_creditpay_signed_ok_btn) != null, WAIT);
		click(WopayRun.lastDialog().findViewById(R.id.wopay_creditpay_signed_ok_btn));
		until(() -> shown(credit) instanceof com.unicom.wopay.creditpay.ui.CreditPaySignedOkFragment, WAIT);
		// a shop takes two credit payments: 120.00 on the bill, 600.00 in three installments
		PayServer.User u = PayServer.state().user(PayBase.DEMO_MOBILE);
		// creditSpend returns non-null when taken: 12000 on one period, then 60000 over three.
		assertTrue(standin.PayFinance.creditSpend(u, 12000, "联通营业厅", "话费", 1) != null);
		assertTrue(standin.PayFinance.creditSpend(u, 60000, "联通商城", "手机", 3) != null);
		android.support.v4.app.FragmentActivity again = credit();
		android.view.View account = shown(again).getView();
		// 4280.00 left after 120.00 and 600.00 puts the whole line at 5000.00.
		until(() -> ((TextView) account.findViewById(R.id.credit_can_use_line_val_tv)).getText().toString().equals("4280.00元"), WAIT);
		// Only the 120.00 bill is due to pay back now.
		assertEquals("120.00元", ((TextView) account.findViewById(R.id.credit_pay_back_line_val_tv)).getText().toString());
		click(account.findViewById(R.id.credit_account_unpay_bill_rl));
		until(() -> shown(again) instanceof com.unicom.wopay.creditpay.ui.CreditUnpayListFragment && shown(again).getView() != null, WAIT);
		android.widget.ExpandableListView bills = (android.widget.ExpandableListView) shown(again).getView().findViewById(R.id.credit_unpay_bill_explist);
		// getChildCount counts the shown group rows: the bill and the installment order, with no
		// loading dialog left over them.
		until(() -> bills.getChildCount() == 2 && !WopayRun.lastDialog().isShowing(), WAIT);
		bills.performItemClick(bills.getChildAt(1), 1, 1); // the installment order: its three periods
		until(() -> bills.getExpandableListAdapter().getChildrenCount(1) == 3, WAIT);
		bills.performItemClick(bills.getChildAt(0), 0, 0); // the bill
		until(() -> shown(again) instanceof com.unicom.wopay.creditpay.ui.CreditPaybackFragment && shown(again).getView() != null, WAIT);
		click(shown(again).getView().findViewById(R.id.credit_bill_payback_now_btn));
		Activity web = next(again);
		// The pay back button starts a web screen; the last URL its WebView loaded is the cashier
		// address.
		String cashier = org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The address must start at the cashier base from RequestUrlBuild and carry "&param=RP";
		// the URL is the failure message.
		assertTrue(cashier, cashier.startsWith(com.unicom.wopay.utils.net.RequestUrlBuild.getSysminiUrl()) && cashier.contains("&param=RP"));
		u.balance += 12000; // the user pays it there from the balance
		// before is taken after the top-up, so the check sees exactly the 12000 the cashier takes.
		long before = u.balance;
		assertTrue(FeaturesRun.payOnCashier(cashier, null).contains("支付成功"));
		assertEquals(before - 12000, u.balance);
		android.support.v4.app.FragmentActivity third = credit();
		// 4280.00 plus the 120.00 paid back is 4400.00.
		until(() -> ((TextView) shown(third).getView().findViewById(R.id.credit_can_use_line_val_tv)).getText().toString().equals("4400.00元"), WAIT);
		click(shown(third).getView().findViewById(R.id.credit_trans_record_rl));
		until(() -> shown(third) instanceof com.unicom.wopay.creditpay.ui.CreditTransListFragment && shown(third).getView() != null, WAIT);
		ListView trades = (ListView) shown(third).getView().findViewById(R.id.credit_common_list);
		// The wrapped adapter is counted so the list's added views are not; three trades must be
		// there.
		until(() -> trades.getAdapter() instanceof android.widget.HeaderViewListAdapter
				&& ((android.widget.HeaderViewListAdapter) trades.getAdapter()).getWrappedAdapter().getCount() == 3, WAIT);
		trades.performItemClick(null, 1, 1); // the first trade (below the pull header) opens its details
		// The click opens the row's detail panel; getView rebuilds row 1 from the adapter, which
		// must now show it.
		assertEquals(android.view.View.VISIBLE, trades.getAdapter().getView(1, null, trades).findViewById(R.id.credit_pay_list_detail_rl).getVisibility());
		// 去绑卡: a card of the bank chosen, confirmed with its holder
		android.support.v4.app.FragmentActivity bind = credit();
		until(() -> ((TextView) shown(bind).getView().findViewById(R.id.credit_can_use_line_val_tv)).getText().length() > 0, WAIT);
		click(shown(bind).getView().findViewById(R.id.credit_intall_toactive_bindcard_tv));
		until(() -> shown(bind) instanceof com.unicom.wopay.creditpay.ui.CreditBindCardFragment && shown(bind).getView() != null, WAIT);
		android.view.View form = shown(bind).getView();
		ListView banks = (ListView) form.findViewById(R.id.credit_bank_listview);
		// Four banks are offered to choose from.
		until(() -> banks.getAdapter().getCount() == 4, WAIT);
		type(form, R.id.credit_bindcard_cardid, "6222020000004444");
		// the CVV2 help opens and closes; the expiry is chosen on the month picker (MMYY)
		click(form.findViewById(R.id.credit_bind_cvv2_image));
		android.app.Dialog help = WopayRun.lastDialog();
		assertTrue(help.isShowing());
		click(help.findViewById(R.id.credit_cvv2_close_btn));
		assertFalse(help.isShowing());
		// The date field answers a touch down rather than a click, so an ACTION_DOWN at 0,0 opens
		// the month picker.
		form.findViewById(R.id.credit_bind_bank_date).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		((android.widget.DatePicker) WopayRun.lastDialog().findViewById(R.id.date_picker)).updateDate(2030, 11, 1);
		click(WopayRun.lastDialog().findViewById(R.id.wopay_alert_positive));
		assertEquals("1230", ((TextView) form.findViewById(R.id.credit_bind_bank_date)).getText().toString());
		type(form, R.id.credit_bind_bank_CVV2_edit, "123");
		// The bank at position 0 is chosen once the card fields are filled.
		banks.performItemClick(null, 0, 0); // 工商银行
		click(form.findViewById(R.id.credit_next_done_btn));
		until(() -> shown(bind) instanceof com.unicom.wopay.creditpay.ui.CreditConfirmCardMessageFragment && shown(bind).getView() != null, WAIT);
		// The confirm page shows the holder's name masked.
		assertEquals("张*", ((TextView) shown(bind).getView().findViewById(R.id.credit_user_info_username)).getText().toString());
		click(shown(bind).getView().findViewById(R.id.credit_user_info_pass_done_ib)); // 确认, the agreement ticked as the page opens
		// The dialog is told apart by its tip text, as the sign-up success uses the same dialog
		// layout.
		until(() -> WopayRun.lastDialog().findViewById(R.id.wopay_creditpay_signed_ok_tip) != null
				&& ((TextView) WopayRun.lastDialog().findViewById(R.id.wopay_creditpay_signed_ok_tip)).getText().toString().equals("银行卡认证成功！"), WAIT);
		click(WopayRun.lastDialog().findViewById(R.id.wopay_creditpay_signed_ok_btn));
		until(() -> shown(bind) instanceof com.unicom.wopay.creditpay.ui.CreditAccountInfoFragment && shown(bind).getView() != null, WAIT);
	}

	@Test
	public void gameModuleFromTheGridLoadsTheShopPageWithTheRetryBridgeThenCloses() throws Exception {
		// The grid item's intent goes to buildActivity, so the controller can later take the game
		// screen through pause, stop and destroy.
		android.content.Intent toGame = menu("handpayGame");
		org.robolectric.android.controller.ActivityController<?> c = org.robolectric.Robolectric
				.buildActivity(com.unicom.wopay.life.ui.GameActivity.class, toGame).setup();
		android.webkit.WebView web = (android.webkit.WebView) c.get().findViewById(R.id.webView);
		// jsessionid in the loaded URL shows the session was added before the page loaded.
		until(() -> String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("jsessionid"), WAIT);
		Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("wo");
		// From API 17 a WebView only exposes to page script methods marked @JavascriptInterface,
		// so this checks the page can call refreshOnAndroid on "wo".
		assertTrue(bridge.getClass().getMethod("refreshOnAndroid").isAnnotationPresent(android.webkit.JavascriptInterface.class));
		web.clearFocus(); // the back button tapped with no view focused, here and on the Q币 screen
		click(c.get().findViewById(R.id.backBtn));
		// isFinishing shows the back button closed the screen.
		assertTrue(c.get().isFinishing());
		// The controller's activity is destroyed so it does not stay on into later tests.
		c.pause().stop().destroy();
		Activity qbi = start(menu("qBi"));
		until(() -> String.valueOf(org.robolectric.Shadows.shadowOf((android.webkit.WebView) qbi.findViewById(R.id.webView)).getLastLoadedUrl()).contains("jsessionid"), WAIT);
		qbi.findViewById(R.id.webView).clearFocus();
		click(qbi.findViewById(R.id.backBtn));
		assertTrue(qbi.isFinishing());
	}

	/** The shop page fails to load, the user taps 点击重试 on the error page: the shop page is asked for and loads again. */
	@Test
	public void insuranceShopFromItsLinkReloadsFromTheErrorPage() throws Exception {
		// The shop address given to the link is the router at PayServer.ROUTER with path /tb.
		retryFromTheErrorPage(start(FeaturesRun.link("TBURL", "http://router.paygate.example:" + PayServer.ROUTER + "/tb")));
	}

	/** The same for the movie tickets' shop. */
	@Test
	public void movieShopFromItsLinkReloadsFromTheErrorPage() throws Exception {
		retryFromTheErrorPage(start(FeaturesRun.link("DYP", "http://router.paygate.example:" + PayServer.ROUTER + "/dyp")));
	}

	/** On the screen's shop page: a load error, then the error page's wo.refreshOnAndroid(), called on a thread with a Looper of its own, as the WebView's bridge thread. */
	static void retryFromTheErrorPage(Activity screen) throws Exception {
		android.webkit.WebView web = (android.webkit.WebView) screen.findViewById(R.id.webView);
		org.robolectric.shadows.ShadowWebView page = org.robolectric.Shadows.shadowOf(web);
		// backurl= in the loaded URL marks a load through the SSO entry, with the shop page as its
		// return address.
		until(() -> String.valueOf(page.getLastLoadedUrl()).contains("backurl="), WAIT);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the screen's own client is called as the WebView
		// would, and it loads the bundled error page.
		page.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", page.getLastLoadedUrl());
		assertEquals("file:///android_asset/webloaderror.html", page.getLastLoadedUrl());
		// The wait after this only passes for a new backurl= load, as the error page's URL has
		// none.
		WopayRun.refreshFromThePage(page);
		until(() -> String.valueOf(page.getLastLoadedUrl()).contains("backurl="), WAIT); // asked for anew, through the SSO
	}

	@Test
	public void waterBillsFromTheGridLoadTheirPageThroughTheSso() throws Exception {
		Activity water = start(menu("payWater"));
		android.webkit.WebView web = (android.webkit.WebView) water.findViewById(R.id.webView);
		until(() -> String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("backurl="), WAIT);
		// the page the SSO goes back to: the route's page with its query, to which the screen adds its own
		java.net.URI back = java.net.URI.create(java.net.URLDecoder.decode(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl().split("backurl=")[1], "UTF-8"));
		assertEquals("/water", back.getPath());
		// The query must carry the screen's own parameters and a session id starting with S.
		assertTrue(back.getQuery(), back.getQuery().contains("&pname=water&isClient=1&jsessionid=S"));
		// the SSO entry serves: on to the water page
		java.net.URLConnection page = new java.net.URL(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).openConnection();
		assertTrue(page.getContentType().startsWith("text/html") && new String(page.getInputStream().readAllBytes(), "UTF-8").contains("水电燃缴费"));
	}

	/** Water bills opened offline: back online, 点击重试 on the error page loads the water page with the screen's query, as when opened online. */
	@Test
	public void waterBillsOpenedOfflineLoadTheirPageWithItsQueryFromTheErrorPage() throws Exception {
		android.content.Intent toWater = menu("payWater");
		// The active network is saved before being set to null, so it can be put back once the
		// screen has opened offline.
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) FeaturesRun.wallet.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo on = cm.getActiveNetworkInfo();
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		org.robolectric.shadows.ShadowWebView page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) start(toWater).findViewById(R.id.webView));
		// With no network the screen loads the bundled error page, not the SSO entry.
		assertEquals("file:///android_asset/webloaderror.html", page.getLastLoadedUrl());
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(on);
		WopayRun.refreshFromThePage(page);
		until(() -> String.valueOf(page.getLastLoadedUrl()).contains("backurl="), WAIT);
		String back = java.net.URLDecoder.decode(page.getLastLoadedUrl().split("backurl=")[1], "UTF-8");
		// The page asked for after the retry carries the same query as when opened online.
		assertTrue(back, back.contains("&pname=water&isClient=1&jsessionid=S"));
	}

	@Test
	public void lotteryPageFromItsLinkLoadsThenGoesBack() {
		// The user info is changed and saved back, so the lottery screen reads the new value when
		// it starts.
		com.unicom.wopay.account.bean.UserInfoBean ui = WopayRun.prefs().getUserInfo();
		ui.set_201111("11010519491231002X"); // the real name and id number the page needs
		WopayRun.prefs().setUserInfo(ui);
		Activity lottery = start(FeaturesRun.link("lottery", "http://router.paygate.example:" + PayServer.ROUTER + "/wzl"));
		android.webkit.WebView web = (android.webkit.WebView) lottery.findViewById(R.id.webView);
		// jsessionid shows the page was loaded with the session.
		until(() -> String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("jsessionid"), WAIT);
		click(lottery.findViewById(R.id.backBtn));
		assertTrue(lottery.isFinishing());
		// with no id number the name/ID page opens; backed out of, no page loads and Back closes the lottery page
		ui.set_201111("");
		WopayRun.prefs().setUserInfo(ui);
		// A controller is kept, so a result can be handed to this screen and it can be destroyed
		// at the end.
		org.robolectric.android.controller.ActivityController<?> asks = org.robolectric.Robolectric.buildActivity(com.unicom.wopay.life.ui.LotteryWZLActivity.class,
				FeaturesRun.link("lottery", "http://router.paygate.example:" + PayServer.ROUTER + "/wzl")).setup();
		// Robolectric records a started activity without launching it, so the supplement screen is
		// started by hand from the recorded intent.
		android.content.Intent toSupplement = org.robolectric.Shadows.shadowOf(asks.get()).getNextStartedActivity();
		Activity supplement = start(toSupplement);
		assertTrue(supplement instanceof com.unicom.wopay.life.ui.LotterySuppleMentaryActivity);
		click(supplement.findViewById(R.id.backBtn));
		// The supplement screen's result after back is handed to the lottery screen by hand.
		org.robolectric.Shadows.shadowOf(asks.get()).receiveResult(toSupplement, org.robolectric.Shadows.shadowOf(supplement).getResultCode(), org.robolectric.Shadows.shadowOf(supplement).getResultIntent());
		// A back key down on the lottery screen, with no page loaded, must close it.
		asks.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(asks.get().isFinishing());
		asks.pause().stop().destroy();
	}

	@Test
	public void purchaseGoodsOrderedToANewReceiverPaidOnTheCashier() throws Exception {
		Activity list = start(menu("limitSale"));
		ListView goods = (ListView) list.findViewById(R.id.yListView);
		// count > 2 makes sure the row at position 1, clicked next, exists.
		until(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 2, WAIT);
		goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
		Activity detail = next(list);
		until(() -> detail.findViewById(R.id.buyBtn).isEnabled() && !text(detail, R.id.buyBtn).isEmpty(), WAIT); // the goods' state is in
		assertEquals("抢购", text(detail, R.id.buyBtn));
		click(detail.findViewById(R.id.buyBtn));
		Activity order = next(detail);
		// The order screen shows the goods' price as "59.00元".
		assertEquals("59.00元", text(order, R.id.goodsPriceTv));
		// a receiver in a province, city and district of the picker
		click(order.findViewById(R.id.receiptEditBtn));
		// The intent is peeked, not taken, before next() consumes it, because receiveResult later
		// needs the request's intent.
		android.content.Intent toReceivers = org.robolectric.Shadows.shadowOf(order).peekNextStartedActivityForResult().intent;
		Activity receivers = next(order);
		click(receivers.findViewById(R.id.addCommit));
		Activity info = next(receivers);
		type(info.getWindow().getDecorView(), R.id.nameEdt, "王五");
		type(info.getWindow().getDecorView(), R.id.mobileEdt, "18600000333");
		type(info.getWindow().getDecorView(), R.id.addressEdt, "人民南路四段1号");
		// Province, city and district are picked in that order.
		pick(info, R.id.provinceBtn, "四川省");
		pick(info, R.id.cityBtn, "成都市");
		pick(info, R.id.areaBtn, "武侯区");
		click(info.findViewById(R.id.submitBtn));
		// Submit closes the info screen; receivers then lists the saved receiver.
		assertTrue(info.isFinishing());
		ListView saved = (ListView) receivers.findViewById(R.id.listView);
		until(() -> saved.getAdapter() != null && saved.getAdapter().getCount() > 0, WAIT);
		// Clicking the saved receiver sets receivers' result, which is handed to order by hand
		// below.
		saved.performItemClick(null, 0, 0);
		org.robolectric.Shadows.shadowOf(order).receiveResult(toReceivers, 100, org.robolectric.Shadows.shadowOf(receivers).getResultIntent());
		assertEquals("四川省成都市武侯区人民南路四段1号", text(order, R.id.receiptAddressTv));
		click(order.findViewById(R.id.buyBtn));
		Activity pay = next(order);
		// the order the cashier page is posted with: the goods' price, to the receiver's district
		until(() -> PayServer.state().user(PayBase.DEMO_MOBILE).extra.containsKey("orders"), WAIT);
		@SuppressWarnings("unchecked")
		java.util.Map<String, String> placed = ((java.util.List<java.util.Map<String, String>>) PayServer.state().user(PayBase.DEMO_MOBILE).extra.get("orders")).get(0);
		// The amount in hundredths: 59.00 is "5900".
		assertEquals("5900", placed.get("amount"));
		assertEquals("510107", placed.get("area"));
		// The pay screen's WebView shadow is PostingWebView from @Config, which keeps the body it
		// was posted with in its posted field.
		FeaturesRun.PostingWebView web = org.robolectric.shadow.api.Shadow.extract(pay.findViewById(R.id.webview));
		until(() -> web.getLastLoadedUrl() != null, WAIT);
		// The cashier URL must start at RequestUrlBuild's base with
		// "/pay?isClient=1&jsessionid=S".
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(com.unicom.wopay.utils.net.RequestUrlBuild.getSysminiUrl() + "/pay?isClient=1&jsessionid=S"));
		click(pay.findViewById(R.id.backBtn)); // asks before giving the order up
		assertTrue(WopayRun.lastDialog().isShowing() && !pay.isFinishing());
		// paid from the balance on the cashier page, and only then
		assertEquals("0", placed.get("paid"));
		PayServer.User u = PayServer.state().user(PayBase.DEMO_MOBILE);
		// The balance is topped up by 5900 first so it covers the goods; before is read after.
		u.balance += 5900;
		long before = u.balance;
		assertTrue(FeaturesRun.payOnCashier(web.getLastLoadedUrl(), web.posted).contains("支付成功"));
		assertEquals("1", placed.get("paid"));
		// Paying sets paid to "1" and takes exactly 5900.
		assertEquals(before - 5900, u.balance);
		billsShow(R.id.accountMenuItem, "[限时特惠商品1]"); // the purchase (02A) names its goods
	}

	/** Opens a receiver screen's picker (button id) and chooses the row named name. */
	static void pick(Activity a, int button, String name) {
		// Each poll looks for the newest popup that is showing and a row whose area name equals
		// name; finding it clicks the row and ends the wait, else the wait goes on until the
		// picker's rows load.
		click(a.findViewById(button));
		until(() -> {
			android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (pop == null || !pop.isShowing()) return false;
			ListView rows = (ListView) pop.getContentView().findViewById(R.id.listView);
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				if (name.equals(((com.unicom.wopay.purchase.bean.PurchaseReceiverAddressBean) rows.getAdapter().getItem(i)).getAreaName())) {
					rows.performItemClick(null, i, i);
					return true;
				}
			}
			return false;
		}, WAIT);
	}

	@Test
	public void fundPageLoadsTheAddressTheServerGives() {
		// Started by class with no extras; the address it loads must contain "/fund?".
		Activity fund = start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.unicom.wopay.fund.ui.FundWebActivity.class));
		android.webkit.WebView web = (android.webkit.WebView) fund.findViewById(R.id.webview);
		until(() -> String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("/fund?"), WAIT);
	}

	@Test
	public void payCodeShownThenTheChosenCardComesBackAsDefaultType() {
		Activity wallet = FeaturesRun.wallet;
		click(wallet.findViewById(R.id.wopay_money_main_pay));
		Activity scan = next(wallet);
		// A code text longer than 10 characters means the pay code has come.
		until(() -> text(scan, R.id.bar_tv).length() > 10, WAIT);
		click(scan.findViewById(R.id.changeTypeTv));
		// Peeked before next() so it can be handed back with the result.
		android.content.Intent toSetting = org.robolectric.Shadows.shadowOf(scan).peekNextStartedActivityForResult().intent;
		com.unicom.wopay.pay.ui.PaySettingActivity setting = next(scan);
		ListView banks = (ListView) setting.findViewById(R.id.banklist);
		until(() -> banks.getAdapter() != null && banks.getAdapter().getCount() > 1, WAIT);
		// Position 1 picks the card.
		banks.performItemClick(null, 1, 1);
		// back asks the pay password for the change, then the choice comes back
		click(setting.findViewById(R.id.wopay_header_backBtn));
		type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.wopay_paypass_done_edit1, "123456");
		// The condition uses setting::isFinishing: the screen closes once the password is
		// accepted.
		until(setting::isFinishing, WAIT);
		// The server holds "02" for payType after the change.
		assertEquals("02", PayServer.state().user(PayBase.DEMO_MOBILE).extra.get("payType"));
		// The setting screen's result is handed to the code screen by hand.
		org.robolectric.Shadows.shadowOf(scan).receiveResult(toSetting, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(setting).getResultIntent());
		assertEquals("工商银行", text(scan, R.id.wopay_paymode_tv));
	}

	@Test
	public void payCodeTakenByAShopShowsTheDealThenListsIt() {
		PayServer.User u = PayServer.state().user(PayBase.DEMO_MOBILE);
		u.extra.put("payType", "01"); // the balance pays (another job may have chosen the card)
		long before = u.balance;
		click(FeaturesRun.wallet.findViewById(R.id.wopay_money_main_pay));
		// The intent is taken from the wallet and the scan screen built with a controller, so this
		// test can pause it.
		until(() -> org.robolectric.Shadows.shadowOf(FeaturesRun.wallet).peekNextStartedActivity() != null, WAIT);
		android.content.Intent toScan = org.robolectric.Shadows.shadowOf(FeaturesRun.wallet).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<com.unicom.wopay.pay.ui.ScanActivity> c = org.robolectric.Robolectric
				.buildActivity(com.unicom.wopay.pay.ui.ScanActivity.class, toScan).setup();
		com.unicom.wopay.pay.ui.ScanActivity scan = c.get();
		until(() -> text(scan, R.id.bar_tv).length() > 10, WAIT);
		java.util.Map<String, String> deal = PayFeatures.shopTakes(text(scan, R.id.bar_tv).replace(" ", ""), 1050, "S0201");
		Activity detail = next(scan); // the code's poll finds the deal
		c.pause(); // the deal covers the code, whose poll stops
		// The detail shows the deal's "201101" value and 1050 as "10.50元".
		assertEquals(deal.get("201101"), text(detail, R.id.streamval_tv));
		assertEquals("10.50元", text(detail, R.id.sumval_tv));
		// 1050 is taken from the balance, which payType "01" makes pay.
		assertEquals(before - 1050, u.balance);
		billsShow(R.id.accountMenuItem, "[沃便利店国贸店]"); // the payment (02A) names its shop
		// Menu choice 2 starts the deal records screen.
		scan.onMenuSelected(2);
		Activity record = next(scan);
		ListView deals = (ListView) record.findViewById(R.id.coupon_trans_list);
		until(() -> deals.getAdapter() != null && deals.getAdapter().getCount() > 1, WAIT);
		// Row 1 opens the same deal's detail.
		deals.performItemClick(null, 1, 1);
		assertEquals(deal.get("201101"), text(next(record), R.id.streamval_tv));
	}

	@Test
	public void codePayPasswordResetWithThePayPasswordAndAnSmsCode() {
		PayServer.User u = PayServer.state().user(PayBase.DEMO_MOBILE);
		u.extra.put("scanPass", "112233"); // the code pay password the user forgot
		// tab() switches FeaturesRun.main to the account tab and returns its screen.
		Activity me = WopayRun.tab(FeaturesRun.main, R.id.LL_account, "settting");
		click(me.findViewById(R.id.meSafeBtn));
		Activity safe = next(me);
		// The button gets its listener only once the safety screen's data arrives, so a click
		// before this would do nothing.
		until(() -> safe.findViewById(R.id.safeBarPassBtn).hasOnClickListeners(), WAIT);
		click(safe.findViewById(R.id.safeBarPassBtn));
		Activity choose = next(safe);
		click(choose.findViewById(R.id.accountSecurityQuestionBtn));
		Activity reset = next(choose);
		type(reset.getWindow().getDecorView(), R.id.payPassEdt, "123456");
		click(reset.findViewById(R.id.getVifiryCodeBtn));
		until(() -> !reset.findViewById(R.id.getVifiryCodeBtn).isEnabled(), WAIT); // sent: the wait to ask again runs
		// The code is read from PayServer's map once the send has gone out.
		type(reset.getWindow().getDecorView(), R.id.vifiryCodeEdt, PayServer.state().codes.get(PayBase.DEMO_MOBILE));
		click(reset.findViewById(R.id.submitBtn));
		Activity setting = next(reset);
		type(setting.getWindow().getDecorView(), R.id.wopay_paypass_setting_edit1, "654321");
		type(setting.getWindow().getDecorView(), R.id.wopay_paypass_setting_edit2, "654321");
		click(setting.findViewById(R.id.paypassNextBtn));
		// The server's scanPass must become the new "654321".
		until(() -> "654321".equals(u.extra.get("scanPass")), WAIT);
	}

	@Test
	public void creditPayBackOfATypedAmountWithTwoDotsIsRefused() throws Exception {
		// A new user, not yet signed up for credit pay.
		PayServer.User u = FeaturesRun.newUser("18600000481");
		android.support.v4.app.FragmentActivity credit = credit();
		android.view.View signUp = shown(credit).getView();
		until(() -> ((TextView) signUp.findViewById(R.id.credit_pay_signed_youline_tv)).getText().length() > 0, WAIT);
		type(signUp, R.id.credit_pay_signed_id_et, "11010519491231002X");
		click(signUp.findViewById(R.id.credit_pay_signed_done));
		until(() -> WopayRun.lastDialog().findViewById(R.id.wopay_creditpay_signed_ok_btn) != null, WAIT);
		// One 12000 spend, due as a single 120.00 bill.
		assertTrue(standin.PayFinance.creditSpend(u, 12000, "联通营业厅", "话费", 1) != null);
		android.support.v4.app.FragmentActivity again = credit();
		android.view.View account = shown(again).getView();
		until(() -> ((TextView) account.findViewById(R.id.credit_pay_back_line_val_tv)).getText().toString().equals("120.00元"), WAIT);
		click(account.findViewById(R.id.credit_account_unpay_bill_rl));
		until(() -> shown(again) instanceof com.unicom.wopay.creditpay.ui.CreditUnpayListFragment && shown(again).getView() != null, WAIT);
		android.widget.ExpandableListView bills = (android.widget.ExpandableListView) shown(again).getView().findViewById(R.id.credit_unpay_bill_explist);
		// One group: the single bill.
		until(() -> bills.getChildCount() == 1 && !WopayRun.lastDialog().isShowing(), WAIT);
		bills.performItemClick(bills.getChildAt(0), 0, 0); // the bill
		until(() -> shown(again) instanceof com.unicom.wopay.creditpay.ui.CreditPaybackFragment && shown(again).getView() != null, WAIT);
		android.view.View payBack = shown(again).getView();
		click(payBack.findViewById(R.id.credit_payback_line_iv)); // an amount of one's own, typed with a slip: two dots
		// "1.2." has two dots.
		type(payBack, R.id.credit_pay_bill_sum_et, "1.2.");
		click(payBack.findViewById(R.id.credit_bill_payback_now_btn));
		// The amount is refused on the form with the error text, and no screen starts.
		assertEquals("请输入正确金额", ((TextView) payBack.findViewById(R.id.credit_payback_custom_err_tv)).getText().toString());
		assertTrue(org.robolectric.Shadows.shadowOf(again).peekNextStartedActivity() == null);
	}

	@Test
	public void linkOpensItsScreenOnceThoughTheMainScreenResumes() {
		android.content.Intent opened = FeaturesRun.link("Zhuanzhang", null);
		// The transfer link starts the transfer check screen.
		assertEquals(com.unicom.wopay.transfer.ui.TransferCheckActivity.class.getName(), opened.getComponent().getClassName());
		Activity main = cn.sysavex.wallet.AppRun.top();
		android.app.Instrumentation back = android.app.ActivityThread.currentActivityThread().getInstrumentation();
		// Pausing and resuming the main screen through Instrumentation replays a return to it.
		back.callActivityOnPause(main); // the user is on the screen the link opened, then comes back
		back.callActivityOnResume(main);
		WopayRun.idle(500);
		// Nothing new starts from the wallet after 500 ms idle, so the link is not acted on a
		// second time.
		assertEquals(null, org.robolectric.Shadows.shadowOf(FeaturesRun.wallet).peekNextStartedActivity());
		// a key without a value is passed over; a link without a module opens nothing
		cn.sysavex.wallet.AppRun.start(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("upclient://modelname=Zhuanzhang&login=Y&from")));
		until(() -> org.robolectric.Shadows.shadowOf(FeaturesRun.wallet).peekNextStartedActivity() != null, WAIT);
		// The same screen as the first link opens, so "from" without a value did not stop it.
		assertEquals(opened.getComponent(), org.robolectric.Shadows.shadowOf(FeaturesRun.wallet).getNextStartedActivity().getComponent());
		cn.sysavex.wallet.AppRun.start(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("upclient://login=Y")));
		WopayRun.idle(500);
		// A link with no module starts nothing.
		assertEquals(null, org.robolectric.Shadows.shadowOf(FeaturesRun.wallet).peekNextStartedActivity());
	}

	@Test
	public void payCodeLoginAgainTakesThePasswordOfThisSimsUser() {
		// setNFCPhone sets static state in MyApplication; the finally sets it back to null so
		// later tests do not see it.
		com.unicom.wopay.main.MyApplication.setNFCPhone(PayBase.DEMO_MOBILE);
		try {
			click(FeaturesRun.wallet.findViewById(R.id.wopay_money_main_pay));
			Activity scan = next(FeaturesRun.wallet);
			WopayRun.prefs().setIsNeedLogout(true); // as the code screen marks it when the server asks for a new login
			// LoginDialog2 is built directly on the scan screen and shown.
			com.unicom.wopay.base.dialog.LoginDialog2 login = new com.unicom.wopay.base.dialog.LoginDialog2(scan, R.style.myCommonDimDialog,
					R.style.dialog_top_anim, android.view.Gravity.TOP, true, null);
			login.show();
			type(login.getWindow().getDecorView(), R.id.passEdt, "abc123");
			until(() -> login.findViewById(R.id.confirmBtn).isEnabled(), WAIT);
			click(login.findViewById(R.id.confirmBtn));
			// A login with "abc123" clears isNeedLogout.
			until(() -> !WopayRun.prefs().isNeedLogout(), WAIT);
		} finally {
			com.unicom.wopay.main.MyApplication.setNFCPhone(null);
		}
	}

	@Test
	public void couponExchangeAmountOfALonePointAsksForOneYuan() {
		Activity exchange = start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.unicom.wopay.coupons.ui.ExchangeECardActivity.class));
		until(() -> text(exchange, R.id.wopay_coupon_exchange_balanceTv).startsWith("￥"), WAIT); // the balance, which fills the amount in, has come
		// A lone "." is typed in the amount.
		type(exchange.getWindow().getDecorView(), R.id.wopay_coupon_exchange_moneyEdt, ".");
		// 300 ms idle lets the screen react to the typed text before the submit.
		WopayRun.idle(300);
		click(exchange.findViewById(R.id.wopay_coupon_exchange_submitBtn));
		// The error text shows under the amount.
		assertEquals("最少兑换1元哦", text(exchange, R.id.wopay_coupon_exchange_erroTv));
	}
}
