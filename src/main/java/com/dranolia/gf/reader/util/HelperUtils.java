/*
 * Parses hex-encoded BER-TLV card data into tag-keyed Parameter maps, splits issuer script
 * templates into their commands, cuts log records by a tag-length format list, and makes random
 * hex data. Each walker moves a character position through the string, reading a one- or two-byte
 * tag with getUnionTag and then a length whose byte count is doubled to count hex characters. The
 * TLV walkers differ mainly in which tags they step over whole and which they step into. Because
 * of this, a template and its children can land in the same flat map.
 */
package com.dranolia.gf.reader.util;

import com.dranolia.gf.reader.TL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Set;

public class HelperUtils {

    /**
     * Shared by every call here. Its debug output appears only when the switchDebug property is
     * true.
     */
    private static final Config LOG = Config.getLogger(HelperUtils.class);

    /**
     * A first byte whose low five bits are all set marks a two-byte tag: "9F38..." gives 0x9F &
     * 0x1F = 0x1F, so "9F38"; "84..." gives 0x04, so "84". Longer tags are not recognised, and
     * input too short for the tag throws StringIndexOutOfBoundsException.
     */
    public static String getUnionTag(String hexTagAndValue) {
        int i = Integer.parseInt(hexTagAndValue.substring(0, 2), 16);
        return ((i & 0x1F) == 0x1F ? hexTagAndValue.substring(0, 4) : hexTagAndValue.substring(0, 2));
    }


    /**
     * 解析应用选择返回tlv值
     */
    public static Parameter<String> parseADFResTlvS(String hexResPSEData) {
        if (hexResPSEData == null || hexResPSEData.equals("") || hexResPSEData.length() == 0) {
            throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
        }
        int totalLen = hexResPSEData.length();
        Parameter<String> tvs = new Parameter<>();
        int position = 0;
        // Listed tags are stepped over whole. Any other tag is stored with its full value and then
        // entered, so its children follow in the same map. Example "6F0A8408A000000333010101": 6F
        // is stored and position moves 4 to "84". 84 is stored with its 8 bytes, and position
        // moves 20 to the end.
        while (position < totalLen) {
            String cardData = hexResPSEData.substring(position);
            String tag = getUnionTag(cardData);
            int tagLen = tag.length();
            // Only the single-byte length form is read. The length counts bytes, so the value
            // spans twice as many hex characters.
            int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen + 2), 16);
            String hexValue = cardData.substring(tag.length() + 2, tag.length() + 2 + lenght * 2);
            if (tag.equals("84") || tag.equals("50") || tag.equals("87") || tag.equals("9F38") || tag.equals("5F2D") || tag.equals("9F11") ||
                    tag.equals("9F12") || tag.equals("9F4D")) {
                tvs.put(tag, hexValue);
                position += hexValue.length() + 2 + tag.length();
            } else {
                tvs.put(tag, hexValue);
                position += tag.length() + 2;
            }
        }
        return tvs;
    }

    public static Parameter<String> paseReadRecordPSETlvS(String hexRecordResPSEData) {
        if (hexRecordResPSEData == null || hexRecordResPSEData.equals("") || hexRecordResPSEData.length() == 0) {
            throw new IllegalArgumentException("传入要解析的读取记录的pse数据不能为空");
        }
        if (!hexRecordResPSEData.startsWith("70")) {
            throw new IllegalArgumentException("数据格式非法");
        }
        int totalLen = hexRecordResPSEData.length();
        Parameter<String> tvs = new Parameter<>();
        int position = 0;
        // Primitive versus constructed is taken from bit 0x20 of the first tag byte, not from a
        // tag list. 0x70 has it set, so the walk steps inside the record. 0x5A & 0x20 = 0, so a 5A
        // value is passed over.
        while (position < totalLen) {
            String cardData = hexRecordResPSEData.substring(position);
            String tag = getUnionTag(cardData);
            int tagLen = tag.length();
            int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen + 2), 16);
            String hexValue = cardData.substring(tag.length() + 2, tag.length() + 2 + lenght * 2);
            // Primitive tags have their values skipped; constructed tags are entered as templates.
            if ((Integer.parseInt(tag.substring(0, 2), 16) & 0x20) == 0) {
                tvs.put(tag, hexValue);
                position += hexValue.length() + 2 + tag.length();
            } else {
                tvs.put(tag, hexValue);
                position += tag.length() + 2;


            }
        }
        return tvs;
    }

    public static Parameter<String> getPSEFCITlvS(String hexResPSEData) {
        if (hexResPSEData == null || hexResPSEData.equals("") || hexResPSEData.length() == 0) {
            throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
        }
        int totalLen = hexResPSEData.length();
        Parameter<String> tvs = new Parameter<>();
        int position = 0;
        // Same walk as parseADFResTlvS, but the tags stepped over whole are 84, 88, 5F2D, 9F11 and
        // 9F4D. Every other tag is entered as a template.
        while (position < totalLen) {
            String cardData = hexResPSEData.substring(position);
            String tag = getUnionTag(cardData);
            int tagLen = tag.length();
            int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen + 2), 16);
            String hexValue = cardData.substring(tag.length() + 2, tag.length() + 2 + lenght * 2);
            if (tag.equals("84") || tag.equals("88") || tag.equals("5F2D") || tag.equals("9F11") || tag.equals("9F4D")) {
                tvs.put(tag, hexValue);
                position += hexValue.length() + 2 + tag.length();
            } else {
                tvs.put(tag, hexValue);
                position += tag.length() + 2;
            }
        }
        return tvs;
    }

    public static List<TL> getTLS(String hexTLDatas) {
        List<TL> tls = new ArrayList<>();
        int total = hexTLDatas.length();
        int position = 0;
        // The input holds tags and lengths with no values: "9F02069A03" yields TL("9F02","06") and
        // TL("9A","03"). The length stays a two-character hex string, and an empty input gives an
        // empty list.
        while (position < total) {
            String hexData = hexTLDatas.substring(position);
            String tag = getUnionTag(hexData);
            position += tag.length();
            String lenght = hexData.substring(tag.length(), tag.length() + 2);
            position += 2;
            TL tl = new TL(tag, lenght);
            tls.add(tl);
        }
        return tls;
    }

    /**
     * 拆分圈存命令
     *
     * @return 分拆之后的命令列表
     */
    public static List<String> splitIssuerCommand(String issuerScript) {
        if (issuerScript == null || issuerScript.equals("") || issuerScript.length() == 0) {
            throw new IllegalArgumentException("issuerScript  is null!");
        }
        if (!issuerScript.startsWith("71") && !issuerScript.startsWith("72")) {
            throw new IllegalArgumentException("issuerScript  is not valid!");
        }
        String hexAfterTotalLength = issuerScript.substring(2, 4);
        int afterBytes = Integer.parseInt(hexAfterTotalLength, 16);
        // Only the one-byte length form passes. The string must be exactly 4 + 2 × the length byte
        // characters, so a script starting "7107" must be 18 characters long.
        int count = afterBytes * 2 + 4;
        if (count != issuerScript.length()) {
            throw new IllegalArgumentException("issuerScript  length is not valid !");
        }
        List<String> scriptCommands = new ArrayList<>();
        // Example "7107860500840000" + "08": splitScriptCommands returns "7107" and
        // "050084000008". The loop below keeps only "0084000008".
        String[] commands = splitScriptCommands(issuerScript);
        // The first piece, the template tag and total length, is skipped. Each later piece starts
        // with its length byte.
        for (int i = 0; i < commands.length; i++) {
            if (i != 0) {
                String lv = commands[i];
                String hexAfterLength = lv.substring(0, 2);
                int afterLength = Integer.parseInt(hexAfterLength, 16);
                scriptCommands.add(lv.substring(2, afterLength * 2 + 2));
            }
        }
        return scriptCommands;
    }

    /**
     * Walks the items after the 4-character header and keeps only tag 86 items, each as its length
     * byte plus value. Other items are stepped over by their one-byte length.
     */
    private static String[] splitScriptCommands(String issuerScript) {
        List<String> parts = new ArrayList<>();
        parts.add(issuerScript.substring(0, 4));
        int position = 4;
        while (position < issuerScript.length()) {
            String tag = getUnionTag(issuerScript.substring(position));
            int lenStart = position + tag.length();
            int len = Integer.parseInt(issuerScript.substring(lenStart, lenStart + 2), 16);
            int end = lenStart + 2 + len * 2;
            if (tag.equals("86")) {
                parts.add(issuerScript.substring(lenStart, end));
            }
            position = end;
        }
        return parts.toArray(new String[0]);
    }

    /**
     * 转化为tlv map集合形式
     */
    public static Parameter<String> convert2TVMap(Parameter<String> paramters, String hexRecordData) {
        if (hexRecordData == null || hexRecordData.equals("") || hexRecordData.length() == 0) {
            throw new IllegalArgumentException("转化的记录数据不能空");
        }
        if (!hexRecordData.startsWith("70")) {
            throw new IllegalArgumentException("非法的记录数据，该数据应该以70开头");
        }
        int total = hexRecordData.length();
        int position = 0;
        // The given map is filled in place and returned, so the end position handed back is not
        // used here.
        handlerRecordData(paramters, hexRecordData, total, position);
        return paramters;
    }

    private static int handlerRecordData(Parameter<String> paramters, String hexRecordData, int total, int position) {
        if (!hexRecordData.startsWith("70")) {
            throw new IllegalArgumentException("not support excepition");
        }
        // An 81 after 70 means the record length takes one more byte, so the first child tag
        // starts at character 6 instead of 4. Children are then read to the end of the string,
        // whatever the record length says.
        if (hexRecordData.substring(2, 4).equals("81")) {
            return handler(paramters, hexRecordData, total, 6);
        } else {
            return handler(paramters, hexRecordData, total, 4);
        }
    }

    private static int handler(Parameter<String> paramters, String hexRecordData, int total, int position) {
        // Every child is treated as primitive, so a nested template is kept whole as one value.
        // Example "700A5A081234567890123456": from 4, tag 5A, length 08, value the next 16
        // characters, and position ends at 24.
        while (position < total) {
            String hexData = hexRecordData.substring(position);
            String tag = getUnionTag(hexData);
            position += tag.length();
            String realLength;
            String hexPreLength = hexData.substring(tag.length(), tag.length() + 2);
            // An 81 prefix means the real length is in the next byte, so the walk moves four
            // characters past the tag instead of two.
            if (hexPreLength.equals("81")) {
                realLength = hexData.substring(tag.length() + 2, tag.length() + 2 + 2);
                position += 4;
            } else {
                realLength = hexPreLength;
                position += 2;
            }
            int valueLen = Integer.parseInt(realLength, 16);
            String hexValue = hexRecordData.substring(position, valueLen * 2 + position);
            position += valueLen * 2;
            // The first value seen for a tag wins, including one already in the map from an
            // earlier call. Reading several records into one map therefore keeps the earliest.
            if (!paramters.containsKey(tag)) {
                paramters.put(tag, hexValue);
            }
        }
        return position;
    }

    /**
     * 将长度转化为byte[]
     *
     * @return 长度为1的字节数组
     */
    public static byte[] convert2Bytes(int dataLen) {
        // Works only for 0 to 255. 5 gives "5", padded to "05"; 200 gives "c8". 300 gives "12c",
        // padded to "012c", which fails the check below, as does any negative number.
        String hex = Integer.toHexString(dataLen);
        StringBuffer hexBuffer = new StringBuffer();
        if (hex.length() != 2) {
            hexBuffer.append("0").append(hex);
        } else {
            hexBuffer.append(hex);
        }
        if (hexBuffer.toString().length() != 2) {
            throw new IllegalArgumentException("invalid convert exception");
        }
        return HexBinary.decode(hexBuffer.toString());
    }

    /**
     * 生成指定长度的随机数
     *
     * @return 返回hex形式的字符串
     */
    public static String generateRandomData(String hexLen) {
        if (hexLen == null || hexLen.equals("") || hexLen.length() == 0) {
            throw new IllegalArgumentException("请传入要生成的数据的长度");
        }
        char[] array = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // hexLen is a byte count written in hex, so "08" asks for 8 bytes, or 16 characters.
        int len = Integer.parseInt(hexLen, 16) * 2;
        Random random = new SecureRandom();
        StringBuffer randomBuffer = new StringBuffer();
        for (int i = 1; i <= len; i++) {
            // Each character is drawn on its own from SecureRandom, so the output is uppercase hex
            // of even length. "00" gives an empty string.
            int index = random.nextInt(array.length);
            randomBuffer.append(array[index]);
        }
        return randomBuffer.toString();
    }

    /**
     * Sample run of builderLogParameter on a log format and a log record, printing each tag with
     * its slice.
     */
    public static void main(String[] args) {
        Parameter<String> paramters = builderLogParameter("199A039F21039F02069F03069F1A025F2A029F4E149C019F3602", "120921175149000000001000000000000000020102010000000000000000000000000000000000000000990027");
        Set<Map.Entry<String, String>> set = paramters.entrySet();
        for (Map.Entry<String, String> entry : set) {
            System.out.println("key=" + entry.getKey() + ",value=" + entry.getValue());
        }
    }

    public static Parameter<String> builderLogParameter(String value_9F4F, String logDetailRecord) {
        if (value_9F4F == null || value_9F4F.equals("") || logDetailRecord.length() == 0) {
            throw new IllegalArgumentException("请传入要生成的数据的长度");
        }
        // The first format byte is dropped. In main, 0x19 = 25 matches the 25 bytes of tag-length
        // pairs that follow.
        String _value_9F4F = value_9F4F.substring(2);
        int position_9F4F_TL = 0;
        int logDetailPosition = 0;
        Parameter<String> resultPars = new Parameter<>();
        // The format string is cut down as the loop goes: each pass removes the previous pair, so
        // position_9F4F_TL is relative to the shortened string. The loop ends once no pair is left
        // or the record is used up.
        while (position_9F4F_TL < _value_9F4F.length() && logDetailPosition < logDetailRecord.length()) {
            _value_9F4F = _value_9F4F.substring(position_9F4F_TL);
            String tag = getUnionTag(_value_9F4F);
            int afterLen = Integer.parseInt(_value_9F4F.substring(tag.length(), tag.length() + 2), 16) * 2;
            position_9F4F_TL = tag.length() + 2;
            LOG.debug("afterLen=" + afterLen);
            String subRecord = logDetailRecord.substring(logDetailPosition);
            LOG.debug("subRecord=" + subRecord);
            // Each tag takes the next length × 2 characters of the record. In main, 9A03 takes
            // "120921", 9F2103 takes "175149" and 9F0206 takes "000000001000". A record shorter
            // than the format needs makes substring throw.
            String logRecordTagValue = subRecord.substring(0, afterLen);
            logDetailPosition += afterLen;
            LOG.debug("logDetailPosition=" + logDetailPosition);
            resultPars.setAttribute(tag, logRecordTagValue);

        }
        return resultPars;
    }


}
