/*
 * Three-method callback that, unlike the other listeners here, does not extend NetworkListener.
 */
package cn.sysavex.wallet.client.framework.api;

public interface MembershipStateListener {
	public void onNoSE();

	public void onMembershipLocked();
	public void onMembershipState(boolean islocked);
}
