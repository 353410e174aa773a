package unnamed;

import android.content.Context;

/**
 * Hands out the one SecureElement the OTA proxy uses: the SIM over the Open Mobile API.
 */
public final class SeConnector {
	private static SecureElement secureElement;

	private SeConnector() { }

	public static synchronized SecureElement getInstance(Context context) {
		if (secureElement == null) {
			secureElement = new SimAllianceSecureElement(context);
		}
		return secureElement;
	}

	public static SecureElement getSecureElement(Context context) {
		return getInstance(context);
	}
}
