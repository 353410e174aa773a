package com.sp_11004000.Wallet.headoffice.common;

/**
 * 记录整个应用程序中设计的参数
 */
public class Parameters {
    /**
     * 手机的宽度，像素点
     */
    public static int screenWidth = 0;
    /**
     * 手机的高度，像素点
     */
    public static int screenHeight = 0;
}
