package com.pelritix.baselib.crypto.util;

/**
 * Base64 text of bytes and back: Bouncy Castle's encoder.
 */
public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
