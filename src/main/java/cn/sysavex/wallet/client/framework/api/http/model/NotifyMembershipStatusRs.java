/*
 * Subclass of ResultRs with no members of its own.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class NotifyMembershipStatusRs extends ResultRs {
}
