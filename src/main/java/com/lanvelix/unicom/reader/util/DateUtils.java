/*
 * Formats the current moment in the default time zone, as yyMMdd for the date and HHmmss for the
 * time, with a new formatter on each call.
 */
package com.lanvelix.unicom.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String getLocalDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        return sdf.format(new Date());
    }

    public static String getLocalTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        return sdf.format(new Date());
    }
}
