package com.lanvelix.unicom.reader;

/**
 * Names the log of the key computations (util.UnionUtils logs under this class).
 */
public class Monitor {
}
