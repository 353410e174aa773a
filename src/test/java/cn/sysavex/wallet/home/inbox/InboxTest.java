package cn.sysavex.wallet.home.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.StandIns;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.InBoxManager;
import cn.sysavex.wallet.home.setting.SettingsActivity;
import standin.WalletServer;

/** Job 5: the inbox from the settings page: list, detail (marks read), delete. */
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
			int all = inbox.getAllMsgCnt(), unread = inbox.getUnreadMsgCnt();
			AppRun.click(home, R.id.button_main_bottom_setting);
			AppRun.click(AppRun.runTo(SettingsActivity.class, 5000), R.id.button_settings_moveto_inbox);
			InboxActivity screen = AppRun.runTo(InboxActivity.class, 5000);
			AppRun.run(500);
			ListView list = (ListView) screen.findViewById(R.id.listView);
			list.performItemClick(null, 0, 0);
			InboxDetailActivity detail = AppRun.runTo(InboxDetailActivity.class, 5000);
			assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains(saved.get(1).getAsJsonObject()
					.get("title").getAsString()));
			AppRun.click(detail, R.id.back_button);
			assertEquals(unread - 1, inbox.getUnreadMsgCnt());

			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			AppRun.step();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			AppRun.run(1500);
			assertEquals(all - 1, inbox.getAllMsgCnt());
			assertEquals(saved.size() - 1, customer.getAsJsonArray("inbox").size());
		} finally {
			customer.add("inbox", saved);
		}
	}
}
