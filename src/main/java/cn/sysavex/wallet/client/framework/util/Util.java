package cn.sysavex.wallet.client.framework.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Helpers of the framework's managers.
 */
public class Util {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs r on the main thread, where listeners may touch views; the worker thread goes on.
	 */
	public static void makeLooperThread(Runnable r) {
		mainHandler.post(r);
	}
}
