package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * A version of the wallet app in the version history reply; nothing reads its members.
 */
public class DeviceAppVersion {
}
