package com.lanvelix.unicom.reader.util;

/**
 * Hex string helpers for the key computations in UnionUtils.
 */
public class StringUtils {

	/**
	 * Pads s with pad on the "left" or "right" up to len characters; a longer s is kept.
	 */
	public static String padding(String s, String side, String pad, int len) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) {
			if ("left".equals(side)) {
				sb.insert(0, pad);
			} else {
				sb.append(pad);
			}
		}
		return sb.toString();
	}

	/**
	 * XOR of two hex strings of the same length, as upper-case hex.
	 */
	public static String XOR(String hexA, String hexB) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hexA.length(); i++) {
			int v = Character.digit(hexA.charAt(i), 16) ^ Character.digit(hexB.charAt(i), 16);
			sb.append(Character.toUpperCase(Character.forDigit(v, 16)));
		}
		return sb.toString();
	}

	/**
	 * The digits (digits true) or the letters (false) of s, in their order.
	 */
	public static String extract(String s, boolean digits) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isDigit(c) == digits) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Turns hex letters into digits for the CVN: A becomes 0, B 1, up to F 5.
	 */
	public static String divide(String letters) {
		StringBuilder sb = new StringBuilder();
		for (char c : letters.toCharArray()) {
			sb.append(Character.digit(c, 16) - 10);
		}
		return sb.toString();
	}

	/**
	 * The bitwise inverse of a hex string (each byte XOR FF), as the PBOC key derivation takes it.
	 */
	public static String reversBytes(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i++) {
			sb.append(Character.toUpperCase(Character.forDigit(15 - Character.digit(hex.charAt(i), 16), 16)));
		}
		return sb.toString();
	}
}
