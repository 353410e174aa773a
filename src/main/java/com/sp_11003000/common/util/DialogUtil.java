/*
 * Builds the app's modal dialogs. Two factory methods inflate the same result layout with an icon,
 * a message and an OK button; the OK button dismisses the dialog and then calls the caller's
 * listener. A separate single progress dialog is held in a static field: showProgress creates or
 * reuses it, enableProgressCancel loosens it, and dismissProgress closes and discards it.
 */
package com.sp_11003000.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp_11003000.wallet.R;

/**
 * 对话框工具类。
 */
public final class DialogUtil {

    /**
     * Holds at most one progress dialog at a time, built with the Context passed to the first
     * showProgress call after it was last cleared.
     */
    private static Dialog progressDialog;

    /**
     * Always shows the success icon. The returned dialog is not shown yet; the caller must call
     * show().
     */
    public static Dialog createSuccessDialog(Context context, String message,
                                             View.OnClickListener listener) {
        final LinearLayout rootView = (LinearLayout) LinearLayout.inflate(
                context, R.layout.sp_11003000_common_dialog, null);

        final Dialog dialog = new Dialog(context, R.style.theme_dialog);
        // Both the outside touch and the back key are disabled, so the OK button is the only way
        // to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(rootView);

        ImageView iconView = (ImageView) rootView.findViewById(R.id.id_common_dialog_img_icon);
        iconView.setImageResource(R.drawable.sp_11003000_pop_success);

        TextView msgView = (TextView) rootView.findViewById(R.id.id_common_dialog_msg);
        msgView.setText(message);

        Button okBtn = (Button) rootView.findViewById(R.id.id_common_dialog_btn_ok);
        okBtn.setOnClickListener(new DismissOnClickListener(dialog, listener));

        return dialog;
    }

    /**
     * Same as createSuccessDialog, except that isSuccess chooses between the success and error
     * icons.
     */
    public static Dialog createResultDialog(Context context, String message,
                                            View.OnClickListener listener, boolean isSuccess) {
        final LinearLayout rootView = (LinearLayout) LinearLayout.inflate(
                context, R.layout.sp_11003000_common_dialog, null);

        final Dialog dialog = new Dialog(context, R.style.theme_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(rootView);

        ImageView iconView = (ImageView) rootView.findViewById(R.id.id_common_dialog_img_icon);
        if (isSuccess) {
            iconView.setImageResource(R.drawable.sp_11003000_pop_success);
        } else {
            iconView.setImageResource(R.drawable.sp_11003000_pop_error);
        }

        TextView msgView = (TextView) rootView.findViewById(R.id.id_common_dialog_msg);
        msgView.setText(message);

        Button okBtn = (Button) rootView.findViewById(R.id.id_common_dialog_btn_ok);
        okBtn.setOnClickListener(new DismissAndForwardClickListener(dialog, listener));

        return dialog;
    }

    /**
     * Lets the back key cancel the current progress dialog. It has no effect if no progress dialog
     * exists, and the next showProgress turns it off again.
     */
    public static void enableProgressCancel() {
        if (progressDialog != null) {
            progressDialog.setCancelable(true);
        }
    }

    public static void showProgress(Context context) {
        // A dialog cancelled by the user stays in the field, so it is reused and shown again here.
        // It keeps its original Context.
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            RelativeLayout dialogContent = (RelativeLayout) LinearLayout.inflate(
                    context, R.layout.sp_11003000_common_progress_dialog, null);
            builder.setView(dialogContent);

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            progressDialog = dialog;
        }
        // Resets cancelability on every show, so an enableProgressCancel from an earlier round
        // does not carry over.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgress build a fresh dialog with the Context
            // it is given.
            progressDialog = null;
        }
    }
}
