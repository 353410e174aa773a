package com.dranolia.gf.reader;

/**
 * Result of powerOn; the reader here has nothing to report in it.
 */
public class PowerOnResponse {
}
