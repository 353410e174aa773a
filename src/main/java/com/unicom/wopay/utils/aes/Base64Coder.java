/*
 * Converts text to and from Base64 of its UTF-8 bytes, encoding without line breaks; null or
 * undecodable input gives an empty string.
 */
package com.unicom.wopay.utils.aes;

import android.util.Base64;

/** Base64 of UTF-8 text. */
public class Base64Coder {

	public static String encodeString(String s) {
		if (s == null) return "";
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decodeString(String s) {
		if (s == null) return "";
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
