/*
 * Plain ResultRs subclass whose instances hold only inherited response data.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RemoveNotExistLocalPresetServiceRs extends ResultRs {
}
