/*
 * Holds one route or menu row as a map from server parameter ids to string values, with a getter
 * and setter for each id, and builds the module URL from four of them. Equality and hashing
 * compare the whole map, so two beans holding the same values are equal.
 */
package com.unicom.wopay.utils.database.bean;

import java.io.Serializable;
import java.util.HashMap;

/** A route / menu entry (BB02, BB03 rows). Fields are keyed by the server's param ids. */
public class RounteBean implements Serializable {
	/**
	 * Fixed serial version; the map field is what gets serialized.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Backing store for every field. An id that was never set reads as "", but an id set to null
	 * reads as null, because the getters test containsKey.
	 */
	private HashMap<String, String> f = new HashMap<String, String>();

	/**
	 * All twenty-one id pairs follow this pattern. A new pair must use the same key string in both
	 * methods, or the getter never sees what the setter stored.
	 */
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
	public String get_201108() { return f.containsKey("201108") ? f.get("201108") : ""; }
	public void set_201108(String v) { f.put("201108", v); }
	public String get_201109() { return f.containsKey("201109") ? f.get("201109") : ""; }
	public void set_201109(String v) { f.put("201109", v); }
	public String get_201110() { return f.containsKey("201110") ? f.get("201110") : ""; }
	public void set_201110(String v) { f.put("201110", v); }
	public String get_201111() { return f.containsKey("201111") ? f.get("201111") : ""; }
	public void set_201111(String v) { f.put("201111", v); }
	public String get_201112() { return f.containsKey("201112") ? f.get("201112") : ""; }
	public void set_201112(String v) { f.put("201112", v); }
	public String get_201113() { return f.containsKey("201113") ? f.get("201113") : ""; }
	public void set_201113(String v) { f.put("201113", v); }
	public String get_201114() { return f.containsKey("201114") ? f.get("201114") : ""; }
	public void set_201114(String v) { f.put("201114", v); }
	public String get_201115() { return f.containsKey("201115") ? f.get("201115") : ""; }
	public void set_201115(String v) { f.put("201115", v); }
	public String get_201116() { return f.containsKey("201116") ? f.get("201116") : ""; }
	public void set_201116(String v) { f.put("201116", v); }
	public String get_201117() { return f.containsKey("201117") ? f.get("201117") : ""; }
	public void set_201117(String v) { f.put("201117", v); }
	public String get_201118() { return f.containsKey("201118") ? f.get("201118") : ""; }
	public void set_201118(String v) { f.put("201118", v); }
	public String get_201119() { return f.containsKey("201119") ? f.get("201119") : ""; }
	public void set_201119(String v) { f.put("201119", v); }
	public String get_201120() { return f.containsKey("201120") ? f.get("201120") : ""; }
	public void set_201120(String v) { f.put("201120", v); }
	public String get_201121() { return f.containsKey("201121") ? f.get("201121") : ""; }
	public void set_201121(String v) { f.put("201121", v); }

	/** The module's address: treaty://ip[:port] followed by its path (201112, 201105, 201106, 201107). */
	public String getRounteURL() {
		String port = get_201106();
		return get_201112() + "://" + get_201105() + (port.length() > 0 ? ":" + port : "") + get_201107();
	}

	/**
	 * Value equality over the map lets beans be compared or deduplicated in collections, and
	 * hashCode uses the same map so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) { return o instanceof RounteBean && f.equals(((RounteBean) o).f); }

	@Override
	public int hashCode() { return f.hashCode(); }
}
