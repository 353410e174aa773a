/*
 * Extends the core NetworkSession and builds both gateways on itself with one base URL, so wallet
 * and SP calls share this session and its context.
 */
package cn.sysavex.wallet.client.framework.api.http;

import android.content.Context;

import com.zenrevan.wallet.core.http.NetworkSession;

/**
 * The session with the wallet server, shared by its two gateways.
 */
public class NetworkManager extends NetworkSession {
	private WalletGateWay walletGateWay;
	private SpAppGateWay spAppGateWay;

	public NetworkManager(Context context, String url) {
		super(context);
		walletGateWay = new WalletGateWay(this, url);
		spAppGateWay = new SpAppGateWay(this, url);
	}

	public WalletGateWay getWalletGateWay() {
		return walletGateWay;
	}

	public SpAppGateWay getSpAppGateWay() {
		return spAppGateWay;
	}
}
