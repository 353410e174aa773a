/*
 * Click listener that first dismisses its dialog and then passes the same View to an optional
 * listener. A null listener only dismisses.
 */
package com.sp_11003000.common.util;

import android.app.Dialog;
import android.view.View;

/**
 * 点击后关闭对话框并转发点击事件的包装监听器。
 */
final class DismissAndForwardClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final View.OnClickListener listener;

    DismissAndForwardClickListener(Dialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first means the dialog is already closing when the forwarded listener runs.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
