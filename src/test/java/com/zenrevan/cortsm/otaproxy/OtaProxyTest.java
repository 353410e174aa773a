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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.sysavex.wallet.client.framework.api.SEManager;
import standin.SimCard;
import standin.TsmServer;
import unnamed.HttpThread;
import unnamed.ResultCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtaProxyTest {
	private static final String URL = "https://ota.wallet.example:8643/ota/service/seram";

	/** DeployService installs the wallet applet from the TSM server's script, TerminateService deletes it. */
	@Test
	public void deploysAndTerminatesTheWalletApplet() throws Exception {
		// The TSM server is started and the SIM reset before any request, so the deploy begins
		// from a fresh SIM.
		TsmServer.start();
		SimCard.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The listener may be called off the test thread, which is why this is a synchronized
		// list. The status changes for the service id must arrive in the order 1, 2, 3.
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
		// Robolectric only records the start request that excute makes. This call runs
		// StartService for it, and the result then arrives on the listener.
		AndroidServices.runStartedServices();
		assertEquals(Integer.valueOf(OtaProxy.RESULT_SUCCESS), results.poll(30, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("110010000001:1", "110010000001:2", "110010000001:3"), states);
		// The same value is what WalletAppletTest reads as the wallet id from the applet of this
		// catalog service.
		assertEquals("1107000000000003", new SEManager(app).getMobileId());

		OtaProxy.excute(app, "TerminateService", "", "110010000001", "1", "0", null, URL);
		AndroidServices.runStartedServices();
		assertEquals(Integer.valueOf(OtaProxy.RESULT_SUCCESS), results.poll(30, TimeUnit.SECONDS));
		// Terminating removes only the wallet applet; the bank card applet stays on the SIM.
		assertNull(SimCard.get().applet(WalletApplet.WMA_AID));
		assertNotNull(SimCard.get().applet("A0000003330101020003020000000101"));
	}

	/** A script sent chunked, with a session cookie that has no attributes, reaches the callback whole. */
	@Test
	public void readsAChunkedScriptWithAPlainCookie() throws Exception {
		// Port 0 picks a free port on loopback, and the thread serves a single connection.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(new Runnable() {
			public void run() {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					while (!in.readLine().isEmpty()) {
						// the request's head
					}
					OutputStream out = s.getOutputStream();
					// The chunk size 9 is hex, and it matches the 9 bytes that the 18 hex digits
					// written next produce. The zero-size chunk that follows ends the body.
					out.write("HTTP/1.1 200 OK\r\nSet-Cookie: JSESSIONID=1\r\nTransfer-Encoding: chunked\r\n\r\n9\r\n".getBytes("US-ASCII"));
					out.write(SimCard.hex("AE07220500A4040000"));
					out.write("\r\n0\r\n\r\n".getBytes("US-ASCII"));
					out.flush();
					// This blocks until the client sends more or closes, so the server does not
					// close the connection while the reply is being read.
					in.read();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
		HttpThread http = new HttpThread();
		http.setCallback(new ResultCallback() {
			public void onResult(String result, String url) {
				// LinkedBlockingQueue refuses null, so a null result is queued as the text null.
				// It then fails the comparison instead of throwing inside the callback.
				replies.add(String.valueOf(result));
			}
		});
		http.startRequest("http://127.0.0.1:" + server.getLocalPort(), null, "/ota?cmd=0");
		assertEquals("AE07220500A4040000", replies.poll(30, TimeUnit.SECONDS));
		server.close();
	}
}
