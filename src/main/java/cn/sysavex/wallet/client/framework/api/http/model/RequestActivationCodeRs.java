/*
 * Extends ResultRs without adding anything, so it has only inherited members.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RequestActivationCodeRs extends ResultRs {
	
}
