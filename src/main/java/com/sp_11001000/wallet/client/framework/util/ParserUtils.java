/*
 * Pulls one element's text out of an XML string by stepping through pull-parser events and
 * matching start tags case-insensitively. The two-argument form parses as UTF-8. It returns null
 * when nodeName is null, when the parser cannot be set up, or when no tag matches.
 */
package com.sp_11001000.wallet.client.framework.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserUtils {
	/**
	 * 
	 * 从服务器返回的xml中 解析出所需字段的值
	 * 
	 * @param unionPayXmlDoc
	 *            银联数据
	 * @param nodeName
	 *            要解析的字段名
	 * @param xmlDocEncoding
	 *            字符编码（utf-8/gbk/gb2312）
	 * @return
	 */
	public static String getString(String unionPayXmlDoc, String nodeName , String xmlDocEncoding) {
		String value = null;
		XmlPullParser parser = null;
		if (nodeName == null)
			return value;
		int eventType = 0;
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory
					.newInstance();
			parser = parserFactory.newPullParser();
			InputStream in = new ByteArrayInputStream(unionPayXmlDoc.getBytes());
			parser.setInput(in, xmlDocEncoding);
			eventType = parser.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return value;
		}
		while (XmlPullParser.END_DOCUMENT != eventType) {
			String tempNodeName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Each match overwrites value, so when a tag repeats, the last occurrence wins.
				if (nodeName.equalsIgnoreCase(tempNodeName)) {
					try {
						// nextText moves the parser to the matching end tag, so the next() below
						// carries on after the element.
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
				// Any read error ends the loop and returns whatever value was found before it.
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
		return value;
	}
	
	/**
	 * 
	 * 从服务器返回的xml中 解析出所需字段的值,
	 * xml的encoding为utf-8
	 * 
	 * @param unionPayXmlDoc xml 文档
	 * @param nodeName 字段名
	 * @return
	 */
	public static String getString(String unionPayXmlDoc, String nodeName) {
		return getString(unionPayXmlDoc, nodeName, "utf-8");
	}
}
