/*
 * Plain holder for the result of a GPO command: a combined length, two hex strings named AIP and
 * AFL, and a status word. Nothing is parsed or validated, so every setter accepts any value, null
 * included.
 */
package com.ht.reader;

public class GPOResponse {
    /**
     * Set independently of the two hex fields, so nothing ties it to their actual lengths.
     */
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
    public String toString() {
        return "GPOResponse [aipAndAFLLen=" + aipAndAFLLen + ", hexAIP=" + hexAIP + ", hexAFL=" + hexAFL
                + ", sw=" + sw + "]";
    }
}
