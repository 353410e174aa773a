/*
 * Replaces the system soft keyboard with the custom numeric keyboard for one edit text. Registered
 * as the touch and focus listener in the constructor, it hides the system input on touch down. On
 * touch up it lazily builds the keyboard, clears the field and shrinks the given scroll view to
 * fit above it. The focus handler and the input forwarder reach back into its package-private
 * fields, and dismissKeyboard restores the scroll view and hides the keyboard. The context must be
 * an Activity holding a ScrollView with the given id, since both are cast without checks.
 */
package com.sp_11003000.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.sp_11003000.common.ScreenSize;

public final class KeyboardTouchHandler implements View.OnTouchListener {
    /**
     * Null until the first touch up creates it; reused after that.
     */
    NumericKeyboard keyboard;
    KeyboardCallback callback = new KeyboardInputForwarder(this);
    EditText editText;
    /**
     * True only while a touch up is opening the keyboard; the focus handler does not dismiss while
     * it is set.
     */
    boolean keyboardBusy;
    private Context context;
    private int scrollViewId;

    public KeyboardTouchHandler(Context context, EditText editText, int scrollViewId) {
        this.context = context;
        this.editText = editText;
        this.scrollViewId = scrollViewId;
        // These calls replace any touch or focus listener already set on the edit text.
        editText.setOnTouchListener(this);
        editText.setOnFocusChangeListener(new KeyboardFocusHandler(this));
    }

    // Shrinks the scroll view above the keyboard while it is shown, restores it otherwise
    private void adjustScrollHeight(boolean show) {
        Activity activity = (Activity) context;
        ScrollView scrollView = (ScrollView) activity.findViewById(scrollViewId);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        Rect visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int statusBarHeight = visibleFrame.top;
        int scrollViewTop = scrollView.getTop();
        if (show) {
            // With screen height 1920, keyboard 600, status bar 50 and top 100, the height becomes 1170.
            layoutParams.height = (ScreenSize.height - this.keyboard.getLayoutHeight()) - statusBarHeight;
            layoutParams.height -= scrollViewTop;
            scrollView.setLayoutParams(layoutParams);
            scrollView.fullScroll(View.FOCUS_UP);
            return;
        }
        // Restoring uses the same terms without the keyboard: with screen height 1920, status bar
        // 50 and top 100, the height becomes 1770.
        layoutParams.height = ScreenSize.height - scrollViewTop;
        layoutParams.height -= statusBarHeight;
        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * Hides the system input method for the edit text's window so only the custom keyboard shows.
     */
    final void hideSoftInput() {
        ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    }

    public final void dismissKeyboard() {
        this.keyboardBusy = false;
        adjustScrollHeight(false);
        if (this.keyboard != null) {
            this.keyboard.hide();
        }
    }

    public final boolean isKeyboardShowing() {
        if (this.keyboard != null) {
            return this.keyboard.isVisible();
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only touches on the edit text are handled; returning false leaves other views to handle
        // their own.
        if (v.getId() != this.editText.getId()) {
            return false;
        }
        Layout layout = this.editText.getLayout();
        // Action 0 is ACTION_DOWN and action 1 is ACTION_UP.
        if (event.getAction() == 0) {
            this.editText.setCursorVisible(true);
            hideSoftInput();
        } else if (event.getAction() == 1) {
            if (this.keyboard == null || !this.keyboard.isVisible()) {
                this.keyboardBusy = true;
                // Built once, with a six-digit limit and the forwarder as its callback.
                if (this.keyboard == null) {
                    this.keyboard = new NumericKeyboard(this.context);
                    this.keyboard.limitToSixDigits();
                    this.keyboard.setCallback(this.callback);
                }
                if (!isKeyboardShowing()) {
                    this.editText.setText("");
                    // reset makes the keyboard layout visible again and reshuffles its digits.
                    this.keyboard.reset();
                    adjustScrollHeight(true);
                }
                this.keyboardBusy = false;
            }
            this.editText.setFocusable(true);
            this.editText.requestFocus();
            // With text present, the caret goes to the touched character: the touch y plus the
            // scroll offset picks the line, and x picks the offset on that line.
            if (this.editText.getText().toString().length() > 0) {
                Selection.setSelection(this.editText.getEditableText(), layout.getOffsetForHorizontal(layout.getLineForVertical((int) event.getY() + this.editText.getScrollY()), (int) event.getX()));
            }
        }
        // Touches on the edit text are always consumed, so the view's own touch handling does not
        // run.
        return true;
    }
}
