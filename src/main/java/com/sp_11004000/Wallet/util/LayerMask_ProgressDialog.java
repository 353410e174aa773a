/*
 * Provides a progress dialog that swaps ProgressDialog's usual content for the
 * sp_11004000_progressdialog layout and does not pass key-down events to the superclass. The
 * static show helper creates the dialog, displays it and returns it so the caller can dismiss it
 * later.
 */
package com.sp_11004000.Wallet.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sp_11004000.Wallet.R;

public class LayerMask_ProgressDialog extends ProgressDialog {

    public LayerMask_ProgressDialog(Context context) {
        super(context);
    }

    public LayerMask_ProgressDialog(Context context, int theme) {
        super(context, theme);
    }


    public static LayerMask_ProgressDialog show(Context context) {
        LayerMask_ProgressDialog dialog = new LayerMask_ProgressDialog(context);
        dialog.show();
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so Dialog's own key-down handling
        // never runs.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after super.onCreate, so it replaces the view that ProgressDialog
        // built there.
        setContentView(R.layout.sp_11004000_progressdialog);
    }
}
