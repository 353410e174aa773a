package com.sp_11003000.common;

/**
 * The display's width and height in pixels, set by BaseActivity while either is 0. Mutable and
 * shared; nothing here synchronizes access to them.
 */
public final class ScreenSize {

    public static int width = 0;

    public static int height = 0;
}
