/*
 * Formats the current system date, in the default time zone, as a six-digit yyMMdd string.
 */
package com.sylador;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
	/**
	 * get current date
	 *
	 * @return current date
	 */
	public static String currentDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd"); 
		Date date = new Date();
		return dateFormat.format(date);
	}
}
