package com.sp_11005000.wallet.client.framework.util;

import org.xmlpull.v1.XmlSerializer;

/**
 * 公共xml处理类 
 */
public class SerializerUtils {
	/**
	 * 生成节点
	 * @param serializer
	 * @param nameSpace
	 * @param name
	 * @param text
	 * @throws Exception
	 */
	public static void setItem(XmlSerializer serializer,String nameSpace,String name,String text) throws Exception{
		// Writes one element holding only text: start tag, text, end tag, in that order.
		serializer.startTag(nameSpace, name);
		serializer.text(text);
		serializer.endTag(nameSpace, name);
	}
}
