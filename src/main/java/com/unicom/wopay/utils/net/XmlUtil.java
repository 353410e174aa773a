/*
 * Turns an XML response string into a list of string maps. The input is first re-decoded from its
 * ISO-8859-1 bytes as UTF-8 or GBK, depending on its declaration. Two sentinel strings
 * short-circuit to a single error map; otherwise a DOM parse reads resultcode, reason and
 * optionally time into a status map. Each row element then yields one map keyed by its children's
 * param_id attributes, with the first row sharing the status map.
 */
package com.unicom.wopay.utils.net;

import android.text.TextUtils;

import com.unicom.wopay.utils.MyLog;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 解析xml字符创 的工具类
 */
public class XmlUtil {

	public XmlUtil() {
	}

	public static List<HashMap<String, String>> parseXml(String toparse_xml , String flag)
	{
		try {
			// Treats each char as one ISO-8859-1 byte to recover the raw bytes, then decodes them
			// as GBK when the declaration says so, else as UTF-8.
			if(toparse_xml.indexOf("encoding=\"GBK\"") == -1){
				toparse_xml = new String(toparse_xml.getBytes("ISO-8859-1"),"UTF-8");
			}else{
				toparse_xml = new String(toparse_xml.getBytes("ISO-8859-1"),"GBK");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		MyLog.e("zz", toparse_xml);
		String visitState = "";
		// These network-failure markers are plain ASCII, so the re-decode leaves them intact; each
		// yields one map with resultcode -6666666.
		if("error_no_network".equals(toparse_xml)){
			visitState = "error_no_network";
		}else if("error_conn_timeout".equals(toparse_xml)){
			visitState = "error_conn_timeout";
		}

		if (!TextUtils.isEmpty(visitState)) {
			map.put("visitState", visitState);
			map.put("resultcode", "-6666666");
			mList.add(map);
			return mList;
		}
		DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明，防止外部实体注入；不支持该特性的解析器照常解析
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		try {
			DocumentBuilder builder=factory.newDocumentBuilder();
			InputSource is=new InputSource(new StringReader(toparse_xml));

			Document doc=builder.parse(is);
			Element root=doc.getDocumentElement(); 

			Element resultcode=(Element)root.getElementsByTagName("resultcode").item(0);
			
			// A missing resultcode element or empty text throws here, and the outer catch then
			// returns an empty list.
			String resultcode_value=resultcode.getFirstChild().getNodeValue();
			
			Element reasonE=(Element)root.getElementsByTagName("reason").item(0);
			Element timeE=(Element)root.getElementsByTagName("time").item(0);
			String reason = "";
			String time = "-1";
			try {
				// time is only read for flag BB01; for other flags the map has no time entry.
				if("BB01".equals(flag)){
					time = timeE.getFirstChild().getNodeValue();
					map.put("time", time);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				reason = reasonE.getFirstChild().getNodeValue();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Example: resultcode -2, flag AB01 and reason x give error_-2_AB01, then error_2_AB01
			// once hyphens are removed, then error_2_AB01x; a code of 0 leaves visitState empty.
			if(!"0".equals(resultcode_value)){
				visitState = "error_"+resultcode_value+"_"+flag;
				visitState = visitState.replace("-", "");
				visitState += reason;
			}
			map.put("visitState", visitState);
			map.put("resultcode", resultcode_value);
			map.put("reason", reason);
			MyLog.e("zz", "visitState---"+visitState);
			MyLog.e("zz", "resultcode---"+resultcode_value);
			MyLog.e("zz", "reason---"+reason);
			MyLog.e("zz", "time---"+time);
			NodeList rows=root.getElementsByTagName("row");
			// With no rows the caller still gets the status map as the only entry.
			if(rows.getLength()==0){
				mList.add(map);
				return mList;
			}
			
			for(int i=0;i<rows.getLength();i++)
			{
				// Row 0 is merged into the status map; later rows start from empty maps, so only
				// the first carries visitState, resultcode and reason.
				if(i != 0){
					map = new HashMap<String, String>();
				}
				Element row=(Element)rows.item(i);
				
				NodeList childs=row.getChildNodes();
				for(int j=0;j<childs.getLength();j++)
				{
					Node node=childs.item(j);
					if(node.getNodeType()==Node.ELEMENT_NODE)
					{
						try {
							Element e=(Element)node;
							
							String param_id = e.getAttribute("param_id");
							String value = "";
							if(e.getFirstChild() != null){
								value = e.getFirstChild().getNodeValue();
							}
							MyLog.e("zz", "key---"+param_id+"---value---"+value);
							// A repeated param_id in one row overwrites the earlier value.
							map.put(param_id, value);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				MyLog.e("zz", "---------------------------------------");
				mList.add(map);
			}
		} catch (Exception e) {
			// A failure partway through the loop keeps the maps already added, so the result may
			// be partial.
			e.printStackTrace();
		}
		return mList;
	}


}
