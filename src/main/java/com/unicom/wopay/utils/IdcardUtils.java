/*
 * Validates identity card numbers by their length after trimming. An 18-character number is
 * checked for its pattern, the birth date inside it and a weighted check character. A 15-character
 * number is checked for its pattern and a date with the century assumed; any other length fails.
 */
package com.unicom.wopay.utils;

import java.text.SimpleDateFormat;

/** Checks mainland identity card numbers. */
public class IdcardUtils {
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK = "10X98765432";

	public static boolean validateCard(String card) {
		if (card == null) return false;
		// Whitespace around the number is trimmed before the length test.
		card = card.trim();
		if (card.length() == 18) return validateIdCard18(card);
		if (card.length() == 15) return validateIdCard15(card);
		return false;
	}

	public static boolean validateIdCard18(String card) {
		if (card == null || !card.matches("\\d{17}[0-9Xx]")) return false;
		if (!validDate(card.substring(6, 14))) return false;
		int sum = 0;
		// Forms a weighted sum of the first 17 digits. The sum mod 11 picks the expected last
		// character from CHECK; for example, remainder 2 expects X, which is accepted in either
		// case.
		for (int i = 0; i < 17; i++) {
			sum += (card.charAt(i) - '0') * POWER[i];
		}
		return Character.toUpperCase(card.charAt(17)) == CHECK.charAt(sum % 11);
	}

	public static boolean validateIdCard15(String card) {
		// Prefixes "19" to the six-digit date, so these numbers are always read as births in the
		// 1900s.
		return card != null && card.matches("\\d{15}") && validDate("19" + card.substring(6, 12));
	}

	private static boolean validDate(String yyyyMMdd) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			// Strict parsing rejects impossible dates such as month 13, and the date must also lie
			// before the current time.
			f.setLenient(false);
			return f.parse(yyyyMMdd).getTime() < System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}
}
