/*
 * Provides string helpers for the payment flow: timestamps and random serials, validation, amount
 * formatting, and the hex length-value encoding used in messages. Field builders produce hex text
 * with a byte-length prefix. parseResponseAttributes reverses that form for a counted list of
 * UTF-16BE values, relying on HexUtil for all hex conversions.
 */
package com.sp_11003000.common.util;

import com.sp_11003000.common.crypto.HexUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 字符串工具类。
 */
public final class StringUtil {

    /**
     * This charset, UTF-16BE, is used both to encode LV4 values and to decode response attributes.
     * Each character in the basic plane takes two bytes.
     */
    private static String charsetName = "UTF_16BE";

    /**
     * One shared SecureRandom serves randomDigits and randomAlphanumeric.
     */
    private static final Random RANDOM = new SecureRandom();

    public static String currentTimestamp() {
        // Produces a 17-digit local time with milliseconds, such as yyyyMMddHHmmssSSS.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(new Date());
    }

    /**
     * Builds length digits, each from 0 to 9. A zero or negative length gives an empty string.
     */
    public static String randomDigits(int length) {
        StringBuffer sb = new StringBuffer();
        Random random = RANDOM;
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static String toTrimmedString(Object value) {
        String result = "";
        if (null == value) {
            result = "";
        } else if (!StringUtil.isEmpty((String) value)) {
            result = String.valueOf(value).trim();
        }
        return result;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * Returns true as soon as one argument is null or empty. With no arguments at all, it returns
     * false.
     */
    public static boolean anyEmpty(String... strs) {
        boolean result = false;
        for (String str : strs) {
            if (isEmpty(str)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static String generateSerialNo() {
        StringBuffer serialNo = new StringBuffer("");
        // The serial is "TSM" plus a 14-digit local time, plus "02", plus 8 random digits, for 27
        // characters in total.
        serialNo.append("TSM").append(formatNow("yyyyMMddHHmmss")).append("02").append(randomDigits(8));
        return serialNo.toString();
    }

    public static String formatNow(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static String randomAlphanumeric() {
        Random random = RANDOM;
        String str = "";
        // Builds 48 characters. Each position is a letter or a digit with equal chance. A letter
        // is upper case (65) or lower case (97) with equal chance, offset by 0 to 25.
        for (int i = 0; i < 48; i++) {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) {
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                str += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                str += String.valueOf(random.nextInt(10));
            }
        }
        return str;
    }

    public static boolean isNumeric(String str) {
        boolean isNumericParam = false;
        if (!StringUtil.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                // Character.isDigit also accepts non-ASCII Unicode digits. A null or empty input
                // returns false.
                if (!Character.isDigit(str.charAt(i))) {
                    return isNumericParam;
                }
            }
            isNumericParam = true;
        }
        return isNumericParam;
    }

    public static boolean isValidCardNumber(String cardNumber) {
        // Only the length is checked: 15 to 19 characters pass, and the content is not examined.
        return cardNumber != null && cardNumber.length() >= 15 && cardNumber.length() <= 19;
    }

    public static String removeSpaces(String paramStr) {
        String paramStrRs = paramStr;
        if (!StringUtil.isEmpty(paramStr)) {
            // Only the space character is removed; tabs and other whitespace inside the string
            // remain.
            paramStrRs = paramStr.replaceAll(" ", "").trim();
        }
        return paramStrRs;
    }

    public static String trimOrEmpty(String s) {
        return s != null ? s.trim() : "";
    }

    public static String formatAmount(String amountStr) {
        String formattedAmount = "0.00";
        if (isEmpty(amountStr)) {
            formattedAmount = "0.00";
        } else {
            // Non-numeric input makes parseDouble throw NumberFormatException. Locale.US fixes '.'
            // as the separator, with no grouping. For example, "5" gives "5.00" and "1234.5" gives
            // "1234.50".
            double amount = Double.parseDouble(amountStr);
            if (amount == 0d) {
                formattedAmount = "0.00";
            } else {
                DecimalFormat df = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
                formattedAmount = df.format(amount);
            }
        }
        return formattedAmount;
    }

    /**
     * Converts a yuan amount to cents by string surgery, not arithmetic. The fraction is padded or
     * cut to two digits, with no rounding. For example, "12.5" gives "1250", "1.239" gives "123",
     * "0.05" gives "05", "12" gives "1200", and "" gives "00". Without a dot, nothing is parsed.
     */
    public static String toCents(String amountStr) {
        amountStr = trimOrEmpty(amountStr);
        String hairs = "00";
        int index = amountStr.indexOf(".");
        if (index == -1) {
            hairs = amountStr + "00";
        } else {
            String yuan = amountStr.substring(0, index);
            if (yuan.length() <= 0) {
                yuan = "0";
            }
            hairs = amountStr.substring(index + 1, amountStr.length());
            if (hairs.length() <= 0) {
                hairs = "00";
            }
            if (hairs.length() == 1) {
                hairs = hairs + "0";
            }
            if (hairs.length() > 2) {
                hairs = hairs.substring(0, 2);
            }
            int yuanInt = Integer.parseInt(yuan);
            // A zero yuan part is dropped, so amounts under one yuan keep only the two cent
            // digits.
            if (yuanInt > 0) {
                hairs = yuan + hairs;
            }
        }
        return hairs;
    }

    /**
     * Encodes a value as UTF-16BE hex with a 4-hex-digit byte count in front. For example, "AB"
     * gives bytes 00 41 00 42, so the count is 4 and the result is "000400410042". A null or empty
     * value gives "0000".
     */
    public static String buildLv4Field(String lv4Value) {
        String lv4Result = "0000";
        if (!isEmpty(lv4Value)) {
            try {
                String hexValue = HexUtil.bytesToHex(lv4Value.getBytes(charsetName));
                String hexLen = HexUtil.toPaddedHex(hexValue.length() / 2, 4);
                lv4Result = hexLen + hexValue;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        LoggerUtil.log("createLV4," + lv4Value + ":" + lv4Result);
        return lv4Result;
    }

    /**
     * The data must already be hex. Its length divided by 2 is the byte count, written as 2 hex
     * digits. For example, "ABCD" gives "02ABCD", and empty data gives "00".
     */
    public static String buildLv2Field(String data) {
        String lv2 = "00";
        if (!isEmpty(data)) {
            String hexLen = HexUtil.toPaddedHex(data.length() / 2, 2);
            lv2 = hexLen + data;
        }
        LoggerUtil.log("createLV2," + data + ":" + lv2);
        return lv2;
    }

    public static String decodeDoubleHexUtf16(String paramStr) {
        String paramStrRs = "";
        if (!isEmpty(paramStr)) {
            try {
                // The input is hex of text that is itself hex. The first pass yields that inner
                // hex using the default charset, and the second pass yields UTF-16BE bytes. Any
                // failure gives "".
                byte[] bs = HexUtil.hexToBytes(paramStr);
                String tStr = new String(bs);
                bs = HexUtil.hexToBytes(tStr);
                tStr = new String(bs, charsetName);
                paramStrRs = tStr;
            } catch (Exception e) {
                paramStrRs = "";
            }
        }
        return paramStrRs;
    }

    /**
     * Expects a 4-hex-digit item count, then for each item a 4-hex-digit byte length and that many
     * bytes of UTF-16BE hex. For example, "0001" + "0004" + "00410042" gives ["AB"]. Input shorter
     * than the counts declare throws StringIndexOutOfBoundsException.
     */
    public static List parseResponseAttributes(String hexString) {
        List parsedParams = new ArrayList();
        int offset = 0;
        String hexLen = hexString.substring(offset, offset + 4);
        offset += 4;
        int itemsCount = HexUtil.hexToInt(hexLen);
        for (int i = 0; i < itemsCount; i++) {
            hexLen = hexString.substring(offset, offset + 4);
            offset += 4;
            // The length counts bytes, so it is doubled to get the number of hex characters to
            // read.
            int valLen = HexUtil.hexToInt(hexLen) * 2;
            String hexVal = hexString.substring(offset, offset + valLen);
            offset += valLen;
            hexVal = decodeHexUtf16(hexVal);
            parsedParams.add(hexVal);
        }
        LoggerUtil.log("响应数据解析,参数个数:" + itemsCount + ",属性值:" + parsedParams);
        return parsedParams;
    }

    /**
     * Hex is decoded straight to UTF-16BE text. A null or empty input, or any decoding failure,
     * gives "".
     */
    private static String decodeHexUtf16(String paramStr) {
        String paramStrRs = "";
        if (!isEmpty(paramStr)) {
            try {
                byte[] bs = HexUtil.hexToBytes(paramStr);
                paramStrRs = new String(bs, charsetName);
            } catch (Exception e) {
                paramStrRs = "";
            }
        }
        return paramStrRs;
    }
}
