/*
 * Returns the current date as yyMMdd and the current time as HHmmss, each formatted by a new
 * SimpleDateFormat in the default time zone.
 */
package com.ht.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：获取当前日期和时刻
 */
public class DateUtils {
	/**
	 * 日期格式为yyMMdd
	 * 
	 * @return 当前日期
	 */
	public static String getLocalDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		return sdf.format(new Date());
	}

	/**
	 * 时刻为HHmmss
	 * 
	 * @return 当前时刻
	 */
	public static String getLocalTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		return sdf.format(new Date());
	}
}
