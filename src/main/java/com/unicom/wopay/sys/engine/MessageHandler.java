/*
 * Turns one XML response into lists of messages and tactics plus a result code and reason, driven
 * by the SAX callbacks. startElement opens a Tactic on "r", a Time on "t" inside a tactic, and a
 * MyMessage on "l", then records the tag in preTag. characters routes text by preTag, and
 * endElement files finished objects into their lists and clears preTag. startDocument must run
 * first, because it creates the lists that endElement adds to.
 */
package com.unicom.wopay.sys.engine;

import com.unicom.wopay.utils.MyLog;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 描述：解析XML数据
 * 
 */
public class MessageHandler extends DefaultHandler {
	/**
	 * Text reaches characters() only while preTag names the element opened last; each chunk
	 * overwrites the matching field, except curl and url, whose chunks are joined in text, and
	 * ms, which MyMessage joins around "&".
	 */
	private static final String TAG = "XMLContentHandler";
	/**
	 * Shared buffer for curl and url text; it is emptied when either element opens, so text split
	 * over several characters() calls builds up into one value.
	 */
	private StringBuilder text = new StringBuilder();
	private ArrayList<Time> times;
	private Time time;
	private String preTag;//作用是记录解析时的上一个节点名称  
	private MyMessage message;
	private Tactic tactic;
	
	public String reason;
	public String resultcode;
	
	public ArrayList<MyMessage> messages;
	public ArrayList<Tactic> tactics;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		if("resultcode".equals(preTag)){
			resultcode=data;
		}else if("reason".equals(preTag)){
			reason=data;
		}else if("t".equals(preTag)&&time!=null ){
			time.setBetween(data);
		}else if("t".equals(preTag)&&message!=null ){
			message.setT(data);
		}else if("ms".equals(preTag)&&message!=null ){
			message.setMs(data);
		}else if("ty".equals(preTag)&&message!=null ){
			message.setTy(data);
		}else if("curl".equals(preTag)&&message!=null ){
			// Each chunk is appended and the whole buffer is stored again, so after chunks "ab"
			// and "cd" curl holds "abcd".
			text.append(data);
			message.setCurl(text.toString());
		}else if("ct".equals(preTag)&&message!=null ){
			message.setCtype(data);
		}else if("url".equals(preTag)&&message!=null ){
			MyLog.e("message", "url is ============="+data);
			text.append(data);
			message.setWebaddress(text.toString());
		}
	}
	// 不加载外部实体
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException {
		return new InputSource(new StringReader(""));
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("t".equals(qName)){
			if(time!=null){
				if(times!=null)times.add(time);
				time=null;
			}
		}else if("r".equals(qName)){
			if(tactic!=null){
				if(times!=null){
					// The list is handed to the tactic and nulled, so the next "r" starts with a
					// fresh list.
					tactic.setTimes(times);
					times=null;
				}
				// tactics exists only after startDocument has run.
				tactics.add(tactic);
				tactic=null;
			}
			
		}
		else if("l".equals(qName)){
			if(message!=null){
				if(messages!=null)messages.add(message);
				message=null;
			}
		}
		// Clearing preTag here keeps whitespace between elements from overwriting the field that
		// just closed.
		preTag=null;
	}
	@Override
	public void startDocument() throws SAXException {
		// New lists for each document, so nothing carries over from an earlier parse.
		messages = new ArrayList<MyMessage>();
		tactics = new ArrayList<Tactic>();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("r".equals(qName)){
			tactic=new Tactic();
			times=new ArrayList<Time>();
			// The "t" attribute of "r" gives the tactic type; getValue returns null when it is
			// absent.
			tactic.setType(attributes.getValue("t"));
		}else if("t".equals(qName)){
			// A "t" outside any "r" creates no Time, so its text goes to the current message
			// instead.
			if(tactic!=null){
				time=new Time();
				time.setInterval(attributes.getValue("j"));
			}
		}else if("l".equals(qName)){
			message=new MyMessage();
		}
		if("curl".equals(qName)||"url".equals(qName)){
			text.setLength(0);
		}
		preTag=qName;
	}
}
