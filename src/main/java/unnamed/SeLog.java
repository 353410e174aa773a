/*
 * Writes log lines to Android's Log under one fixed tag, with each message prefixed by the
 * component name and a "|" separator. Each public method picks a level and passes it to log, which
 * formats the line and chooses the matching Log call.
 */
package unnamed;

public final class SeLog {
	
	private static String tag = "OtaProxy_SE";
	private static String separator = "|";
	
	public static void logDebug(String component, String string) {
		log(component, string, android.util.Log.DEBUG);
	}

	public static void logError(String component, String string) {
		log(component, string, android.util.Log.ERROR);
	}

	public static void logInfo(String component, String string) {
		log(component, string, android.util.Log.INFO);
	}

	public static void logVerbose(String component, String string) {
		log(component, string, android.util.Log.VERBOSE);
	}

	private static void log(String component, String string, int logLevel) {


		// For Logcat
		StringBuilder builder = new StringBuilder();

		// For example component "X" and message "ok" give "X|ok".
		builder.append(component).append(separator).append(string);

		String logString = builder.toString();
		
		// A level not listed here writes nothing.
		switch(logLevel){
		case android.util.Log.DEBUG:
			android.util.Log.d(tag, logString);
			break;
		case android.util.Log.ERROR:
			android.util.Log.e(tag, logString);
			break;
		case android.util.Log.INFO:
			android.util.Log.i(tag, logString);
			break;
		case android.util.Log.VERBOSE:
			android.util.Log.v(tag, logString);
			break;
		case android.util.Log.WARN:
			android.util.Log.w(tag, logString);
			break;
		}		
	}

}
