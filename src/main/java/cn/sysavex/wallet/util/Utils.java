package cn.sysavex.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.model.SpService;

import java.security.MessageDigest;
import java.util.List;

/**
 * Helpers shared by the screens: password encoding, double-click guard, screen metrics and the
 * intent that tells the home screen what to do after a card was deleted.
 */
public class Utils {
	private static long lastClickTime;

	/**
	 * Passwords never leave the phone in clear: they are sent as the MD5 hex digest (lower case).
	 */
	public static String encode(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when called again within 500 ms of the last accepted call. */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeX = time - lastClickTime;
		if (0 < timeX && timeX < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** Screen diagonal in inches. */
	public static double getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = dm.widthPixels / (double) dm.xdpi, y = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	public static String getModelName() {
		return Build.MODEL;
	}

	/**
	 * After a card was deleted: when it was the main card, the home screen makes the only card
	 * left the main one (action ...sp_delete_main_set_main_card, extra serviceId) or asks the user
	 * to choose one (...sp_delete_main_card); otherwise it just refreshes.
	 */
	public static Intent handleDeletedService(WApplication app, SPServiceManager spServiceManager) {
		Intent intent = new Intent("cn.sysavex.wallet.sp_delete_card");
		if (spServiceManager.getMainApp() == null) {
			List<SpService> left = spServiceManager.getMySpAppList("ALL", (byte) 3);
			if (left.size() == 1) {
				intent.setAction("cn.sysavex.wallet.sp_delete_main_set_main_card");
				intent.putExtra("serviceId", left.get(0).getServiceId());
			} else if (left.size() > 1) {
				intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
			}
		}
		return intent;
	}
}
