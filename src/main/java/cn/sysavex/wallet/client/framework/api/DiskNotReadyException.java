package cn.sysavex.wallet.client.framework.api;

/**
 * Exception thrown when the disk is not ready
 */
public class DiskNotReadyException extends Exception {

	/**
	 * Keep this value unchanged so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 6468365011564195538L;

}
