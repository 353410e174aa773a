/*
 * Subclass of ResultRs that declares no fields or methods.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class ChangePasswordRs extends ResultRs {
}
