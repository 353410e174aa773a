/*
 * Static helpers over Android system services. One checks for an active network and one hides the
 * soft keyboard. The last two read the system brightness setting and set the brightness of one
 * window only.
 */
package com.unicom.wopay.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class AndroidTools {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network rather than causing a crash.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Hides the soft keyboard opened for the view. */
	public static void keyBoxGone(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && v != null) {
			// Uses the view's window token. Flags of 0 put no limit, such as implicit-only, on the
			// hide.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/** Screen brightness setting, 0-255. */
	public static int getScreenBrightness(Activity activity) {
		try {
			return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			// If the setting cannot be read, full brightness (255) is returned.
			return 255;
		}
	}

	/** Sets this window's brightness, 0-255. */
	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0-255 onto the window's 0.0-1.0 scale; for example, 128 / 255.0f gives about 0.502.
		// Only this window changes, not the system setting.
		lp.screenBrightness = brightness / 255.0f;
		activity.getWindow().setAttributes(lp);
	}
}
