/*
 * String-based date helpers. Each one builds a fresh SimpleDateFormat in the default locale and
 * time zone. The add and week helpers parse a string, shift or inspect it through Calendar, then
 * format the result back.
 */
package com.unicom.wopay.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTool {

	public static String dateToStr(String format, Date date) {
		// A null date gives an empty string instead of an exception.
		if (date == null) return "";
		return new SimpleDateFormat(format).format(date);
	}

	public static Date strToDate(String format, String s) {
		try {
			// Any parse failure, including a null string, returns null. Parsing is lenient by
			// default, so an out-of-range part such as month 13 rolls over into the next year
			// instead of failing.
			return new SimpleDateFormat(format).parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** Today as yyyy-MM-dd. */
	public static String getCurrentDay() {
		return dateToStr("yyyy-MM-dd", new Date());
	}

	/** Today as yyyyMMdd. */
	public static String getCurrentDay2() {
		return dateToStr("yyyyMMdd", new Date());
	}

	/** Now as yyyyMMddHHmmss. */
	public static String getCurAllTime2() {
		return dateToStr("yyyyMMddHHmmss", new Date());
	}

	private static String add(String format, String day, int field, int n) {
		Date d = strToDate(format, day);
		// An unparseable day is returned unchanged, not null.
		if (d == null) return day;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.add carries into months and years. Adding a month at a month's end clamps the
		// day, so the 31st plus one month lands on the last day of a 30-day month.
		c.add(field, n);
		return dateToStr(format, c.getTime());
	}

	/** yyyy-MM-dd plus n days. */
	public static String convertAddDay(String day, int n) {
		return add("yyyy-MM-dd", day, Calendar.DAY_OF_MONTH, n);
	}

	/** yyyy-MM-dd plus n months. */
	public static String convertAddMonth(String day, int n) {
		return add("yyyy-MM-dd", day, Calendar.MONTH, n);
	}

	/** yyyyMMdd plus n months. */
	public static String convertAddMonth2(String day, int n) {
		return add("yyyyMMdd", day, Calendar.MONTH, n);
	}

	/** Day of the week of a date, e.g. "星期一". */
	public static String getWeek(String format, String day) {
		Date d = strToDate(format, day);
		if (d == null) return "";
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		String[] w = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the array, which starts
		// with Sunday.
		return w[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Seconds to {days, hours, minutes, seconds}, two digits each. */
	public static String[] convertDurationToString(long seconds) {
		// Example: 90061 seconds gives 90061 / 86400 = 1 day; 3661 remains, giving 1 hour; 90061 %
		// 3600 = 61, giving 1 minute; 1 second is left. The result is {"01","01","01","01"}. A
		// count above 99 days prints with more than two digits.
		long d = seconds / 86400, h = seconds % 86400 / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return new String[] { String.format("%02d", d), String.format("%02d", h), String.format("%02d", m),
				String.format("%02d", s) };
	}
}
