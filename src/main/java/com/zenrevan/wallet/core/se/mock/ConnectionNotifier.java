/*
 * Calls the UICC's listener onSEConnected on its own thread, doing nothing when none is set.
 */
package com.zenrevan.wallet.core.se.mock;

final class ConnectionNotifier implements Runnable {
	private MockUICC uicc;

	ConnectionNotifier(MockUICC m) {
		uicc = m;
	}

	@Override
	public final void run() {
		if (uicc.seListener != null) {
			uicc.seListener.onSEConnected();
			return;
		}
	}
}
