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

	/** Puts the stand-in SIM on the SP tests' card data (null: back to its own data file). */
	public static void sim(String file) {
		if (file == null) {
			System.clearProperty("standin.sim");
		} else {
			System.setProperty("standin.sim", "src/test/resources/com/sp_11001000/" + file);
		}
		standin.SimCard.reset();
	}

	/** Types digits on an SP's shuffled number keyboard (each key's tag is its digit), then OK. */
	public static void typePin(Activity a, android.widget.EditText field, String pin) {
		long t = android.os.SystemClock.uptimeMillis();
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		android.view.ViewGroup keys = (android.view.ViewGroup) a.findViewById(com.sp_11003000.wallet.R.id.id_custom_keyboard_main_layout);
		for (char c : pin.toCharArray()) {
			keys.findViewWithTag(String.valueOf(c)).performClick();
		}
		keys.findViewById(com.sp_11003000.wallet.R.id.id_custom_keyboard_button_ok).performClick();
	}

	/** All texts of a view tree, for dialogs built in code. */
	public static String texts(android.view.View v) {
		if (v instanceof android.widget.TextView) {
			return "[" + ((android.widget.TextView) v).getText() + "]";
		}
		String r = "";
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			r += texts(((android.view.ViewGroup) v).getChildAt(i));
		}
		return r;
	}

	/** The latest dialog's texts ("" if none). */
	public static String dialog() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** Clicks the latest dialog's button with this text. */
	public static void press(String text) {
		android.view.View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View v : found) {
			if (((android.widget.TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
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
		throw new AssertionError("timed out; dialog: " + dialog() + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
