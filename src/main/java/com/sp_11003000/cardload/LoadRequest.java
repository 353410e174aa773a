/*
 * Builds the load application message. Setters fill the fields, and toString() writes a header
 * with the field count 14, followed by part1 to part14 as LV fields in that order. The result is
 * logged before it is returned. It has the same field count as the delete request, but a different
 * set of settable fields.
 */
package com.sp_11003000.cardload;

import com.sp_11003000.common.crypto.HexUtil;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

/**
 * 圈存申请
 */
public final class LoadRequest {

	private String part1;
	private String part2;
	private String part3;
	private String part4;
	private String part5;
	private String part6;
	private String part7;
	private String part8;
	private String part9;
	private String part10;
	private String part11;
	private String part12;
	private String part13;
	private String part14;

	public final void setPart1(String part1) {
		this.part1 = part1;
	}

	public final void setPart2(String part2) {
		this.part2 = part2;
	}

	public final void setPart4(String part4) {
		this.part4 = part4;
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

	public final void setPart9(String part9) {
		this.part9 = part9;
	}

	public final void setPart10(String part10) {
		this.part10 = part10;
	}

	/**
	 * 发送数据
	 * 
	 * @return String 字符串
	 */
	@Override
	public final String toString() {
		// The count 14 matches the fourteen appends below and must change with them.
		String fieldFlag = HexUtil.toPaddedHex(14, 4);
		StringBuffer sb = new StringBuffer(fieldFlag);
		sb.append(StringUtil.buildLv4Field(part1));
		sb.append(StringUtil.buildLv4Field(part2));
		// part3, part8, part11, part12, part13 and part14 have no setter, so they are passed as
		// null at their positions.
		sb.append(StringUtil.buildLv4Field(part3));
		sb.append(StringUtil.buildLv4Field(part4));
		sb.append(StringUtil.buildLv4Field(part5));
		sb.append(StringUtil.buildLv4Field(part6));
		sb.append(StringUtil.buildLv4Field(part7));
		sb.append(StringUtil.buildLv4Field(part8));
		sb.append(StringUtil.buildLv4Field(part9));
		sb.append(StringUtil.buildLv4Field(part10));
		sb.append(StringUtil.buildLv4Field(part11));
		sb.append(StringUtil.buildLv4Field(part12));
		sb.append(StringUtil.buildLv4Field(part13));
		sb.append(StringUtil.buildLv4Field(part14));
		LoggerUtil.log("圈存申请:" + sb);
		return sb.toString();

	}
}
