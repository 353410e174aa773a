/*
 * Converts between byte arrays and hex strings of two characters per byte; binary2hex emits
 * lowercase digits.
 */
package com.pelritix.baselib.crypto.util;

import java.io.ByteArrayOutputStream;

public class HexUtil {
    public static String binary2hex(byte[] data) {
        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < data.length; i++) {
            sb.append(byte2hex(data[i]));
        }
        return sb.toString();
    }

    public static String byte2hex(byte b) {
        // Shift binds tighter than &, so the high nibble is (b >> 4) & 0x0f, which drops sign
        // extension: byte -1 gives "ff".
        return "" + "0123456789abcdef".charAt(0x0f & b >> 4) + "0123456789abcdef".charAt(b & 0x0f);
    }

    public static byte hex2byte(String hex) {
        byte r;
        char c = hex.charAt(0);
        // Letters are offset from 'A', and the 0x0f mask below makes lowercase map the same: 'f'
        // gives 47, masked to 15.
        byte l = (byte) (c >= 'A' ? c - 'A' + 10 : c - '0');
        c = hex.charAt(1);
        r = (byte) (c >= 'A' ? c - 'A' + 10 : c - '0');

        return (byte) ((0x0f & l) << 4 | 0x0f & r);
    }

    public static byte[] hex2binary(String hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Steps by two characters; an odd-length string makes the last hex2byte call throw
        // StringIndexOutOfBoundsException.
        for(int i = 0; i < hex.length(); i++, i++) {
            baos.write(hex2byte(hex.substring(i)));
        }

        return baos.toByteArray();
    }

    public static void main(String[] args) {
        String message = "hello, world!";
        System.out.println(binary2hex(message.getBytes()));
        System.out.println(new String(hex2binary(binary2hex(message.getBytes()))));
    }
}
