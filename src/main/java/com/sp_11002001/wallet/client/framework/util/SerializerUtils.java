/*
 * Writes one XML element, its text content and its matching end tag to the given serializer.
 */
package com.sp_11002001.wallet.client.framework.util;

import org.xmlpull.v1.XmlSerializer;

public class SerializerUtils
{
	public static void setItem(XmlSerializer serializer, String namespace, String name, String text) throws Exception
	{
		serializer.startTag(namespace, name);
		serializer.text(text);
		serializer.endTag(namespace, name);
	}

}
