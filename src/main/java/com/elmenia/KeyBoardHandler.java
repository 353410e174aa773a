/*
 * Connects an EditText to a custom on-screen digit keyboard that replaces the system soft
 * keyboard. The constructor makes this object the field's touch listener and adds a
 * KeyboardFocusListener for focus changes. Both paths suppress the system keyboard and call
 * showKeyBoard, which builds the NumberKeyboardView on first use with a six-digit limit and a
 * KeyboardListenerAdapter. The adapter writes each masked entry back into the field, and closing
 * goes through hideKeyBoard. The context must be an Activity that holds both the keyboard layout
 * and the scroll view whose id is passed in.
 */
package com.elmenia;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

public class KeyBoardHandler implements View.OnTouchListener {
	private Context context;
	/**
	 * Created lazily by showKeyBoard and null until the field is first touched or focused. It is
	 * package-private so the listener classes can reach it.
	 */
	NumberKeyboardView keyboard;
	EditText editText;
	private int scrollViewId;

	public KeyBoardHandler(Context context, EditText edit, int scrollViewId) {
		this.context = context;
		this.editText = edit;
		this.scrollViewId = scrollViewId;
		this.editText.setOnTouchListener(this);
		this.editText.setOnFocusChangeListener(new KeyboardFocusListener(this));
	}

	final void showKeyBoard() {
		if (keyboard == null) {
			keyboard = new NumberKeyboardView(context);
			keyboard.setInputLength(6);
			keyboard.setKeyboardListener(keyboardListener);
		}

		// The field is cleared only when the keyboard was hidden, so reopening starts a fresh
		// entry and a tap while it is open keeps the digits.
		if (!kbIsVisibility()) {
			editText.setText("");
			keyboard.show();
			resetScrollViewHeight(true);
		}
	}

	final void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Hide custom keyboard
	 */
	public void hideKeyBoard() {
		resetScrollViewHeight(false);
		if (keyboard != null) {
			keyboard.hide();
		}
	}

	public boolean kbIsVisibility() {
		boolean ret = false;
		if (keyboard != null) {
			ret = keyboard.isVisibility();
		}
		return ret;
	}

	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;
		view.clearFocus();
		if (view.getId() == editText.getId()) {
			// Read before the ACTION_UP branch, where it maps the touch point to a character
			// offset.
			Layout layout = editText.getLayout();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				editText.setCursorVisible(true);
				hideSoftKeyboard();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!(keyboard != null && keyboard.isVisibility())) {
					showKeyBoard();
				}

				editText.setFocusable(true);
				editText.requestFocus();

				if (editText.getText().toString().length() > 0) {
					// A tap inside existing text moves the caret to the character under the
					// finger. The field's scroll offset is added so that taps in a scrolled field
					// map to the right line.
					int y = (int) event.getY() + editText.getScrollY();
					int line = layout.getLineForVertical(y);

					int x = (int) event.getX();
					int offset = layout.getOffsetForHorizontal(line, x);
					Selection.setSelection(editText.getEditableText(), offset);
				}

			}
		} else {
			// Touches on any other view are left unconsumed.
			handled = false;
		}
		return handled;
	}

	/**
	 * Scrolls the scroll view to the bottom when the keyboard is shown
	 * @param showKB whether the keyboard is being shown
	 */
	public void resetScrollViewHeight(boolean showKB){
		if(showKB){
			ScrollView scrollView = (ScrollView) ((Activity) context).findViewById(scrollViewId);
			scrollView.fullScroll(View.FOCUS_DOWN);
		}
	}
	
	/**
	 * Listener for keyboard
	 */
	private NumberKeyboardView.KeyboardListener keyboardListener = new KeyboardListenerAdapter(this);
}
