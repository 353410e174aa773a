package cn.sysavex.wallet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.R;
import standin.WalletServer;

/**
 * Job 4: the card package lists the customer's cards; a pull refreshes them from the server; an SP
 * app's install is announced to the screens that downloaded it; a card's row shows its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void pullToRefreshShowsANewCard() {
		android.app.ActivityGroup main = AppRun.toMain();
		HomeActivity home = (HomeActivity) AppRun.cardPackage(main);
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.listview_main_owned_service_list);
		int before = list.getRefreshableView().getAdapter().getCount();
		AppRun.run(2000);
		assertNotNull(((android.widget.ImageView) home.findViewById(R.id.imageview_main_service_item)).getDrawable());
		JsonObject services = WalletServer.state().customers.get(WalletServer.DEMO_CUSTOMER).getAsJsonObject("services");
		services.addProperty("21001000", 3);
		try {
			list.setRefreshing();
			AppRun.run(2000);
			assertEquals(before + 1, list.getRefreshableView().getAdapter().getCount());
			assertFalse(list.isRefreshing());
			// the system installed an SP app
			home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.sp_11001000")));
			AppRun.run(200);
			Intent installed = shadowOf(home.getApplication()).getBroadcastIntents().stream()
					.filter(i -> "cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION".equals(i.getAction()))
					.findFirst().get();
			assertEquals("com.sp_11001000", installed.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME"));
			assertEquals("success", installed.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT"));
			// the card is locked: its lock's notice, confirmed, leaves the screen hearing each provisioning broadcast once
			services.addProperty("21001000", 255);
			list.setRefreshing();
			AppRun.run(2000);
			ListView rows = list.getRefreshableView();
			for (int i = 0; i < rows.getChildCount(); i++) {
				View lock = rows.getChildAt(i).findViewById(R.id.imageview_main_lock_service);
				if (lock != null && lock.getVisibility() == View.VISIBLE) {
					lock.performClick();
				}
			}
			AppRun.run(500);
			assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.card_lock_info)));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(1, Collections.frequency(shadowOf(home.getApplication()).getReceiversForIntent(new Intent("applyAppletFromUP")), home.progressReceiver));
			// the card package on its own (as a password login opens it), left for another screen and come back to: still once
			HomeActivity alone = (HomeActivity) AppRun.start(new Intent(home, HomeActivity.class));
			android.app.Instrumentation back = android.app.ActivityThread.currentActivityThread().getInstrumentation();
			back.callActivityOnPause(alone);
			back.callActivityOnResume(alone);
			assertEquals(1, Collections.frequency(shadowOf(home.getApplication()).getReceiversForIntent(new Intent("applyAppletFromUP")), alone.progressReceiver));
			alone.finish();
			AppRun.step();
		} finally {
			services.remove("21001000");
		}
		// the tab, closed with the main screen, lets go of its provisioning receiver
		main.finish();
		AppRun.step();
		assertTrue(home.isDestroyed());
		assertFalse(shadowOf(home.getApplication()).getReceiversForIntent(new Intent("applyAppletFromUP")).contains(home.progressReceiver));
	}
}
