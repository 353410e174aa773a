/*
 * A masked EditText that mirrors its text into attrValue_ after every change; numeric picks digit
 * or text password input, and maxLen caps the length through an input filter.
 */
package com.sp_32001000.cupayment.mwallet.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Password input: numeric, masked, at most maxLen digits. attrValue_ holds the digits typed.
 */
public class LPPasswordView extends EditText {

	public Activity activity;
	public LinearLayout layout;
	public String attrValue_ = "";

	public LPPasswordView(Context context, boolean numeric, int minLen, int maxLen, int type) {
		super(context);
		setInputType(numeric ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// setFilters replaces any filters set before, so this length cap is the only one.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Holds the whole current text, including deletions, so it is empty again once the
				// field is cleared.
				attrValue_ = s.toString();
			}
		});
	}
}
