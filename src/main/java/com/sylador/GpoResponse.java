/*
 * Mutable holder for a GPO result: the AIP and AFL as hex strings, the status word and their
 * combined length.
 */
package com.sylador;

public final class GpoResponse {

	public String hexAIP;

	public String hexAFL;

	public String sw;

	public int aipAndAFLLen;

	@Override
	public String toString() {
		return "GPOResponse [aipAndAFLLen=" + aipAndAFLLen + ", hexAIP="
				+ hexAIP + ", hexAFL=" + hexAFL + ", sw=" + sw + "]";
	}

}
