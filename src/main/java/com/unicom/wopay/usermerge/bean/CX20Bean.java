package com.unicom.wopay.usermerge.bean;

import java.io.Serializable;
import java.util.HashMap;

/** An account of the same real name (CX20 row). Fields are keyed by the server's param ids. */
public class CX20Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private HashMap<String, String> f = new HashMap<String, String>();

	public String get_201101() { return f.containsKey("201101") ? f.get("201101") : ""; }
	public void set_201101(String v) { f.put("201101", v); }
	public String get_201102() { return f.containsKey("201102") ? f.get("201102") : ""; }
	public void set_201102(String v) { f.put("201102", v); }
}
