package org.simalliance.openmobileapi;

import android.content.Context;

import standin.SimCard;

/**
 * Stand-in for the SIM Alliance Open Mobile API (org.simalliance.openmobileapi), which is no
 * Maven artifact: one reader, "SIM1", on the stand-in SIM (standin.SimCard). Like the real
 * service, it binds asynchronously: serviceConnected comes on another thread.
 */
public class SEService {
	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private volatile boolean connected;
	private final Reader reader = new Reader(this, SimCard.get());

	public SEService(Context context, final CallBack listener) {
		new Thread(new Runnable() {
			public void run() {
				connected = true;
				listener.serviceConnected(SEService.this);
			}
		}).start();
	}

	public Reader[] getReaders() {
		if (!connected) {
			throw new IllegalStateException("service not connected to system");
		}
		return new Reader[]{reader};
	}

	public boolean isConnected() {
		return connected;
	}

	public void shutdown() {
		connected = false;
	}
}
