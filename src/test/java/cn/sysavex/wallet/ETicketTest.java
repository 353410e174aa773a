/*
 * Drives an SP app's e-ticket write twice and checks that the wallet server records each order.
 * First it binds RemoteWalletService with a service id and calls writeServiceData before any
 * login. It then runs the app to MainActivity, after which the newest order must be order-0 with
 * result Y, and some shown dialog must carry the success text. Next, an ACTION_EXCUTE_BY_SP_LOGIN
 * intent with the same data and order-1 must open ETicketDialogActivity, which finishes within two
 * seconds and leaves order-1 recorded as successful.
 */
package cn.sysavex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sysavex.wallet.service.RemoteWalletService;
import cn.sysavex.wallet.sp.aidl.ISysavexWalletService;
import standin.WalletServer;

/** Job 8: an SP app's e-ticket written to the SIM, before login (after it) and when logged in (ETicketDialogActivity). */
@RunWith(RobolectricTestRunner.class)
public class ETicketTest {
	private static final String AID = "A0000003330101020003020000000101";

	@Test
	public void anETicketIsWrittenAndRecorded() throws Exception {
		// not logged in: the SP app's ticket waits for the login, then home tells the outcome
		StandIns.start();
		AppRun.phone();
		AppRun.launcher();
		RemoteWalletService service = Robolectric.buildService(RemoteWalletService.class).create().get();
		ISysavexWalletService.Stub.asInterface(service.onBind(new Intent().putExtra("serviceId", "11001000")))
				.writeServiceData(AID, "11001000", "00A4040010" + AID, "ticket written", "ticket failed", "order-0");
		AppRun.cardPackage(AppRun.runTo(AppRun.activityClass("cn.sysavex.wallet.login.MainActivity", ActivityGroup.class), 60000));
		assertEquals("Y", order().get("resultYn").getAsString());
		assertEquals("order-0", order().get("orderId").getAsString());
		// Every dialog shown so far is checked and the results are OR-ed, so one dialog with the
		// text is enough.
		boolean told = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			told |= AppRun.texts(d.getWindow().getDecorView()).contains("ticket written");
		}
		assertTrue(told);

		Intent intent = new Intent("cn.sysavex.wallet.ACTION_EXCUTE_BY_SP_LOGIN").putExtra("AID", AID)
				.putExtra("SERVICEID", "11001000").putExtra("APDU", "00A4040010" + AID)
				.putExtra("SUCCESS_MSG", "ticket written").putExtra("FAIL_MSG", "ticket failed")
				.putExtra("ORDERID", "order-1");
		Activity eticket = AppRun.start(intent);
		assertTrue(eticket instanceof ETicketDialogActivity);
		AppRun.run(2000);
		assertTrue(eticket.isFinishing());
		assertEquals("order-1", order().get("orderId").getAsString());
		assertEquals("Y", order().get("resultYn").getAsString());
	}

	private static JsonObject order() {
		// Takes the last entry of the server's order list, so each check sees the newest write; it
		// throws if no order was recorded.
		return WalletServer.state().orders.get(WalletServer.state().orders.size() - 1);
	}
}
