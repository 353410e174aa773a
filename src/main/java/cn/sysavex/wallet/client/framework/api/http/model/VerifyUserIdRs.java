/*
 * Declares no members; it only gives ResultRs a distinct type.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class VerifyUserIdRs extends ResultRs {

}
