package com.dranolia.gf.reader.util;

/**
 * Upper-case hex text of bytes ("9F38"); the same codec as com.sylador.HexUtil.
 */
public class HexBinary extends com.sylador.HexUtil {
}
