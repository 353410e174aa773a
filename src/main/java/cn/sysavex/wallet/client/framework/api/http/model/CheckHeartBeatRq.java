/*
 * Empty request type with no fields, so an instance carries no data.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class CheckHeartBeatRq {

}
