/*
 * Holds a tag and its length, both as hex text, as produced by HelperUtils.getTLS.
 */
package com.lanvelix.unicom.reader.util;

/**
 * TLV包含的两个变量
 */
public class TL {
	private String tag;
	private String length;
	public String getTag() {
		return tag;
	}
	public String getLength() {
		return length;
	}
	public TL(String tag, String length) {
		this.tag = tag;
		this.length = length;
	}
	@Override
	public String toString() {
		return "TL [tag=" + tag + ", lenght=" + length + "]";
	}

}
