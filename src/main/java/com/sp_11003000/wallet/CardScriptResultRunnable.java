/*
 * Reports the card script outcome through activity.processCommand with code "02", logs whether
 * that call returned true or false, and then signals successMsg to the activity's handler.
 */
package com.sp_11003000.wallet;

import com.sp_11003000.common.util.LoggerUtil;

final class CardScriptResultRunnable implements Runnable {
    final MainActivity activity;
    private final String transactionId;
    private final String processData;

    CardScriptResultRunnable(MainActivity activity, String transactionId, String processData) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.processData = processData;
    }

    @Override
    public final void run() {
        LoggerUtil.log("\u51c6\u5907\u53d1\u8d77\u5199\u5361\u811a\u672c\u7ed3\u679c\u901a\u77e5");
        boolean processCommand = this.activity.processCommand("02", this.transactionId, this.processData);
        StringBuilder log = new StringBuilder("\u5199\u5361\u811a\u672c\u7ed3\u679c\u901a\u77e5\uff1a");
        String result = processCommand ? "\u6210\u529f" : "\u5931\u8d25";
        LoggerUtil.log(log.append(result).toString());
        // successMsg is sent whatever processCommand returned, so its outcome reaches only the
        // log.
        this.activity.messageHandler.sendEmptyMessage(this.activity.successMsg);
    }
}
