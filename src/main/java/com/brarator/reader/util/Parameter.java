package com.brarator.reader.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map that upper-cases String keys in put, setAttribute, get, getAttribute, remove and
 * containsKey, so "9f38" and "9F38" are the same key. A null key throws NullPointerException.
 */
public class Parameter<V> implements Map<String, V> {
	
	private Map<String, V> map = null;
	
	/**
	 * Constructs an empty <tt>HashMap</tt> with the default initial capacity
	 * (16) and the default load factor (0.75).
	 */
	public Parameter(){
		map = new LinkedHashMap<String, V>();
	}
	
	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and the default load factor (0.75).
	 * 
	 * @param initialCapacity
	 *            the initial capacity.
	 * @throws IllegalArgumentException
	 *             if the initial capacity is negative.
	 */
	public Parameter(int initialCapacity){
		map = new HashMap<String, V>(initialCapacity);
	}
	
	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and load factor.
	 * 
	 * @param initialCapacity
	 *            the initial capacity.
	 * @param loadFactor
	 *            the load factor.
	 * @throws IllegalArgumentException
	 *             if the initial capacity is negative or the load factor is
	 *             nonpositive.
	 */ 
	public Parameter(int initialCapacity, float loadFactor){
		map = new HashMap<String, V>(initialCapacity, loadFactor);
	}
	
	public void clear() {
		map.clear();
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key.toString().toUpperCase());
	}
	
	public boolean containsValue(Object value) {
		// Values are compared as given, without case folding.
		return map.containsValue(value);
	}
	
	public Set<java.util.Map.Entry<String, V>> entrySet() {
		// Views are backed by the inner map and show the stored upper-case keys.
		return map.entrySet();
	}
	
	public boolean equals(Object o) {
		return map.equals(o);
	}
	
	public V get(Object key) {
		return map.get(key.toString().toUpperCase());
	}
	
	public V getAttribute(Object key) {
		return map.get(key.toString().toUpperCase());
	}
	
	public int hashCode() {
		return map.hashCode();
	}
	
	public boolean isEmpty(){
		return map.isEmpty();
	}
	
	public Set<String> keySet() {
		return map.keySet();
	}
	
	public V put(String key, V value) {
		return map.put(key.toString().toUpperCase(), value);
	}
	
	public void putAll(Map<? extends String, ? extends V> m) {
		// Goes through put, so keys differing only in case collapse into one entry. The last one
		// in the source map's iteration order wins.
		for(Map.Entry<? extends String, ? extends V>  entry: m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}
	
	public V remove(Object key) {
		return map.remove(key.toString().toUpperCase());
	}
	
	public V setAttribute(String key, V value) {
		// Same as put; getAttribute is likewise the same as get.
		return map.put(key.toString().toUpperCase(), value);
	}
	
	public int size(){
		return map.size();
	}
	
	public Collection<V> values(){
		return map.values();
	}

}
