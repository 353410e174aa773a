package unnamed;

import java.net.MalformedURLException;

/**
 * Static front of the HTTP exchange with the OTA server: one HttpThread (and its cookie) a job,
 * replies going to the callback given to init. setPath sets the path and query ("?cmd=n")
 * added to the server URL of the next request.
 */
public final class OtaHttpClient {
	private static OtaHttpClient instance = new OtaHttpClient();
	private static ResultCallback callback;
	private static HttpThread thread;
	private static String path = "";

	private OtaHttpClient() { }

	public static OtaHttpClient init(ResultCallback cb) {
		callback = cb;
		return instance;
	}

	/** Ends the job's HTTP session: the next request starts without the cookie. */
	public static synchronized void release() {
		if (thread != null) {
			thread.clearCookie();
		}
		thread = null;
	}

	public static void setPath(String p) {
		path = p == null ? "" : p;
	}

	/** hexBody is the request body as hex, null for none. */
	public static synchronized void sendRequest(String url, String hexBody) throws MalformedURLException {
		if (thread == null) {
			thread = new HttpThread();
			thread.setCallback(callback);
		}
		thread.startRequest(url, hexBody, path);
	}
}
