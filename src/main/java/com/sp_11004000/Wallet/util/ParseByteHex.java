/*
 * Forwards both hex conversions to RSAEncryptor's static methods, so their handling of null, odd
 * length and case comes from there.
 */
package com.sp_11004000.Wallet.util;

/**
 * 二进制与十六进制串互转 (实现在 RSAEncryptor)
 */
public class ParseByteHex {

    public static String parseByte2HexStr(byte buf[]) {
        return RSAEncryptor.parseByte2HexStr(buf);
    }

    public static byte[] parseHexStr2Byte(String hexStr) {
        return RSAEncryptor.parseHexStr2Byte(hexStr);
    }
}
