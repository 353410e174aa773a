/*
 * Tag and length pair read from a data object list, both kept as the hex strings that were read.
 */
package com.sylador;

public final class TagLength {
	public String tag;
	public String length;
	/**
	 * @param tag  tag
	 * @param lenght length
	 */
	public TagLength(String tag, String lenght) {
		this.tag = tag;
		this.length = lenght;
	}
	@Override
	public String toString() {
		return "TL [tag=" + tag + ", lenght=" + length + "]";
	}
}
