package com.sp_11004000.Wallet;

import android.os.AsyncTask;

import com.sp_11004000.Wallet.headoffice.manager.LanveLixManager;
import com.sp_11004000.Wallet.util.LoggerUtil;

/**
 * Opens the SE channel and initialises card parameters in the background, then starts the EC load
 * apply on the UI thread, or posts 101 when the channel does not open or setup fails.
 */
final class LoadApplyPrepareTask extends AsyncTask {
    private LoadApplyPrepareTask(final MainActivity activity) {
        this.activity = activity;
    }

    // 包内可见的构造入口
    LoadApplyPrepareTask(final MainActivity activity, final byte unused) {
        this(activity);
    }

    private Object loadCardParameters() {
        final boolean openSuccess = MainActivity.checkChannel(activity, false);
        // If the channel does not open or init fails, null is returned and onPostExecute reports
        // the load failed (101) without calling applyLoad, which would send old or missing card data.
        if (openSuccess) {
            activity.bankManager = new LanveLixManager(activity.walletManager.getApplication());
            LoggerUtil.debug("initCardParameters开始执行");
            try {
                // amount must parse as a double, for example "50" becomes 50.0. Parse and init
                // errors are logged and end the load.
                activity.bankManager.initCardParameters(activity.seChannel, activity.amountValue,
                        Double.parseDouble(activity.amount));
                return Boolean.TRUE;
            } catch (Exception e) {
                LoggerUtil.debug(e.toString());
            }
        }

        return null;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return loadCardParameters();
    }

    @Override
    protected final void onPostExecute(final Object o) {
        LoggerUtil.debug("ecloadApply开始执行");
        if (o == null) {
            activity.handler.sendEmptyMessage(101);
            return;
        }
        MainActivity.applyLoad(activity);
    }

    private MainActivity activity;
}
