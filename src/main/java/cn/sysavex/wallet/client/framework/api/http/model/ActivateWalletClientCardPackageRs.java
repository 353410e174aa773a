/*
 * Empty ResultRs subtype; instances carry only the fields ResultRs defines.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class ActivateWalletClientCardPackageRs extends ResultRs {
}
