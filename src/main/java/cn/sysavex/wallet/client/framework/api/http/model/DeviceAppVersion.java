package cn.sysavex.wallet.client.framework.api.http.model;

public class DeviceAppVersion {
}
