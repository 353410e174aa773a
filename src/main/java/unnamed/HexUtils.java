/*
 * Converts between byte arrays and uppercase hex text and swaps the two 4-bit halves of each byte.
 * SeManager uses these helpers to build APDUs, log them and decode the BCD digits of the ICCID.
 */
package unnamed;

import android.text.TextUtils;

public final class HexUtils {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String toHexString(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        return toHexString(byteArray, 0, byteArray.length, false);
    }

    public static String toHexString(byte[] byteArray, int offset, int length, boolean reverse) {
        StringBuilder sb = new StringBuilder();
        int endCount = length + 0;
        for (int i = 0; i < endCount; i++) {
            byte b = byteArray[i];
            // b >> 4 sign-extends, so the & 15 mask is needed. For 0xA5 (-91), -91 >> 4 is -6, and
            // -6 & 15 is 10, giving 'A'. Then b & 15 is 5, giving "A5".
            sb.append("" + HEX_DIGITS[b >> 4 & 15] + HEX_DIGITS[b & 15]);
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        }
        int length = hex.length();
        // Sized to the character count as an upper bound, since whitespace and digit pairs make
        // fewer bytes. The filled part is copied out at the end.
        byte[] buffer = new byte[length];
        boolean firstDigitFound = false;
        byte temp = (byte) 0;
        int byteCount = 0;
        for (int i = 0; i < length; i++) {
            char character = hex.charAt(i);
            // Character.digit returns -1 for a non-hex char. Whitespace is skipped, so "0A 1f"
            // gives {0x0A, 0x1F}, and any other char throws.
            byte quartet = (byte) Character.digit(character, 16);
            if (quartet == (byte) -1) {
                if (!Character.isWhitespace(character)) {
                    throw new IllegalArgumentException("Not HexString character: " + character);
                }
            } else if (firstDigitFound) {
                byte b = (byte) (quartet | temp);
                buffer[byteCount] = b;
                byteCount++;
                firstDigitFound = false;
            } else {
                firstDigitFound = true;
                temp = (byte) (quartet << 4);
            }
        }
        // A dangling high nibble means an odd digit count, as in "ABC", and throws. Null or empty
        // input returns null before this point.
        if (!firstDigitFound) {
            byte[] result = new byte[byteCount];
            System.arraycopy(buffer, 0, result, 0, byteCount);
            return result;
        }
        throw new IllegalArgumentException("odd number of characters.");
    }

    public static byte[] swapNibbles(byte[] original) {
        byte[] modified = new byte[original.length];
        int i = 0;
        while (i < original.length) {
            // Both halves are masked after shifting, so sign extension cannot leak in: 0x98
            // becomes 0x89.
            modified[i] = (byte) (((byte) ((byte) (original[i] >> 4) & 15)) | ((byte) ((byte) (original[i] << 4) & 240)));
            i++;
        }
        return modified;
    }
}
