package cn.sysavex.wallet.sp.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's ids for the SP SDK.
 */
public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * Asks the telephony service for the device id on each call; the value is not cached.
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
