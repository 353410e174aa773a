package com.sp_32001000.cupayment.mwallet.tools;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import com.sp_11001000.wallet.client.framework.util.CEBUtils;

/**
 * The 1100x SPs' CEBUtils (screen scaling, hex, JSON, time and random helpers, console output)
 * with what this SP adds: fixed-width fields, amounts, its result-screen state and the bank key.
 */
public class CGBUtils extends CEBUtils {

	public static int resultDescribe_;
	/** 银行RSA公钥(X.509 DER的Base64), 由设置 sp_32001000.bank.key 给出 */
	public static String key = System.getProperty("sp_32001000.bank.key", "");

	/** 右补空格至len位 */
	public static String strCoverage(String str, int len) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		while (sb.length() < len) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/** 左补0至len位 */
	public static String intCoverage(String str, int len) {
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		while (sb.length() < len) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/** 金额(元)转分, 左补0至len位 */
	public static String doubleCoverage(String amt, int len) {
		return intCoverage(String.valueOf(Math.round(Double.parseDouble(amt) * 100)), len);
	}

	/** 取TLV中tag的值(一字节长度): 11005000的CEBUtils */
	public static String cutoutString(String tag, String data) {
		return com.sp_11005000.wallet.client.framework.util.CEBUtils.cutoutString(tag, data);
	}

	/** 取定长字段: 前len位 */
	public static String stringSubString(String data, int len) {
		return data.length() < len ? data : data.substring(0, len);
	}

	/** desc: 两次十六进制解码后按UTF-16读出 */
	public static String unicodestr(String desc) {
		try {
			return new String(HexString2Bytes(new String(HexString2Bytes(desc))), "unicode");
		} catch (Exception e) {
			return desc;
		}
	}

	public static String getRandomString(int len) {
		String s = "";
		for (int i = 0; i < len; i++) {
			s += "0123456789ABCDEF".charAt(new Random().nextInt(16));
		}
		return s;
	}

	public static String parseMoney(String money) {
		return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(money));
	}

	public static boolean isNum(String str) {
		return str != null && str.matches("\\d+(\\.\\d{1,2})?");
	}
}
