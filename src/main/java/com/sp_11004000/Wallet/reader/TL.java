/*
 * Pair of a tag and its length, both strings fixed in the constructor, with no setters.
 */
package com.sp_11004000.Wallet.reader;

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
		super();
		this.tag = tag;
		this.length = length;
	}

	@Override
	public String toString() {
		return "TL [tag=" + tag + ", lenght=" + length + "]";
	}

}
