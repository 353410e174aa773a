/*
 * Static log wrapper that forwards to android.util.Log only while the public DEBUG flag is true.
 */
package com.unicom.wopay.utils;

import android.util.Log;

/** Log wrapper of the payment library. */
public class MyLog {
	/**
	 * Public and mutable, so any code can switch all four methods off at run time; it starts on.
	 */
	public static boolean DEBUG = true;

	public static void e(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null", so the Log call does not receive
		// null.
		if (DEBUG) Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG) Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (DEBUG) Log.v(tag, String.valueOf(msg));
	}
}
