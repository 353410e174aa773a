/*
 * Builds the result notification message. Setters fill the fields, and toString() writes a header
 * with the field count 9, followed by part1 to part9 as LV fields in that order. The result is
 * logged before it is returned.
 */
package com.sp_11003000.cardload;

import com.sp_11003000.common.crypto.HexUtil;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

/**
 * 结果通知
 */
public final class ResultNotice {

	private String part1;
	private String part2;
	private String part3;
	private String part4;
	private String part5;
	private String part6;
	private String part7;
	private String part8;
	private String part9;

	public final void setPart1(String part1) {
		this.part1 = part1;
	}

	public final void setPart2(String part2) {
		this.part2 = part2;
	}

	public final void setPart3(String part3) {
		this.part3 = part3;
	}

	
	public final void setPart5(String part5) {
		this.part5 = part5;
	}

	public final void setPart6(String part6) {
		this.part6 = part6;
	}

	public final void setPart7(String part7) {
		this.part7 = part7;
	}

	public final void setPart8(String part8) {
		this.part8 = part8;
	}

	public final void setPart9(String part9) {
		this.part9 = part9;
	}

	/**
	 * 发送数据
	 * 
	 * @return String 字符串
	 */
	@Override
	public final String toString() {
		// The 9 must equal the number of fields appended below.
		String fieldFlag = HexUtil.toPaddedHex(9, 4);
		StringBuffer sb = new StringBuffer(fieldFlag);
		sb.append(StringUtil.buildLv4Field(part1));
		sb.append(StringUtil.buildLv4Field(part2));
		sb.append(StringUtil.buildLv4Field(part3));
		// part4 has no setter, so it is always passed as null at the fourth position.
		sb.append(StringUtil.buildLv4Field(part4));
		sb.append(StringUtil.buildLv4Field(part5));
		sb.append(StringUtil.buildLv4Field(part6));
		sb.append(StringUtil.buildLv4Field(part7));
		sb.append(StringUtil.buildLv4Field(part8));
		sb.append(StringUtil.buildLv4Field(part9));
		LoggerUtil.log("圈存结果通知:" + sb);
		return sb.toString();
	}

}
