/*
 * No fields or methods are added here beyond what ResultRs defines.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RemoveAuthFailedRs extends ResultRs {
	
}
