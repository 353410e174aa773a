package com.unicom.wopay;

import static com.unicom.wopay.WopayRun.click;
import static com.unicom.wopay.WopayRun.login;
import static com.unicom.wopay.WopayRun.open;
import static com.unicom.wopay.WopayRun.prefs;
import static com.unicom.wopay.WopayRun.type;
import static com.unicom.wopay.WopayRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.account.ui.GesturePassUnlockActivity;
import com.unicom.wopay.account.ui.RegisterAllActivity;
import com.unicom.wopay.account.ui.SafeUpdateLoginPassActivity;
import com.unicom.wopay.me.ui.BankCardManagerActivity;
import com.unicom.wopay.me.ui.MeMainActivity;
import com.unicom.wopay.me.ui.MessageActivity;
import com.unicom.wopay.me.ui.MoreActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternView;
import com.unicom.wopay.utils.database.bean.RounteBean;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.wallet.view.WalletMainActivity;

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

	@Test
	public void loginStoresUserAndRoutesThenLogoutClearsIt() {
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
		assertEquals(PayBase.DEMO_MOBILE, prefs().getUserInfo().get_201104());
		until(() -> !RequestUrlBuild.getUrl(me, "HEARTBEAT").isEmpty(), 10000);
		assertEquals("http://router.paygate.example:" + PayServer.ROUTER, RequestUrlBuild.getUrl(me, "HEARTBEAT"));
		MoreActivity more = open(MoreActivity.class);
		click(more.findViewById(R.id.exitBtn));
		click(WopayRun.lastDialog().findViewById(R.id.wopay_alert_positive));
		until(() -> !prefs().getIsLogin(), 10000);
		assertTrue(more.isFinishing());
	}

	@Test
	public void registerWithSmsCodeCreatesTheUser() {
		String mobile = "18600000777";
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RegisterAllActivity.class).putExtra("title", "用户注册");
		RegisterAllActivity a = open(RegisterAllActivity.class, it);
		type(a.getWindow().getDecorView(), R.id.mobileEdt, mobile);
		click(a.findViewById(R.id.getVifiryCodeBtn));
		until(() -> PayServer.state().codes.containsKey(mobile), 10000);
		type(a.getWindow().getDecorView(), R.id.vifiryCodeEdt, PayServer.state().codes.get(mobile));
		for (int id : new int[] { R.id.newPassEdt, R.id.confirmPassEdt }) type(a.getWindow().getDecorView(), id, "abcd1234");
		for (int id : new int[] { R.id.newPassEdt1, R.id.confirmPassEdt1 }) type(a.getWindow().getDecorView(), id, "135790");
		click(a.findViewById(R.id.register_submitBtn));
		until(() -> PayServer.state().user(mobile) != null, 10000);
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
		until(() -> "newpass99".equals(prefs().getPass()), 10000);
		assertEquals("newpass99", PayServer.state().user(PayBase.DEMO_MOBILE).loginPass);
	}

	@Test
	public void walletTabShowsBalanceAndMenu() {
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
		WalletMainActivity w = open(WalletMainActivity.class);
		Button wallet = (Button) w.findViewById(R.id.wopay_money_main_wallet);
		until(() -> wallet.getText().toString().contains("123.45"), 10000);
		until(() -> ((android.widget.GridView) w.findViewById(R.id.wopay_money_mian_grid)).getAdapter() != null
				&& ((android.widget.GridView) w.findViewById(R.id.wopay_money_mian_grid)).getAdapter().getCount() > 0, 10000);
	}

	@Test
	public void meTabListsMessagesAndCards() {
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
		MessageActivity m = open(MessageActivity.class);
		YListView list = (YListView) m.findViewById(R.id.message_yListView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 10000);
		BankCardManagerActivity b = open(BankCardManagerActivity.class);
		ListView cards = (ListView) b.findViewById(R.id.wopay_bankcard_managerlistView);
		until(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1, 10000);
		assertNotNull(((TextView) me.findViewById(R.id.realnameTv)).getText());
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
		until(() -> prefs().getIsLogin(), 10000);
	}

	@Test
	public void pushPollSchedulesByTacticAndNotifies() {
		MeMainActivity me = open(MeMainActivity.class);
		login(me);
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
		until(() -> alarms.peekNextScheduledAlarm() != null && shadowOf(nm).size() > 0, 10000);
		assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("message_need_login", false));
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
