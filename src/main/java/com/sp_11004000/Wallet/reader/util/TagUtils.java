/*
 * Finds the tag at the start of a hex string as HelperUtils.getUnionTag does, but first returns
 * the four-character markers X001 and X002 unchanged, since they are not hex.
 */
package com.sp_11004000.Wallet.reader.util;

public class TagUtils {
	

    
    private static final Config LOG = Config.getLogger(TagUtils.class);
	/**
	 * 该方法返回tag值
	 * @param tagAndValue
	 * @return
	 */
	public static String getUnionTag(String tagAndValue) {
		String _tag; 
		LOG.debug("-----tagAndValue----["+tagAndValue+"]");
		if(tagAndValue.startsWith("X001")) {
			_tag = "X001";
		}else if(tagAndValue.startsWith("X002")){
			_tag = "X002";
		}
		else{
			int i = Integer.parseInt(tagAndValue.substring(0, 2), 16);
			_tag = ((i & 0x1F) == 0x1F) ? tagAndValue.substring(0, 4) : tagAndValue.substring(0, 2);
		}
		return _tag;
	}
}
