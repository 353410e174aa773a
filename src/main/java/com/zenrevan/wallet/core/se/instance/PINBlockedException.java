/*
 * Checked exception that makeCryptogram throws when the card answers with status word 0x69 0x83.
 */
package com.zenrevan.wallet.core.se.instance;

public class PINBlockedException extends Exception {
    private static final long serialVersionUID = 2424931755667032955L;

    public PINBlockedException() {
    }
}
