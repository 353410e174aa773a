package cn.sysavex.wallet.client.framework.model;

public class PushNotificationVO {
}
