package cn.sysavex.wallet.client.framework.api;

/**
 * Callbacks for whether an SE may be deleted. onDeletionNotOK is overloaded: without arguments it
 * is a plain refusal, with arguments an error.
 */
public interface CheckDeletionListener extends NetworkListener {

	/** For asynchronously returns that an SE can be deleted */
	public void onDeletionOK();

	/** For asynchronously returns that an SE can not be deleted */
	public void onDeletionNotOK();

	/**
	 * For asynchronously getting the error that occurred while checking the eligibility for deletion.
	 * 
	 * @param returnCode
	 *            the error code.
	 * @param message
	 *            the error message.
	 */
	public void onDeletionNotOK(int returnCode, String message);

}
