package com.zenrevan.wallet.core.se;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.CRSManager;
import cn.sysavex.wallet.client.framework.api.CRSResultCallback;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.getApplicationListener;
import cn.sysavex.wallet.client.framework.model.SpService;
import standin.SimCard;

/** The contactless registry through CRSManager: registration, activation, main application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WApplication.class)
public class CRSManagerTest {
	/**
	 * Both listeners fill this list. JUnit makes a new instance for each test, so it starts empty.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void checksActivatesAndSetsTheMainApp() {
		SimCard card = SimCard.reset();
		CRSManager crs = new SEManager(RuntimeEnvironment.getApplication()).getCrsManager();
		getApplicationListener exists = new getApplicationListener() {
			public void onExist() {
				calls.add("exist");
			}

			public void notExist() {
				calls.add("not");
			}

			public void noSE() {
				calls.add("noSE");
			}
		};
		crs.existInCRS(exists, SEManagerTest.QD);
		crs.existInCRS(exists, "A0000000000000");
		CRSResultCallback result = new CRSResultCallback() {
			public void onSuccess() {
				calls.add("ok");
			}

			public void onFail(Object info) {
				calls.add("fail " + ((SExceptionInfo) info).errCode);
			}
		};
		SpService qd = new SpService();
		qd.setAppletAid(SEManagerTest.QD);
		crs.deActivate(result, qd);
		assertEquals(0, card.applet(SEManagerTest.QD).status());
		crs.activate(result, qd);
		assertEquals(1, card.applet(SEManagerTest.QD).status());
		crs.setMainApp(result, qd);
		// Making QD the main app also changes the PBOC applet's priority, which is checked here.
		assertEquals(0, card.applet(SEManagerTest.QD).priority());
		assertEquals(0x31, card.applet(SEManagerTest.PBOC).priority());
		SpService absent = new SpService();
		absent.setAppletAid("A0000000000000");
		crs.activate(result, absent);
		// The last entry comes from activate on the absent AID, which fails with error code -1.
		assertEquals("[exist, not, ok, ok, ok, fail -1]", calls.toString());
	}
}
