/*
 * Exposes a static debug method with an empty body, so any message passed to it is discarded.
 */
package com.sp_11004000.Wallet.util;

public class LoggerUtil {
    private static boolean debugEnabled = false;

    public static void debug(String message) {
    }
}
