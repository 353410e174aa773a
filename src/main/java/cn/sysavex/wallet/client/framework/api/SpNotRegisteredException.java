package cn.sysavex.wallet.client.framework.api;

/**
 * The service is not registered (subscribed) in the wallet, so its SP application is not started.
 */
public class SpNotRegisteredException extends Exception {

	public SpNotRegisteredException(String serviceId) {
		super(serviceId);
	}
}
