/*
 * Formats the current time in the default time zone as six-digit strings: yyMMdd for the date and
 * 24-hour HHmmss for the time, creating a new SimpleDateFormat on each call.
 */
package com.sp_11004000.Wallet.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 获取本地日期
	 */
	public static String getLocalDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		return sdf.format(new Date());
	}

	/**
	 * 获取本地时间
	 */
	public static String getLocalTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		return sdf.format(new Date());
	}
}
