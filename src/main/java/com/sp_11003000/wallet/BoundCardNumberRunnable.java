/*
 * Fetches bound card data. It builds parameters with code "05" through the activity, sends them
 * through activity.seManager, and posts the outcome to activity.messageHandler as a bindMsg
 * message, so the activity handles it on the handler's thread.
 */
package com.sp_11003000.wallet;

import android.os.Message;

import com.sp_11003000.cardload.ResultInfo;
import com.sp_11003000.common.util.LoggerUtil;

import java.util.Map;

final class BoundCardNumberRunnable implements Runnable {
    final MainActivity activity;
    private final String processData;
    private final String transactionId;

    BoundCardNumberRunnable(MainActivity activity, String processData, String transactionId) {
        this.activity = activity;
        this.processData = processData;
        this.transactionId = transactionId;
    }

    @Override
    public final void run() {
        Map buildParams = this.activity.buildParams("05", this.processData, this.transactionId);
        LoggerUtil.log("\u83b7\u53d6\u7ed1\u5b9a\u5361\u53f7.....");
        ResultInfo result = this.activity.seManager.transmit(buildParams);
        // A null or failed result is sent as an empty string rather than null, so message.obj
        // always holds a String.
        String resultData = (result != null && result.isSuccess()) ? result.getResultData() : "";
        LoggerUtil.log("\u83b7\u53d6\u7ed1\u5b9a\u5361\u53f7\u7ed3\u675f.....");
        // obtainMessage takes a pooled Message that is already targeted at this handler.
        Message message = this.activity.messageHandler.obtainMessage();
        message.what = this.activity.bindMsg;
        message.obj = resultData;
        this.activity.messageHandler.sendMessage(message);
    }
}
