/*
 * Pulls the text of one named element out of an XML string with an XmlPullParser. The walk runs to
 * the end of the document and overwrites the result at each start tag whose name matches
 * case-insensitively, so the last match wins. Read errors are printed and stop the walk early,
 * returning whatever was found so far.
 */
package com.sp_11005000.wallet.client.framework.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML pull parser helpers.
 */
public class ParserUtils {
    /**
     * 获取字符串
     * 
     * @param xml
     * @param item 对应xml标签
     * @return String
     */
    public static String getString(String xml, String item, String charName) {
        // A null item returns null before any parsing.
        if (item == null) {
            return null;
        }
        String s = null;
        XmlPullParser xmlPullParser = null;
        int event = 0;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
                    .newInstance();
            xmlPullParser = xmlPullParserFactory.newPullParser();
            // The string is turned into bytes with the platform default charset but decoded as
            // charName. A null xml throws NullPointerException, which this catch does not handle.
            InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
            xmlPullParser.setInput(inputStream, charName);
            event = xmlPullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return s;
        }
        while (XmlPullParser.END_DOCUMENT != event) {
            String tagName = xmlPullParser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (item.equalsIgnoreCase(tagName)) {
                        try {
                            // nextText leaves the parser on the matching end tag, so the following
                            // next() carries on after the element. A failure here keeps the
                            // previous value of s.
                            s = xmlPullParser.nextText();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            try {
                // A read error forces END_DOCUMENT so that the loop stops instead of repeating.
                event = xmlPullParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            }
        }
        return s;
    }

    public static String getString(String xml, String item) {
        return getString(xml, item, "utf-8");
    }

}
