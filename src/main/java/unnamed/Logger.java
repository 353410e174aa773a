/*
 * Writes every message as "tag|body" under one fixed Android log tag, at the level chosen by the
 * public wrapper that was called.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    private static String TAG = "OtaProxy_LIB";
    private static String SEPARATOR = "|";

    public static void info(String tag, String body) {
        log(tag, body, 1);
    }

    // type: 0 verbose, 1 info, 2 debug, 3 warn, 4 error
    private static void log(String tag, String body, int type) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append(SEPARATOR).append(body);
        String msg = sb.toString();
        switch (type) {
            case 0:
                Log.v(TAG, msg);
                break;
            case 1:
                Log.i(TAG, msg);
                break;
            case 2:
                Log.d(TAG, msg);
                break;
            case 3:
                Log.w(TAG, msg);
                break;
            case 4:
                Log.e(TAG, msg);
                break;
            // Any type outside 0 to 4 is dropped without a log line.
            default:
                break;
        }
    }

    public static void debug(String tag, String body) {
        log(tag, body, 2);
    }

    public static void verbose(String tag, String body) {
        log(tag, body, 0);
    }

    public static void error(String tag, String body) {
        log(tag, body, 4);
    }
}
