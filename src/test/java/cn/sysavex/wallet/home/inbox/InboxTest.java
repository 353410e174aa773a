/*
 * Drives the inbox screen from the settings page for the demo customer: a long press only offers
 * the delete menu, a tap opens the detail and marks the message read, and a delete lowers both the
 * local count and the server's list. A second customer then logs in on the same phone through the
 * login screen, and his single message is deleted down to zero, locally and on the server. The
 * demo customer's inbox is copied first and is put back in the finally block whatever the outcome.
 */
package cn.sysavex.wallet.home.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.StandIns;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.InBoxManager;
import cn.sysavex.wallet.home.HomeActivity;
import cn.sysavex.wallet.home.setting.SettingsActivity;
import cn.sysavex.wallet.login.LoginActivity;
import cn.sysavex.wallet.util.Utils;
import standin.WalletServer;

/** Job 5: the inbox from the settings page: list, detail (marks read), delete; the customer's own after a log in. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	@Test
	public void readAndDeleteAMessage() {
		StandIns.start();
		JsonObject customer = WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER);
		JsonArray saved = customer.getAsJsonArray("inbox").deepCopy();
		try {
			Activity home = AppRun.toHome();
			InBoxManager inbox = ((SysavexApplication) home.getApplication()).getInBoxManager();
			// The counts are taken before the screens open, so that the read and the delete can
			// each be checked as a drop of one.
			int all = inbox.getAllMsgCnt(), unread = inbox.getUnreadMsgCnt();
			AppRun.click(home, R.id.button_main_bottom_setting);
			AppRun.click(AppRun.runTo(SettingsActivity.class, 5000), R.id.button_settings_moveto_inbox);
			InboxActivity screen = AppRun.runTo(InboxActivity.class, 5000);
			AppRun.run(500);
			ListView list = (ListView) screen.findViewById(R.id.listView);
			// a long press offers the removal menu only: the message does not open with it
			longPress(list, 0);
			// The inbox is still on top, so the long press opened no detail.
			assertSame(screen, AppRun.top());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			list.performItemClick(null, 0, 0);
			InboxDetailActivity detail = AppRun.runTo(InboxDetailActivity.class, 5000);
			// Row 0 shows the second stored message, so the list's order is not the stored order.
			assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains(saved.get(1).getAsJsonObject()
					.get("title").getAsString()));
			AppRun.click(detail, R.id.back_button);
			assertEquals(unread - 1, inbox.getUnreadMsgCnt());

			deleteFirstRow(list);
			assertEquals(all - 1, inbox.getAllMsgCnt());
			assertEquals(saved.size() - 1, customer.getAsJsonArray("inbox").size());

			// another customer logs in on this phone: the inbox shows his message only, a delete reaches the server
			JsonObject other = WalletServer.state().addCustomer("18600000002", null);
			other.addProperty("status", "21001");
			other.addProperty("password", Utils.encode("222222"));
			other.addProperty("woAccountId", "18600000002");
			other.getAsJsonArray("inbox").add(WalletServer.obj("messageId", "o1", "title", "o1", "readYn", "N",
					"cretDtim", "20250101120000"));
			// Going back to settings and pressing its finish button leads to the login screen,
			// where the new customer signs in; home is given up to 30 seconds to appear.
			AppRun.click(screen, R.id.back_button);
			AppRun.click(AppRun.runTo(SettingsActivity.class, 5000), R.id.button_settings_finish);
			LoginActivity login = AppRun.runTo(LoginActivity.class, 5000);
			AppRun.type(login, R.id.edittext_login_userid, "18600000002");
			AppRun.type(login, R.id.edittext_login_userpassword, "222222");
			AppRun.click(login, R.id.button_login_login);
			AppRun.click(AppRun.runTo(HomeActivity.class, 30000), R.id.button_main_bottom_setting);
			AppRun.click(AppRun.runTo(SettingsActivity.class, 5000), R.id.button_settings_moveto_inbox);
			list = (ListView) AppRun.runTo(InboxActivity.class, 5000).findViewById(R.id.listView);
			AppRun.run(500);
			deleteFirstRow(list);
			// The application's InBoxManager is the same object as before and now holds only the
			// new customer's message, so one delete brings it to zero.
			assertEquals(0, inbox.getAllMsgCnt());
			assertEquals(0, other.getAsJsonArray("inbox").size());
		} finally {
			customer.add("inbox", saved);
		}
	}

	/** A finger held on a row past the long press time, then lifted. */
	static void longPress(ListView list, int position) {
		// getChildAt counts only the visible rows, so the position is shifted by the first visible
		// one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the tap timeout plus the long press timeout, with 100 ms to spare, lets the
		// long press fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppRun.run(500);
	}

	static void deleteFirstRow(ListView list) {
		// Calls the list's long-click listener directly on row 0 rather than touching the screen,
		// then picks the first item of the dialog it shows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AppRun.step();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppRun.run(1500);
	}
}
