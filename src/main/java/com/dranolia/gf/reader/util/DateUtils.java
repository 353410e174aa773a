/*
 * Gives the current date as yyMMdd and the time as HHmmss, in the JVM's default time zone.
 */
package com.dranolia.gf.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * 取定当前公元（Gregorian）日期，格式：yyMMdd
     */
    public static String getLocalDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        return sdf.format(new Date());
    }

    public static String getLocalTime() {
        // A new formatter for each call, because SimpleDateFormat isn't thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        return sdf.format(new Date());
    }
}
