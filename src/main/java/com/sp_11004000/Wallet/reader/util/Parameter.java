/*
 * Wraps a HashMap as a raw Map whose String keys are upper-cased on put, get, containsKey and
 * remove, so "9f38" and "9F38" are one entry. keySet, entrySet and values return the inner map's
 * own views.
 */
package com.sp_11004000.Wallet.reader.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Parameter implements Map {
	private Map proxy = null;

	public Parameter() {
		proxy = new HashMap();
	}

	public Parameter(int initialCapacity) {
		proxy = new HashMap(initialCapacity);
	}

	public Parameter(int initialCapacity, float loadFactor) {
		proxy = new HashMap(initialCapacity, loadFactor);
	}

	/**
	 * A null key throws NullPointerException here. A non-String key in get or remove is matched by
	 * its toString text.
	 */
	private String convertKey(String key) {
		return key.toUpperCase();
	}

	public void clear() {
		proxy.clear();
	}

	public boolean containsKey(Object key) {
		return proxy.containsKey(convertKey(key.toString()));
	}

	public boolean containsValue(Object value) {
		return proxy.containsValue(value);
	}

	public Set entrySet() {
		return proxy.entrySet();
	}

	public boolean equals(Object o) {
		return proxy.equals(o);
	}

	public Object get(Object key) {
		return proxy.get(convertKey(key.toString()));
	}

	public int hashCode() {
		return proxy.hashCode();
	}

	public boolean isEmpty() {
		return proxy.isEmpty();
	}

	public Set keySet() {
		return proxy.keySet();
	}

	public Object setAttribute(String key, Object value) {
		return proxy.put(convertKey(key.toString()), value);
	}

	public Object getAttribute(Object key) {
		return proxy.get(convertKey(key.toString()));
	}

	public Object put(String key, Object value) {
		return proxy.put(convertKey(key.toString()), value);
	}

	/**
	 * Each entry goes through put, so its key is upper-cased. The loop's update step stores the
	 * entry that the body has just read, and a non-String key fails the cast.
	 */
	public void putAll(Map map) {
		Map.Entry e;
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); put(
				(String) e.getKey(), e.getValue()))
			e = (Map.Entry) iter.next();

	}

	public Object remove(Object key) {
		return proxy.remove(convertKey(key.toString()));
	}

	public int size() {
		return proxy.size();
	}

	public Collection values() {
		return proxy.values();
	}

	/**
	 * Casts the key to String, so a non-String key throws ClassCastException instead of being
	 * stored.
	 */
	public Object put(Object key, Object value) {
		return put((String)key, value);
	}
}
