package com.dranolia.gf.reader.util;

/**
 * ARQC/ARPC/MAC computation with master or sub keys: the one of com.lanvelix.unicom.reader.util.
 */
public class UnionUtils extends com.lanvelix.unicom.reader.util.UnionUtils {
}
