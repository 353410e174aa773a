/*
 * Copies each keyboard event into the handler's EditText. The unmasked digits go into the view's
 * tag, the asterisk-masked text becomes the displayed text, and the caret moves to the end.
 */
package com.elmenia;

import android.text.Selection;

final class KeyboardListenerAdapter implements NumberKeyboardView.KeyboardListener {
	private KeyBoardHandler handler;

	KeyboardListenerAdapter(KeyBoardHandler handler) {
		this.handler = handler;
	}

	public final void onDelete(String password) {
		handler.editText.setTag(handler.keyboard.getEncodeInput());
		handler.editText.setText(password);

		Selection.setSelection(handler.editText.getEditableText(), handler.editText.getEditableText().length());
	}

	public final void onDone(String password) {
		handler.editText.setTag(handler.keyboard.getEncodeInput());
		handler.editText.setText(password);

		Selection.setSelection(handler.editText.getEditableText(), handler.editText.getEditableText().length());

		// Done also closes the keyboard through the handler.
		handler.hideKeyBoard();
	}

	public final void onInput(String password) {
		// Six matches the length set in showKeyBoard, so a complete entry clears any error shown
		// on the field.
		if (password.length() == 6) {
			handler.editText.setError(null);
		}
		
		handler.editText.setTag(handler.keyboard.getEncodeInput());
		handler.editText.setText(password);

		Selection.setSelection(handler.editText.getEditableText(), handler.editText.getEditableText().length());
	}
}
