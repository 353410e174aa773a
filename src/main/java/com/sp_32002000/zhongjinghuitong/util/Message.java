/*
 * Holds one field of an encoded message together with its length and hex forms. getLen and
 * getHexLen recompute from dat on every call, overwriting whatever their setters stored.
 * getHexValue recomputes only when variable is 2. MessageConvert reads these getters to build the
 * body.
 */
package com.sp_32002000.zhongjinghuitong.util;

import org.apache.commons.lang.StringUtils;
import com.zenrevan.wallet.core.se.util.HexString;

public class Message {
    //1:输入的是16进制字符串。
    private int isHexString;

    public int getIsHexString() {
        return isHexString;
    }

    public void setIsHexString(int isHexString) {
        this.isHexString = isHexString;
    }

    //1:字符串 2:byte[]
    private int variable;

    public int getVariable() {
        return variable;
    }

    public void setVariable(int variable) {
        this.variable = variable;
    }

    private int len;

    /**
     * Uses the character count of dat, not its byte count, and replaces any value given to setLen;
     * a null dat throws.
     */
    public int getLen() {
        this.len = dat.length();
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    private String dat;

    public String getDat() {
        return dat;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    private String hexLen;

    public String getHexLen() {
        // Byte count in the default charset as four uppercase hex digits, e.g. 26 gives "001A".
        // Lengths above 65535 give more digits.
        this.setHexLen(StringUtils.leftPad(Integer.toHexString(dat.getBytes().length), 4, "0").toUpperCase());
        return hexLen;
    }

    public void setHexLen(String hexLen) {
        this.hexLen = hexLen;
    }

    private String hexValue;

    public String getHexValue() {
        // For any other variable value, returns only what setHexValue stored, which is null if it
        // was never set.
        if (2 == this.variable) {
            this.setHexValue(HexString.bytesToHexString(this.getDat().getBytes()));
        }
        return hexValue;
    }

    public void setHexValue(String hexValue) {
        this.hexValue = hexValue;
    }
}
