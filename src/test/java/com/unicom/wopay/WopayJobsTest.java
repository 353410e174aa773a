package com.unicom.wopay;

import static com.unicom.wopay.WopayRun.click;
import static com.unicom.wopay.WopayRun.login;
import static com.unicom.wopay.WopayRun.open;
import static com.unicom.wopay.WopayRun.prefs;
import static com.unicom.wopay.WopayRun.type;
import static com.unicom.wopay.WopayRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.account.ui.GesturePassUnlockActivity;
import com.unicom.wopay.account.ui.RegisterAllActivity;
import com.unicom.wopay.account.ui.SafeUpdateLoginPassActivity;
import com.unicom.wopay.base.dialog.SecurityLevelDialog2;
import com.unicom.wopay.me.ui.BankCardManagerActivity;
import com.unicom.wopay.me.ui.MeMainActivity;
import com.unicom.wopay.me.ui.MessageActivity;
import com.unicom.wopay.me.ui.MessageContentActivity;
import com.unicom.wopay.me.ui.MoreActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternView;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.wallet.view.BillMainActivity;
import com.unicom.wopay.wallet.view.WochangeAcountActivity;

import cn.sysavex.wallet.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.RuntimeEnvironment;

import standin.PayBase;
import standin.PayServer;

/** One test per job of the payment library's base, each against the stand-in payment server. */
@RunWith(RobolectricTestRunner.class)
public class WopayJobsTest {

	@After
	public void answerDialogsAgain() {
		AppRun.answerDialogs = true;
	}

	@Test
	public void loginFromMeTabPromptsSecurityLevelThenLogout() {
		ActivityGroup main = AppRun.toMain();
		AppRun.answerDialogs = false;
		Activity me = main.getLocalActivityManager().getActivity("settting");
		login(me);
		AppRun.run(1000);
		assertTrue(WopayRun.lastDialog() instanceof SecurityLevelDialog2 && WopayRun.lastDialog().isShowing());
		assertEquals(PayBase.DEMO_MOBILE, prefs().getUserInfo().get_201104());
		until(() -> !RequestUrlBuild.getUrl(me, "HEARTBEAT").isEmpty(), 20000);
		assertEquals("http://router.paygate.example:" + PayServer.ROUTER, RequestUrlBuild.getUrl(me, "HEARTBEAT"));
		WopayRun.lastDialog().dismiss();
		click(me.findViewById(R.id.meMoreBtn));
		MoreActivity more = AppRun.runTo(MoreActivity.class, 20000);
		click(more.findViewById(R.id.exitBtn));
		click(WopayRun.lastDialog().findViewById(R.id.wopay_alert_positive));
		until(() -> !prefs().getIsLogin(), 20000);
		assertTrue(more.isFinishing());
	}

	@Test
	public void registerWithSmsCodeCreatesTheUser() {
		String mobile = "18600000777";
		MyApplication.setNFCPhone(mobile);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RegisterAllActivity.class).putExtra("title", "用户注册");
		RegisterAllActivity a = open(RegisterAllActivity.class, it);
		type(a.getWindow().getDecorView(), R.id.mobileEdt, mobile);
		click(a.findViewById(R.id.getVifiryCodeBtn));
		until(() -> !a.findViewById(R.id.getVifiryCodeBtn).isEnabled(), 20000);
		type(a.getWindow().getDecorView(), R.id.vifiryCodeEdt, PayServer.state().codes.get(mobile));
		for (int id : new int[] { R.id.newPassEdt, R.id.confirmPassEdt }) type(a.getWindow().getDecorView(), id, "abcd1234");
		for (int id : new int[] { R.id.newPassEdt1, R.id.confirmPassEdt1 }) type(a.getWindow().getDecorView(), id, "135790");
		click(a.findViewById(R.id.register_submitBtn));
		until(() -> PayServer.state().user(mobile) != null, 20000);
		assertEquals("abcd1234", PayServer.state().user(mobile).loginPass);
		assertEquals("135790", PayServer.state().user(mobile).payPass);
	}

	@Test
	public void changeLoginPasswordInSecurityCentre() {
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
		SafeUpdateLoginPassActivity a = open(SafeUpdateLoginPassActivity.class);
		type(a.getWindow().getDecorView(), R.id.oldPassEdt, "abc123");
		type(a.getWindow().getDecorView(), R.id.newPassEdt, "newpass99");
		type(a.getWindow().getDecorView(), R.id.confirmPassEdt, "newpass99");
		click(a.findViewById(R.id.submitBtn));
		until(() -> "newpass99".equals(prefs().getPass()), 20000);
		assertEquals("newpass99", PayServer.state().user(PayBase.DEMO_MOBILE).loginPass);
	}

	@Test
	public void walletTabShowsBalanceMenuAccountAndBills() {
		ActivityGroup main = AppRun.toMain();
		Activity w = main.getLocalActivityManager().getActivity("wallet");
		GridView grid = (GridView) w.findViewById(R.id.wopay_money_mian_grid);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000);
		AppRun.answerDialogs = false;
		login(w);
		click(w.findViewById(R.id.wopay_money_main_wallet));
		WochangeAcountActivity account = AppRun.runTo(WochangeAcountActivity.class, 20000);
		TextView balance = (TextView) account.findViewById(R.id.wopay_money_wochange_account_balanceEdt);
		until(() -> "123.45".equals(balance.getText().toString()), 20000);
		click(w.findViewById(R.id.wopay_header_moneyBillBtn));
		BillMainActivity bills = AppRun.runTo(BillMainActivity.class, 20000);
		until(() -> rows(bills) >= 1, 20000);
	}

	@Test
	public void meTabListsMessagesAndCards() {
		ActivityGroup main = AppRun.toMain();
		Activity me = main.getLocalActivityManager().getActivity("settting");
		login(me);
		click(me.findViewById(R.id.messageLay));
		MessageActivity m = AppRun.runTo(MessageActivity.class, 20000);
		until(() -> rows(m) >= 2, 20000);
		click(me.findViewById(R.id.meBankcardBtn));
		BankCardManagerActivity b = AppRun.runTo(BankCardManagerActivity.class, 20000);
		until(() -> rows(b) == 1, 20000);
	}

	/** Rows of the first list a screen shows. */
	static int rows(Activity a) {
		ListView l = find(a.getWindow().getDecorView());
		return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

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
	public void gestureCreatedThenUnlocksAfterHome() {
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
		GesturePassCreateActivity c = open(GesturePassCreateActivity.class);
		LockPatternView create = (LockPatternView) c.findViewById(R.id.gesturepwd_create_lockview);
		draw(create, 0, 1, 2, 5);
		draw(create, 0, 1, 2, 5);
		assertTrue(MyApplication.getInstance().getLockPatternUtils().savedPatternExists());
		prefs().setExitSys();
		GesturePassUnlockActivity u = open(GesturePassUnlockActivity.class);
		LockPatternView unlock = (LockPatternView) u.findViewById(R.id.gesturepwd_unlock_lockview);
		draw(unlock, 0, 3, 6, 7);
		assertTrue(!prefs().getIsLogin());
		draw(unlock, 0, 1, 2, 5);
		until(() -> prefs().getIsLogin(), 20000);
	}

	@Test
	public void heartbeatPushNotificationAndLibraryShell() {
		AppRun.phone();
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
		String session = prefs().getSessionID();
		Robolectric.buildService(DaemonServices.class).create().startCommand(0, 1);
		until(() -> PayServer.state().heartbeats.getOrDefault(session, 0) >= 1, 20000);
		prefs().setExitSys();
		java.util.Map<String, String> msg = new java.util.HashMap<>();
		msg.put("t", "账单通知");
		msg.put("ms", "您有一笔新账单");
		msg.put("ty", "100");
		msg.put("ct", "0");
		synchronized (PayServer.state()) {
			PayServer.state().push.add(msg);
		}
		Robolectric.buildService(PollingService.class, new Intent().putExtra("isSys", true)).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) me.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> alarms.peekNextScheduledAlarm() != null && shadowOf(nm).size() > 0, 20000);
		assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		prefs().setFirstEnter(false);
		AppRun.start(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		AppRun.runTo(com.unicom.wopay.main.view.MainActivity.class, 20000);
		assertEquals(MessageContentActivity.class.getName(), MyApplication.getMsgIntent().getComponent().getClassName());
	}

	/** Drags a finger across the grid cells (row * 3 + column) of a gesture view. */
	static void draw(LockPatternView v, int... cells) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = v.getWidth() * (cells[i] % 3 * 2 + 1) / 6f, y = v.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
