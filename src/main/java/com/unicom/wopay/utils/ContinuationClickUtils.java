package com.unicom.wopay.utils;

/** Guards buttons against double taps. */
public class ContinuationClickUtils {
	private static long lastClickTime;

	/**
	 * True when called again within 800 ms of the last accepted click. A call at the same instant
	 * belongs to that click (IdentificationActivity asks twice while handling one).
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 800 && now > lastClickTime) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static void initLastClickTime() {
		lastClickTime = 0;
	}
}
