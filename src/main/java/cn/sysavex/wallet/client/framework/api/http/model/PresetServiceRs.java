/*
 * Carries only the state inherited from ResultRs and adds no members.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class PresetServiceRs extends ResultRs {
	
}
