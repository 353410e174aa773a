/*
 * Static helpers for parsing numbers from strings, converting money between fen and yuan with
 * BigDecimal, formatting to two decimals, checking real-name characters, and loading or saving a
 * Properties file in the app's private files directory. None of them throws; bad input falls back
 * to 0, "" or the input itself.
 */
package com.unicom.wopay.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Properties;

public class Tools {

	public static String convertObject(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * Surrounding spaces are trimmed. Null, empty or non-numeric text gives 0, and so does a value
	 * outside the int range.
	 */
	public static int convertStringToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long convertStringToLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String deleteSpace(String s) {
		return s == null ? "" : s.replace(" ", "");
	}

	/** Fen (cents) to yuan with two decimals; "" stays "". */
	public static String getYuanByFen(String fen) {
		// Worked: "1234" gives "12.34" and "5" gives "0.05"; text that is not a number comes back
		// unchanged.
		if (fen == null || fen.trim().length() == 0) return "";
		try {
			return new BigDecimal(fen.trim()).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString();
		} catch (Exception e) {
			return fen;
		}
	}

	/** Yuan to whole fen. */
	public static String getFenByYuan(String yuan) {
		if (yuan == null || yuan.trim().length() == 0) return "";
		try {
			// Rounded half up to whole fen: "12.345" becomes 1234.5 and then "1235", and "0.1"
			// gives "10".
			return new BigDecimal(yuan.trim()).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP)
					.toPlainString();
		} catch (Exception e) {
			return yuan;
		}
	}

	public static String getDecimal2Bit(double d) {
		return new DecimalFormat("0.00").format(d);
	}

	public static String toTwoPointNum(String s) {
		try {
			return new DecimalFormat("0.00").format(Double.parseDouble(s));
		} catch (Exception e) {
			return s;
		}
	}

	/** 1 when the amount has more than two decimals, else 0. */
	public static int getOverDecimal2(String s) {
		if (s == null) return 0;
		int dot = s.indexOf('.');
		// Counts the characters after the first dot: "1.234" has the dot at 1 and length 5, so 3
		// decimals and the result is 1; "1." has none and gives 0.
		return dot >= 0 && s.length() - dot - 1 > 2 ? 1 : 0;
	}

	/** A real name: only Chinese characters and middle dots (an empty text has no wrong character). */
	public static boolean isRealNameWord(String s) {
		return s != null && s.matches("[\\u4e00-\\u9fa5\\u00b7\\u2022]*");
	}

	/**
	 * A missing or unreadable file gives an empty Properties instead of an error.
	 */
	public static Properties loadConfig(Context context, String file) {
		Properties p = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(context.getFileStreamPath(file));
			p.load(in);
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return p;
	}

	public static void saveConfig(Context context, String file, Properties p) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(file, Context.MODE_PRIVATE);
			p.store(out, "");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
