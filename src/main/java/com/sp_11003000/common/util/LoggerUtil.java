/*
 * Prints messages to standard output only while the static enabled flag is true.
 */
package com.sp_11003000.common.util;

/**
 * 日志工具。
 */
public class LoggerUtil {

    /** 调试输出开关 */
    private static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            System.out.println(msg);
        }
    }
}
