/*
 * Maps the eight-digit status codes of gateway replies to Chinese messages. There are two constant
 * sets: codes named by a short suffix and messages named by the full code, paired by getRespMsg
 * through a chain of equality checks. PublicKeyUtils compares replies with the success code
 * 00000000 directly. When a reply carries no error text, it falls back to getRespMsg.
 */
package com.sp_11001000.wallet.client.framework.util;

public class Status {
	/** 成功处理 */
	public static final String _00 = "00000000";
	/** 操作失败 */
	public static final String _01 = "00000001";
	/** 对端系统无此操作权限 */
	public static final String _11 = "00100001";
	/** 系统安全条件不满足，认证错误 */
	public static final String _12 = "00100002";
	/** 系统错误 */
	public static final String _13 = "00100003";
	/** 参数值错误 */
	public static final String _14 = "00100004";
	/** 用户卡信息无效 */
	public static final String _15 = "00100005";
	/** 业务状态无效 */
	public static final String _16 = "00100006";
	/** 卡片状态异常 */
	public static final String _17 = "00100007";
	/** 登录账号错误 */
	public static final String _21 = "00200001";
	/** 系统忙 */
	public static final String _24 = "00200004";
	/** 操作成功 */
	public static final String _30 = "00300000";
	
	/** 操作成功，但需等待GPAC更新。 */
	public static final String _31 = "00301000";
	/** 系统异常 */
	public static final String _32 = "00310000";
	/** 与期望状态字不符 */
	public static final String _33 = "00311000";
	/** 无效的请求命令类型 */
	public static final String _02 = "00000002";
	/** 无效的请求命令类型 */
	public static final String _22 = "00200002";
	/** 报文格式错误 */
	public static final String _23 = "00200003";
	/** 不明原因错误 */
	public static final String other ="不明原因错误";
	
	/**
	 * Message texts, each named after the code it describes. getRespMsg selects one by matching
	 * the code constants above.
	 */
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
	
	public static final String _00200002 = "无效的请求命令类型";
	public static final String _00200003 = "报文格式错误";
	public static final String _00200004 = "系统忙";
	public static final String _00300000 = "操作成功";
	public static final String _00301000 = "操作成功，但需等待GPAC更新。";
	public static final String _00310000 = "系统异常";
	public static final String _00311000 = "与期望状态字不符";
	
	/**
	 * Compares code with each code constant in turn and returns its paired message, e.g.
	 * "00200004" matches _24 and gives 系统忙. Codes 00000002 and 00200002 give the same text. An
	 * unlisted code gives the text of other, and so does null, since equals never matches null.
	 */
	public static String getRespMsg(String code) {
		String message="";
		if (_00.equals(code)) {
			message=_00000000;
		}else if (_01.equals(code)) {
			message=_00000001;
		}else if (_02.equals(code)) {
			message=_00000002;
		}else if (_11.equals(code)) {
			message=_00100001;
		}else if (_12.equals(code)) {
			message=_00100002;
		}else if (_13.equals(code)) {
			message=_00100003;
		}else if (_14.equals(code)) {
			message=_00100004;
		}else if (_15.equals(code)) {
			message=_00100005;
		}else if (_16.equals(code)) {
			message=_00100006;
		}else if (_17.equals(code)) {
			message=_00100007;
		}else if (_21.equals(code)) {
			message=_00200001;
		}else if (_22.equals(code)) {
			message=_00200002;
		}else if (_23.equals(code)) {
			message=_00200003;
		}else if (_24.equals(code)) {
			message=_00200004;
		}else if (_30.equals(code)) {
			message=_00300000;
		}else if (_31.equals(code)) {
			message=_00301000;
		}else if (_32.equals(code)) {
			message=_00310000;
		}else if (_33.equals(code)) {
			message=_00311000;
		}else {
			message=other;
		}
		return message;
	}
}
