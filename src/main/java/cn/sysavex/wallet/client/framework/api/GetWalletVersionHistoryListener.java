/*
 * Callback that receives a List of DeviceAppVersion entries with paging information in onResult,
 * or an error code and message in onError.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.api.http.model.DeviceAppVersion;
import cn.sysavex.wallet.client.framework.api.http.model.PageInfo;

import java.util.List;

public interface GetWalletVersionHistoryListener extends NetworkListener {
	void onError(int code, String message);
	void onResult(List<DeviceAppVersion> appVersionList,PageInfo pageInfo);
}
