/*
 * Click listener for the OK button in createSuccessDialog. It dismisses the dialog, then calls the
 * optional listener with the clicked View.
 */
package com.sp_11003000.common.util;

import android.app.Dialog;
import android.view.View;

/**
 * 点击后关闭对话框的包装监听器。
 */
final class DismissOnClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final View.OnClickListener listener;

    DismissOnClickListener(Dialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the listener runs, whether or not a listener was given.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
