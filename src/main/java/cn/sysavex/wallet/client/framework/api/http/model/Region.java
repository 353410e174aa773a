package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * A region in the region list reply; nothing reads its members.
 */
public class Region {
}
