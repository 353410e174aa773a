package com.unicom.wopay.utils.net;

import java.util.ArrayList;
import java.util.HashMap;

/** A parsed server reply: result code, reason, time, page and the rows of the result sets. */
public class ResponceXmlBean {
	private String resultcode, reason, time, resultpage;
	private ArrayList<HashMap<String, String>> results;

	public String getResultcode() { return resultcode; }
	public void setResultcode(String v) { resultcode = v; }
	public String getReason() { return reason; }
	public void setReason(String v) { reason = v; }
	public String getTime() { return time; }
	public void setTime(String v) { time = v; }
	public String getResultpage() { return resultpage; }
	public void setResultpage(String v) { resultpage = v; }
	public ArrayList<HashMap<String, String>> getResults() { return results; }
	public void setResults(ArrayList<HashMap<String, String>> v) { results = v; }
}
