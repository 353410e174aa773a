/*
 * Click handler that closes the activity with RESULT_CANCELED, first hiding the soft keyboard if
 * keyboardHandler reports it visible.
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.view.View;

final class ConfirmExitClickListener implements View.OnClickListener {
    ConfirmExitClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.keyboardHandler.kbIsVisibility()) {
            activity.keyboardHandler.hideKeyBoard();
        }
        // The result is set before finish() so that the caller receives it.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    private MainActivity activity;
}
