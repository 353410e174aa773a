/*
 * After a card write succeeded, sends the write-result notice through the activity, then posts 100
 * to its handler.
 */
package com.sp_11004000.Wallet;

import com.sp_11004000.Wallet.headoffice.common.UniqueKey;
import com.sp_11004000.Wallet.util.LoggerUtil;

final class WriteSuccessNoticeRunnable implements Runnable {
    private final String cardData;
    private final String cardKey;

    WriteSuccessNoticeRunnable(final MainActivity activity, final String cardData, final String cardKey) {
        this.activity = activity;
        this.cardData = cardData;
        this.cardKey = cardKey;
    }

    @Override
    public final void run() {
        LoggerUtil.debug("准备发起写卡脚本结果通知");
        final boolean sendSuccess = activity.sendRequest(UniqueKey.PROCODE_QC_REQ_RESULT_NOTICE, cardData, cardKey);
        LoggerUtil.debug("写卡脚本结果通知：" + (sendSuccess ? "成功" : "失败"));
        // 100 is posted whether or not the notice went through; its result only reaches the debug
        // log.
        activity.handler.sendEmptyMessage(100);
    }

    private MainActivity activity;
}
