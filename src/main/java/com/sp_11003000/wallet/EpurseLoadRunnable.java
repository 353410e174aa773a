/*
 * Runs a load request in one pass. It checks prerequisites with prepareCardLoad, fills
 * activity.rechargeInfo, stamps it with a fresh request id, and sends it with code "01" through
 * seManager. The outcome goes to messageHandler either as writeFailMsg, with error text or
 * nothing, or as arpcMsg, carrying the returned data. The same request id is stored in
 * rechargeInfo and passed to buildParams.
 */
package com.sp_11003000.wallet;

import android.os.Message;

import com.sp_11003000.cardload.ReportResponse;
import com.sp_11003000.cardload.ResultInfo;
import com.sp_11003000.payment.WalletClient;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

import java.util.Map;

final class EpurseLoadRunnable implements Runnable {
    final MainActivity activity;

    EpurseLoadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A failed preparation sends writeFailMsg with no obj and makes no transmit call.
        if (!this.activity.prepareCardLoad()) {
            LoggerUtil.log("\u5708\u5b58\u524d\u51c6\u5907\u5931\u8d25");
            this.activity.messageHandler.sendEmptyMessage(this.activity.writeFailMsg);
            return;
        }
        this.activity.buildRechargeInfo();
        WalletClient walletClient = this.activity.seManager;
        String requestId = WalletClient.generateRequestId();
        // The id is stored before rechargeInfo.toString() is taken below.
        this.activity.rechargeInfo.setPart22(requestId);
        LoggerUtil.log("\u51c6\u5907\u53d1\u8d77\u5708\u5b58\u7533\u8bf7");
        String data = this.activity.rechargeInfo.toString();

        Map buildParams = this.activity.buildParams("01", data, requestId);
        ResultInfo result = walletClient.transmit(buildParams);
        if (result == null || !result.isSuccess()) {
            LoggerUtil.log("\u5708\u5b58\u7533\u8bf7\u5931\u8d25");
            Message message = this.activity.messageHandler.obtainMessage();
            message.what = this.activity.writeFailMsg;
            // A null result leaves obj null, so the handler gets writeFailMsg with no text.
            if (result != null) {
                // When there is no result message but there is result data, the decoded
                // ReportResponse text becomes the error. Otherwise the result message is used,
                // even if it is empty.
                if (StringUtil.isEmpty(result.getResultMessage()) && !StringUtil.isEmpty(result.getResultData())) {
                    ReportResponse reportResponse = new ReportResponse(result.getResultData());
                    message.obj = reportResponse.decodeReport();
                } else {
                    message.obj = result.getResultMessage();
                }
            }
            this.activity.messageHandler.sendMessage(message);
            return;
        }
        LoggerUtil.log("\u5708\u5b58\u7533\u8bf7\u6210\u529f");
        String resultData = result.getResultData();
        Message statusMessage = this.activity.messageHandler.obtainMessage();
        statusMessage.what = this.activity.arpcMsg;
        // The result data is passed to the handler unchanged.
        statusMessage.obj = resultData;
        this.activity.messageHandler.sendMessage(statusMessage);
    }
}
