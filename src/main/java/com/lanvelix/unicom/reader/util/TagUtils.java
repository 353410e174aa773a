/*
 * Uses the same two-byte tag rule as HelperUtils.getUnionTag. Strings that start with X001 or
 * X002, however, are returned as those four-character tags without hex parsing, and every call is
 * logged through Config.debug.
 */
package com.lanvelix.unicom.reader.util;

public class TagUtils {

	private static final Config LOG = Config.getLogger(TagUtils.class);
	/***
	 * 解析tag
	 * 获取一组数据中TAG值
	 * @param tagAndValue
	 * @return 获取tagAndValue中的TAG值
	 */
	public static String getUnionTag(String tagAndValue) {
		LOG.debug("-----tagAndValue----[" + tagAndValue + "]");
		String s = null;
		if(tagAndValue.startsWith("X001")){
			s = "X001";
		}else if(tagAndValue.startsWith("X002")){
			s = "X002";
		}else{
			int i = Integer.parseInt(tagAndValue.substring(0, 2), 16);
			s = (i & 0x1f) == 0x1f ? tagAndValue.substring(0, 4) : tagAndValue.substring(0, 2);
		}
		return s;
	}

}
