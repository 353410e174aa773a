package com.sp_11005000.wallet.client.framework.util;

/**
 * 字符串工具: SP 11001000's helpers (the same template) plus this SP's TLV, account and random helpers
 */
public class StringUtils extends com.sp_11001000.wallet.client.framework.util.StringUtils {

	/** 元 -> 12位分 (n12); null gives zero */
	public static String parseNum(String money) {
		return money == null ? "000000000000" : com.sp_11001000.wallet.client.framework.util.StringUtils.parseNum(money);
	}

	/** TLV: tag + 一字节长度 + value; 空值只返回tag */
	public static String builderTlV(String tag, String value) {
		if (value == null || value.length() == 0) {
			return tag;
		}
		return tag + IntToHex(value.length() / 2) + value;
	}

	/** 去掉账号中的空格 */
	public static String getAccountForRemSpace(String account) {
		return account == null ? "" : account.replace(" ", "");
	}

	/** 16位随机数, 作密码键盘的加密因子 */
	public static String getRequestRandom() {
		StringBuilder sb = new StringBuilder();
		java.security.SecureRandom random = new java.security.SecureRandom();
		for (int i = 0; i < 16; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
