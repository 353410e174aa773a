/*
 * Holds the twenty-two fields of the load message and serializes them. Callers set fields through
 * the setters and read some back through the getters. They then call toString(), which writes a
 * header carrying the field count, followed by each field as an LV field from part1 to part22. The
 * append order is the wire order, and the full string is logged before it is returned.
 */
package com.sp_11003000.cardload;

import com.sp_11003000.common.crypto.HexUtil;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

/**
 * 圈存
 */
public final class LoadRecord {

	/**
	 * Fields are numbered by their position in the message: part1 is the first LV field after the
	 * header and part22 the last.
	 */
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
	private String part15;
	private String part16;
	private String part17;
	private String part18;
	private String part19;
	private String part20;
	private String part21;
	private String part22;

	/**
	 * Only part1, part2, part3, part6 and part7 have getters, so these are the only fields callers
	 * can read back.
	 */
	public final String getPart1() {
		return part1;
	}

	public final void setPart1(String part1) {
		this.part1 = part1;
	}

	public final String getPart2() {
		return part2;
	}

	public final void setPart2(String part2) {
		this.part2 = part2;
	}

	public final String getPart3() {
		return part3;
	}

	public final void setPart3(String part3) {
		this.part3 = part3;
	}

	public final String getPart6() {
		return part6;
	}

	/**
	 * The setters are declared out of numeric order, but toString() writes the fields by number no
	 * matter how they were set.
	 */
	public final void setPart5(String part5) {
		this.part5 = part5;
	}

	public final String getPart7() {
		return part7;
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

	public final void setPart10(String part10) {
		this.part10 = part10;
	}

	public final void setPart11(String part11) {
		this.part11 = part11;
	}

	public final void setPart13(String part13) {
		this.part13 = part13;
	}

	public final void setPart14(String part14) {
		this.part14 = part14;
	}

	public final void setPart15(String part15) {
		this.part15 = part15;
	}

	public final void setPart18(String part18) {
		this.part18 = part18;
	}

	public final void setPart19(String part19) {
		this.part19 = part19;
	}

	public final void setPart20(String part20) {
		this.part20 = part20;
	}

	public final void setPart22(String part22) {
		this.part22 = part22;
	}

	public final void setPart16(String part16) {
		this.part16 = part16;
	}

	public final void setPart17(String part17) {
		this.part17 = part17;
	}

	public final void setPart21(String part21) {
		this.part21 = part21;
	}

	/**
	 * 发送数据
	 * 
	 * @return String 字符串
	 */
	@Override
	public final String toString() {
		// The count 22 must match the number of appended fields below, so changing the field list
		// means updating this value too.
		String fieldFlag = HexUtil.toPaddedHex(22, 4);
		StringBuffer sb = new StringBuffer(fieldFlag);
		sb.append(StringUtil.buildLv4Field(part1));
		sb.append(StringUtil.buildLv4Field(part2));
		sb.append(StringUtil.buildLv4Field(part3));
		// part4 and part12 have no setter here, so they are null whenever this runs and are passed
		// to buildLv4Field as null at their positions.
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
		sb.append(StringUtil.buildLv4Field(part15));
		sb.append(StringUtil.buildLv4Field(part16));
		sb.append(StringUtil.buildLv4Field(part17));
		sb.append(StringUtil.buildLv4Field(part18));
		sb.append(StringUtil.buildLv4Field(part19));
		sb.append(StringUtil.buildLv4Field(part20));
		sb.append(StringUtil.buildLv4Field(part21));
		sb.append(StringUtil.buildLv4Field(part22));
		LoggerUtil.log("圈存:" + sb);
		return sb.toString();
	}
}
