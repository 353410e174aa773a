/*
 * Holds one shared string constant, read elsewhere by the name RSAKEY.
 */
package com.sp_11005000.wallet.client.framework.util;

public class Constant {
    public static final String RSAKEY = "";
}
