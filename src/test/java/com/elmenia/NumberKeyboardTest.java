/*
 * Drives the PIN field on the apply screen reached from the card store, tapping it with a touch
 * down and up pair and clicking keyboard buttons found by their visible text, since the keys are
 * shuffled and a button's id does not tell its digit. The test checks that the keyboard is hidden
 * until a tap, that input stops at six digits shown as asterisks while the field's tag holds the
 * digits, that OK hides the keyboard and keeps the tag, and that a second tap starts from an empty
 * field where delete removes the last digit from both text and tag.
 */
package com.elmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sysavex.wallet.AppRun;

import com.sp_11001000.SpScreens;
import com.sp_11004000.Wallet.ProvisioningActivity;
import com.sp_11004000.Wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shuffled number keyboard on sp_11004000's apply screen (from the card store), on its PIN field, as the screen joins it. */
@RunWith(RobolectricTestRunner.class)
public class NumberKeyboardTest {
	/**
	 * Every button of the keyboard, ten digits plus delete and OK, so press can search all of
	 * them; a key left out here could never be pressed by its label.
	 */
	private static final int[] KEYS = {R.id.id_custom_keyboard_button_number_0, R.id.id_custom_keyboard_button_number_1,
			R.id.id_custom_keyboard_button_number_2, R.id.id_custom_keyboard_button_number_3, R.id.id_custom_keyboard_button_number_4,
			R.id.id_custom_keyboard_button_number_5, R.id.id_custom_keyboard_button_number_6, R.id.id_custom_keyboard_button_number_7,
			R.id.id_custom_keyboard_button_number_8, R.id.id_custom_keyboard_button_number_9, R.id.id_custom_keyboard_button_del,
			R.id.id_custom_keyboard_button_ok};

	/**
	 * Set by the test from the activity before any press; press would fail with a
	 * NullPointerException if called first.
	 */
	private LinearLayout keyboard;

	private void press(String label) {
		// Scans the buttons in this fixed order and clicks the first whose current text equals the
		// label, then returns, so each call presses at most one key.
		for (int id : KEYS) {
			Button b = (Button) keyboard.findViewById(id);
			if (label.equals(b.getText().toString())) {
				AppRun.shown(b).performClick();
				return;
			}
		}
		// Fails the test instead of skipping silently when no button shows the label.
		throw new AssertionError("no key " + label);
	}

	/** Taps the field as a finger does (the handler shows the keyboard on release). */
	private static void tap(EditText field) {
		// One timestamp serves as both down time and event time of the two events, so the pair
		// reads as an instant tap at point (1, 1).
		long t = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void pinFieldTakesSixDigitsMaskedAndKeepsThemInTheTag() {
		ProvisioningActivity activity = SpScreens.fromStore("11004000", ProvisioningActivity.class);
		EditText pin = (EditText) activity.findViewById(R.id.sp_11004000_sq_password);
		keyboard = (LinearLayout) activity.findViewById(R.id.id_custom_keyboard_main_layout);
		// Hidden may mean GONE or INVISIBLE, so only VISIBLE is ruled out.
		assertFalse(keyboard.getVisibility() == View.VISIBLE);

		tap(pin);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// Since Java 8 this split gives seven one-character strings with no leading empty one, so
		// the seventh press is one digit past the limit.
		for (String d : "1234567".split("")) {
			press(d);
		}
		// The seventh digit was dropped: six mask characters on screen and the first six digits in
		// the tag.
		assertEquals("******", pin.getText().toString());
		assertEquals("123456", pin.getTag());
		// The OK key is found by its label like the digits; closing the keyboard leaves the tag as
		// it was.
		press("完成");
		assertFalse(keyboard.getVisibility() == View.VISIBLE);
		assertEquals("123456", pin.getTag());

		tap(pin);
		// A new tap clears the field, so the next digits do not append to the earlier PIN.
		assertEquals("", pin.getText().toString());
		press("9");
		press("8");
		// Delete is reached by its id; after 9 and 8 it leaves one asterisk and a tag of "9".
		AppRun.shown(keyboard.findViewById(R.id.id_custom_keyboard_button_del)).performClick();
		assertEquals("*", pin.getText().toString());
		assertEquals("9", pin.getTag());
	}
}
