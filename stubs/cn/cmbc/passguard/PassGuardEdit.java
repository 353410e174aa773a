/*
 * Stand-in for the bank's PassGuard secure keyboard (cn.cmbc.passguard, a vendor SDK with a native
 * library): a plain EditText. Input comes from the ordinary keyboard; the key settings are kept but
 * nothing is encrypted, and getOutput1() hands back the typed text. It makes and checks no licence.
 */
package cn.cmbc.passguard;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class PassGuardEdit extends EditText {
	private String publicKey, cipherKey;

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setButtonPress(boolean press) {}

	public void setMaxLength(int length) { setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) }); }

	public void setPublicKey(String key) { publicKey = key; }

	public void setCipherKey(String key) { cipherKey = key; }

	public void useNumberPad(boolean number) {
		setInputType(number ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void initPassGuardKeyBoard() {}

	public String getOutput1() { return getText().toString(); }
}
