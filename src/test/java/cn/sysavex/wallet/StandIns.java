package cn.sysavex.wallet;

import standin.WalletServer;

/** Starts the stand-in servers the app talks to (each start is idempotent). */
public final class StandIns {
	private StandIns() {
	}

	public static void start() {
		WalletServer.start();
	}
}
