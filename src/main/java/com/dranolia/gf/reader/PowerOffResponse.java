package com.dranolia.gf.reader;

/**
 * Result of powerOff; the reader here has nothing to report in it.
 */
public class PowerOffResponse {
}
