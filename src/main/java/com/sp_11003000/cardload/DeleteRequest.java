/*
 * Builds the delete request message. Callers fill fields through the setters, then toString()
 * emits a header with the field count, followed by all fourteen fields from part1 to part14 as LV
 * fields. The order of the appends is the wire order, so reordering or removing a line changes the
 * message layout. The string is logged before it is returned.
 */
package com.sp_11003000.cardload;

import com.sp_11003000.common.crypto.HexUtil;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

/**
 * 删除请求报文
 */
public final class DeleteRequest {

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

	public final void setPart11(String part11) {
		this.part11 = part11;
	}

	public final void setPart12(String part12) {
		this.part12 = part12;
	}

	public final void setPart14(String part14) {
		this.part14 = part14;
	}

	/**
	 * 发送数据
	 * 
	 * @return String 字符串
	 */
	@Override
	public final String toString() {
		// The 14 passed here equals the number of appends below, so adding or removing a field
		// means changing both.
		String fieldFlag = HexUtil.toPaddedHex(14, 4);
		StringBuffer sb = new StringBuffer(fieldFlag);
		sb.append(StringUtil.buildLv4Field(part1));
		sb.append(StringUtil.buildLv4Field(part2));
		// part3, part8, part9, part10 and part13 have no setter in this class, so they are passed
		// to buildLv4Field as null at their positions.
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
		LoggerUtil.log("圈存删除:" + sb);
		return sb.toString();

	}
}
