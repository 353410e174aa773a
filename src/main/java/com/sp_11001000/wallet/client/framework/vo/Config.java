/*
 * Keeps card and user values plus an Android Context in public static fields any class can read or
 * overwrite, alongside fixed result codes; FINISH and PROVIDER_OK share the value 1.
 */
package com.sp_11001000.wallet.client.framework.vo;

import android.content.Context;

/**
 * @Description 保存常量，全局
 */
public class Config {
	public static String appId = "";
	public static String pwd = "111111";            //卡密码 
	public static String UserId = "";               //身份证号码
	public static String name = "";                 //用户名
	public static String IDtype = "";               //证件类型
	public static String mianNumber = "";           //主号码
	public static Context context;
	public static final int FINISH = 1;
	public static final int FAIL = 2;
	public static final int PROVIDER_OK = 1;

}
