/*
 * Holds a cash-bill row as a map from param ids 201101 to 201107 to string values, with a getter
 * and setter per id.
 */
package com.unicom.wopay.wallet.model.bean;

import java.io.Serializable;
import java.util.HashMap;

/** A cash bill (CX13 row). Fields are keyed by the server's param ids. */
public class CX13Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Getters fall back to "" when an id is absent, so a row filled without some field still reads
	 * as empty text; a stored null comes back as null.
	 */
	private HashMap<String, String> f = new HashMap<String, String>();

	public String get_201101() { return f.containsKey("201101") ? f.get("201101") : ""; }
	public void set_201101(String v) { f.put("201101", v); }
	public String get_201102() { return f.containsKey("201102") ? f.get("201102") : ""; }
	public void set_201102(String v) { f.put("201102", v); }
	public String get_201103() { return f.containsKey("201103") ? f.get("201103") : ""; }
	public void set_201103(String v) { f.put("201103", v); }
	public String get_201104() { return f.containsKey("201104") ? f.get("201104") : ""; }
	public void set_201104(String v) { f.put("201104", v); }
	public String get_201105() { return f.containsKey("201105") ? f.get("201105") : ""; }
	public void set_201105(String v) { f.put("201105", v); }
	public String get_201106() { return f.containsKey("201106") ? f.get("201106") : ""; }
	public void set_201106(String v) { f.put("201106", v); }
	public String get_201107() { return f.containsKey("201107") ? f.get("201107") : ""; }
	public void set_201107(String v) { f.put("201107", v); }
}
