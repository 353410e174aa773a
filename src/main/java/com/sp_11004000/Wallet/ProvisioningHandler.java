/*
 * Turns result codes sent in Message.what into updates of the provisioning dialog. Each handled
 * code cancels progressDialog and shows dialog with a message. Codes 304, 303 and 302 clear
 * submitBlocked so the user can submit again. Code 301 stores msg.obj as the "result" extra, sets
 * RESULT_OK and keeps submitting blocked. Any other code is ignored.
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class ProvisioningHandler extends Handler {
    ProvisioningHandler(final ProvisioningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 304:
                activity.dialogInfoTv.setText("无法联网，请检查您的网络状态");
                activity.progressDialog.cancel();
                activity.dialog.show();
                activity.submitBlocked = false;
                break;
            case 303:
                activity.dialogInfoTv.setText("申请失败，请稍候再试");
                activity.progressDialog.cancel();
                activity.dialog.show();
                activity.submitBlocked = false;
                break;
            case 302:
                // A null or empty message falls back to the generic failure text; otherwise the
                // text sent in msg.obj is shown.
                if (msg.obj == null || msg.obj.toString().equals("")) {
                    activity.dialogInfoTv.setText("申请失败，请稍候再试");
                } else {
                    activity.dialogInfoTv.setText(msg.obj.toString());
                }
                activity.progressDialog.cancel();
                activity.dialog.show();
                activity.submitBlocked = false;
                break;
            case 301:
                // msg.obj must be non-null here, because toString is called on it without the
                // check used in case 302.
                activity.pendingIntent.putExtra("result", msg.obj.toString());
                activity.setResult(Activity.RESULT_OK, activity.pendingIntent);

                activity.dialogInfoTv.setText("申请受理成功");
                activity.progressDialog.cancel();
                activity.dialog.show();
                activity.submitBlocked = true;
                break;
            default:
                break;
        }
    }

    private ProvisioningActivity activity;
}
