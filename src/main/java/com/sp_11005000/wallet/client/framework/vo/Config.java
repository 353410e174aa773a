/*
 * Holds shared constants and public static settings that any code can reassign, including an
 * Android Context that stays null until something sets it.
 */
package com.sp_11005000.wallet.client.framework.vo;

import android.content.Context;

public class Config {
	public final static int FINISH = 1;
	public final static int FAIL = 2;
	/**
	 * FINISH and PROVIDER_OK share the value 1, so an int alone cannot tell them apart.
	 */
	public final static int PROVIDER_OK = 1;

	public static final String WRITECARD_YES = "0";
	public static final String WRITECARD_NO = "1";
	public static Context context = null;
	
	public static String appId = "YOUR_APP_ID";
	public static String pwd = "YOUR_PASSWORD";
	public static String UserId = "000000000000000000";
	public static String name = "张三";
	public static String IDtype = "身份证";
	public static String mianNumber = "6200000000000000";
}
