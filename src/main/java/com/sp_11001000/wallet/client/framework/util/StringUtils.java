/*
 * Static helpers for hex conversion, amount and card-number formatting, transaction serials, load
 * transaction codes and input checks. Serials join a timestamp with random decimal digits from one
 * shared Random. The reversal and notify codes are derived from the load code, so all three stay
 * in step with the card type.
 */
package com.sp_11001000.wallet.client.framework.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.sp_11001000.wallet.client.framework.vo.CardType;

/**
 * 字符串工具: 十六进制转换, 金额/卡号格式, 交易流水号, 输入校验
 */
public class StringUtils {

	private static final Random RANDOM = new Random();

	public static String IntToHex(int n) {
		String s = Integer.toHexString(n).toUpperCase();
		// Pads to an even digit count, so 0xABC gives "0ABC".
		return s.length() % 2 == 0 ? s : "0" + s;
	}

	public static String bytesToHexString(byte[] src) {
		// Empty input gives null, not "".
		if (src == null || src.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.equals("")) {
			return null;
		}
		hex = hex.toUpperCase();
		// Odd length drops the last digit: "ABC" gives the single byte 0xAB.
		byte[] d = new byte[hex.length() / 2];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return d;
	}

	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** 平台交易流水号: 时间 + 6位随机数 */
	public static String getTransCode() {
		// 17 timestamp digits plus 6 random digits give 23 characters.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + getRandom(6);
	}

	/** 银行终端流水号(TSMTERNO): 时间 + 4位随机数 */
	public static String getBankTransCode() {
		// 12 timestamp digits plus 4 random digits give 16 characters.
		return new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + getRandom(4);
	}

	private static String getRandom(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/** 圈存交易码: 贷记卡 / 借记卡 / 纯电子现金 */
	public static String getTranCode(int cardType) {
		// Any code other than credit or debit, including unknown ones, gets "QC4001".
		return cardType == CardType.PBOC_CREDIT.code() ? "QC2001" : cardType == CardType.PBOC_DEBIT.code() ? "QC3001" : "QC4001";
	}

	public static String getReverseTranCode(int cardType) {
		// Replaces the sixth character, so "QC2001" becomes "QC2002".
		return getTranCode(cardType).substring(0, 5) + "2";
	}

	public static String getNotifyTranCode(int cardType) {
		// "QC3001" becomes "QC3003".
		return getTranCode(cardType).substring(0, 5) + "3";
	}

	/** 由AID第8字节判断卡类型: 01借记 02贷记 06电子现金 */
	public static int getCardType(byte[] aid) {
		if (aid == null || aid.length < 8) {
			return CardType.PBOC_ECASH.code();
		}
		// aid[7] is the eighth byte; 3 also counts as credit, and every other value falls to
		// e-cash.
		switch (aid[7]) {
		case 1:
			return CardType.PBOC_DEBIT.code();
		case 2:
		case 3:
			return CardType.PBOC_CREDIT.code();
		default:
			return CardType.PBOC_ECASH.code();
		}
	}

	/** 去掉数字串前面的0 */
	public static String getNum(String str) {
		// "000120" gives "120", and all zeros give "0".
		String s = str.replaceFirst("^0+", "");
		return s.length() == 0 ? "0" : s;
	}

	/** 金额是否为至多两位小数的正数 */
	public static boolean isNum(String str) {
		// "0.00" matches the pattern but fails the > 0 test; "1.234" fails the pattern.
		return str != null && str.matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(str) > 0;
	}

	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	public static boolean isPwd(String str) {
		return str != null && str.matches("\\d{6}");
	}

	/** 年月(YYMM)是否合法 */
	public static boolean isRDate(String date) {
		if (date == null || !date.matches("\\d{4}")) {
			return false;
		}
		// Only the month is checked, so "2512" passes and "2513" fails, whatever the year.
		int month = Integer.parseInt(date.substring(2, 4));
		return month >= 1 && month <= 12;
	}

	/** 银行卡号掩码: 前4后4 */
	public static String maskBankNo(String no) {
		// Numbers of 8 characters or fewer come back unmasked.
		if (no == null || no.length() <= 8) {
			return no;
		}
		StringBuilder sb = new StringBuilder(no.substring(0, 4));
		for (int i = 4; i < no.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(no.substring(no.length() - 4)).toString();
	}

	/** 卡号每4位加空格, 去掉补位的F */
	public static String parseCardNum(String no) {
		if (no == null) {
			return "";
		}
		// Removes every F, not only trailing ones.
		no = no.replace("F", "").replace("f", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < no.length(); i += 4) {
			// "6222000011112" becomes "6222 0000 1111 2", with no trailing space.
			sb.append(no.substring(i, Math.min(i + 4, no.length()))).append(i + 4 < no.length() ? " " : "");
		}
		return sb.toString();
	}

	public static String parseMoney(String money) {
		return parseMoney(Double.parseDouble(money));
	}

	public static String parseMoney(double money) {
		// Locale.US keeps the decimal point as "." whatever the device locale.
		return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(money);
	}

	/** 元 -> 12位分 (n12) */
	public static String parseNum(String money) {
		// Rounding absorbs binary error: "0.29" times 100 is 28.999999999999996, which rounds to
		// 29, giving "000000000029".
		long fen = Math.round(Double.parseDouble(money) * 100);
		return String.format("%012d", fen);
	}

	/** 取GENERATE AC结果中[start,end)段 */
	public static String parseTCTrade(String tc, int start, int end) {
		// Null, or text shorter than end, is returned unchanged.
		if (tc == null || tc.length() < end) {
			return tc;
		}
		return tc.substring(start, end);
	}
}
