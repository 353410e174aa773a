/*
 * Reads the leading tag of a hex TLV string the same way as HelperUtils.getUnionTag, but returns
 * the pseudo-tags X001 and X002 as they stand.
 */
package com.dranolia.gf.reader.util;

/**
 * TLV标签获取的工具
 */
public class TagUtils {

    private static final Config LOG = Config.getLogger(TagUtils.class);

    public static String getUnionTag(String tagAndValue) {
//        特殊标签
        LOG.debug("-----tagAndValue----[" + tagAndValue + "]");
        String s;
        // Checked before parsing because "X0" is not hex, so parseInt would throw on it.
        if (tagAndValue.startsWith("X001")) {
            s = "X001";
        } else if (tagAndValue.startsWith("X002")){
            s = "X002";
        } else {
            int i = Integer.parseInt(tagAndValue.substring(0, 2), 16);
            s = ((i & 0x1F) == 0x1F ? tagAndValue.substring(0, 4) : tagAndValue.substring(0, 2));
        }
        return s;

    }
}
