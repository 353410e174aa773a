/*
 * Sends the activity's applyRequest with code "91" through userInfoLoader and reports one of three
 * outcomes to messageHandler. It sends msgNetError when the result is null or not successful,
 * msgSuccess when the trimmed result extra is "01", and msgFailure otherwise. Both error messages
 * carry the result message as obj, and the success message carries the extra.
 */
package com.sp_11003000.wallet;

import android.os.Message;

import com.sp_11003000.cardload.ResultInfo;
import com.sp_11003000.payment.WalletClient;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

import java.util.Map;

final class UserAuthRunnable implements Runnable {
    final ProvisioningActivity activity;

    UserAuthRunnable(ProvisioningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String data = this.activity.applyRequest.toString();
        WalletClient walletClient = this.activity.userInfoLoader;
        String requestId = WalletClient.generateRequestId();
        // buildRequestMap is static, so the activity is passed to it explicitly.
        Map buildApplyParams = ProvisioningActivity.buildRequestMap(this.activity, "91", data, requestId);
        LoggerUtil.log("\u5e94\u7528\u5f00\u901a");
        ResultInfo result = this.activity.userInfoLoader.transmit(buildApplyParams);
        if (result == null || !result.isSuccess()) {
            LoggerUtil.log("\u7f51\u7edc\u5f02\u5e38");
            Message message = this.activity.messageHandler.obtainMessage();
            message.what = this.activity.msgNetError;
            if (result != null) {
                // A null result leaves obj null.
                message.obj = result.getResultMessage();
            }
            this.activity.messageHandler.sendMessage(message);
            return;
        }
        // Only an extra equal to "01" after trimming counts as success; any other value, such as
        // "00", leads to msgFailure.
        if ("01".equals(StringUtil.trimOrEmpty(result.getResultExtra()))) {
            LoggerUtil.log("\u7528\u6237\u8ba4\u8bc1\u6210\u529f");
            Message message = this.activity.messageHandler.obtainMessage();
            message.what = this.activity.msgSuccess;
            // obj holds the extra as returned, before trimming.
            message.obj = result.getResultExtra();
            this.activity.messageHandler.sendMessage(message);
            return;
        }
        LoggerUtil.log("\u7528\u6237\u8ba4\u8bc1\u5931\u8d25");
        Message message = this.activity.messageHandler.obtainMessage();
        message.what = this.activity.msgFailure;
        if (result != null) {
            message.obj = result.getResultMessage();
        }
        this.activity.messageHandler.sendMessage(message);
    }
}
