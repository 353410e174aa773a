/*
 * Runs the reversal on whichever thread calls run; only the failed case goes to the saved log,
 * which reads activity.loadRequest, so that must be set beforehand.
 */
package com.sp_11004000.Wallet;

import com.sp_11004000.Wallet.headoffice.common.UniqueKey;
import com.sp_11004000.Wallet.headoffice.common.util.Util;
import com.sp_11004000.Wallet.util.LoggerUtil;

/**
 * Sends a reversal request (code "04"). Message 101 is posted when it succeeds, 104 when it fails.
 */
final class ReversalRunnable implements Runnable {
    private final String reversalData;
    private final String reversalKey;

    ReversalRunnable(final MainActivity activity, final String reversalData, final String reversalKey) {
        this.activity = activity;
        this.reversalData = reversalData;
        this.reversalKey = reversalKey;
    }

    @Override
    public final void run() {
        // reversalData and reversalKey go as the second and third arguments of sendRequest, the
        // same slots the notice runnables use for their data and key.
        final boolean sendSuccess = activity.sendRequest(UniqueKey.PROCODE_REVERSAL_REQUEST, reversalData, reversalKey);
        if (sendSuccess) {
            LoggerUtil.debug("冲正成功");
            activity.handler.sendEmptyMessage(101);
        } else {
            LoggerUtil.debug("冲正失败");
            MainActivity.saveLog(activity, "[" + Util.dateFormat("yyyyMMddHHmmss") + "]["
                    + activity.accountNo + "][" + activity.amount
                    + "][圈存申请之后失败冲正][失败][" + activity.loadRequest.getTRANSACTIONID() + "]");
            activity.handler.sendEmptyMessage(104);
        }
    }

    private MainActivity activity;
}
