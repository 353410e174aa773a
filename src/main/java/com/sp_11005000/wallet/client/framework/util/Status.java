/*
 * Turns eight-digit response status codes into Chinese messages. The constants named by a short
 * number hold the codes, and the constants named by a full code hold the text for that code.
 * getRespMsg pairs the two sets in a single chain of equality tests and falls back to the generic
 * unknown-error text.
 */
package com.sp_11005000.wallet.client.framework.util;

/**
 *	状态码处理
 */
public class Status {

	/**
	 * The short names do not follow the code digits exactly: _31 holds 00301000 and _32 holds
	 * 00310000, so when adding a code, go by the value, not the name.
	 */
	public static final String _01 = "00000001";
	public static final String _02 = "00000002";
	
	public static final String _11 = "00100001";
	public static final String _12 = "00100002";
	public static final String _13 = "00100003";
	public static final String _14 = "00100004";
	public static final String _15 = "00100005";
	public static final String _16 = "00100006";
	public static final String _17 = "00100007";
	
	public static final String _21 = "00200001";
	public static final String _22 = "00200002";
	public static final String _23 = "00200003";
	public static final String _24 = "00200004";
	
	public static final String _30 = "00300000";
	public static final String _31 = "00301000";
	
	public static final String _32 = "00310000";
	public static final String _33 = "00311000";
	
	public static final String _00 = "00000000";
	
	public static final String other = "不明原因错误";
	public static final String _00000000 = "成功处理";
	public static final String _00000001 = "操作失败";
	public static final String _00000002 = "无效的请求命令类型";
	public static final String _00100001 = "对端系统无此操作权限";
	public static final String _00100002 = "系统安全条件不满足，认证错误";
	public static final String _00100003 = "系统错误";
	public static final String _00100004 = "参数值错误";
	public static final String _00100005 = "用户卡信息无效";
	public static final String _00100006 = "业务状态无效";
	public static final String _00100007 = "卡片状态异常";
	public static final String _00200001 = "登录账号错误";
	/**
	 * This is the same text as _00000002, so two codes give one message.
	 */
	public static final String _00200002 = "无效的请求命令类型";
	public static final String _00200003 = "报文格式错误";
	public static final String _00200004 = "系统忙";
	public static final String _00300000 = "操作成功";
	public static final String _00301000 = "操作成功，但需等待GPAC更新。";
	public static final String _00310000 = "系统异常";
	public static final String _00311000 = "与期望状态字不符";
	
	
	/**
	 * equals is called on each constant rather than on respSt, so a null or unknown code returns
	 * other instead of throwing. Matching is exact: "0" or a code with spaces around it also falls
	 * through to other. A new code needs a code constant, a message constant and its own branch
	 * here.
	 */
	public static String getRespMsg(String respSt){
		String respMsg;
		if(_00.equals(respSt)){
			respMsg = _00000000;
		}else if(_01.equals(respSt)){
			respMsg = _00000001;
		}else if(_02.equals(respSt)){
			respMsg = _00000002;
		}else if(_11.equals(respSt)){
			respMsg = _00100001;
		}else if(_12.equals(respSt)){
			respMsg = _00100002;
		}else if(_13.equals(respSt)){
			respMsg = _00100003;
		}else if(_14.equals(respSt)){
			respMsg = _00100004;
		}else if(_15.equals(respSt)){
			respMsg = _00100005;
		}else if(_16.equals(respSt)){
			respMsg = _00100006;
		}else if(_17.equals(respSt)){
			respMsg = _00100007;
		}else if(_21.equals(respSt)){
			respMsg = _00200001;
		}else if(_22.equals(respSt)){
			respMsg = _00200002;
		}else if(_23.equals(respSt)){
			respMsg = _00200003;
		}else if(_24.equals(respSt)){
			respMsg = _00200004;
		}else if(_30.equals(respSt)){
			respMsg = _00300000;
		}else if(_31.equals(respSt)){
			respMsg = _00301000;
		}else if(_32.equals(respSt)){
			respMsg = _00310000;
		}else if(_33.equals(respSt)){
			respMsg = _00311000;
		}else{
			respMsg = other;
		}
		
		
		return respMsg;
	}
}
