package com.lanvelix.unicom.reader;

/**
 * Result of powerOff; the reader here has nothing to report in it.
 */
public class PowerOffResponse {
}
