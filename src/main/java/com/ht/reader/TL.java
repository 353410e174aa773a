/*
 * Immutable pair of a tag and a length, both kept as strings exactly as passed in; neither is
 * parsed or checked.
 */
package com.ht.reader;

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
    public String toString() {
        return "TL [tag=" + tag + ", lenght=" + length + "]";
    }

}
