/*
 * Adds nothing to ResultRs, so only the inherited members are present.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class ActivateWalletClientRs extends ResultRs {
	
}
