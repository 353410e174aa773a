package com.zenrevan.wallet.core.util;

/**
 * Logging with tag and method name.
 */
public class Log {
	public static void d(String tag, String method, String msg) {
		android.util.Log.d(tag, method + ": " + msg);
	}
}
