/*
 * Static helpers for amounts, card numbers, random tokens, transaction numbers, the device IMSI
 * and length-value (LV) hex fields. getLV encodes text with charsetName, hex-encodes the bytes and
 * prefixes a four-digit hex byte count. parseLV skips that prefix and decodes the rest with the
 * same charset. The LV parsers return an empty string on empty or failing input instead of
 * throwing.
 */
package com.sp_11004000.Wallet.headoffice.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sp_11004000.Wallet.headoffice.common.security.CBHex;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Util {

	/**
	 * getLV encodes with this charset, and parseLV and parseLV_value decode with it, so both sides
	 * agree.
	 */
	private static String charsetName = "UTF_16BE";

	public static String YuanToCent(String value) {
		String amountStr = Util.trim(value);
		int point = amountStr.indexOf(".");

		String intPart;
		String decPart;
		// Input with no point is whole yuan, e.g. "12" gives "1200". Null or empty input becomes
		// "" and gives "00".
		if (point == -1) {// 没有小数点
			return amountStr + "00";
		} else {
			intPart = amountStr.substring(0, point);
			if (intPart.length() <= 0) {
				intPart = "0";
			}
			decPart = amountStr.substring(point + 1, amountStr.length());
			if (decPart.length() <= 0) {
				decPart = "00";
			}
			if (decPart.length() == 1) {
				decPart = decPart + "0";
			}
			// Fraction digits past two are cut, not rounded, e.g. "1.239" gives "123".
			if (decPart.length() > 2) {
				decPart = decPart.substring(0, 2);
			}
			int intVal = Integer.parseInt(intPart);
			// A zero integer part is dropped, so "0.05" gives "05". A nonzero part is kept as
			// written, leading zeros included, e.g. "012.3" gives "01230".
			if (intVal > 0) {
				return intPart + decPart;
			} else {
				return decPart;
			}
		}
	}

	public static boolean checkCardNumber(String cardNumber) {
		if (cardNumber == null) {
			return false;
		}

		// Only the length is checked; the characters need not be digits.
		if (cardNumber.length() < 15 || cardNumber.length() > 19) {
			// 15-19位
			return false;
		}
		return true;
	}

	/**
	 * @return yyyyMMddHHmmssSSS
	 */
	public static String dateFormat() {
		return dateFormat("yyyyMMddHHmmssSSS");
	}

	/**
	 * 按照指定风格输出时间 如:dateFormat("yyyyMMddHHmmssSSS");
	 */
	public static String dateFormat(String style) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(style);
		return dateFormat.format(new Date());
	}

	public static String formatAmount(String amountStr) {
		if (isEmpty(amountStr))
			return "0.00";
		else {
			double amount = Double.parseDouble(amountStr);
			if (amount == 0) {
				return "0.00";
			} else {
				// US symbols fix a comma for grouping and a dot for decimals, e.g. "1234.5" gives
				// "1,234.50". Non-numeric text throws NumberFormatException at parseDouble.
				DecimalFormat format = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
				return format.format(amount);
			}
		}
	}

	public static String formatCardNumberWithSpace(String cardNumber) {
		StringBuilder builder = new StringBuilder();
		char[] charArray = cardNumber.replaceAll(" ", "").toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// Spaces are removed first, then a space goes before every fourth character, e.g.
			// "1234567890123456" gives "1234 5678 9012 3456".
			if (i != 0 && i % 4 == 0) {
				builder.append(" ");
			}
			builder.append(charArray[i]);
		}
		return builder.toString();
	}

	/**
	 * 将卡号中的一部分用占位符（*）代替<br>
	 * 例如：<code>111111*********1111</code>
	 */
	public static String formatCardNumberWithStar(String cardNumber) {

		if (!checkCardNumber(cardNumber)) {
			return cardNumber;
		}

		int length = cardNumber.length();
		StringBuilder builder = new StringBuilder();
		builder.append(cardNumber.substring(0, 6));
		// The first six and last four characters stay and the rest become stars, so 16 characters
		// get six stars. Null input and lengths outside 15–19 came back unchanged above.
		for (int i = 0; i < length - 10; i++) {
			builder.append('*');
		}
		builder.append(cardNumber.substring(length - 4, length));

		return builder.toString();
	}

	/**
	 * 随机生成几位随机数和字母的组合
	 */
	public static String getCharAndNumrToken(int length) {
		String val = "";
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			// Each position is a letter or a digit with equal chance. A letter starts from 65
			// (upper case) or 97 (lower case), also with equal chance.
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	public static String getIMSI(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}

		return imsi;
	}

	public static String getLV(String str) {
		String lv = "0000";
		if (!isEmpty(str)) {
			try {
				String hexStr = CBHex.byte2hex(str.getBytes(charsetName));
				// The prefix is the byte count as four hex digits, e.g. six bytes give "0006". A
				// count above 0xFFFF keeps only its leftmost four digits, because patchHexString
				// cuts the result.
				lv = CBHex.algorismToHEXString(hexStr.length() / 2, 4) + hexStr;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return lv;
	}

	public static String getLV2(String str) {
		String lv = "00";
		if (!isEmpty(str)) {
			// str is taken to be hex already, so the prefix is half its length rounded down, e.g.
			// "A1B2C3" gives "03A1B2C3".
			lv = CBHex.algorismToHEXString(str.length() / 2, 2) + str;
		}
		return lv;
	}

	public static String getTrans() {
		StringBuffer buf = new StringBuffer("");
		// The result has 12 characters: "98", the time as HHmmss and four random digits.
		buf.append("98").append(Util.dateFormat("HHmmss"))
				.append(Util.random(4));
		return buf.toString();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() <= 0;
	}

	/**
	 * Returns true when any argument is null or empty. A call with no arguments returns false.
	 */
	public static boolean isEmpty(String... strings) {
		boolean result = false;
		for (String string : strings) {
			if (isEmpty(string)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isNumber(String s) {
		boolean res = false;
		if (!isEmpty(s)) {
			for (int i = 0; i < s.length(); i++) {
				// Character.isDigit also accepts non-ASCII digits, whereas isNumber(String, int)
				// matches exactly len ASCII digits.
				res = Character.isDigit(s.charAt(i));
				if (!res) {
					break;
				}
			}
		}
		return res;
	}

	/**
	 * 判断是否是number类型 ，位数为len
	 */
	public static boolean isNumber(String str, int len) {
		String regx = "[0-9]{" + len + "}";
		Pattern pattern = Pattern.compile(regx);
		return pattern.matcher(str).matches();
	}

	public static String mapToJson(Map map) {
		JSONObject obj = new JSONObject(map);
		String json = obj.toString();
		return json;
	}

	public static String parseLV(String str) {
		String retStr = "";
		if (!isEmpty(str) && str.length() >= 4) {
			try {
				// The prefix is tested only for zero. Everything after the first four characters
				// is decoded, whatever count the prefix gives.
				if (CBHex.hexStringToAlgorism(str.substring(0, 4)) != 0) {

					byte[] bytes = CBHex.hex2byte(str.substring(4));
					retStr = new String(bytes, charsetName);

				} else {
					retStr = "";
				}
			} catch (Exception e) {
			}
		}
		return retStr;

	}

	public static String parseLV_value(String str) {
		String retStr = "";
		if (!isEmpty(str)) {
			try {
				// Decodes hex twice. The first bytes are read as text in the default charset, and
				// that text must itself be hex of charsetName bytes.
				retStr = new String(CBHex.hex2byte(new String(
						CBHex.hex2byte(str))), charsetName);
			} catch (Exception e) {
			}
		}
		return retStr;
	}

	/**
	 * 随机生成count位数字组成的字符串
	 */
	public static String random(int count) {
		StringBuffer buffer = new StringBuffer();
		Random r = new SecureRandom();
		for (int i = 0; i < count; i++) {

			// 先生成0~9的数字，然后转成字符串
			buffer.append(r.nextInt(10));
		}
		return buffer.toString();
	}

	public static String trim(Object str) {
		if (str == null) {
			return "";
		}

		// The cast requires str to be a String; any other type throws ClassCastException.
		if (!isEmpty((String) str))
			return String.valueOf(str).trim();
		else
			return "";
	}

	public static String trim(String str) {

		if (!isEmpty(str))
			return str.trim();
		else
			return "";
	}

	/**
	 * 去除所有空格
	 */
	public static String trimAll(String str) {

		if (!isEmpty(str))
			return str.replaceAll(" ", "").trim();
		// Null and empty input are returned unchanged, whereas trim turns them into an empty
		// string.
		return str;
	}
}
