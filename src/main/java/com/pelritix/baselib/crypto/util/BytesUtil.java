package com.pelritix.baselib.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Bytes操作工具
 *
 */
public class BytesUtil {

    /**
     * Bytes转long
     *
     * @param ba long的bytes格式
     * @return 返回long格式的数字
     */
    private static long bytesToLong(byte[] ba) {
        return (8 != ba.length) ? -1L :
                ((long) ba[0] << 56 | (long) ba[1] << 48 & 0xffffffffffffffL |
                        (long) ba[2] << 40 & 0xffffffffffffL | (long) ba[3] << 32 & 0xffffffffffL |
                        (long) ba[4] << 24 & 0xffffffffL | (long) ba[5] << 16 & 0xffffffL |
                        (long) ba[6] << 8 & 0xffffL | ba[7] & 0xffL);
    }

    /**
     * Bytes转int
     *
     * @param ba int的bytes格式
     * @return 返回int格式的数字
     */
    public static int bytesToInt(byte[] ba) {
        return (4 != ba.length) ? -1 : (ba[0] << 24 | ba[1] << 16 & 0xffffff | ba[2] << 8 & 0xffff | ba[3] & 0xff);
    }

    /**
     * Bytes转short
     *
     * @param ba short的bytes格式
     * @return 返回short格式的数字
     */
    private static short bytesToShort(byte[] ba) {
        return (2 != ba.length) ? -1 : (short) ((short) ba[0] << 8 | (short) ba[1] & 0xff);
    }

    /**
     * Bytes转String
     *
     * @param ba String的bytes格式
     * @return 返回String
     */
    public static String bytesToString(byte[] ba) {
        String stream = null;
        try {
            stream = new String(ba, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            stream = new String(ba);
        }
        return stream;
    }

    /**
     * Bytes的索引位置开始的8个字节转化为long
     *
     * @param ba  源Bytes数组
     * @param idx Bytes的索引
     * @return 返回由索引位置开始的8个字节转化为long后的数字
     */
    public static long getLongFromBytes(byte[] ba, int idx) {
        if (idx + 8 > ba.length) {
            return -1;
        }
        byte[] baLong = new byte[8];
        System.arraycopy(ba, idx, baLong, 0, 8);
        return bytesToLong(baLong);
    }

    /**
     * Bytes的索引位置开始的4个字节转化为int
     *
     * @param ba  源Bytes数组
     * @param idx Bytes的索引
     * @return 返回由索引位置开始的4个字节转化为int后的数字
     */
    public static int getIntFromBytes(byte[] ba, int idx) {
        if (idx + 4 > ba.length) {
            return -1;
        }
        byte[] baInt = new byte[4];
        System.arraycopy(ba, idx, baInt, 0, 4);
        return bytesToInt(baInt);
    }

    /**
     * Bytes的索引位置开始的2个字节转化为short
     *
     * @param ba  源Bytes数组
     * @param idx Bytes的索引
     * @return 返回由索引位置开始的2个字节转化为short后的数字
     */
    public static short getShortFromBytes(byte[] ba, int idx) {
        if (idx + 2 > ba.length) {
            return -1;
        }
        byte[] baInt = new byte[2];
        System.arraycopy(ba, idx, baInt, 0, 2);
        return bytesToShort(baInt);
    }

    /**
     * Bytes的索引位置开始的指定长度为String
     *
     * @param ba     源Bytes数组
     * @param idx    Bytes的索引
     * @param length 转化的字节长度
     * @return 返回由索引位置开始的指定长度字节转化为String后的结果
     */
    public static String getStringFromBytes(byte[] ba, int idx, int length) {
        byte[] baRet = new byte[length];
        System.arraycopy(ba, idx, baRet, 0, length);
        return bytesToString(baRet);
    }

    /**
     * long转Bytes
     *
     * @param value 待转化的long数
     * @return 返回Bytes的结果
     */
    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        b[0] = (byte) ((value >> 56) & 0xff);
        b[1] = (byte) ((value >> 48) & 0xff);
        b[2] = (byte) ((value >> 40) & 0xff);
        b[3] = (byte) ((value >> 32) & 0xff);
        b[4] = (byte) ((value >> 24) & 0xff);
        b[5] = (byte) ((value >> 16) & 0xff);
        b[6] = (byte) ((value >> 8) & 0xff);
        b[7] = (byte) (value & 0xff);
        return b;
    }

    /**
     * int转Bytes
     *
     * @param value 待转化的int数
     * @return 返回Bytes的结果
     */
    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) ((value >> 24) & 0xff);
        b[1] = (byte) ((value >> 16) & 0xff);
        b[2] = (byte) ((value >> 8) & 0xff);
        b[3] = (byte) (value & 0xff);
        return b;
    }

    /**
     * short转Bytes
     *
     * @param value 待转化的short数
     * @return 返回Bytes的结果
     */
    public static byte[] shortToBytes(short value) {
        byte[] b = new byte[2];
        b[0] = (byte) ((value >> 8) & 0xff);
        b[1] = (byte) (value & 0xff);
        return b;
    }

    /**
     * String转Bytes
     *
     * @param value 待转化的String串
     * @return 返回Bytes的结果
     */
    public static byte[] stringToBytes(String value) {
        byte[] baStream = null;
        try {
            baStream = value.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            baStream = value.getBytes();
        }
        return baStream;
    }

    /**
     * 将long数字设置到指定位置的Bytes数组
     *
     * @param value 待设置的long数
     * @param ba    Bytes数组
     * @param idx   索引位置
     */
    public static void setLongInBytes(long value, byte[] ba, int idx) {
        if ((idx + 8) <= ba.length) {
            System.arraycopy(longToBytes(value), 0, ba, idx, 8);
        }
    }

    /**
     * 将int数字设置到指定位置的Bytes数组
     *
     * @param value 待设置的int数
     * @param ba    Bytes数组
     * @param idx   索引位置
     */
    public static void setIntInBytes(int value, byte[] ba, int idx) {
        if ((idx + 4) <= ba.length) {
            System.arraycopy(intToBytes(value), 0, ba, idx, 4);
        }
    }

    /**
     * 将short数字设置到指定位置的Bytes数组
     *
     * @param value 待设置的short数
     * @param ba    Bytes数组
     * @param idx   索引位置
     */
    public static void setShortInBytes(short value, byte[] ba, int idx) {
        if ((idx + 2) <= ba.length) {
            System.arraycopy(shortToBytes(value), 0, ba, idx, 2);
        }
    }

    /**
     * 将String设置到指定位置的Bytes数组
     *
     * @param value 待设置的String串
     * @param ba    Bytes数组
     * @param idx   索引位置
     */
    public static void setStringInBytes(String value, byte[] ba, int idx) {
        if (value == null || "".equals(value)) {
            return;
        }
        if ((value.length() + idx) <= ba.length) {
            byte[] baString = BytesUtil.stringToBytes(value);
            System.arraycopy(baString, 0, ba, idx, value.length());
        }
    }

    /**
     * 把一个字节数组追加到另一个字节数组
     *
     * @param bufDes    待追加的字节数组
     * @param bufSrc    原字节数组
     * @param pos       原字节数组追加的起始位置
     * @param srcLength 原字节数组中追加的数据长度
     * @return 追加后的数据
     * <p/>
     * 当【原字节数组中追加的数据长度】>【原字节数组可追加数据长度】时，
     * 将原字节数组中"起始位置"至"结束位置"的所有数据追加到待追加字节数组中
     */
    public static byte[] linkByteArray(byte[] bufDes, byte[] bufSrc, int pos, int srcLength) {
        int lenDes = bufDes.length;
        if ((pos + srcLength) > bufSrc.length) {
            srcLength = (bufSrc.length - pos);
        }
        byte[] bufRet = new byte[lenDes + srcLength];
        System.arraycopy(bufDes, 0, bufRet, 0, lenDes);
        System.arraycopy(bufSrc, pos, bufRet, lenDes, srcLength);
        return bufRet;
    }

    /**
     * 数组转化为字符串
     *
     * @param data the byte array to be converted
     * @return the byte array in HEX String
     */
    public static String binary2hex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(byte2hex(data[i]));
        }
        return sb.toString();
    }

    /**
     * 单个字节转化为字符串
     *
     * @param b the byte to be converted
     * @return the string of the byte in HEX String
     */
    public static String byte2hex(byte b) {
        return ("" + "0123456789abcdef".charAt(0xf & b >> 4) + "0123456789abcdef".charAt(b & 0xf));
    }

    /**
     * Convert the hex String to byte.
     *
     * @param hex the String to be converted
     * @return the byte
     */
    public static byte hex2byte(String hex) {
        char c = hex.charAt(0);
        byte l = (byte) (c >= 'A' ? c - 'A' + 10 : c - '0');
        c = hex.charAt(1);
        byte r = (byte) (c >= 'A' ? c - 'A' + 10 : c - '0');
        return (byte) (((l & 0xf) << 4) | (r & 0xf));
    }

    /**
     * Convert a HEX String to the byte array.
     *
     * @param hex the HEX String
     * @return the byte array
     */
    public static byte[] hex2binary(String hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i++, i++)
            baos.write(hex2byte(hex.substring(i)));
        return baos.toByteArray();
    }

    /**
     * Convert the int from network format to host format
     *
     * @param in the input bytes
     * @return the host value
     */
    public static long ntohl(byte[] in) {
        long out = 0;
        out |= (in[3] & 0xFF);
        out |= ((in[2] << 8) & 0xFF00);
        out |= ((in[1] << 16) & 0xFF0000);
        out |= (((long) in[0] << 24) & 0xFF000000L);
        return out;
    }

    /**
     * Convert int from host to network format
     *
     * @param hl the host value
     * @return the network format
     */
    public static byte[] htonl(long hl) {
        byte[] nbytes = new byte[4];
        nbytes[0] = (byte) ((hl & 0xFF000000) >> 24);
        nbytes[1] = (byte) ((hl & 0x00FF0000) >> 16);
        nbytes[2] = (byte) ((hl & 0x0000FF00) >> 8);
        nbytes[3] = (byte) (hl & 0x000000FF);
        return nbytes;
    }
}
