/*
 * Converts between ints, byte arrays and upper-case hex strings. StringUtil uses these methods to
 * build length-prefixed fields and to parse hex-encoded responses.
 */
package com.sp_11003000.common.crypto;

import java.util.Locale;

/**
 * 十六进制工具类。
 */
public final class HexUtil {

    /**
     * The hex text is padded to an even number of digits and then fitted to exactly digits
     * characters. For example, toPaddedHex(5, 4) gives "5", then "05", and finally "0005".
     */
    public static String toPaddedHex(int n, int digits) {
        String hexStr = Integer.toHexString(n);
        if (hexStr.length() % 2 == 1) {
            hexStr = "0" + hexStr;
        }
        hexStr = hexStr.toUpperCase();
        return padLeftWithZeros(hexStr, digits);
    }

    /** 左侧补零至指定长度，超长时截取前 digits 位。 */
    private static String padLeftWithZeros(String str, int digits) {
        String padded = "";
        for (int i = 0; i < digits - str.length(); i++) {
            padded = padded + "0";
        }
        padded = padded + str;
        return padded.substring(0, digits);
    }

    public static final String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0x80 to 0xFF, and single digits get a
            // leading zero. For example, the byte -1 becomes "FF" and the byte 10 becomes "0A".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static final byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length();
        // An odd-length input is treated as if it had a leading zero. For example, "ABC" becomes
        // "0ABC" and then {0x0A, 0xBC}. Non-hex pairs make parseInt throw NumberFormatException.
        if (len % 2 != 0) {
            hex = "0" + hex;
            len++;
        }
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static int hexToInt(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int sum = 0;
        // The loop walks the string from the last character to the first, adding each digit times
        // 16 raised to its position. For example, "1F" gives 15*1 + 1*16 = 31. Letters map by
        // subtracting 55, so 'A' becomes 10.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int num;
            if (c >= 48 && c <= 57) {
                num = c - 48;
            } else {
                num = c - 55;
            }
            sum = (int) (sum + num * Math.pow(16, max - i));
        }
        return sum;
    }
}
