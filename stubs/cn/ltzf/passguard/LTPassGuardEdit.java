/*
 * Stand-in for the vendor's secure keyboard edit box (cn.ltzf.passguard.LTPassGuardEdit, a
 * closed SDK with a native library). Here it is a plain EditText using the system keyboard; it
 * hides what is typed as a password field does (a digit one after useNumberPad(true)).
 * The licence string handed to setLicense is kept only; it is neither made nor checked.
 * getOutput4() is the text encrypted with the cipher key the server gave (MM10):
 * AES/ECB/PKCS5Padding, key = MD5(cipherKey), Base64 - the stand-in payment server
 * (standin.PayServer) decrypts it the same way.
 */
package cn.ltzf.passguard;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LTPassGuardEdit extends EditText {
	private static String license;
	private String cipherKey, matchRegex, inputRegex;
	private boolean encrypt = true, buttonPress = true, numberPad, scroll;
	private int maxLength = 0;
	private View scrollView;

	public LTPassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		useNumberPad(false);
	}

	public static void setLicense(String s) {
		license = s;
	}

	public void initPassGuardKeyBoard() {
		InputFilter chars = new InputFilter() {
			public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int ds, int de) {
				if (inputRegex == null) return null;
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (String.valueOf(src.charAt(i)).matches(inputRegex)) sb.append(src.charAt(i));
				}
				return sb.length() == end - start ? null : sb;
			}
		};
		setFilters(maxLength > 0 ? new InputFilter[] { chars, new InputFilter.LengthFilter(maxLength) }
				: new InputFilter[] { chars });
	}

	public void StartPassGuardKeyBoard() {
		requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.showSoftInput(this, 0);
	}

	public void StopPassGuardKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public boolean isKeyBoardShowing() {
		return hasFocus();
	}

	public void clear() {
		setText("");
	}

	public void setCipherKey(String key) { cipherKey = key; }
	public void setEncrypt(boolean b) { encrypt = b; }
	public void setMatchRegex(String s) { matchRegex = s; }
	public void setInputRegex(String s) { inputRegex = s; }
	public void setButtonPress(boolean b) { buttonPress = b; }
	public void needScrollView(boolean b) { scroll = b; }
	public void setScrollView(View v) { scrollView = v; }
	public void useNumberPad(boolean b) {
		numberPad = b;
		setInputType(b ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void setMaxLength(int n) {
		maxLength = n;
		initPassGuardKeyBoard();
	}

	/** The entered text. */
	public String getOutput2() {
		return getText().toString();
	}

	/** The entered length. */
	public int getOutput3() {
		return getText().length();
	}

	/** The entered text encrypted under the cipher key ("" without a key). */
	public String getOutput4() {
		if (cipherKey == null) return "";
		try {
			byte[] k = MessageDigest.getInstance("MD5").digest(cipherKey.getBytes("UTF-8"));
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			return Base64.encodeToString(c.doFinal(getOutput2().getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** Whether the text matches the match regex. */
	public boolean checkMatch() {
		return matchRegex == null || getOutput2().matches(matchRegex);
	}

	/** {number of character kinds used (digits, letters, others), length}. */
	public int[] getPassLevel() {
		String s = getOutput2();
		int kinds = (s.matches(".*\\d.*") ? 1 : 0) + (s.matches(".*[A-Za-z].*") ? 1 : 0)
				+ (s.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
		return new int[] { kinds, s.length() };
	}
}
