package com.lanvelix.unicom.reader;

/**
 * Result of powerOn; the reader here has nothing to report in it.
 */
public class PowerOnResponse {
}
