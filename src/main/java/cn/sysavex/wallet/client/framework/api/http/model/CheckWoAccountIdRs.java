/*
 * Response subtype of ResultRs that declares nothing of its own.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class CheckWoAccountIdRs extends ResultRs {

}
