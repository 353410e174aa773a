/*
 * An empty extension of ResultRs that holds only inherited response fields.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class ResetWoPasswordRs extends ResultRs {
	
}
