package com.sp_32001000.cupayment.mwallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.home.sp.AddServiceTest;
import cn.sysavex.wallet.view.TitlePopup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sp_11001000.SpScreens;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SimCard;
import standin.SpBanks;

@RunWith(RobolectricTestRunner.class)
public class CgbTest {
	static final String USER = "110101199001011234", CARD = "6226500000000002", CREDIT = "A0000003330101020003060000000201";

	static ProvisioningActivity.TR find(View v) {
		if (v instanceof ProvisioningActivity.TR) {
			return (ProvisioningActivity.TR) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ProvisioningActivity.TR t = find(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static void touch(View v, int action, int x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, CGBUtils.getSystemScaledValue(20), 0));
	}

	/** Debit card apply: pressing the terms row ticks its box (enabling the button) and opens the
	 * agreement (result screen) only on release; then key exchange (03) under the bank's RSA key, PIN block, 91 in 3DES. */
	@Test
	@Config(application = WApplication.class)
	public void applyForTheDebitCardBindsIt() throws Exception {
		SpBanks.install();
		final ProvisioningActivity a = SpScreens.open(ProvisioningActivity.class, "32001000", "A0000003330101010003060000000101");
		ProvisioningActivity.TR terms = find(a.getWindow().getDecorView());
		int x = CGBUtils.getSystemScaledValue(28);
		touch(terms, MotionEvent.ACTION_DOWN, x);
		assertTrue(a.button1.isClickable());
		assertNull(shadowOf(a).getNextStartedActivity());
		touch(terms, MotionEvent.ACTION_UP, x);
		Intent agreement = shadowOf(a).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals(2, CGBUtils.resultDescribe_);
		Robolectric.buildActivity(ResultActivity.class, agreement).setup();
		a.editText1.setText("6226000000000001");
		a.lpPasswordView.setText("123456");
		AppRun.shown(a.button1).performClick();
		SpScreens.until(() -> shadowOf(a).getResultIntent() != null);
		assertEquals("01", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals("6226000000000001", SpBanks.bank("32001000").bound.get("110101199001011234"));
	}

	/** The row of the 32001000 card on home's card list, -1 if none. */
	static int row(Activity home) {
		android.widget.ListAdapter cards = ((android.widget.HeaderViewListAdapter) ((PullToRefreshListView) home
				.findViewById(cn.sysavex.wallet.R.id.listview_main_owned_service_list)).getRefreshableView().getAdapter()).getWrappedAdapter();
		for (int i = 0; i < cards.getCount(); i++) {
			if ("32001000".equals(((MySpService) cards.getItem(i)).getSpService().getServiceId())) {
				return i;
			}
		}
		return -1;
	}

	/** Runs the app until done says so (the SP screens work on their own threads). */
	static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			AppRun.step();
		}
		assertTrue("dialog: " + SpScreens.dialog(), done.call());
	}

	/** Job 4 from the wallet: applying in the card store installs the credit card's applet (TSM) and opens its apply
	 * screen; the terms row opens the agreement (result screen); expiry and CVN2 bind the card (03, 91). From the
	 * card's detail screen: top-up with the PIN block (03, 01, ARPC and issuer script on the SIM, 02; a wrong PIN is
	 * refused first), the balance read after on the delete screen, whose confirmation deletes the service (03, 92)
	 * and the wallet drops it; the card applied again starts empty. */
	@Test
	public void creditCardAppliedToppedUpAndDeletedFromTheWallet() throws Exception {
		final ProvisioningActivity a = SpScreens.fromStore("32001000", ProvisioningActivity.class);
		ProvisioningActivity.TR terms = find(a.getWindow().getDecorView());
		touch(terms, MotionEvent.ACTION_UP, CGBUtils.getSystemScaledValue(28));
		Activity agreement = AddServiceTest.next(a);
		assertTrue(AppRun.texts(agreement.getWindow().getDecorView()).contains("\u5e7f\u53d1\u94f6\u884c\u4fe1\u7528\u5361"));
		agreement.finish();
		a.editText1.setText(CARD);
		a.editText2.setText("1228");
		a.editText3.setText("123");
		AppRun.shown(a.button1).performClick();
		AppRun.answerDialogs = true;
		AddServiceTest.result(a);
		assertEquals(CARD, SpBanks.bank("32001000").bound.get(USER));
		// the card on home (the card list the store was opened from), once its OTA deploy is done (16): its detail
		// screen's top-up opens the SP
		final Activity home = SpScreens.storeHome;
		final ListView list = ((PullToRefreshListView) home.findViewById(cn.sysavex.wallet.R.id.listview_main_owned_service_list)).getRefreshableView();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& (row(home) < 0 || ((MySpService) list.getAdapter().getItem(row(home) + 1)).getSpService().getServiceSubscriptionState() != 16);) {
			AppRun.step(); // the deploy runs in a service that AppRun starts
		}
		int i = row(home);
		list.performItemClick(null, i + 1, i + 1);
		Activity detail = AddServiceTest.next(AppRun.top());
		AppRun.click(detail, cn.sysavex.wallet.R.id.button_service_detail_top_up);
		final MainActivity m = (MainActivity) AddServiceTest.next(detail);
		AppRun.answerDialogs = false;
		// read_card is set on the reading thread before the screen built from the card replaces the one built at start:
		// wait for the card's number on it
		until(() -> m.read_card && "6226****0002".equals(m.lpTextView1.text2_) && m.editText2.isAttachedToWindow());
		m.editText2.setText("50");
		m.lpPasswordView.setText("000000");
		AppRun.shown(m.button1).performClick();
		until(() -> SpScreens.dialog().contains("\u5bc6\u7801\u9519\u8bef"));
		assertEquals(300000, SpBanks.bank("32001000").accounts.get(CARD).fen);
		SpScreens.press("\u786e  \u8ba4");
		m.lpPasswordView.setText("123456");
		AppRun.shown(m.button1).performClick();
		until(() -> SpScreens.dialog().contains("\u5708\u5b58\u6210\u529f\uff0c\u4f59\u989d50.00\u5143"));
		assertEquals(5000, SimCard.get().applet(CREDIT).balance());
		assertEquals(300000 - 5000, SpBanks.bank("32001000").accounts.get(CARD).fen);
		SpScreens.press("\u786e  \u8ba4");
		AppRun.run(500);
		((TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		final DeleteProvisionActivity d = (DeleteProvisionActivity) AddServiceTest.next(detail);
		until(() -> d.card_his_amt_value.equals("50.00") && d.button1.isAttachedToWindow());
		AppRun.shown(d.button1).performClick();
		SpScreens.press("\u786e  \u8ba4");
		until(() -> SpScreens.dialog().contains("\u5220\u9664\u6210\u529f"));
		assertEquals("01", shadowOf(d).getResultIntent().getStringExtra("result"));
		assertNull(SpBanks.bank("32001000").bound.get(USER));
		SpScreens.press("\u786e  \u8ba4");
		until(() -> row(home) == -1);
		assertNull(SimCard.get().applet(CREDIT));
		// applied again, the card the TSM installs (empty) holds what its first top-up loads
		SpBanks.bank("32001000").bound.put(USER, CARD);
		SimCard.get().install(CREDIT, standin.TsmServer.catalog().get("32001000").body);
		final MainActivity m2 = SpScreens.open(MainActivity.class, "32001000", CREDIT);
		until(() -> m2.read_card && "6226****0002".equals(m2.lpTextView1.text2_) && m2.editText2.isAttachedToWindow());
		m2.editText2.setText("20");
		m2.lpPasswordView.setText("123456");
		AppRun.shown(m2.button1).performClick();
		until(() -> SpScreens.dialog().contains("\u5708\u5b58\u6210\u529f\uff0c\u4f59\u989d20.00\u5143"));
		assertEquals(2000, SimCard.get().applet(CREDIT).balance());
	}
}
