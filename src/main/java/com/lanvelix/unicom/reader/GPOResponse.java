/*
 * Holds the parts of a GPO reply as separate fields: a combined length, the AIP and AFL as hex
 * strings, and the status word. Fields are filled only through setters, and nothing checks that
 * the length matches the strings.
 */
package com.lanvelix.unicom.reader;

public class GPOResponse {
	
	private int aipAndAFLLen;
	
	private String hexAIP;
	private String hexAFL;
	
	private String sw;

	public int getAipAndAFLLen() {
		return aipAndAFLLen;
	}

	public void setAipAndAFLLen(int aipAndAFLLen) {
		this.aipAndAFLLen = aipAndAFLLen;
	}

	public String getHexAIP() {
		return hexAIP;
	}

	public void setHexAIP(String hexAIP) {
		this.hexAIP = hexAIP;
	}

	public String getHexAFL() {
		return hexAFL;
	}

	public void setHexAFL(String hexAFL) {
		this.hexAFL = hexAFL;
	}

	public String getSw() {
		return sw;
	}

	public void setSw(String sw) {
		this.sw = sw;
	}

	@Override
	public String toString() {
		return "GPOResponse [aipAndAFLLen=" + aipAndAFLLen + ", hexAIP=" + hexAIP + ", hexAFL=" + hexAFL + ", sw=" + sw
				+ "]";
	}
	
	
	
}
