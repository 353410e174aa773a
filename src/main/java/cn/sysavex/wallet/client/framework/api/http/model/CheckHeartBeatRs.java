/*
 * Response type whose content is entirely inherited from ResultRs.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class CheckHeartBeatRs extends ResultRs {
}
