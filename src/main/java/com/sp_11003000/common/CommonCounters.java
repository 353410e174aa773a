package com.sp_11003000.common;

/**
 * Mutable shared counters that any code can change; nothing here synchronizes access to them.
 */
public final class CommonCounters {

    public static int firstCounter = 0;

    public static int secondCounter = 0;
}
