package com.unicom.wopay.utils;

public class RegExpValidatorUtils {

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean IsMobile(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	public static boolean IsNumber(String s) {
		return s != null && s.matches("\\d+");
	}

	/** An amount: digits with up to two decimals. */
	public static boolean IsDecimal(String s) {
		return s != null && s.matches("\\d+(\\.\\d{1,2})?");
	}

	/** 15 or 18 character identity card number (checked by IdcardUtils). */
	public static boolean IDCardValidate(String s) {
		return IdcardUtils.validateCard(s);
	}

	/** "" when the real name is acceptable, else the reason. */
	public static String getCheckRealName(String name) {
		if (name == null || name.length() == 0) return "姓名不能为空";
		if (name.length() < 2 || name.length() > 30) return "姓名长度不正确";
		if (!Tools.isRealNameWord(name)) return "姓名只能是中文";
		return "";
	}

	/** A mobile number spaced as 3-4-4: "138 1234 5678". */
	public static String getRuleText(String mobile) {
		if (mobile == null) return "";
		String m = mobile.replace(" ", "");
		if (m.length() <= 3) return m;
		if (m.length() <= 7) return m.substring(0, 3) + " " + m.substring(3);
		return m.substring(0, 3) + " " + m.substring(3, 7) + " " + m.substring(7);
	}

	/** A number in groups of four: "1234 5678 90". */
	public static String separateNum(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (i > 0 && i % 4 == 0) sb.append(' ');
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}
}
