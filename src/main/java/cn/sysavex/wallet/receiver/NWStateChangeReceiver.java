/*
 * Handles connectivity-change broadcasts by reading the active network from ConnectivityManager.
 * It shows a long toast naming Wi-Fi or mobile, or logs that the network is off. Both fields are
 * overwritten on every broadcast.
 */
package cn.sysavex.wallet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class NWStateChangeReceiver extends BroadcastReceiver {

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private final static String TAG = "NWStateChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			Log.e(TAG, "网络状态已经改变");
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			info = connectivityManager.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network, so both null and unavailable
			// take the "network off" branch.
			if (info != null && info.isAvailable()) {

				String name = info.getTypeName();
				if (name != null) {

					Log.e(TAG, "正在使用 : " + name);
					// Type names are compared ignoring case. Any other type is logged above but
					// gets no toast.
					if (name.equalsIgnoreCase("wifi")) {
						Toast.makeText(context, "正在使用： 无线网络",
								Toast.LENGTH_LONG).show();
					} else if (name.equalsIgnoreCase("mobile")) {
						Toast.makeText(context, "正在使用： 移动网络",
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Log.e(TAG, "当前已关闭网络");
			}

		}

	}
}
