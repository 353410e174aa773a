/*
 * Parses an XML string with a new SAX parser and MessageHandler, copies the handler's messages,
 * tactics, resultcode and reason into its own fields, and logs each item. Any failure is rethrown
 * as XmlException.
 */
package com.unicom.wopay.sys.engine;

import com.unicom.wopay.utils.MyLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * xml数据解析类
 * 
 */
public class MessageParse extends BaseParse{
	public ArrayList<MyMessage> messages;
	public ArrayList<Tactic> tactics;
	
	@Override
	public void parseXML(String xml) throws XmlException {  
		MyLog.e("hehe", "xml=----------"+xml);
		// getBytes uses the platform default charset.
		InputStream inStream=new ByteArrayInputStream(xml.getBytes());  
		SAXParserFactory spf = SAXParserFactory.newInstance();  
		try {
			SAXParser saxParser = spf.newSAXParser(); 
			MessageHandler handler = new MessageHandler();  
			saxParser.parse(inStream, handler);  
			// These fields are set only after a successful parse; on failure they keep their
			// earlier values.
			messages=handler.messages;
			tactics=handler.tactics;
			resultcode=handler.resultcode;
			reason=handler.reason;
			
			for (MyMessage  message : messages) {
				MyLog.e("hehe", message.toString());
			}
			
			for (Tactic  tactic :tactics) {
				MyLog.e("hehe", tactic.toString());
			}
			
		}catch (Exception e) {  
			// The original exception is not kept as the cause.
			throw new XmlException(); 
		}finally{
			if (inStream!=null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
