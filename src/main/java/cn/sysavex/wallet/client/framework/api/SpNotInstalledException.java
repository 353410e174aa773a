package cn.sysavex.wallet.client.framework.api;

/**
 * The SP application of a service is not installed on the device.
 */
public class SpNotInstalledException extends Exception {

	public SpNotInstalledException() {
	}

	public SpNotInstalledException(String packageName) {
		super(packageName);
	}
}
