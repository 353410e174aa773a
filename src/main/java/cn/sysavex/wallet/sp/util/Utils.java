package cn.sysavex.wallet.sp.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Helpers of the SP SDK.
 */
public class Utils {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Runs r on the main thread, where the SDK's listeners are called. */
	public static void makeLooperThread(Runnable r) {
		mainHandler.post(r);
	}
}
