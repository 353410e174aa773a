package com.sp_11001000.wallet.client.framework.util;

import org.xmlpull.v1.XmlSerializer;

public class SerializerUtils {
	/**
	 * 给xml设置标签
	 * 
	 * @param serializer
	 * @param ns
	 * @param tag
	 * @param text
	 * @throws Exception
	 */
	public static void setItem(XmlSerializer serializer, String ns,
			String tag, String text) throws Exception {
		// Writes <tag>text</tag>; a null ns writes the element without a namespace.
		serializer.startTag(ns, tag);
		serializer.text(text);
		serializer.endTag(ns, tag);
	}
	
}
