/*
 * Process-wide mutable static settings: application id, card number, password, holder identity
 * fields and a shared Android Context, plus integer status codes.
 */
package com.sp_11002001.wallet.client.framework.vo;

import android.content.Context;

public class Config {

	public static String appId="YOUR_APP_ID";
	//cardnumber，
	public static String mianNumber="6200000000000000";
	public static String pwd="YOUR_PASSWORD";
	// 证件号
    public static String UserId="110000199001010000";
	//姓名
	public static String name = "张三";
	//证件类型
	public static String IDtype = "身份证";
	
	
	public static Context context = null;
	

	/**
	 * PROVIDER_OK and FINISH both equal 1, so a status value alone cannot tell them apart; FAIL is
	 * 2.
	 */
	public final static int PROVIDER_OK = 1;
	public final static int FINISH = 1;
	public final static int FAIL = 2;

}
