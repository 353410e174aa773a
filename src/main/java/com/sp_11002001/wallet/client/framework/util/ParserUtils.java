/*
 * Pulls the text of one named element out of an XML string with a pull parser; the two-argument
 * form uses UTF-8 and is the one LoadMoneyUtils calls to read reply fields. Parse problems never
 * throw: a setup failure returns null, and a failure while walking stops the walk and returns
 * whatever value was found so far.
 */
package com.sp_11002001.wallet.client.framework.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserUtils{

	/**
	 * 获取制定的tag所对应的 string
	 * 
	 * @param xmlData
	 *            xml数据
	 * @param nodeName
	 *            需要获取值的标签
	 * @param xmlDocEncoding
	 *            编码格式
	 * @return
	 */
	public static String getString(String xmlData, String nodeName, String xmlDocEncoding) {
		// A null nodeName returns null before any parsing; a null xmlData instead throws
		// NullPointerException at getBytes below, which is not caught.
		if (nodeName == null)
			return null;
		String value = null;
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		int eventType = 0;
		try {

			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();

			// The string is encoded with the platform default charset, while the parser is told to
			// read it as xmlDocEncoding.
			InputStream xmlstream = new ByteArrayInputStream(xmlData.getBytes());
			parser.setInput(xmlstream, xmlDocEncoding);
			eventType = parser.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
			return value;
		}

		// 解析整个文档，最后一个匹配的标签的值生效
		while (XmlPullParser.END_DOCUMENT != eventType) {
			String tag = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Names match ignoring case, so for "<A>1</A><a>2</a>" and nodeName "a" both tags
				// match and the result is "2".
				if (nodeName.equalsIgnoreCase(tag)) {
					try {
						// nextText needs an element holding only text; if it throws, value keeps
						// the previous match.
						value = parser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
			try {
				eventType = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Forces the loop to end, so a malformed tail returns the value found before it.
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
		return value;
	}

	/**
	 * 获取制定的tag所对应的 string 默认使用UTF-8
	 * 
	 * @param xmlData
	 *            xml数据
	 * @param nodeName
	 *            需要获取值的标签
	 * @return
	 */
	public static String getString(String xmlData, String nodeName) {

		// Fixes the encoding to "utf-8", matching the declaration the request builders write and
		// the charset the reply data is decoded with.
		return getString(xmlData, nodeName, "utf-8");
	}
}
