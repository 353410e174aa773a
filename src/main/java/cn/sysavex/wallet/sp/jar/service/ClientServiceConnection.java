/*
 * Bridges an Android service binding to a caller-supplied callback. When the system reports a
 * connection, it wraps the received binder as an ISpAIDLService, keeps it for the getter, and
 * forwards the event to the registered CSCInter; disconnects are forwarded the same way. The
 * listener has to be set before binding, since both callbacks call it without a null check.
 */
package cn.sysavex.wallet.sp.jar.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class ClientServiceConnection implements ServiceConnection {

	private static final String TAG = "ClientServiceConnection";
	private CSCInter cscInter;
	private ISpAIDLService iSpAIDLService;

	public void setCscInter(CSCInter cscInter) {
		this.cscInter = cscInter;
	}

	private ClientServiceConnection() {
	}

	/**
	 * Each call builds a new connection object rather than returning a shared one, so state is
	 * never shared between callers.
	 */
	public static ClientServiceConnection getInstance() {
		return new ClientServiceConnection();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		iSpAIDLService = ISpAIDLService.Stub.asInterface(service);
		cscInter.onServiceConnected(name, service);
		Log.e(TAG, "client bind success : " + iSpAIDLService);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		cscInter.onServiceDisconnected(name);
		Log.e(TAG, "onServiceDisconnected");
	}

	/**
	 * Stays null until onServiceConnected has run, and is not reset by onServiceDisconnected, so
	 * it can still hold the old proxy after the service goes away.
	 */
	public ISpAIDLService getiSpAIDLService() {
		return iSpAIDLService;
	}

	public static interface CSCInter {
		public void onServiceConnected(ComponentName name, IBinder service);

		public void onServiceDisconnected(ComponentName name);
	}

}
