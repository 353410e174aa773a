package com.elmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sp_11004000.Wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shuffled number keyboard on a PIN field, laid out as sp_11004000's top-up screen has it. */
@RunWith(RobolectricTestRunner.class)
public class NumberKeyboardTest {
	private static final int[] KEYS = {R.id.id_custom_keyboard_button_number_0, R.id.id_custom_keyboard_button_number_1,
			R.id.id_custom_keyboard_button_number_2, R.id.id_custom_keyboard_button_number_3, R.id.id_custom_keyboard_button_number_4,
			R.id.id_custom_keyboard_button_number_5, R.id.id_custom_keyboard_button_number_6, R.id.id_custom_keyboard_button_number_7,
			R.id.id_custom_keyboard_button_number_8, R.id.id_custom_keyboard_button_number_9, R.id.id_custom_keyboard_button_del,
			R.id.id_custom_keyboard_button_ok};

	private Activity activity;
	private LinearLayout keyboard;

	private void press(String label) {
		for (int id : KEYS) {
			Button b = (Button) keyboard.findViewById(id);
			if (label.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no key " + label);
	}

	@Test
	public void pinFieldTakesSixDigitsMaskedAndKeepsThemInTheTag() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.setId(View.generateViewId());
		EditText pin = new EditText(activity);
		pin.setId(View.generateViewId());
		scroll.addView(pin);
		keyboard = new LinearLayout(activity);
		keyboard.setId(R.id.id_custom_keyboard_main_layout);
		keyboard.setVisibility(View.GONE);
		for (int id : KEYS) {
			Button b = new Button(activity);
			b.setId(id);
			keyboard.addView(b);
		}
		page.addView(scroll);
		page.addView(keyboard);
		activity.setContentView(page);
		shadowOf(Looper.getMainLooper()).idle();

		KeyBoardHandler handler = new KeyBoardHandler(activity, pin, scroll.getId());
		pin.requestFocus();
		assertTrue(handler.kbIsVisibility());
		for (String d : "1234567".split("")) {
			press(d);
		}
		assertEquals("******", pin.getText().toString());
		assertEquals("123456", pin.getTag());
		press("完成");
		assertFalse(handler.kbIsVisibility());
		assertEquals("123456", pin.getTag());

		pin.clearFocus();
		pin.requestFocus();
		assertEquals("", pin.getText().toString());
		press("9");
		press("8");
		((Button) keyboard.findViewById(R.id.id_custom_keyboard_button_del)).performClick();
		assertEquals("*", pin.getText().toString());
		assertEquals("9", pin.getTag());
	}
}
