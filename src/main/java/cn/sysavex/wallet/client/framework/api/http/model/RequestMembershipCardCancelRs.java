/*
 * Response subtype that adds nothing to ResultRs, so only inherited fields are present.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RequestMembershipCardCancelRs extends ResultRs {
}
