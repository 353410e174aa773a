package com.zenrevan.cortsm.otaproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.zenrevan.wallet.core.se.instance.WalletApplet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.sysavex.wallet.client.framework.api.SEManager;
import standin.SimCard;
import standin.TsmServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtaProxyTest {
	private static final String URL = "https://ota.wallet.example:8643/ota/service/seram";

	/** DeployService installs the wallet applet from the TSM server's script, TerminateService deletes it. */
	@Test
	public void deploysAndTerminatesTheWalletApplet() throws Exception {
		TsmServer.start();
		SimCard.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		final List<String> states = Collections.synchronizedList(new ArrayList<String>());
		final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
		OtaProxy.setListener(new OtaResponseListener() {
			public void onChangedProvisioningStatus(String id, int status) {
				states.add(id + ":" + status);
			}

			public void onReceivedMessage(String id, int result) {
				results.add(result);
			}
		});

		OtaProxy.excute(app, "DeployService", "", "110010000001", "1", "0", null, URL);
		AndroidServices.runStartedServices();
		assertEquals(Integer.valueOf(OtaProxy.RESULT_SUCCESS), results.poll(30, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("110010000001:1", "110010000001:2", "110010000001:3"), states);
		assertEquals("1107000000000003", new SEManager(app).getMobileId());

		OtaProxy.excute(app, "TerminateService", "", "110010000001", "1", "0", null, URL);
		AndroidServices.runStartedServices();
		assertEquals(Integer.valueOf(OtaProxy.RESULT_SUCCESS), results.poll(30, TimeUnit.SECONDS));
		assertNull(SimCard.get().applet(WalletApplet.WMA_AID));
		assertNotNull(SimCard.get().applet("A0000003330101020003020000000101"));
	}
}
