/*
 * Response class with no members of its own beyond ResultRs.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class ActivateWoAccountRs extends ResultRs {

}
