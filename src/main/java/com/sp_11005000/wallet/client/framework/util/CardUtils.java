/*
 * Builds two length-prefixed strings from values read out of a Parameter. Each method appends one
 * StringUtils.builderTlV result per value, in its own fixed order, and ends with a constant
 * "000000" value or a value chosen from scriptResult. The joined text is treated as hex, two
 * characters per byte. It is decoded, prefixed with a two-byte byte count and encoded again
 * through HexBinary.
 */
package com.sp_11005000.wallet.client.framework.util;

import com.brarator.reader.util.Parameter;

import java.nio.ByteBuffer;

public class CardUtils {
    private static final String TAG = "";
    public static String builerSendICSystemData(Parameter<String> par){
        StringBuffer requestData = new StringBuffer();
        String tag9F26= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F26));
        String tag9F27= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F27));
        String tag9F10= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F10));
        String tag9F37= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F37));
        String tag9F36= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F36));
        String tag95= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag95));
        String tag9A= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9A));
        String tag9C = par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9C));
        String tag9F02 = par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F02));
        String tag5F2A= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag5F2A));
        String tag82= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag82));
        String tag9F1A= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F1A));
        String tag9F03= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F03));

        // This value is a constant, not read from par.
        String tag9F33= "000000";
        requestData.append(StringUtils.builderTlV("",tag9F33));

        // Example: 40 characters give hexLength 20. The buffer holds 22 bytes, and ByteBuffer's
        // default big-endian order writes the prefix as 0x00 0x14. The cast to short wraps for
        // counts above 32767.
        int hexLength=requestData.length()/2;
        ByteBuffer result=ByteBuffer.allocate(hexLength+2);

        result.putShort((short)hexLength);
        result.put(HexBinary.decode(requestData.toString()));

        return HexBinary.encode(result.array());
    }
    public static String builerNotifyICSystemData(Parameter<String> par,String scriptResult){
        StringBuffer requestData = new StringBuffer();
        String tag9F33= "000000";
        requestData.append(StringUtils.builderTlV("",tag9F33));

        String tag95= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag95));
        String tag9F37= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F37));
        String tag9F10= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F10));
        String tag9F26= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F26));
        String tag9F36= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F36));
        String tag82= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag82));
        String scriptResultLength ="";
        // scriptResult must not be null, since equals is called on it. Input matching neither
        // comparison gets ten zeros.
        if (scriptResult.equals("")){
            scriptResultLength ="";
        }else if(scriptResult.equals("")){
            scriptResultLength ="";
        }else{
            scriptResultLength ="0000000000";
        }
        requestData.append(StringUtils.builderTlV("",scriptResultLength));

        String tag9F1A= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9F1A));
        String tag9A= par.getAttribute("");
        requestData.append(StringUtils.builderTlV("",tag9A));
        // The length prefix is built the same way as in builerSendICSystemData.
        int hexLength=requestData.length()/2;
        ByteBuffer result=ByteBuffer.allocate(hexLength+2);

        result.putShort((short)hexLength);
        result.put(HexBinary.decode(requestData.toString()));

        return HexBinary.encode(result.array());
    }
}
