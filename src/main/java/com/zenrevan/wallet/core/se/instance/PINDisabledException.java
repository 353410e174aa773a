/*
 * Checked exception with no constructor or state beyond its serial version.
 */
package com.zenrevan.wallet.core.se.instance;

public class PINDisabledException extends Exception {
    private static final long serialVersionUID = 1L;

}
