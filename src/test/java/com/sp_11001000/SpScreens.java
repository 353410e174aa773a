package com.sp_11001000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.SpBanks;
import standin.WalletServer;

/** Opens an SP screen the way a card's detail screen does, against the stand-in wallet server and banks. */
public final class SpScreens {
	private SpScreens() {
	}

	public static <T extends Activity> T open(Class<T> screen, String appId, String aid) {
		SpBanks.install();
		// Android has the "BC" provider the SPs ask for by name; the JVM needs it added.
		if (java.security.Security.getProvider("BC") == null) {
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		}
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber(WalletServer.DEMO_ICCID);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("AppID", appId).putExtra("AID", aid);
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Runs the main looper until done says so (the SPs work on their own threads). */
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
