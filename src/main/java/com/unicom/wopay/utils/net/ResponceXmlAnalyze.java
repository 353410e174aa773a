/*
 * Walks an XmlPullParser over a service response and fills a ResponceXmlBean with header fields
 * and the rows of selected result sets. The three methods share one event loop and differ in which
 * set ids they keep, whether resultpage is read, and logging. Across events they track the current
 * set id, the row map being built and the list of kept rows. Kept rows reach the bean only when a
 * results end tag is seen, and any exception makes the method return null.
 */
package com.unicom.wopay.utils.net;

import com.unicom.wopay.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ResponceXmlAnalyze {
	private final static String TAG = ResponceXmlAnalyze.class.getSimpleName();

	/**
	 * 解析接口返回的xml，收集结果集201和301的行
	 * @param response	接口返回xml的解析器
	 * @return	ResponceXmlBean
	 */
	public static ResponceXmlBean analyzeXml(XmlPullParser response) {
		// The bean is created only at START_DOCUMENT, so the parser must still be at the document
		// start; otherwise the first setter call throws and the method returns null.
		ResponceXmlBean xml = null;
		ArrayList<HashMap<String, String>> results=new ArrayList<HashMap<String,String>>();
		HashMap<String, String> row=null;
		String set_id = "";
		if (response != null) {
			try {
				int eventType = response.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// getName is null for text events, but nodeName is only compared in the tag
					// cases.
					String nodeName = response.getName();
					switch (eventType) {
					// 文档开始事件,在这里可以初始化一些数据
					case XmlPullParser.START_DOCUMENT:
						xml = new ResponceXmlBean();
						break;
					// 节点开始事件,多是做一些xml的解析工作
					case XmlPullParser.START_TAG:
						if (nodeName.equals("resultcode")) {
							// nextText advances to this element's end tag, so the END_TAG case
							// below never sees the end of resultcode, reason, time, resultpage or
							// col.
							xml.setResultcode(response.nextText());
						} else if (nodeName.equals("reason")) {
							xml.setReason(response.nextText());
						} else if (nodeName.equals("time")) {
							xml.setTime(response.nextText());
						} else if (nodeName.equals("resultpage")) {
							xml.setResultpage(response.nextText());
						}
						if (!nodeName.equals("results")) {
							if (nodeName.equals("result")) {
								// The set id is read by position as the third attribute of result,
								// and the col key below as the second attribute of col, so
								// attribute order in the response matters.
								set_id=response.getAttributeValue(2);
							}else if (nodeName.equals("row")) {
								row=new HashMap<String, String>();
							}else if (nodeName.equals("col")) {
								String param_id=response.getAttributeValue(1);
								String value=response.nextText();
								// Values are keyed by the col id, so a repeated id within one row
								// keeps only the last value.
								row.put(param_id, value);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						if (!nodeName.equals("col")) {
							if (nodeName.equals("row")) {
								// Rows from set 201 or 301 are kept and all others discarded; the
								// two ids exclude each other, so a row is added at most once.
								if(set_id.equals("201")){
									MyLog.e("xml_analyz", "___201101+++++++++++"+row.get("201101"));
									results.add(row);
								}
								if(set_id.equals("301")){
									MyLog.e("xml_analyz", "___301101-----------"+row.get("301101"));
									results.add(row);
								}
								
								// The next row start creates a fresh map, so each kept row is a
								// separate map.
								row=null;
							}else if (nodeName.equals("result")) {
								// Leaving a result clears the set id, so a row outside any result
								// matches no kept id.
								set_id = "";
							}
							else if (nodeName.equals("results")) {
								// Kept rows are attached only here; if the response has no results
								// element, setResults is never called.
								xml.setResults(results);
							}
						}
						break;
					}
					eventType = response.next();
				}
				// Can still be null if no START_DOCUMENT event was seen.
				return xml;
			} catch (Exception e) {
				e.printStackTrace();
				xml = null;
			}
		}
		// Reached with null when the parser is null or parsing threw.
		return xml;
	}

	/**
	 * 解析接口返回的xml，收集结果集201和202的行
	 * @param response	接口返回xml的解析器
	 * @return	ResponceXmlBean
	 */
	public static ResponceXmlBean analyzeXml2(XmlPullParser response) {
		ResponceXmlBean xml = null;
		ArrayList<HashMap<String, String>> results=new ArrayList<HashMap<String,String>>();
		HashMap<String, String> row=null;
		String set_id = "";
		if (response != null) {
			try {
				int eventType = response.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String nodeName = response.getName();
					switch (eventType) {
					// 文档开始事件,在这里可以初始化一些数据
					case XmlPullParser.START_DOCUMENT:
						xml = new ResponceXmlBean();
						break;
					// 节点开始事件,多是做一些xml的解析工作
					case XmlPullParser.START_TAG:
						if (nodeName.equals("resultcode")) {
							// Unlike analyzeXml, resultpage is not read here.
							xml.setResultcode(response.nextText());
						} else if (nodeName.equals("reason")) {
							xml.setReason(response.nextText());
						} else if (nodeName.equals("time")) {
							xml.setTime(response.nextText());
						}
						if (!nodeName.equals("results")) {
							if (nodeName.equals("result")) {
								set_id=response.getAttributeValue(2);
							}else if (nodeName.equals("row")) {
								row=new HashMap<String, String>();
							}else if (nodeName.equals("col")) {
								String param_id=response.getAttributeValue(1);
								String value=response.nextText();
								row.put(param_id, value);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						if (!nodeName.equals("col")) {
							if (nodeName.equals("row")) {
								// Rows from sets 201 and 202 are kept; 301 is not kept here,
								// unlike analyzeXml.
								if(set_id.equals("201")||set_id.equals("202")){
									results.add(row);
								}
								row=null;
							}else if (nodeName.equals("result")) {
								set_id = "";
							}
							else if (nodeName.equals("results")) {
								xml.setResults(results);
							}
						}
						break;
					}
					eventType = response.next();
				}
				return xml;
			} catch (Exception e) {
				e.printStackTrace();
				xml = null;
			}
		}
		return xml;
	}
	/**
	 * Same walk as analyzeXml2, but it keeps rows from sets 201, 202, 301, 401 and 501 and logs
	 * the reason and every col read.
	 */
	public static ResponceXmlBean analyzeXml3(XmlPullParser response) {
		ResponceXmlBean xml = null;
		ArrayList<HashMap<String, String>> results=new ArrayList<HashMap<String,String>>();
		HashMap<String, String> row=null;
		String set_id = "";
		if (response != null) {
			try {
				int eventType = response.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String nodeName = response.getName();
					switch (eventType) {
					// 文档开始事件,在这里可以初始化一些数据
					case XmlPullParser.START_DOCUMENT:
						xml = new ResponceXmlBean();
						break;
					// 节点开始事件,多是做一些xml的解析工作
					case XmlPullParser.START_TAG:
						if (nodeName.equals("resultcode")) {
							xml.setResultcode(response.nextText());
						} else if (nodeName.equals("reason")) {
							xml.setReason(response.nextText());
							MyLog.e(TAG, "reason="+xml.getReason());
						} else if (nodeName.equals("time")) {
							xml.setTime(response.nextText());
						}
						if (!nodeName.equals("results")) {
							if (nodeName.equals("result")) {
								set_id=response.getAttributeValue(2);
							}else if (nodeName.equals("row")) {
								row=new HashMap<String, String>();
							}else if (nodeName.equals("col")) {
								String param_id=response.getAttributeValue(1);
								String value=response.nextText();
								row.put(param_id, value);
								// Logged once per col, so large responses produce one log line per
								// value.
								MyLog.e(TAG, "param_id="+param_id+";value="+value);
							}
						}

						break;

					case XmlPullParser.END_TAG:
						if (!nodeName.equals("col")) {
							if (nodeName.equals("row")) {
								if(set_id.equals("201")||set_id.equals("202")||set_id.equals("301")||set_id.equals("401")||set_id.equals("501")){
									results.add(row);
								}
								row=null;
							}else if (nodeName.equals("result")) {
								set_id = "";
							}
							else if (nodeName.equals("results")) {
								// Results are attached only when the results element closes, as in
								// the other two methods.
								xml.setResults(results);
							}
						}
						break;
					}
					eventType = response.next();
				}
				return xml;
			} catch (Exception e) {
				e.printStackTrace();
				xml = null;
			}
		}
		return xml;
	}
}
