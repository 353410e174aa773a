/*
 * Answer to recording an e-ticket order; a failure carries no error details.
 */
package cn.sysavex.wallet.client.framework.api;

public interface RecordCustomerSpOrderListener extends NetworkListener {
	public void recordSuccess();
	public void recordFailed();
}
