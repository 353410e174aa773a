/*
 * Reformats an edit text's content as the user types: after each change it strips spaces, cuts the
 * result to 19 characters and regroups it in blocks of four, writing the text back only when it
 * differs.
 */
package com.sp_11003000.keyboard;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sp_11003000.common.util.StringUtil;

public final class CardNumberFormatWatcher implements TextWatcher {
    private EditText editText;

    public CardNumberFormatWatcher(EditText editText) {
        this.editText = editText;
    }

    // Keeps at most 19 digits and inserts a space after every fourth one
    @Override
    public final void afterTextChanged(Editable editable) {
        String oldStr = editable.toString();
        if (!StringUtil.isEmpty(oldStr)) {
            String newStr = "";
            // Spaces are removed first, so text that is already grouped is regrouped from scratch,
            // e.g. "1234 56789" becomes "1234 5678 9".
            String digits = StringUtil.removeSpaces(oldStr);
            if (!StringUtil.isEmpty(digits)) {
                if (digits.length() > 19) {
                    digits = digits.substring(0, 19);
                }
                char[] chars = digits.toCharArray();
                StringBuilder buffer = new StringBuilder();
                int i = 0;
                while (i < chars.length) {
                    if (i != 0 && i % 4 == 0) {
                        buffer.append(" ");
                    }
                    buffer.append(chars[i]);
                    i++;
                }
                newStr = buffer.toString();
            }
            // setText fires this watcher again; on that pass the text is already formatted, equals
            // newStr, and the recursion stops.
            if (!oldStr.equals(newStr)) {
                this.editText.setText(newStr);
                // Moves the caret to the end of the rewritten text.
                Selection.setSelection(this.editText.getText(), newStr.length());
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
