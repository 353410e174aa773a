/*
 * Extends NetworkSession with the server info, a GateWay built on this session, and a connectivity
 * flag. Without a monitor, isNetworkAvailable asks the system on every call. After
 * startNetworkMonitor, it returns a flag that each connectivity broadcast refreshes, until
 * stopNetworkMonitor unregisters the receiver.
 */
package cn.sysavex.wallet.sp.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenrevan.wallet.core.http.NetworkSession;
import com.zenrevan.wallet.core.http.ServerInfo;
import com.zenrevan.wallet.core.util.NetworkUtil;

/**
 * The SP SDK's session with the wallet server; watches the network state while monitoring.
 */
public class NetworkManager extends NetworkSession {
	private ServerInfo serverInfo;
	private GateWay walletGateWay;
	private boolean networkAvailable;
	private BroadcastReceiver monitor;

	public NetworkManager(Context context, ServerInfo serverInfo) {
		super(context);
		this.serverInfo = serverInfo;
		this.walletGateWay = new GateWay(this);
		// A status of 0 means no connected network; any other value counts as available.
		networkAvailable = NetworkUtil.checkConnectedNetworkStatus(context) != 0;
	}

	public GateWay getWalletGateWay() {
		return walletGateWay;
	}

	public boolean isNetworkAvailable() {
		return monitor == null ? NetworkUtil.checkConnectedNetworkStatus(context) != 0 : networkAvailable;
	}

	public void startNetworkMonitor() {
		if (monitor == null) {
			monitor = new BroadcastReceiver() {
				public void onReceive(Context c, Intent intent) {
					networkAvailable = NetworkUtil.checkConnectedNetworkStatus(c) != 0;
				}
			};
			// Read once before registering, so the flag is current even before the first broadcast
			// arrives.
			networkAvailable = NetworkUtil.checkConnectedNetworkStatus(context) != 0;
			context.registerReceiver(monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void stopNetworkMonitor() {
		if (monitor != null) {
			context.unregisterReceiver(monitor);
			// Clearing the field makes isNetworkAvailable query the system again and lets a later
			// start register anew.
			monitor = null;
		}
	}
}
