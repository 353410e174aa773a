/*
 * Reads the card balance, account number and expiry date on a background thread, then shows the
 * result on screen. doInBackground runs loadBalanceData, which writes its results straight into
 * the activity's fields and records success in initSucceeded; onPostExecute then reads those
 * fields on the UI thread.
 */
package com.sp_11004000.Wallet;

import android.os.AsyncTask;

import com.sp_11004000.Wallet.headoffice.common.UniqueKey;
import com.sp_11004000.Wallet.util.LoggerUtil;

import java.math.BigDecimal;

final class BalanceLoadTask extends AsyncTask {
    private BalanceLoadTask(final MainActivity activity) {
        this.activity = activity;
    }

    // 包内可见的构造入口
    BalanceLoadTask(final MainActivity activity, final byte unused) {
        this(activity);
    }

    private Object loadBalanceData() {
        try {
            // 读取卡上余额
            final boolean openSuccess = MainActivity.checkChannel(activity, false);
            // If the channel does not open, the balance is not read and amountValue keeps its
            // earlier value.
            if (openSuccess) {
                try {
                    activity.balance = activity.bankManager.getCardBalance();
                    activity.amountValue = Double.parseDouble(activity.balance);
                } finally {
                    activity.closeChannel();
                }
            }
            // 1.计算最大可圈存金额 1000-当前余额
            final BigDecimal maxDecimal = new BigDecimal(UniqueKey.WALLET_MAX_AMOUNT - activity.amountValue.doubleValue());
            final BigDecimal amountDecimal = maxDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            activity.availableAmount = amountDecimal.doubleValue();
            // 2.账号
            activity.accountNo = activity.walletManager.getMseManager().getCardNumber(2, activity.aid);
            // 3.有效期
            activity.validDate = activity.walletManager.getMseManager().getExpirationDate(2, activity.aid);
            initSucceeded = true;
        } catch (Exception e) {
            LoggerUtil.debug("圈存initdata报错=" + e.toString());
            initSucceeded = false;
        }

        return null;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return loadBalanceData();
    }

    @Override
    protected final void onPostExecute(final Object o) {
        LoggerUtil.debug("onPostExecute开始执行");
        // This runs on both paths, so after a failure it shows whatever availableAmount held
        // before.
        activity.explainText.setText("最大金额：  " + activity.availableAmount + " RMB");
        if (initSucceeded) {
            activity.progressDialog.cancel();
        } else {
            activity.progressDialog.cancel();
            activity.noticeDialog.show();
            activity.infoText.setText("初始化数据失败，\n请退出后再次尝试");

            // ExitOnCancelListener checks this flag to finish the activity when its dialog is
            // cancelled.
            activity.loadFailed = true;
        }
    }

    private MainActivity activity;
    private boolean initSucceeded = false;
}
