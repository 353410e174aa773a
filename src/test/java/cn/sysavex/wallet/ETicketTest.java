package cn.sysavex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WalletServer;

/** Job 8: an SP app's e-ticket written to the SIM (ETicketDialogActivity). */
@RunWith(RobolectricTestRunner.class)
public class ETicketTest {
	private static final String AID = "A0000003330101020003020000000101";

	@Test
	public void anETicketIsWrittenAndRecorded() {
		AppRun.toHome();
		Intent intent = new Intent("cn.sysavex.wallet.ACTION_EXCUTE_BY_SP_LOGIN").putExtra("AID", AID)
				.putExtra("SERVICEID", "11001000").putExtra("APDU", "00A4040010" + AID)
				.putExtra("SUCCESS_MSG", "ticket written").putExtra("FAIL_MSG", "ticket failed")
				.putExtra("ORDERID", "order-1");
		Activity eticket = AppRun.start(intent);
		assertTrue(eticket instanceof ETicketDialogActivity);
		AppRun.run(2000);
		assertTrue(eticket.isFinishing());
		JsonObject order = WalletServer.state().orders.get(WalletServer.state().orders.size() - 1);
		assertEquals("order-1", order.get("orderId").getAsString());
		assertEquals("Y", order.get("resultYn").getAsString());
	}
}
