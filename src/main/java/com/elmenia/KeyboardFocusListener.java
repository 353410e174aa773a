/*
 * Reacts to focus on the keyboard-backed field: gaining focus hides the system keyboard and opens
 * the custom one if it is not already showing, and losing focus hides it.
 */
package com.elmenia;

import android.view.View;

final class KeyboardFocusListener implements View.OnFocusChangeListener {
	private KeyBoardHandler handler;

	KeyboardFocusListener(KeyBoardHandler handler) {
		this.handler = handler;
	}

	public final void onFocusChange(View view, boolean isFocus) {
		if (isFocus) {
			handler.hideSoftKeyboard();
			if (!(handler.keyboard != null && handler.keyboard.isVisibility())) {
				handler.showKeyBoard();
			}

			handler.editText.setFocusable(true);
			handler.editText.requestFocus();
		} else {
			handler.hideKeyBoard();
		}
	}
}
