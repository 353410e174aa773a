/*
 * Static helpers that turn raw server strings into display text. Fen amounts become yuan, limits
 * are divided by 10000, rates become percentages, and 11-digit phone numbers are masked. Several
 * helpers return the input unchanged when it is not in the form they expect.
 */
package com.unicom.wopay.finance.ui;

import android.text.TextUtils;

import java.util.Locale;

public class FormatUtils {
	// 分转元，整元时不带小数
	public static String decodeIntegerAmount(String amountStr) {
		double realAmount;
		// Null and the empty string both pass this test and become "0.00". Input containing any
		// non-digit, such as "12.5" or "-100", skips conversion and is returned as is.
		if (amountStr == null || TextUtils.isDigitsOnly(amountStr)) {
			if (amountStr == null || amountStr.equals("") || amountStr.equals("null")) {
				amountStr = "0.00";
			} else {
				long amount = Long.parseLong(amountStr);
				// Examples: 1200 fen gives "12", 1250 gives "12.50", and 0 gives "0.00".
				if (amount != 0) {
					realAmount = (double)amount / 100.00;
					if (amount % 100 == 0) {// 正好能被100整除
						amountStr = Long.toString(amount / 100);
					} else {// 不能被100整除
						amountStr = String.format(Locale.US, "%.2f", realAmount);
					}
				} else {
					amountStr = "0.00";
				}
			}
		}
		return amountStr;
	}
	
	// 分转元，保留两位小数；已带小数点的按元处理
		public static String decodeIntegerAmount2(String amountStr) {
			double realAmount;
			// Dots are stripped only for the digit check. That lets "12.5" qualify and reach the
			// decimal branch, where it is read as yuan, not fen.
			if (amountStr == null || TextUtils.isDigitsOnly(amountStr.replace(".", ""))) {
				if (amountStr == null || amountStr.equals("") || amountStr.equals("null")) {
					amountStr = "0.00";
				} else {
					// Examples: "1200" gives "12.00", "1250" gives "12.50", and "12.5" gives
					// "12.50".
					if (amountStr.indexOf(".") == -1) {
						long amount = Long.parseLong(amountStr);
						if (amount != 0) {
							realAmount = (double)amount / 100.00;
							if (amount % 100 == 0) {// 正好能被100整除
								amountStr = Long.toString(amount / 100) + ".00";
							} else {// 不能被100整除
								amountStr = String.format(Locale.US, "%.2f", realAmount);
							}
						} else {
							amountStr = "0.00";
						}
					} else {
						double amountd = Double.parseDouble(amountStr);
						amountStr = String.format(Locale.US, "%.2f", amountd);
					}
				}
			}
			return amountStr;
		}
	
	//  运营平台额度返回时是整数，未精确到小数点后两位的 
	public static String decodeLimitedAmount(String amountStr) {
		double realAmount;
		// Divides by 10000 and uses Double.toString, so 15000 gives "1.5" and 20000 gives "2".
		// Empty or non-digit input is returned unchanged.
		if (TextUtils.isDigitsOnly(amountStr) && !TextUtils.isEmpty(amountStr)) {
			long amount = Long.parseLong(amountStr);
			if (amount != 0) {
				realAmount = (double)amount / 10000.00;
				if (amount % 10000 == 0) {// 正好能被10000整除
					amountStr = Long.toString(amount / 10000);
				} else {// 不能被10000整除
					amountStr = Double.toString(realAmount);
				}
			} else {
				amountStr = "0.00";
			}
		}
		return amountStr;
	}

	// 利率保留两位小数
	public static String decodeYeild(String yeildStr) {
		String ret;
		// Reads the input as a fraction, so "0.0425" gives "4.25%". Null, empty or "null" give
		// "0.00%", and unparseable text comes back without a percent sign.
		if (yeildStr==null 
				|| yeildStr.equals("")
				|| yeildStr.equals("null")) {
			ret = "0.00%";
		} else {
			try {
				Double yeild = Double.parseDouble(yeildStr);
				ret = String.format(Locale.US, "%.2f", yeild*100)+"%";
			} catch (Exception e) {
				ret = yeildStr;
			}
		}
		return ret;
	}
	
	/**
	 * Rounds any parseable number to two decimals, so "3.14159" gives "3.14". Null or unparseable
	 * input is returned as is.
	 */
	public static String decodeDouble(String doubleStr) {
		String realDouble;
		try {
			Double yeild = Double.parseDouble(doubleStr);
			realDouble = String.format(Locale.US, "%.2f", yeild);
		} catch (Exception e) {
			realDouble = doubleStr;
		}
		return realDouble;
	}

	/**
	 * Prepends str once for each missing character, so leftPad("7", 3, "0") gives "007". A
	 * multi-character str makes the result longer than length.
	 */
	public static String leftPad(String orgStr, int length, String str) {
		if (orgStr.length() < length) {
			int de = length - orgStr.length();
			for (int i = 0; i < de; i++) {
				orgStr = str + orgStr;
			}
			return orgStr;
		} else {
			return orgStr;
		}
	}
	/**
	 * Appends instead of prepending, so rightPad("7", 3, "0") gives "700".
	 */
	public static String rightPad(String orgStr, int length, String str) {
		if (orgStr.length() < length) {
			int de = length - orgStr.length();
			for (int i = 0; i < de; i++) {
				orgStr = orgStr + str;
			}
			return orgStr;
		} else {
			return orgStr;
		}
	}
	
	/**
	 * 手机号格式化：138****0000
	 */
	public static String formatPhone(String phoneNumber) {
		String str;
		// Only an all-digit string of exactly 11 characters is masked, keeping its first three and
		// last four digits. Anything else is returned unchanged, and a null number throws on
		// length().
		if (phoneNumber.length() == 11 && TextUtils.isDigitsOnly(phoneNumber)) {
			str = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length()-4, phoneNumber.length());
		} else {
			str = phoneNumber;
		}
		return str;
	}
}
