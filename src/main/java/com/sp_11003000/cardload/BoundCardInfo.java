/*
 * Serializes a bound-card query request: the field count 1, formatted by HexUtil.toPaddedHex with
 * argument 4, followed by part1 as the single field built by StringUtil.buildLv4Field.
 */
package com.sp_11003000.cardload;

import com.sp_11003000.common.crypto.HexUtil;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

/**
 * 绑定卡信息查询
 */
public final class BoundCardInfo {

	public String part1;

	/**
	 * 发送数据
	 * 
	 * @return String 字符串
	 */
	@Override
	public final String toString() {
		String fieldFlag = HexUtil.toPaddedHex(1, 4);
		StringBuffer sb = new StringBuffer(fieldFlag);
		sb.append(StringUtil.buildLv4Field(part1));
		LoggerUtil.log("绑定卡信息查询：" + sb);
		return sb.toString();
	}
}
