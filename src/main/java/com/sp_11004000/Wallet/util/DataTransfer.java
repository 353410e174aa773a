/*
 * Starts background workers for wallet requests and returns at once. Each worker receives the
 * Handler, the app id, the parameter map, the gateway and four message codes.
 * ProvisioningDataTransfer runs a TransactionRequestThread, which later reports its outcome as
 * Handler messages. UninstallDataTransfer passes the same arguments to an ECashBalanceTask and
 * starts it.
 */
package com.sp_11004000.Wallet.util;

import android.os.Handler;

import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;

import java.util.HashMap;

public class DataTransfer {
    public static void ProvisioningDataTransfer(Handler mHandler, String AppID, HashMap params, SpAppGateWay spAppGateWay, int SuccessID, int FailID, int ErrorID, int NoNetworkID) {
        // The constructor expects the codes in the order NoNetworkID, ErrorID, SuccessID, FailID,
        // which differs from this method's parameter order. They are re-ordered here by name, so
        // keep them aligned if either signature changes.
        TransactionRequestThread thread = new TransactionRequestThread(params, AppID, spAppGateWay, mHandler, NoNetworkID, ErrorID, SuccessID, FailID);
        thread.start();
    }

    public static void UninstallDataTransfer(Handler mHandler, String AppID, HashMap params, SpAppGateWay spAppGateWay, int SuccessID, int FailID, int ErrorID, int NoNetworkID) {
        ECashBalanceTask task = new ECashBalanceTask(params, AppID, spAppGateWay, mHandler, NoNetworkID, ErrorID, SuccessID, FailID);
        task.start();
    }
}
