package cn.sysavex.wallet;

import standin.PayServer;
import standin.ServiceCatalog;
import standin.SpBanks;
import standin.TsmServer;
import standin.WalletServer;

/** Starts the stand-in servers the app talks to (each start is idempotent). */
public final class StandIns {
	private StandIns() {
	}

	public static void start() {
		WalletServer.start();
		ServiceCatalog.install();
		SpBanks.install();
		TsmServer.start();
		PayServer.start();
	}
}
