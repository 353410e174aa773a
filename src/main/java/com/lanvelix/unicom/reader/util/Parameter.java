package com.lanvelix.unicom.reader.util;

/**
 * The reader's attribute map: the same map with upper-cased keys as com.brarator.reader.util.Parameter.
 */
public class Parameter<V> extends com.brarator.reader.util.Parameter<V> {
}
