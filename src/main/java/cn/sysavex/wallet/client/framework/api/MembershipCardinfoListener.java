/*
 * Callback that receives a card's number, name and state as strings, or an error code and message.
 */
package cn.sysavex.wallet.client.framework.api;

public interface MembershipCardinfoListener extends NetworkListener {
	public void onDetail(String cardNumber,String cardName,String cardState);
	public void onError(int code, String message);
}
