/*
 * After a card write has failed, sends the write-result notice and then a reversal through the
 * activity, one after the other on the calling thread. Only the reversal decides the outcome: 101
 * to the handler when it succeeds, 104 with a saved log line when it fails.
 */
package com.sp_11004000.Wallet;

import com.sp_11004000.Wallet.headoffice.common.UniqueKey;
import com.sp_11004000.Wallet.headoffice.common.util.Util;
import com.sp_11004000.Wallet.util.LoggerUtil;

final class WriteFailNoticeRunnable implements Runnable {
    private final String reversalData;
    private final String reversalKey;
    private final String writeData;
    private final String writeKey;

    WriteFailNoticeRunnable(final MainActivity activity, final String writeData, final String writeKey,
                           final String reversalData, final String reversalKey) {
        this.activity = activity;
        this.writeData = writeData;
        this.writeKey = writeKey;
        this.reversalData = reversalData;
        this.reversalKey = reversalKey;
    }

    @Override
    public final void run() {
        // The notice result is only logged; a failed notice does not stop the reversal that
        // follows.
        final boolean sendSuccess = activity.sendRequest(UniqueKey.PROCODE_QC_REQ_RESULT_NOTICE, writeData, writeKey);
        LoggerUtil.debug("写卡脚本结果通知：" + (sendSuccess ? "成功" : "失败"));
        final boolean reversalSuccess = activity.sendRequest(UniqueKey.PROCODE_REVERSAL_REQUEST, reversalData, reversalKey);
        if (reversalSuccess) {
            LoggerUtil.debug("写卡错误但冲正成功");
            activity.handler.sendEmptyMessage(101);
        } else {
            LoggerUtil.debug("写卡错误且冲正失败");
            // The log line reads activity.loadRequest, so that must be set before run.
            MainActivity.saveLog(activity, "[" + Util.dateFormat("yyyyMMddHHmmss") + "]["
                    + activity.accountNo + "][" + activity.amount
                    + "][写卡错误之后冲正][冲正错误][" + activity.loadRequest.getTRANSACTIONID() + "]");
            activity.handler.sendEmptyMessage(104);
        }
    }

    private MainActivity activity;
}
