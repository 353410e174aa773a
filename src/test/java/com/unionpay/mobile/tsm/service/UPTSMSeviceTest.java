package com.unionpay.mobile.tsm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrevan.cortsm.otaproxy.AndroidServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.SimCard;

/** Downloading, applying and deleting an applet through the UnionPay TSM app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UPTSMSeviceTest {
	private static final String AID = "A00000000386980701";
	private final List<String> events = new ArrayList<String>();

	@Test
	public void downloadsAppliesAndDeletesAnApplet() throws Exception {
		SimCard card = SimCard.reset();
		Application app = RuntimeEnvironment.getApplication();
		AndroidServices.installUnionPayTsm();
		UPTSMSevice tsm = UPTSMSevice.getUPTSMService(app);
		tsm.initUPTSM(new IUPTSMCallback() {
			public void onServiceConnected() {
				events.add("connected");
			}

			public void onServiceDisconnected() {
				events.add("disconnected");
			}

			public void onServiceConnectFailed() {
				events.add("failed");
			}

			public void downloadAppletResult(String aid, String version, String result) {
				events.add("download " + result);
			}

			public void downloadAppletProgress(String aid, String version, int rate) {
				events.add(rate + "%");
			}

			public void deleteAppletResult(String aid, String version, String result) {
				events.add("delete " + result);
			}

			public void applyAppletResult(String aid, String version, String result) {
				events.add("apply " + result);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		tsm.downloadApplet(AID, "1");
		assertEquals(0, card.applet(AID).status());
		tsm.applyApplet(AID, "1");
		assertEquals(1, card.applet(AID).status());
		tsm.enterAppletDetail(AID, "1");
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AID, detail.getStringExtra("aid"));
		tsm.deleteApplet(AID, "1");
		assertNull(card.applet(AID));
		tsm.deleteApplet(AID, "1");
		assertEquals("[connected, 50%, 100%, download true, apply true, delete true, delete false]", events.toString());
	}
}
