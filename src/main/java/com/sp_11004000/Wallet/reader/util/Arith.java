/*
 * Adds doubles through their decimal string forms, so 0.1 + 0.2 gives 0.3.
 */
package com.sp_11004000.Wallet.reader.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 */
public class Arith {

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
