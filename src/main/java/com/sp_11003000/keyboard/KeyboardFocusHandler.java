/*
 * Hides the system soft keyboard when the field gains focus and, on focus loss, dismisses a
 * visible custom keyboard unless the owner is in the middle of opening it; the busy flag is
 * cleared after every focus change.
 */
package com.sp_11003000.keyboard;

import android.view.View;

final class KeyboardFocusHandler implements View.OnFocusChangeListener {
    final KeyboardTouchHandler owner;

    KeyboardFocusHandler(KeyboardTouchHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean gainFocus) {
        if (gainFocus) {
            this.owner.hideSoftInput();
        } else if (!this.owner.keyboardBusy && this.owner.keyboard != null && this.owner.keyboard.isVisible()) {
            this.owner.dismissKeyboard();
        }
        this.owner.keyboardBusy = false;
    }
}
