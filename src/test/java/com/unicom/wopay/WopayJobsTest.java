/*
 * Robolectric tests that drive the payment library's screens through login, registration,
 * passwords, the security centre, the wallet tab and bills, banners, messages, real-name and
 * account merging, bank cards, gesture passwords, heartbeat and push, and web pages. Each test
 * sets up PayServer.state() directly, works the screens through WopayRun and AppRun, and then
 * checks either the server's records or what the screens show. Tests that change shared server
 * rows or handlers put them back in a finally block. The @After method resets the dialog flag, the
 * SIM number and the app for the next test. Small helpers shared by many tests find lists and
 * count their rows, hold a server operation until released, and map gesture cells to touch points.
 */
package com.unicom.wopay;

import static com.unicom.wopay.WopayRun.click;
import static com.unicom.wopay.WopayRun.login;
import static com.unicom.wopay.WopayRun.open;
import static com.unicom.wopay.WopayRun.prefs;
import static com.unicom.wopay.WopayRun.type;
import static com.unicom.wopay.WopayRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.account.ui.AddSecurityEmailActivity;
import com.unicom.wopay.account.ui.AddSecurityQuestionActivity;
import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.account.ui.GesturePassUnlockActivity;
import com.unicom.wopay.account.ui.GesturePassUpdateActivity;
import com.unicom.wopay.account.ui.LoginActivity;
import com.unicom.wopay.account.ui.ModifySecurityQuestionActivity;
import com.unicom.wopay.account.ui.NewSafeAccountActivity;
import com.unicom.wopay.account.ui.NewSafeFindLoginPassActivity;
import com.unicom.wopay.account.ui.RegisterAllActivity;
import com.unicom.wopay.account.ui.SafePassActivity;
import com.unicom.wopay.account.ui.SafeFindLoginPassActivity;
import com.unicom.wopay.account.ui.SafeFindLoginPass1Activity;
import com.unicom.wopay.account.ui.SafeFindLoginPass2Activity;
import com.unicom.wopay.account.ui.SafeUpdateLoginPassActivity;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.base.dialog.SecurityPromoteDialog;
import com.unicom.wopay.life.ui.BannerWebViewActivity;
import com.unicom.wopay.life.ui.WangShopActivity;
import com.unicom.wopay.me.ui.BankCardCheckActivity;
import com.unicom.wopay.me.ui.BankCardJoinActivity;
import com.unicom.wopay.me.ui.BankCardManagerActivity;
import com.unicom.wopay.me.ui.IdentificationActivity;
import com.unicom.wopay.me.ui.MeMainActivity;
import com.unicom.wopay.me.ui.MessageActivity;
import com.unicom.wopay.me.ui.MessageContentActivity;
import com.unicom.wopay.me.ui.MessageWebActivity;
import com.unicom.wopay.me.ui.MoreActivity;
import com.unicom.wopay.me.ui.MoreHelpActivity;
import com.unicom.wopay.me.ui.MoreLinkWebActivity;
import com.unicom.wopay.me.ui.MoreLinksActivity;
import com.unicom.wopay.me.ui.MoreVersionActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.usermerge.ui.NameIdActivity;
import com.unicom.wopay.usermerge.ui.UlistActivity;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternView;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.wallet.model.bean.TS02Bean;
import com.unicom.wopay.wallet.view.BillMainActivity;
import com.unicom.wopay.wallet.view.WochangeAcountActivity;

import cn.sysavex.wallet.AppRun;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RuntimeEnvironment;

import standin.PayBase;
import standin.PayServer;
import standin.WalletServer;

/** One test per job of the payment library's base, each against the stand-in payment server. */
@RunWith(RobolectricTestRunner.class)
public class WopayJobsTest {

	/**
	 * Runs after every test, pass or fail. Many tests set AppRun.answerDialogs to false and some
	 * set a SIM number, so both are reset here before AppRun.endApp, and no test inherits
	 * another's state.
	 */
	@After
	public void answerDialogsAgain() {
		AppRun.answerDialogs = true;
		MyApplication.setNFCPhone(null); // a test's own SIM number does not outlive it
		AppRun.endApp();
	}

	/**
	 * A new user with a question but no pay password logs in from the me tab. The test expects the
	 * security prompt, the saved user info, the heartbeat address, the help page, a version check
	 * with download and installer, and a logout that leaves the tab logged out.
	 */
	@Test
	public void loginFromMeTabPromptsSecurityLevelThenLogout() {
		ActivityGroup main = AppRun.toMain();
		// Off from here to the end of this test, so the test handles the dialogs below itself; the
		// @After sets it back to true.
		AppRun.answerDialogs = false;
		Activity me = WopayRun.tab(main, R.id.LL_account, "settting");
		// The user is created before login so the login finds it. The empty third argument leaves
		// the user with no pay password, which is what the following 未设置 check reads back.
		PayBase.newUser(PayServer.state(), "18600000779", "abc123", "").question = "1"; // no pay password yet
		MyApplication.setNFCPhone("18600000779");
		login(me, "18600000779");
		AppRun.run(1000);
		assertTrue(WopayRun.lastDialog() instanceof SecurityPromoteDialog && WopayRun.lastDialog().isShowing());
		assertEquals("18600000779", prefs().getUserInfo().get_201104());
		assertEquals("未设置", prefs().getUserInfo().get_301105());
		// Waits until the HEARTBEAT address is non-empty before comparing it with the router
		// address built from PayServer.ROUTER.
		until(() -> !RequestUrlBuild.getUrl(me, "HEARTBEAT").isEmpty(), 20000);
		assertEquals("http://router.paygate.example:" + PayServer.ROUTER, RequestUrlBuild.getUrl(me, "HEARTBEAT"));
		// The security prompt is closed so that the More button on the me tab takes the next
		// click.
		WopayRun.lastDialog().dismiss();
		click(me.findViewById(R.id.meMoreBtn));
		MoreActivity more = AppRun.runTo(MoreActivity.class, 20000);
		click(more.findViewById(R.id.moreHelpBtn));
		MoreHelpActivity help = AppRun.runTo(MoreHelpActivity.class, 20000);
		// The help WebView's last loaded URL is fetched for real over java.net.URL. This shows
		// that the page the screen points at is actually served, not just that a URL was set.
		String page = shadowOf((android.webkit.WebView) help.findViewById(R.id.wopay_message_webView)).getLastLoadedUrl();
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(page).openStream(), "UTF-8")) {
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// stream as one token for the contains check.
			assertTrue(in.useDelimiter("\\A").next().contains("帮助中心")); // the help page serves
		} catch (java.io.IOException e) {
			// Wrapping the IOException as an AssertionError fails the test and spares the method a
			// throws clause.
			throw new AssertionError(e);
		}
		// Finishing the help screen puts MoreActivity back on top for the version button.
		help.finish();
		click(more.findViewById(R.id.moreVersionBtn));
		MoreVersionActivity version = AppRun.runTo(MoreVersionActivity.class, 20000);
		// The update record now offers 9.0.0 with this description. The until below waits for a
		// dialog whose message text equals appversionDesc.
		WalletServer.state().update.addProperty("appversionDesc", "发现新版本9.0.0");
		WalletServer.state().update.addProperty("appVersionName", "9.0.0");
		click(version.findViewById(R.id.wopay_me_more_version_versionCheckBtn));
		until(() -> WopayRun.lastDialog().isShowing() && WopayRun.lastDialog().findViewById(R.id.wopay_alert_message) != null
				&& "发现新版本9.0.0".equals(((TextView) WopayRun.lastDialog().findViewById(R.id.wopay_alert_message)).getText().toString()), 20000);
		// Changed only once the offer dialog is already showing. The 9.0.0 answer has been read by
		// then, so this does not affect the dialog under test.
		WalletServer.state().update.addProperty("appVersionName", "1.3.0");
		// 确认: the file downloads under the "正在下载" dialog, the installer opens; its return closes the dialog
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(WopayRun.lastDialog().findViewById(R.id.wopay_alert_positive));
		Dialog downloading = WopayRun.lastDialog();
		// peek leaves the started intent in the queue while polling. The get on the next line then
		// takes it off.
		until(() -> shadowOf(version).peekNextStartedActivityForResult() != null, 20000);
		IntentForResult installer = shadowOf(version).getNextStartedActivityForResult();
		assertEquals("application/vnd.android.package-archive", installer.intent.getType());
		assertTrue(downloading.isShowing());
		assertTrue(installer.requestCode >= 0); // Android hands a result back only then
		// Hands a cancelled result back for the installer's request. The download dialog is
		// expected to close on that return even though nothing was installed.
		shadowOf(version).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
		assertFalse(downloading.isShowing());
		click(version.findViewById(R.id.wopay_me_more_version_backBtn));
		// The exit button asks for confirmation; its positive button starts the logout that the
		// until below waits for.
		click(more.findViewById(R.id.exitBtn));
		click(WopayRun.lastDialog().findViewById(R.id.wopay_alert_positive));
		until(() -> !prefs().getIsLogin(), 20000);
		assertTrue(more.isFinishing());
		AppRun.run(1000);
		// After the logout, the me tab's name field shows the logged-out text and the avatar opens
		// the login dialog.
		assertEquals("亲,您未登录", ((TextView) me.findViewById(R.id.realnameTv)).getText().toString());
		click(me.findViewById(R.id.avatarImg));
		assertTrue(WopayRun.lastDialog() instanceof LoginDialog && WopayRun.lastDialog().isShowing());
	}

	/**
	 * Registration with an SMS code: the code button turning disabled is taken as the sign that
	 * the request was sent, and PayServer then holds the code keyed by the mobile number. Both
	 * password pairs must match for the server to store them.
	 */
	@Test
	public void registerWithSmsCodeCreatesTheUser() {
		String mobile = "18600000777";
		MyApplication.setNFCPhone(mobile);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RegisterAllActivity.class).putExtra("title", "用户注册");
		RegisterAllActivity a = open(RegisterAllActivity.class, it);
		type(a.getWindow().getDecorView(), R.id.mobileEdt, mobile);
		click(a.findViewById(R.id.getVifiryCodeBtn));
		until(() -> !a.findViewById(R.id.getVifiryCodeBtn).isEnabled(), 20000);
		// Reads the code the server issued for this number, so the test needs no fixed code.
		type(a.getWindow().getDecorView(), R.id.vifiryCodeEdt, PayServer.state().codes.get(mobile));
		for (int id : new int[] { R.id.newPassEdt, R.id.confirmPassEdt }) type(a.getWindow().getDecorView(), id, "abcd1234");
		for (int id : new int[] { R.id.newPassEdt1, R.id.confirmPassEdt1 }) type(a.getWindow().getDecorView(), id, "135790");
		click(a.findViewById(R.id.register_submitBtn));
		until(() -> PayServer.state().user(mobile) != null, 20000);
		assertEquals("abcd1234", PayServer.state().user(mobile).loginPass);
		assertEquals("135790", PayServer.state().user(mobile).payPass);
	}

	/**
	 * Changes the demo user's login password from abc123. The new one must reach both the app's
	 * saved password and the server's user record.
	 */
	@Test
	public void changeLoginPasswordInSecurityCentre() {
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
		SafeUpdateLoginPassActivity a = open(SafeUpdateLoginPassActivity.class);
		type(a.getWindow().getDecorView(), R.id.oldPassEdt, "abc123");
		type(a.getWindow().getDecorView(), R.id.newPassEdt, "newpass99");
		type(a.getWindow().getDecorView(), R.id.confirmPassEdt, "newpass99");
		click(a.findViewById(R.id.submitBtn));
		// The local prefs are polled first; the server record is then checked without waiting, as
		// the same answer updated both.
		until(() -> "newpass99".equals(prefs().getPass()), 20000);
		assertEquals("newpass99", PayServer.state().user(PayBase.DEMO_MOBILE).loginPass);
	}

	/**
	 * With the phone identity from AppRun.phone, no log line tagged MeMainActivity may contain the
	 * demo ICCID.
	 */
	@Test
	public void meScreenKeepsTheSimSerialOutOfTheLog() {
		AppRun.phone();
		open(MeMainActivity.class);
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(MeMainActivity.class.getSimpleName())) {
			assertFalse(l.msg, l.msg.contains(WalletServer.DEMO_ICCID));
		}
	}

	/**
	 * Balance 98765 is expected to show as 987.65, that is the stored value divided by 100. The
	 * test also covers the bills' filter menu, a refused payroll query, a refusal that arrives
	 * after the bills screen is gone, and the banner's picture and link.
	 */
	@Test
	public void walletTabShowsBalanceBannerMenuAccountAndBills() {
		demo().balance = 98765;
		ActivityGroup main = AppRun.toMain();
		Activity w = WopayRun.tab(main, R.id.LL_qianbao, "wallet");
		GridView grid = (GridView) w.findViewById(R.id.wopay_money_mian_grid);
		// The menu grid is filled before any login, so the test waits for it first.
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000);
		AppRun.answerDialogs = false;
		login(w);
		until(() -> ((TextView) w.findViewById(R.id.wopay_money_main_wallet)).getText().toString().contains("987.65"), 20000);
		click(w.findViewById(R.id.wopay_money_main_wallet));
		WochangeAcountActivity account = AppRun.runTo(WochangeAcountActivity.class, 20000);
		TextView balance = (TextView) account.findViewById(R.id.wopay_money_wochange_account_balanceEdt);
		until(() -> "987.65".equals(balance.getText().toString()), 20000);
		click(w.findViewById(R.id.wopay_header_moneyBillBtn));
		BillMainActivity left = AppRun.runTo(BillMainActivity.class, 20000);
		// Back is pressed before the bills' delayed first load is due. AppRun.step lets the finish
		// run so that isDestroyed can be checked.
		left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.step();
		assertTrue(left.isDestroyed());
		AppRun.run(1000); // left at once, the bills' first load, due 500 ms on, asks nothing
		click(w.findViewById(R.id.wopay_header_moneyBillBtn));
		BillMainActivity bills = AppRun.runTo(BillMainActivity.class, 20000);
		// The second bills screen, left open this time, has to show at least one row before the
		// menu is used.
		until(() -> rows(bills) >= 1, 20000);
		// The current DFCX and XY12 handlers are kept so that the finally blocks can put them back
		// after the overrides below.
		PayServer.Handler dfcx = WopayRun.handler("DFCX"), xy12 = WopayRun.handler("XY12");
		PayServer.on("DFCX", rq -> PayServer.fail("1", "代发查询暂停服务"));
		try { // the payroll bills' refusal shows its reason
			click(bills.findViewById(R.id.billTitleBtn));
			click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.distrMenuItem));
			// Searches every view attached through the application's window manager, not just the
			// bills window. The refusal text is expected in a window of its own.
			until(() -> org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowWindowManagerImpl>extract(bills.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getViews().stream()
					.anyMatch(v -> AppRun.texts(v).contains("[代发查询暂停服务]")), 20000);
		} finally {
			PayServer.on("DFCX", dfcx);
		}
		// For each filter, the ListView in use is noted, the filter is picked from the popup, and
		// a different ListView instance with rows is awaited.
		for (int item : new int[] { R.id.transferMenuItem, R.id.rechargeMenuItem }) { // a transfer out; a recharge with its card
			ListView before = find(bills.getWindow().getDecorView());
			click(bills.findViewById(R.id.billTitleBtn));
			click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
			// The reference comparison with before makes sure the rows counted belong to the new
			// list, not the one still showing from the previous filter.
			until(() -> find(bills.getWindow().getDecorView()) != before && rows(bills) >= 1, 20000);
			// Position 1 is tapped, the first row under the list's header, which the test treats
			// as the newest bill.
			find(bills.getWindow().getDecorView()).performItemClick(null, 1, 1); // the newest bill's details show when it is tapped
			// A transfer's detail is expected to show 账户转出; a recharge's detail shows its card as
			// 工商银行****1234.
			until(() -> AppRun.texts(bills.getWindow().getDecorView()).contains(item == R.id.transferMenuItem ? "账户转出" : "工商银行****1234"), 20000);
		}
		click(bills.findViewById(R.id.billTitleBtn));
		// credit drops to zero once XY12 is asked; refuse keeps the answer back until the finally
		// releases it.
		CountDownLatch credit = new CountDownLatch(1), refuse = new CountDownLatch(1);
		// While held, XY12 will answer with the 系统繁忙 failure once refuse is counted down.
		hold("XY12", credit, refuse, rq -> PayServer.fail("1", "系统繁忙"));
		try { // the bills left while the credit pay bills are asked: their refusal, come later, shows on no screen
			click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.creditMenuItem));
			assertEquals("信用支付", ((TextView) bills.findViewById(R.id.billTitleTv)).getText().toString()); // the credit pay bills, not the account's
			// The screen is left only after the server has the request. The failure therefore
			// arrives with the bills screen already destroyed.
			until(() -> credit.getCount() == 0, 20000);
			click(bills.findViewById(R.id.backBtn));
			AppRun.step();
			assertTrue(bills.isDestroyed());
		} finally {
			// Released in the finally even if an assertion failed, so that the held server thread
			// is not left waiting.
			refuse.countDown();
			PayServer.on("XY12", xy12);
		}
		AppRun.run(1000); // the refusal comes: nothing is left to show it
		// Back on the wallet tab, the banner's first page must be visible with a drawable set
		// before it is tapped.
		AppRun.click(main, R.id.LL_qianbao);
		ViewGroup banner = (ViewGroup) w.findViewById(R.id.banner_vwp);
		until(() -> banner.getChildCount() > 0 && banner.getChildAt(0).getVisibility() == View.VISIBLE
				&& ((ImageView) banner.getChildAt(0)).getDrawable() != null, 20000); // its picture came
		click(banner.getChildAt(0));
		AppRun.runTo(WangShopActivity.class, 20000);
	}

	/** The shop page's upload: the camera closed with no photo answers "no file"; a picked document whose provider gives no file path is handed on. */
	@Test
	public void shopUploadAnswersACancelledCameraAndADocumentWithNoPath() {
		// Calls the page's chrome client as the WebView would and gathers the Uris it hands back
		// in got.
		WangShopActivity shop = open(WangShopActivity.class);
		android.webkit.WebChromeClient page = shadowOf((android.webkit.WebView) shop.findViewById(R.id.webView)).getWebChromeClient();
		java.util.List<Uri> got = new java.util.ArrayList<>();
		// Registers MediaStandIn under the media store authority before the camera option is
		// picked.
		Robolectric.buildContentProvider(MediaStandIn.class).create(android.provider.MediaStore.AUTHORITY);
		page.openFileChooser(got::add, "image/*", ""); // as the WebView calls it for the page's file input
		// Item 1 of the chooser's list is the camera option, and the camera's result is then
		// cancelled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
		shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		page.openFileChooser(got::add, "image/*", "");
		// Item 0 picks a document. The Uri below is returned as the picked file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册: a document no provider here knows
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
		shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(doc));
		// The cancelled camera gives null and the document's Uri is passed on unchanged, in that
		// order.
		assertEquals(java.util.Arrays.asList(null, doc), got);
	}

	/** The media store: Android 11+ has it scan the camera's file as the camera starts; it gives no Uri of its own here. */
	public static class MediaStandIn extends android.content.ContentProvider {
		/**
		 * call returns an empty Bundle, not null. Every other method reports no row, no type and
		 * no change.
		 */
		public android.os.Bundle call(String authority, String method, String arg, android.os.Bundle extras) { return new android.os.Bundle(); }
		/**
		 * Returning true reports the provider as created.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** A real-named user with no withdrawal card taps the Withdrawals banner: the card binding opens. */
	@Test
	public void withdrawalsBannerWithoutACardOpensTheBinding() {
		// The user is made real-named, and the first banner's 201103 becomes a Withdrawals entry.
		// The finally puts back the saved 201103 value and sets realState to "0".
		demo().realState = "1";
		java.util.Map<String, String> banner = PayServer.state().banners.get(0);
		String type = banner.get("201103");
		banner.put("201103", "type=Withdrawals|title=提现");
		try {
			ActivityGroup main = AppRun.toMain();
			Activity w = WopayRun.tab(main, R.id.LL_qianbao, "wallet");
			AppRun.answerDialogs = false;
			login(w);
			AppRun.click(main, R.id.LL_qianbao);
			ViewGroup pager = (ViewGroup) w.findViewById(R.id.banner_vwp);
			// The banner's first page must be visible before it is tapped. The binding screen is
			// then expected to open, as the user has no withdrawal card.
			until(() -> pager.getChildCount() > 0 && pager.getChildAt(0).getVisibility() == View.VISIBLE, 20000);
			click(pager.getChildAt(0));
			AppRun.runTo(com.unicom.wopay.withdraw.ui.WithdrawBindActivity.class, 20000);
		} finally {
			banner.put("201103", type);
			demo().realState = "0";
		}
	}

	/** A logged-out user taps the lottery banner and logs in: the lottery opens on the banner's route. */
	@Test
	public void lotteryBannerOpensOnItsRouteAfterLogin() {
		// The login password is set to abc123, which is typed into the login dialog below.
		demo().loginPass = "abc123";
		demo().idNo = ID; // the lottery asks no supplement
		java.util.Map<String, String> banner = PayServer.state().banners.get(0);
		// The banner's category and type are saved here and restored in the finally; idNo is
		// cleared there too.
		String category = banner.get("201102"), type = banner.get("201103");
		banner.put("201102", "app");
		banner.put("201103", "lottery");
		try {
			ActivityGroup main = AppRun.toMain();
			Activity w = WopayRun.tab(main, R.id.LL_qianbao, "wallet");
			AppRun.answerDialogs = false;
			ViewGroup pager = (ViewGroup) w.findViewById(R.id.banner_vwp);
			until(() -> pager.getChildCount() > 0 && pager.getChildAt(0).getVisibility() == View.VISIBLE, 20000);
			click(pager.getChildAt(0));
			// Tapping the banner while logged out is expected to bring up the login dialog.
			until(() -> WopayRun.lastDialog() instanceof LoginDialog && WopayRun.lastDialog().isShowing(), 20000);
			type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.mobileEdt, PayBase.DEMO_MOBILE);
			type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.passEdt, "abc123");
			click(WopayRun.lastDialog().findViewById(R.id.loginBtn));
			Activity lottery = AppRun.runTo(com.unicom.wopay.life.ui.LotteryWZLActivity.class, 20000);
			// The lottery screen must carry the banner's 201108 value as its rounteUrl extra.
			assertEquals(banner.get("201108"), lottery.getIntent().getStringExtra("rounteUrl"));
		} finally {
			banner.put("201102", category);
			banner.put("201103", type);
			demo().idNo = "";
		}
	}

	@Test
	public void meTabListsMessagesAndCards() {
		ActivityGroup main = AppRun.toMain();
		Activity me = WopayRun.tab(main, R.id.LL_account, "settting");
		login(me);
		click(me.findViewById(R.id.messageLay));
		// kept is the server user's live message list, so the waits below see deletions as the
		// server makes them.
		java.util.List<java.util.Map<String, String>> kept = PayServer.state().user(PayBase.DEMO_MOBILE).messages;
		// Two messages are added with ids read from 201114. two is added last and is expected to
		// be the newest row.
		String one = PayBase.message(PayServer.state().user(PayBase.DEMO_MOBILE), "200", "账单提醒", "本月账单已出").get("201114");
		String two = PayBase.message(PayServer.state().user(PayBase.DEMO_MOBILE), "200", "活动通知", "新活动上线").get("201114");
		MessageActivity m = AppRun.runTo(MessageActivity.class, 20000);
		// The screen must show at least four rows before the first delete.
		until(() -> rows(m) >= 4, 20000);
		ListView l = find(m.getWindow().getDecorView());
		// The child index is the adapter position minus the first visible position. With position
		// 0 on screen, child 1 is the row under the header.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(1 - l.getFirstVisiblePosition()), 1, 0); // the newest message, below the list's header
		click(WopayRun.lastDialog().findViewById(R.id.wopay_alert_positive));
		// The message must be gone from the server, and the screen's row count must equal the
		// server's count.
		until(() -> lacks(kept, two) && rows(m) == kept.size(), 20000); // the screen has the answer too
		// operateBtn switches the rows to show their check boxes. The second tap on operateBtn,
		// after one box is checked, asks to delete the checked messages.
		click(m.findViewById(R.id.operateBtn));
		until(() -> l.getChildAt(1 - l.getFirstVisiblePosition()).findViewById(R.id.checkID).getVisibility() == View.VISIBLE, 20000);
		click(l.getChildAt(1 - l.getFirstVisiblePosition()).findViewById(R.id.checkID));
		click(m.findViewById(R.id.operateBtn));
		click(WopayRun.lastDialog().findViewById(R.id.wopay_alert_positive));
		until(() -> lacks(kept, one) && rows(m) == kept.size(), 20000);
		click(me.findViewById(R.id.meBankcardBtn));
		BankCardManagerActivity b = AppRun.runTo(BankCardManagerActivity.class, 20000);
		// The bank card screen's rows must match the number of cards the server holds for the demo
		// user.
		until(() -> rows(b) == PayServer.state().user(PayBase.DEMO_MOBILE).cards.size(), 20000);
	}

	/**
	 * Clears the email and the scanPass entry. The server keys the email code by the address
	 * itself, not by the phone number.
	 */
	@Test
	public void securityEmailBoundWithItsCode() {
		demo().email = "";
		demo().extra.remove("scanPass");
		NewSafeAccountActivity safe = securityCentre();
		// The level tip reads 未设置 while scanPass is absent.
		until(() -> "未设置".equals(((TextView) safe.findViewById(R.id.bar_pay_level_tip_tv)).getText().toString()), 20000); // no scan pay password yet
		click(safe.findViewById(R.id.safeSetSecretMailBtn));
		AddSecurityEmailActivity a = AppRun.runTo(AddSecurityEmailActivity.class, 20000);
		type(a.getWindow().getDecorView(), R.id.email_edit, "zhangsan@mail.example");
		// Half a second of run time passes after typing before the code button is tapped.
		AppRun.run(500);
		click(a.findViewById(R.id.getauthcode_btn));
		until(() -> PayServer.state().codes.containsKey("zhangsan@mail.example"), 20000);
		type(a.getWindow().getDecorView(), R.id.addemail_auth_code_et, PayServer.state().codes.get("zhangsan@mail.example"));
		type(a.getWindow().getDecorView(), R.id.SecurityPassEdt, "123456");
		// Again half a second passes after typing before the confirm button is tapped.
		AppRun.run(500);
		click(a.findViewById(R.id.add_email_ok));
		until(() -> "zhangsan@mail.example".equals(PayServer.state().user(PayBase.DEMO_MOBILE).email), 20000);
	}

	/**
	 * Adds a question with answer 北京 and security password 123456. The modify screen is expected
	 * to open, and the server's question must then be non-empty.
	 */
	@Test
	public void securityQuestionAddedThenItsListShows() {
		demo().question = "";
		NewSafeAccountActivity safe = securityCentre();
		click(safe.findViewById(R.id.safeQuestionBtn));
		AddSecurityQuestionActivity a = AppRun.runTo(AddSecurityQuestionActivity.class, 20000);
		type(a.getWindow().getDecorView(), R.id.answerEdt, "北京");
		type(a.getWindow().getDecorView(), R.id.mySecurityPassEdt, "123456");
		click(a.findViewById(R.id.addSecurityAnswer));
		AppRun.runTo(ModifySecurityQuestionActivity.class, 20000);
		assertTrue(!PayServer.state().user(PayBase.DEMO_MOBILE).question.isEmpty());
	}

	/**
	 * A plain broadcast with the question-choice action and extras leaves the shown question
	 * unchanged. The same values sent through MyBroadcast.sendQuestionChoiceBroadcast replace it,
	 * so only the library's own sender is accepted.
	 */
	@Test
	public void securityQuestionTakenFromTheLibraryOnly() {
		demo().question = "";
		click(securityCentre().findViewById(R.id.safeQuestionBtn));
		AddSecurityQuestionActivity a = AppRun.runTo(AddSecurityQuestionActivity.class, 20000);
		TextView q = (TextView) a.findViewById(R.id.questionBtn);
		String shown = q.getText().toString();
		a.sendBroadcast(new Intent("com.unicom.wopay.utils.broadcast.questionChoice").putExtra("questionNum", "1").putExtra("question", "密保问题:1"));
		AppRun.run(500);
		assertEquals(shown, q.getText().toString());
		MyBroadcast.sendQuestionChoiceBroadcast(a, "1", "密保问题:1");
		AppRun.run(500);
		assertEquals("密保问题:1", q.getText().toString());
	}

	/**
	 * A plain passVerifySuccess broadcast must open nothing, leaving SafePassActivity on top. The
	 * gesture update opens only after abc123 is typed into the password dialog.
	 */
	@Test
	public void gestureUpdateOpensAfterTheLoginPasswordCheckOnly() {
		loggedInMe();
		Activity s = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SafePassActivity.class));
		s.sendBroadcast(new Intent("com.unicom.wopay.utils.broadcast.passVerifySuccess"));
		AppRun.run(1000);
		assertTrue(AppRun.top() == s);
		click(s.findViewById(R.id.safeUpdateGestureBtn));
		type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.passEdt, "abc123");
		click(WopayRun.lastDialog().findViewById(R.id.confirmBtn));
		AppRun.runTo(GesturePassUpdateActivity.class, 20000);
	}

	/**
	 * Tab selection 3 sent as a plain broadcast leaves the shell on "0subactivity". Sent through
	 * MyBroadcast.sendMainSelectBroadcast, it switches the shell to "3subactivity".
	 */
	@Test
	public void libraryShellSwitchesItsTabForTheLibraryOnly() {
		AppRun.phone();
		com.unicom.wopay.main.view.MainActivity m = open(com.unicom.wopay.main.view.MainActivity.class);
		m.sendBroadcast(new Intent("com.unicom.wopay.utils.broadcast.main").putExtra("wopay_main_tab_selection", 3));
		WopayRun.idle(500);
		assertEquals("0subactivity", m.getLocalActivityManager().getCurrentId());
		MyBroadcast.sendMainSelectBroadcast(m, 3);
		WopayRun.idle(500);
		assertEquals("3subactivity", m.getLocalActivityManager().getCurrentId());
	}

	@Test
	public void realNameWithABankCard() {
		PayServer.User u = demo();
		u.realState = "0";
		u.idNo = "";
		nameAndIdEntered(ID);
		IdentificationActivity a = AppRun.runTo(IdentificationActivity.class, 20000);
		click(a.findViewById(R.id.wopay_me_identification_selectBankBtn));
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 20000);
		ListView banks = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		// The bank list must include 建设银行 and must not include A01.
		assertTrue(AppRun.texts(banks).contains("建设银行") && !AppRun.texts(banks).contains("A01")); // the list's last bank too
		// performItemClick is given a row built by the adapter for position 2, as that row need
		// not be laid out yet.
		banks.performItemClick(banks.getAdapter().getView(2, null, banks), 2, 2);
		AppRun.run(500);
		type(a.getWindow().getDecorView(), R.id.wopay_me_identification_cardNoEdt, "6216600000001232");
		click(a.findViewById(R.id.wopay_me_identification_commitBtn));
		// Succeeds once the server marks the user real-named with ID and the screen is finishing.
		until(() -> "1".equals(u.realState) && ID.equals(u.idNo) && a.isFinishing(), 20000);
	}

	/** Logged in on the me tab, the avatar's real-name entry is filled with 张三 and the id, and sent. */
	private static void nameAndIdEntered(String id) {
		click(loggedInMe().findViewById(R.id.avatarImg));
		NameIdActivity n = AppRun.runTo(NameIdActivity.class, 20000);
		type(n.getWindow().getDecorView(), R.id.wopay_me_identification_realNameEdt, "张三");
		type(n.getWindow().getDecorView(), R.id.wopay_me_identification_idNumberEdt, id);
		click(n.findViewById(R.id.wopay_me_identification_commitBtn));
	}

	@Test
	public void userMergedWithTheChosenAccountsPayPassword() {
		PayServer.User u = demo();
		u.realState = "0";
		u.idNo = "";
		u.name = "";
		PayServer.User o = PayBase.newUser(PayServer.state(), "18600000555", "abc123", "112233");
		o.idNo = "110101198501010017";
		o.realState = "1";
		nameAndIdEntered(o.idNo);
		UlistActivity list = AppRun.runTo(UlistActivity.class, 20000);
		// The merge list shows o's number masked, keeping the first three and last four digits:
		// 18600000555 becomes 186****0555.
		assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("186****0555"));
		click(list.findViewById(R.id.wopay_merge_next_btn));
		// o's pay password is typed. After binding, u must carry the name 张三 and o's id number.
		type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.pay_pass_edt, "112233");
		click(WopayRun.lastDialog().findViewById(R.id.tobindBtn));
		AppRun.runTo(IdentificationActivity.class, 20000);
		assertEquals("张三", u.name);
		assertEquals(o.idNo, u.idNo);
	}

	/** On a small phone the accounts (at most four) do not all fit: a row scrolled to shows its own number, and the account picked there is merged. */
	@Test
	@Config(qualifiers = "w240dp-h320dp")
	public void userMergedWithAnAccountScrolledTo() {
		PayServer.User u = demo();
		u.realState = "0";
		u.idNo = "";
		u.name = "";
		String id = "110101198602020038";
		// Creates four users for i = 10 to 13. For i = 12, for example, the number is 18600000612
		// and the pay password is 220012. All four share id and are real-named.
		for (int i = 10; i < 14; i++) {
			PayServer.User o = PayBase.newUser(PayServer.state(), "186000006" + i, "abc123", "2200" + i);
			o.idNo = id;
			o.realState = "1";
		}
		nameAndIdEntered(id);
		UlistActivity list = AppRun.runTo(UlistActivity.class, 20000);
		ListView lv = (ListView) list.findViewById(R.id.phonelist_lv);
		// Scrolls to position 3. On a 240 by 320 dp screen fewer than four rows are then laid out,
		// with position 3 last.
		lv.setSelection(3);
		AppRun.run(500);
		int n = lv.getChildCount();
		assertTrue(n < 4 && lv.getLastVisiblePosition() == 3);
		// The last child on screen must show the number for position 3, 186****0613.
		assertEquals("186****0613", ((TextView) lv.getChildAt(n - 1).findViewById(R.id.wopay_userphone_tv)).getText().toString());
		lv.performItemClick(lv.getChildAt(n - 1), 3, 3);
		// Position 3 is tapped and then position 2. The password typed next is 220012, created for
		// i = 12, so the account picked second is the one merged.
		lv.performItemClick(lv.getChildAt(n - 2), 2, 2);
		click(list.findViewById(R.id.wopay_merge_next_btn));
		type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.pay_pass_edt, "220012");
		click(WopayRun.lastDialog().findViewById(R.id.tobindBtn));
		AppRun.runTo(IdentificationActivity.class, 20000);
		assertEquals(id, u.idNo);
	}

	@Test
	public void bankCardJoinedWithTheBanksCode() {
		PayServer.User u = demo();
		u.realState = "0";
		u.idNo = "";
		Activity me = loggedInMe();
		click(me.findViewById(R.id.meBankcardBtn));
		BankCardManagerActivity m = AppRun.runTo(BankCardManagerActivity.class, 20000);
		click(m.findViewById(R.id.wopay_bankcard_manager_joinBtn));
		BankCardCheckActivity c = AppRun.runTo(BankCardCheckActivity.class, 20000);
		type(c.getWindow().getDecorView(), R.id.wopay_me_bankcard_check_cardNoEdt, "6216600000004562");
		click(c.findViewById(R.id.wopay_bankcard_check_nextBtn));
		BankCardJoinActivity j = AppRun.runTo(BankCardJoinActivity.class, 20000);
		type(j.getWindow().getDecorView(), R.id.wopay_bankcard_join_realNameEdt, "张三");
		type(j.getWindow().getDecorView(), R.id.wopay_bankcard_join_idNumberEdt, ID);
		type(j.getWindow().getDecorView(), R.id.wopay_bankcard_join_mobileNumEdt, "13900000002");
		// The agreement box is ticked before the SMS code is asked for.
		click(j.findViewById(R.id.wopay_bankcard_join_agreeCbx));
		click(j.findViewById(R.id.wopay_bankcard_join_sendSmsBtn));
		until(() -> PayServer.state().codes.containsKey("13900000002"), 20000);
		type(j.getWindow().getDecorView(), R.id.wopay_bankcard_join_smsNumEdt, PayServer.state().codes.get("13900000002"));
		type(j.getWindow().getDecorView(), R.id.wopay_bankcard_join_payPasswordEdt, "123456");
		click(j.findViewById(R.id.wopay_bankcard_join_submitBtn));
		// The server stores cards as maps, with the card number under 201102.
		until(() -> u.cards.stream().anyMatch(x -> x.get("201102").equals("6216600000004562")), 20000);
		login(me); // the next login's user info: real-named with the join's id
		until(() -> ID.equals(prefs().getUserInfo().get_201111()), 20000);
		// 201107 equal to "1" is the real-name state that the next login's user info carries.
		assertEquals("1", prefs().getUserInfo().get_201107());
	}

	@Test
	public void loginPasswordFoundBySmsCode() {
		// Starts logged out, going from the avatar's login dialog through its forget link into the
		// SMS search.
		ActivityGroup main = AppRun.toMain();
		AppRun.answerDialogs = false;
		Activity me = WopayRun.tab(main, R.id.LL_account, "settting");
		click(me.findViewById(R.id.avatarImg));
		type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.mobileEdt, PayBase.DEMO_MOBILE);
		click(WopayRun.lastDialog().findViewById(R.id.forgetPassBtn));
		click(AppRun.runTo(SafeFindLoginPassActivity.class, 20000).findViewById(R.id.wopay_account_safe_findpass_btn));
		NewSafeFindLoginPassActivity f = AppRun.runTo(NewSafeFindLoginPassActivity.class, 20000);
		// Any earlier code for the number is dropped, so the containsKey wait below is met only by
		// a fresh request.
		PayServer.state().codes.remove(PayBase.DEMO_MOBILE);
		click(f.findViewById(R.id.wopay_find_getVifiryCodeBtn));
		until(() -> PayServer.state().codes.containsKey(PayBase.DEMO_MOBILE), 20000);
		type(f.getWindow().getDecorView(), R.id.wopay_find_vifiryCodeEdt, PayServer.state().codes.get(PayBase.DEMO_MOBILE));
		type(f.getWindow().getDecorView(), R.id.newPassEdt, "found789");
		type(f.getWindow().getDecorView(), R.id.confirmPassEdt, "found789");
		click(f.findViewById(R.id.wopay_find_submitBtn));
		until(() -> "found789".equals(PayServer.state().user(PayBase.DEMO_MOBILE).loginPass), 20000);
	}

	/** The login password search by question, opened with no number, asks the code of the logged-in user's. */
	@Test
	public void loginPasswordSearchByQuestionWithoutANumberTakesTheUsers() {
		// With no mobile extra, the tip's masked number comes from the logged-in demo user.
		loggedInMe();
		Activity q = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SafeFindLoginPass1Activity.class));
		assertEquals("请输入186****01的短信验证码", ((TextView) q.findViewById(R.id.phonetip_tv)).getText().toString());
	}

	/** Opened for another number than the logged-in user's, the search checks the answer and code (MM05) for that number, and goes on. */
	@Test
	public void loginPasswordSearchByQuestionForAnotherNumberChecksThatNumber() {
		loggedInMe();
		String other = "18600000776";
		// The user is taken if it already exists and created otherwise, so the setup holds either
		// way.
		PayServer.User u = PayServer.state().user(other) != null ? PayServer.state().user(other) : PayBase.newUser(PayServer.state(), other, "abc123", "123456");
		u.question = "1";
		// The stored answer is the Md5 of 王芳 from the library's Encode. The plain 王芳 typed below
		// must match it.
		u.answer = com.unicom.wopay.utils.aes.Encode.Md5("王芳", false); // as registration sends it
		Activity q = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SafeFindLoginPass1Activity.class).putExtra("mobile", other));
		until(() -> q.findViewById(R.id.answerEdt).isEnabled(), 20000); // the question (CX03) came
		type(q.getWindow().getDecorView(), R.id.answerEdt, "王芳");
		click(q.findViewById(R.id.getVifiryCodeBtn));
		// Waits both for the server's code for other and for the code field to be enabled before
		// typing.
		until(() -> PayServer.state().codes.containsKey(other) && q.findViewById(R.id.vifiryCodeEdt).isEnabled(), 20000);
		type(q.getWindow().getDecorView(), R.id.vifiryCodeEdt, PayServer.state().codes.get(other));
		click(q.findViewById(R.id.submitBtn));
		assertEquals(other, AppRun.runTo(SafeFindLoginPass2Activity.class, 20000).getIntent().getStringExtra("mobile"));
	}

	/** The stand-in's demo user (the stand-in started). */
	static PayServer.User demo() {
		// PayServer is started first so that state() has the demo user to return.
		PayServer.start();
		return PayServer.state().user(PayBase.DEMO_MOBILE);
	}

	/** An identity number no user of the stand-in holds. */
	static final String ID = "110101199003078718";

	/** The me tab after the demo user logged in from it (its security prompt closed). */
	static Activity loggedInMe() {
		ActivityGroup main = AppRun.toMain();
		AppRun.answerDialogs = false;
		Activity me = WopayRun.tab(main, R.id.LL_account, "settting");
		login(me);
		// The security prompt is closed only if a dialog is showing, as not every user gets one
		// after login.
		if (WopayRun.lastDialog() != null && WopayRun.lastDialog().isShowing()) WopayRun.lastDialog().dismiss();
		return me;
	}

	/** The security centre, opened from the me tab after the demo user logged in. */
	static NewSafeAccountActivity securityCentre() {
		// Goes through loggedInMe, so AppRun.answerDialogs stays off for the caller.
		click(loggedInMe().findViewById(R.id.meSafeBtn));
		return AppRun.runTo(NewSafeAccountActivity.class, 20000);
	}

	/** Rows of the first list a screen shows. */
	/** The stand-in's messages hold none with this id (read under the lock its handlers take). */
	private static boolean lacks(java.util.List<java.util.Map<String, String>> kept, String id) {
		// Handlers change the message list under the same lock, so the stream cannot see the list
		// in mid-change.
		synchronized (PayServer.state()) {
			return kept.stream().noneMatch(x -> x.get("201114").equals(id));
		}
	}

	/** The stand-in's answers to op wait for go (asked counted down as one is asked), then are then's. */
	static void hold(String op, CountDownLatch asked, CountDownLatch go, PayServer.Handler then) {
		// The handler runs on the server's side. asked tells the test a request came in, and
		// go.await blocks that thread alone until the test releases it.
		PayServer.on(op, rq -> {
			asked.countDown();
			go.await();
			return then.handle(rq);
		});
	}

	/**
	 * Counts data rows only. For example, an adapter count of 6 with one header and no footer
	 * gives 5. It returns 0 when the screen has no ListView or no adapter yet.
	 */
	static int rows(Activity a) {
		ListView l = find(a.getWindow().getDecorView());
		return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/**
	 * Depth-first in child order: v itself if it is a ListView, otherwise the first one found
	 * under it. It returns null when there is none.
	 */
	static ListView find(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	@Test
	public void gestureSwitchedOnIsCreatedAtTheNextLogin() {
		ActivityGroup main = AppRun.toMain();
		AppRun.answerDialogs = false;
		Activity me = WopayRun.tab(main, R.id.LL_account, "settting");
		login(me);
		WopayRun.lastDialog().dismiss();
		click(me.findViewById(R.id.meSafeBtn));
		NewSafeAccountActivity safe = AppRun.runTo(NewSafeAccountActivity.class, 20000);
		click(safe.findViewById(R.id.safeGestrueBtn));
		type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.passEdt, "abc123");
		click(WopayRun.lastDialog().findViewById(R.id.confirmBtn));
		// Checked right after the password dialog's confirm, with no wait.
		assertTrue(prefs().getIsOpenGesture());
		click(me.findViewById(R.id.meMoreBtn));
		MoreActivity more = AppRun.runTo(MoreActivity.class, 20000);
		click(more.findViewById(R.id.exitBtn));
		click(WopayRun.lastDialog().findViewById(R.id.wopay_alert_positive));
		until(() -> !prefs().getIsLogin(), 20000);
		AppRun.run(1000);
		click(me.findViewById(R.id.avatarImg));
		type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.mobileEdt, PayBase.DEMO_MOBILE);
		type(WopayRun.lastDialog().getWindow().getDecorView(), R.id.passEdt, "abc123");
		click(WopayRun.lastDialog().findViewById(R.id.loginBtn));
		GesturePassCreateActivity c = AppRun.runTo(GesturePassCreateActivity.class, 20000);
		LockPatternView create = (LockPatternView) c.findViewById(R.id.gesturepwd_create_lockview);
		draw(create, 0, 1, 2, 5);
		// The pattern is drawn twice with two seconds of run time between. The saved pattern is
		// checked only after the second drawing.
		AppRun.run(2000);
		draw(create, 0, 1, 2, 5);
		assertTrue(MyApplication.getInstance().getLockPatternUtils().checkPattern(cells(0, 1, 2, 5)));
	}

	@Test
	public void gestureUnlocksAfterHomeWithTheRightPatternOnly() {
		GesturePassUnlockActivity u = unlockAfterHome();
		// The session is saved so that the final wait can require a new session after unlocking.
		String session = prefs().getSessionID();
		draw((LockPatternView) u.findViewById(R.id.gesturepwd_unlock_lockview), 0, 3, 6, 7);
		// One wrong drawing leaves two more tries, and the unlock screen stays open.
		assertEquals("密码错误，还可以再输入2次", ((TextView) u.findViewById(R.id.gesturepwd_unlock_error_text)).getText().toString());
		assertTrue(!u.isFinishing());
		// 2.5 seconds pass before the right pattern is drawn.
		AppRun.run(2500);
		draw((LockPatternView) u.findViewById(R.id.gesturepwd_unlock_lockview), 0, 1, 2, 5);
		until(() -> u.isFinishing() && prefs().getIsLogin() && !session.equals(prefs().getSessionID()), 20000);
	}

	@Test
	public void gestureUpdatedThroughForgetAndLogin() {
		GesturePassUnlockActivity u = unlockAfterHome();
		click(u.findViewById(R.id.gesturepwd_unlock_forget));
		LoginActivity l = AppRun.runTo(LoginActivity.class, 20000);
		type(l.getWindow().getDecorView(), R.id.passEdt, "abc123");
		click(l.findViewById(R.id.loginBtn));
		GesturePassCreateActivity c = AppRun.runTo(GesturePassCreateActivity.class, 20000);
		LockPatternView create = (LockPatternView) c.findViewById(R.id.gesturepwd_create_lockview);
		draw(create, 2, 4, 6, 7);
		AppRun.run(2000);
		draw(create, 2, 4, 6, 7);
		assertTrue(MyApplication.getInstance().getLockPatternUtils().checkPattern(cells(2, 4, 6, 7)));
		assertTrue(!MyApplication.getInstance().getLockPatternUtils().checkPattern(cells(0, 1, 2, 5)));
	}

	/** From the start: login, the gesture password on (pattern 0-1-2-5), a screen, Home and back. */
	static GesturePassUnlockActivity unlockAfterHome() {
		ActivityGroup main = AppRun.toMain();
		AppRun.answerDialogs = false;
		Activity me = WopayRun.tab(main, R.id.LL_account, "settting");
		login(me);
		// The gesture flag and pattern are set straight in prefs and the lock utilities, not
		// through any screen.
		prefs().setIsOpenGesture(true);
		MyApplication.getInstance().getLockPatternUtils().saveLockPattern(cells(0, 1, 2, 5));
		click(me.findViewById(R.id.meMoreBtn));
		MoreActivity more = AppRun.runTo(MoreActivity.class, 20000);
		// Sends the system's close-dialogs broadcast with the "homekey" reason, as a Home press
		// gives.
		more.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		AppRun.run(500);
		// Walks MoreActivity through pause, stop, restart, start and resume with Instrumentation,
		// as leaving and coming back does. The unlock screen is expected to start from that.
		android.app.Instrumentation back = android.app.ActivityThread.currentActivityThread().getInstrumentation();
		back.callActivityOnPause(more);
		back.callActivityOnStop(more);
		back.callActivityOnRestart(more);
		back.callActivityOnStart(more);
		back.callActivityOnResume(more);
		return AppRun.runTo(GesturePassUnlockActivity.class, 20000);
	}

	/**
	 * Index c maps to row c / 3 and column c % 3. For example, 5 is row 1, column 2, and 7 is row
	 * 2, column 1.
	 */
	static java.util.List<LockPatternView.Cell> cells(int... cells) {
		java.util.List<LockPatternView.Cell> l = new java.util.ArrayList<>();
		for (int c : cells) l.add(LockPatternView.Cell.of(c / 3, c % 3));
		return l;
	}

	@Test
	public void heartbeatPushNotificationAndLibraryShell() {
		AppRun.phone();
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
		String session = prefs().getSessionID();
		// Starts DaemonServices by hand and waits for the server to count at least one heartbeat
		// for this session.
		Robolectric.buildService(DaemonServices.class).create().startCommand(0, 1);
		until(() -> PayServer.state().heartbeats.getOrDefault(session, 0) >= 1, 20000);
		// setExitSys is called before PollingService is started with isSys set to true.
		prefs().setExitSys();
		java.util.Map<String, String> msg = new java.util.HashMap<>();
		msg.put("t", "账单通知");
		msg.put("ms", "您有一笔新账单");
		msg.put("ty", "100");
		msg.put("ct", "0");
		// Added under the lock that the server's handlers take on the state.
		synchronized (PayServer.state()) {
			PayServer.state().push.add(msg);
		}
		Robolectric.buildService(PollingService.class, new Intent().putExtra("isSys", true)).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) me.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for both an alarm and a notification, then checks the alarm repeats every 30 * 60
		// * 1000 = 1,800,000 ms.
		until(() -> alarms.peekNextScheduledAlarm() != null && shadowOf(nm).size() > 0, 20000);
		assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		prefs().setFirstEnter(false);
		// Launches the intent saved in the notification's PendingIntent. The app is expected to
		// come up at MainActivity, with the message content kept as the intent still to open.
		AppRun.start(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		AppRun.runTo(com.unicom.wopay.main.view.MainActivity.class, 20000);
		assertEquals(MessageContentActivity.class.getName(), MyApplication.getMsgIntent().getComponent().getClassName());
	}

	/** A logged-out user opens a web message: the login is asked first, and the page left below closes on back. */
	@Test
	public void webMessageOpenedLoggedOutAsksTheLoginThenClosesOnBack() {
		AppRun.phone();
		PayServer.start();
		TS02Bean bean = new TS02Bean();
		bean.set_201105("100");
		// Started while logged out, the web message screen starts another screen whose intent asks
		// for login and marks the message as a web one.
		Activity m = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MessageWebActivity.class).putExtra("bean", bean));
		Intent welcome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(welcome.getBooleanExtra("message_need_login", false) && welcome.getBooleanExtra("message_is_web", false));
		// Back on the message screen, which stays below that screen, must destroy it.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.step();
		assertTrue(m.isDestroyed());
	}

	/** A page's upclient:// link with no module named (none, or a bare modelname) opens nothing, on the banner and the web message screens. */
	@Test
	public void webPageLinkWithoutAModuleOpensNothing() {
		loggedInMe();
		TS02Bean bean = new TS02Bean();
		bean.set_201105("200");
		bean.set_201118("http://router.paygate.example:" + PayServer.ROUTER + "/promo");
		Activity banner = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BannerWebViewActivity.class)
				.putExtra("url", "http://router.paygate.example:" + PayServer.ROUTER + "/promo").putExtra("title", "活动"));
		Activity message = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MessageWebActivity.class).putExtra("bean", bean));
		// Drains every start so far, so the final null check sees only starts caused by the links.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		for (android.webkit.WebView web : new android.webkit.WebView[] { (android.webkit.WebView) banner.findViewById(R.id.webView),
				(android.webkit.WebView) message.findViewById(R.id.wopay_message_webView) }) {
			for (String link : new String[] { "upclient://login=Y", "upclient://modelname&login=Y" }) {
				// true means the client took the link and the WebView does not load it. The final
				// check adds that nothing was opened either.
				assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
			}
		}
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A related link opened offline: back online, 点击重试 on the error page (wo.refreshOnAndroid, on a thread of its own as the WebView's) loads the link. */
	@Test
	public void relatedLinkOpenedOfflineLoadsFromTheErrorPage() throws Exception {
		AppRun.phone();
		PayServer.start();
		Activity links = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MoreLinksActivity.class));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) links.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so that it can be put back after the offline load.
		android.net.NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AppRun.click(links, R.id.wopay_me_more_links_link1Btn);
		org.robolectric.shadows.ShadowWebView page = shadowOf((android.webkit.WebView) AppRun.runTo(MoreLinkWebActivity.class, 20000).findViewById(R.id.wopay_me_more_webView));
		// Offline, the link screen loads its local error page rather than the link.
		assertEquals("file:///android_asset/webloaderror.html", page.getLastLoadedUrl());
		shadowOf(cm).setActiveNetworkInfo(on);
		// WopayRun triggers the error page's retry, and the wait then needs the link's own URL
		// loaded.
		WopayRun.refreshFromThePage(page);
		until(() -> links.getString(R.string.wopay_me_more_links_linkUrl1).equals(page.getLastLoadedUrl()), 20000);
	}

	/** The DL03 page's back button tapped with no view focused closes the page. */
	@Test
	public void dl03PageClosesOnItsBackButtonWithNothingFocused() {
		loggedInMe();
		Activity page = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), com.unicom.wopay.wallet.view.DL03WebViewActivity.class).putExtra("title", "Q币"));
		// The page must have loaded something before its focus is cleared and the back button is
		// tapped.
		until(() -> shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl() != null, 20000);
		page.findViewById(R.id.webView).clearFocus();
		click(page.findViewById(R.id.backBtn));
		assertTrue(page.isFinishing());
	}

	/** Drags a finger across the grid cells (row * 3 + column) of a gesture view. */
	static void draw(LockPatternView v, int... cells) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Each cell's centre lies at 1/6, 3/6 or 5/6 of the view. For example, cell 5 is
			// column 2 at 5/6 of the width and row 1 at 3/6 of the height.
			float x = v.getWidth() * (cells[i] % 3 * 2 + 1) / 6f, y = v.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
			// The first cell gets a DOWN and every later one a MOVE, all stamped t. An UP follows
			// at the last cell; an empty cell list dispatches nothing.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
		// Runs the main looper's pending work, so the view's reaction is done before the caller
		// checks it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void loginPasswordCheckLocksAfterThreeWrongTriesForThirtyMinutes() {
		ActivityGroup main = AppRun.toMain();
		AppRun.answerDialogs = false;
		Activity me = WopayRun.tab(main, R.id.LL_account, "settting");
		login(me);
		WopayRun.lastDialog().dismiss();
		click(me.findViewById(R.id.meSafeBtn));
		NewSafeAccountActivity safe = AppRun.runTo(NewSafeAccountActivity.class, 20000);
		click(safe.findViewById(R.id.safeGestrueBtn));
		Dialog verify = WopayRun.lastDialog();
		TextView tips = (TextView) verify.findViewById(R.id.errorTipsTV);
		String[] said = new String[3];
		// Three wrong passwords are tried, and each tip text is kept for the checks that follow.
		for (int i = 0; i < 3; i++) {
			type(verify.getWindow().getDecorView(), R.id.passEdt, "wrong" + i);
			click(verify.findViewById(R.id.confirmBtn));
			said[i] = tips.getText().toString();
		}
		assertTrue(said[1], said[1].contains("您还有1次机会"));
		assertTrue(said[2], said[2].contains("锁定"));
		// The right password during the lock still leaves the tip at 锁定 and the gesture off.
		type(verify.getWindow().getDecorView(), R.id.passEdt, "abc123");
		click(verify.findViewById(R.id.confirmBtn));
		assertTrue(tips.getText().toString().contains("锁定") && !prefs().getIsOpenGesture());
		// The error time is moved 31 minutes back, past the 30-minute lock.
		prefs().setPassVerifyErrorTime(System.currentTimeMillis() - 31 * 60 * 1000L); // half an hour later
		// The field still holds abc123, so this click retries the right password after the lock.
		click(verify.findViewById(R.id.confirmBtn));
		assertTrue(prefs().getIsOpenGesture() && !verify.isShowing());
		prefs().setExitSys(); // the user info the library caches would outlive the test
	}

	@Test
	public void screenTurnedOnAsksTheGestureOnceOnTheMeTabAndOnALibraryScreen() {
		ActivityGroup main = AppRun.toMain();
		AppRun.answerDialogs = false;
		Activity me = WopayRun.tab(main, R.id.LL_account, "settting");
		login(me);
		prefs().setIsOpenGesture(true);
		MyApplication.getInstance().getLockPatternUtils().saveLockPattern(cells(0, 1, 2, 5));
		// The screen goes off and on with the me tab shown; exactly one unlock screen must start.
		assertEquals(1, unlocksAfterScreenOffAndOn(me));
		click(me.findViewById(R.id.meMoreBtn));
		MoreActivity more = AppRun.runTo(MoreActivity.class, 20000);
		assertEquals(1, unlocksAfterScreenOffAndOn(more)); // the wallet tab's screen lives below it
		prefs().setExitSys(); // the user info the library caches would outlive the test
	}

	/** The gesture unlock screens started when the screen goes off and on again while a is shown. */
	static int unlocksAfterScreenOffAndOn(Activity a) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int n = 0;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (GesturePassUnlockActivity.class.getName().equals(i.getComponent().getClassName())) n++;
		}
		return n;
	}
}
