/*
 * Declares nothing beyond ResultRs; every field comes from that parent class.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class LogoutWalletClientRs extends ResultRs {
}
