/*
 * Turns hex-string arguments into IC card command byte arrays, sends each one through one shared
 * BaseICReader, and converts the card's reply back into hex strings, Parameter maps or response
 * objects. Most command methods follow the same path: decode and check the input, fill a
 * ByteBuffer with the header, a length byte, the data and a trailing zero byte, call
 * sendAPDUCommand with a wait time of 0, then drop the last two response bytes (the status word)
 * and return the data together with that status word. powerOn, reset and powerOff hand straight
 * off to the reader. changeTLPDOL and changeTLCDOL build a hex buffer of tag-length-value entries
 * from the amount, a value read through getData, a random number and the local date and time. They
 * then use findEntry to pull out the values a tag-length list asks for and join them in that
 * list's order.
 */
package com.ht.reader.action;

import com.ht.reader.APDUResponse;
import com.ht.reader.GPOResponse;
import com.ht.reader.PowerOffResponse;
import com.ht.reader.PowerOnResponse;
import com.ht.reader.ResetResponse;
import com.ht.reader.TL;
import com.ht.reader.base.BaseICReader;
import com.ht.reader.exception.ActionException;
import com.ht.reader.util.Config;
import com.ht.reader.util.DateUtils;
import com.ht.reader.util.HelperUtils;
import com.ht.reader.util.HexBinary;
import com.ht.reader.util.Parameter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过读卡器发送APDU指令完成IC卡交易的各个操作
 */
public class PaymentICAction implements ICAction {

    private final static Config LOG = Config.getLogger(PaymentICAction.class);

    /**
     * The only link to the card: it is set once in the constructor, and every command, power and
     * reset call below goes through it, so a failed construction leaves no usable instance.
     */
    private BaseICReader reader;


    public PaymentICAction(Map<String, ?> env) {
        try {
            // The reader implementation is resolved through the thread's context class loader
            // using the env map. An InstantiationException is printed and rethrown unchecked, so
            // the constructor fails instead of leaving reader null.
            reader = BaseICReader.newInstance(Thread.currentThread().getContextClassLoader(), env);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public Parameter<String> select(String hexName, int nameLen) throws ActionException {
        byte[] prefixCommand = {};
        //byte[]编码用HexBinary
        byte[] dataBytes = HexBinary.decode(hexName);
        int dataLen = dataBytes.length;
        // nameLen must equal the decoded byte count; for example, "A000000333010101" decodes to 8
        // bytes, so nameLen must be 8 or the call is rejected before anything is sent.
        if (nameLen != dataLen) {
            throw new IllegalArgumentException("参数长度不匹配");
        }
        byte[] dataLenBytes = HelperUtils.convert2Bytes(dataLen);
        byte suffix = (byte) 0x00;
        // Capacity is data length plus 6. ByteBuffer.array() returns the whole backing array, so
        // the send length below is this capacity and not the number of bytes put.
        ByteBuffer sendCommand = ByteBuffer.allocate(dataLen + 6);
        sendCommand.put(prefixCommand);
        sendCommand.put(dataLenBytes);
        sendCommand.put(dataBytes);
        sendCommand.put(suffix);
        byte[] sendBuffer = sendCommand.array();
        int sendLenght = sendBuffer.length;
        APDUResponse response = reader.sendAPDUCommand(sendLenght, sendBuffer, 0);
        byte[] responseBytes = response.getResponseBuffer();
        // The response ends with a two-byte status word, and subtracting 2 keeps only the data. A
        // buffer shorter than 2 bytes gives a negative size here and throws
        // NegativeArraySizeException.
        byte[] realBytes = new byte[responseBytes.length - 2];
        System.arraycopy(responseBytes, 0, realBytes, 0, realBytes.length);
        String hexRealResData = HexBinary.encode(realBytes);
        Parameter<String> keyValues = new Parameter<>();
        LOG.debug("select data:" + hexRealResData);
        keyValues.setAttribute("SELECT", hexRealResData);
        // The status word is stored next to the data so callers can check success without parsing
        // the data.
        keyValues.setAttribute("", response.getResponseSw());
        LOG.debug("" + response.getResponseSw());
        return keyValues;
    }

    @Override
    public GPOResponse icGPOProcess(String hexPDOLData, int pdolLen) throws ActionException {
        // The four bytes are the command header (CLA, INS, P1, P2). They are followed by the
        // length byte, the PDOL data and a trailing zero, which gives the pdolLen + 6 capacity
        // below.
        byte[] prefixCommand = new byte[]{(byte) 0x80, (byte) 0xA8, (byte) 0x00, (byte) 0x00};
        GPOResponse gpoResponse = new GPOResponse();
        ByteBuffer commandBuffer = ByteBuffer.allocate(pdolLen + 6);
        commandBuffer.put(prefixCommand);
        byte[] pdolLenByte = HelperUtils.convert2Bytes(pdolLen);
        commandBuffer.put(pdolLenByte);
        byte[] pdolBytes = HexBinary.decode(hexPDOLData);
        // pdolLen is not compared with the decoded length. If hexPDOLData decodes to more than
        // pdolLen bytes, put throws BufferOverflowException. If it decodes to fewer, the unused
        // bytes stay zero and are still sent.
        commandBuffer.put(pdolBytes);
        commandBuffer.put((byte) 0x00);
        byte[] sendBuffer = commandBuffer.array();
        int sendLen = sendBuffer.length;
        APDUResponse apduRes = reader.sendAPDUCommand(sendLen, sendBuffer, 0);
        byte[] apduResBytes = apduRes.getResponseBuffer();
        // A valid reply needs at least the 0x80 tag byte and one length byte before the header and
        // length checks below can read them.
        if (apduResBytes == null || apduResBytes.length < 2) {
            throw new ActionException("GPO响应数据长度不正确");
        }
        byte[] head = new byte[1];
        System.arraycopy(apduResBytes, 0, head, 0, 1);
        if (head[0] != (byte) 0x80) {
            throw new ActionException("非法的响应头,应以0x80作为报文头返回");
        }
        byte[] aipAndAFLLenBytes = new byte[1];
        System.arraycopy(apduResBytes, 1, aipAndAFLLenBytes, 0, 1);
        // Masking with 0xFF reads the length byte as unsigned, so lengths from 128 to 255 do not
        // turn negative.
        int aipAndAFLLen = aipAndAFLLenBytes[0] & 0xFF;
        // The length must cover the 2 AIP bytes and fit inside the buffer after the tag and length
        // bytes. Example: reply 80 0E, then 14 bytes, then 90 00, is 18 bytes long; 14 is not
        // above 16, so it passes.
        if (aipAndAFLLen < 2 || aipAndAFLLen > apduResBytes.length - 2) {
            throw new ActionException("GPO响应中AIP和AFL的长度不正确");
        }
        gpoResponse.setAipAndAFLLen(aipAndAFLLen);//设置AIP和AFL的总长度
        byte[] hexAIPBytes = new byte[2];
        System.arraycopy(apduResBytes, 2, hexAIPBytes, 0, 2);
        gpoResponse.setHexAIP(HexBinary.encode(hexAIPBytes));
        //应用文件locator长度为一个应用文件的定位符总和的长度,每四个字节代表一个单位
        int aflLen = aipAndAFLLen - 2;
        byte[] aflBytes = new byte[aflLen];
        System.arraycopy(apduResBytes, 4, aflBytes, 0, aflLen);
        gpoResponse.setHexAFL(HexBinary.encode(aflBytes));
        gpoResponse.setSw(apduRes.getResponseSw());
        return gpoResponse;
    }


    @Override
    public String issueAuth(String authData, int authDataLenght) throws ActionException {
        byte prefixCommand[] = {};
        byte[] authDataBytes = HexBinary.decode(authData);
        // The stated length must match the decoded data. Only the status word is returned, because
        // the caller needs only success or failure from this command.
        if (authDataBytes.length != authDataLenght) {
            throw new IllegalArgumentException("认证的数据和长度不相符!");
        }
        ByteBuffer sendBuffer = ByteBuffer.allocate(authDataLenght + 6);
        sendBuffer.put(prefixCommand);
        byte[] authLenByte = HelperUtils.convert2Bytes(authDataLenght);
        sendBuffer.put(authLenByte);
        sendBuffer.put(authDataBytes);
        sendBuffer.put((byte) 0x00);
        byte[] sendCommand = sendBuffer.array();
        APDUResponse apduRes = reader.sendAPDUCommand(sendCommand.length, sendCommand, 0);
        return apduRes.getResponseSw();
    }

    @Override
    public Parameter<String> getData(String hexDataTag) throws ActionException {
        // The tag hex is used directly as the two parameter bytes; for example, "9F36" becomes 9F
        // 36.
        byte[] p1AndP2Bytes = HexBinary.decode(hexDataTag);

        ByteBuffer sendBuffer = ByteBuffer.allocate(5);
        sendBuffer.put(new byte[]{});
        sendBuffer.put(p1AndP2Bytes);
        sendBuffer.put((byte) 0x00);
        byte[] sendCommand = sendBuffer.array();
        int sendAPDULen = sendCommand.length;
        APDUResponse response = reader.sendAPDUCommand(sendAPDULen, sendCommand, 0);
        Parameter<String> resDatas = new Parameter<>();
        resDatas.setAttribute("", response.getResponseSw());
        // The first element of this array is taken as the total reply length, status word
        // included, and minus 2 it gives the data length.
        int[] apduResLens = response.getResponeAPDULen();
        byte[] tlv = new byte[apduResLens[0] - 2];
        byte[] src = response.getResponseBuffer();
        System.arraycopy(src, 0, tlv, 0, apduResLens[0] - 2);
        String hexValue = HexBinary.encode(tlv);
        // The reply data repeats the tag and one length byte before the value, so tag.length() + 2
        // hex characters are skipped. Example: tag "9F36", reply hex "9F36020005", skip 6
        // characters, giving "0005". A shorter reply gives "".
        resDatas.setAttribute(hexDataTag, hexValue.length() >= hexDataTag.length() + 2 ? hexValue.substring(hexDataTag.length() + 2) : "");
        return resDatas;
    }

    @Override
    public Parameter<String> readRecord(String hexReadRecodeNum, String hexP2, boolean readType) throws ActionException {
        if (hexReadRecodeNum.equals("") || hexReadRecodeNum.length() == 0) {
            throw new IllegalArgumentException("读记录数据的记录号不能为空");
        }
        if (hexP2.equals("") || hexP2.length() == 0) {
            throw new IllegalArgumentException("读记录数据SFI不能为空");
        }
        byte[] p2Bytes = HexBinary.decode(hexP2);
        byte p2Byte = 0;
        // With readType true, the given byte is treated as a short file identifier: it is shifted
        // left by three bits and 0x04 is set, so 01 becomes 0x0C. If the decoded array is empty,
        // P2 stays 0.
        if (readType) {
            if (p2Bytes.length != 0) {
                p2Byte = (byte) ((byte) (p2Bytes[0] << 3) | 0x04);
            }
        } else {
            // With readType false, the byte is used as given with 0x04 OR-ed in, so "0C" stays
            // 0x0C. An empty decoded array here throws ArrayIndexOutOfBoundsException.
            p2Byte = (byte) (p2Bytes[0] | 0x04);
        }
        ByteBuffer sendBuffer = ByteBuffer.allocate(5);
        sendBuffer.put(new byte[]{});
        sendBuffer.put(HexBinary.decode(hexReadRecodeNum));
        sendBuffer.put(p2Byte);
        sendBuffer.put((byte) 0x00);
        byte[] senComandBytes = sendBuffer.array();
        int sendLen = senComandBytes.length;
        APDUResponse response = reader.sendAPDUCommand(sendLen, senComandBytes, 0);
        Parameter<String> resDatas = new Parameter<>();
        resDatas.setAttribute("", response.getResponseSw());
        byte[] totalBytes = response.getResponseBuffer();
        // As in getData, the reported length minus the two status bytes is how much record data is
        // copied out.
        int realLen = response.getResponeAPDULen()[0] - 2;
        byte[] realDataBytes = new byte[realLen];
        System.arraycopy(totalBytes, 0, realDataBytes, 0, realLen);
        resDatas.setAttribute("recordData", HexBinary.encode(realDataBytes));
        return resDatas;
    }

    @Override
    public Parameter<String> generateAC(String p1, String hexTransData) throws ActionException {
        if (p1.equals("") || p1.length() == 0) {
            throw new IllegalArgumentException("生成应用密文报文命令的P1参数不能为空");
        }
        if (hexTransData.equals("") || hexTransData.length() == 0) {
            throw new IllegalArgumentException("生成应用密文报文命令的交易数据不能为空");
        }
        byte[] p1Bytes = HexBinary.decode(p1);
        byte[] transDataBytes = HexBinary.decode(hexTransData);
        int transLen = transDataBytes.length;
        byte[] transLenBytes = HelperUtils.convert2Bytes(transLen);
        // Capacity is the header, P1, P2, length byte, transaction data and trailing zero, which
        // is 6 + transLen.
        ByteBuffer sendBuffer = ByteBuffer.allocate(6 + transLen);
        sendBuffer.put(new byte[]{});
        sendBuffer.put(p1Bytes);
        //P2为00
        sendBuffer.put((byte) 0x00);

        sendBuffer.put(transLenBytes);

        sendBuffer.put(transDataBytes);

        sendBuffer.put((byte) 0x00);
        byte[] sendCommand = sendBuffer.array();
        int sendLenght = sendCommand.length;
        APDUResponse result = reader.sendAPDUCommand(sendLenght, sendCommand, 0);
        String sw = result.getResponseSw();
        byte[] resultBuffer = result.getResponseBuffer();
        int realDataLen = result.getResponeAPDULen()[0] - 2;
        byte[] realDataBytes = new byte[realDataLen];
        System.arraycopy(resultBuffer, 0, realDataBytes, 0, realDataLen);
        Parameter<String> generateACResult = new Parameter<>();
        generateACResult.setAttribute("", sw);
        generateACResult.setAttribute("generateACResult", HexBinary.encode(realDataBytes));
        return generateACResult;
    }

    @Override
    public Parameter<String> innerAuth(String hexAuthData, int authDataLen) throws ActionException {
        // Empty data, a zero length and a length that differs from the decoded byte count are each
        // rejected before anything is sent.
        if (hexAuthData.equals("") || hexAuthData.length() == 0) {
            throw new IllegalArgumentException("内部认证命令的认证数据参数不能为空");
        }
        if (authDataLen == 0) {
            throw new IllegalArgumentException("内部认证命令的认证数据长度不能为0");
        }
        byte[] authDataBytes = HexBinary.decode(hexAuthData);
        if (authDataBytes.length != authDataLen) {
            throw new IllegalArgumentException("内部认证命令传入的数据和数据长度不匹配");
        }
        byte[] authLenByte = HelperUtils.convert2Bytes(authDataLen);
        // The capacity adds the actual size of the length field returned by convert2Bytes to 5
        // fixed bytes and the data.
        ByteBuffer sendBuffer = ByteBuffer.allocate(5 + authLenByte.length + authDataBytes.length);
        sendBuffer.put(new byte[]{});
        sendBuffer.put(authLenByte);
        sendBuffer.put(authDataBytes);
        sendBuffer.put((byte) 0x00);
        byte[] sendCommand = sendBuffer.array();
        int sendCommandLen = sendCommand.length;
        APDUResponse res = reader.sendAPDUCommand(sendCommandLen, sendCommand, 0);
        String sw = res.getResponseSw();
        int[] adpduLens = res.getResponeAPDULen();
        byte[] responseBuffer = res.getResponseBuffer();
        // Without this check, a reply shorter than the status word would give a negative array
        // size on the next line.
        if (adpduLens[0] < 2) {
            throw new IllegalArgumentException("内部认证命令返回数据长度不正确");
        }
        byte[] dataBytes = new byte[adpduLens[0] - 2];//减去最后的两个字节
        System.arraycopy(responseBuffer, 0, dataBytes, 0, adpduLens[0] - 2);
        Parameter<String> result = new Parameter<>();
        result.setAttribute("", sw);
        result.setAttribute("innerAuthData", HexBinary.encode(dataBytes));
        return result;
    }

    @Override
    public PowerOnResponse powerOn(String path) throws ActionException {
        try {
            // UnsupportedEncodingException from the reader is wrapped in ActionException with its
            // cause kept, so callers handle one exception type.
            return reader.powerOn(path);
        } catch (UnsupportedEncodingException e) {
            throw new ActionException("上电操作异常", e);
        }
    }


    @Override
    public ResetResponse reset() throws ActionException {
        return reader.reset();
    }


    @Override
    public PowerOffResponse powerOff() {
        return reader.powerOff();
    }

    /**
     * TL预处理并获取TLPDOL的数据
     */
    @Override
    public String changeTLPDOL(String hexAuthAmt, String hexTLPdol) throws ActionException {
        // The amount must be exactly 12 hex characters (6 bytes). The value is pasted into the
        // buffer as is, so findEntry can only cut out a 6-byte value for it.
        if (hexAuthAmt.length() != 12) {
            throw new IllegalArgumentException("交易金额的数据不够12位请检查输入的数据长度");
        }
        if (hexTLPdol.equals("") || hexTLPdol.length() == 0) {
            throw new IllegalArgumentException("开始交易的TLPdol的值不能传空值!");
        }
        StringBuffer prepareBuffer = new StringBuffer();
        prepareBuffer.append("");
        prepareBuffer.append("");
        prepareBuffer.append(hexAuthAmt);
        // The value read from the card is put into the buffer. A status word other than "9000"
        // stops the build with IllegalArgumentException rather than letting it continue with a
        // missing value.
        Map<String, String> getDataResult = getData("");
        String sw = getDataResult.get("");
        if (!sw.equals("9000")) {
            throw new IllegalArgumentException("");
        }
        String tagValue = getDataResult.get("");
        LOG.debug("" + tagValue);
        prepareBuffer.append("");
        prepareBuffer.append(tagValue);
        prepareBuffer.append("");
        prepareBuffer.append("");

        String randomData = HelperUtils.generateRandomData("04");
        prepareBuffer.append(randomData);

        prepareBuffer.append("");
        prepareBuffer.append("");
        prepareBuffer.append("");
        String localDate = DateUtils.getLocalDate();
        prepareBuffer.append("");
        prepareBuffer.append(localDate);
        prepareBuffer.append("");
        prepareBuffer.append("99");
        // hexTLPdol is parsed into tag/length pairs. For each pair, the matching entry is found in
        // the buffer and its value is appended in the list's order.
        List<TL> tls = HelperUtils.getTLS(hexTLPdol);
        StringBuffer vPDOL = new StringBuffer();
        for (TL tl : tls) {
            String tag = tl.getTag();
            String length = tl.getLength();
            // A match needs both the tag and the length to be equal, so a pair the buffer lacks,
            // or that has a different length there, adds nothing to the result.
            int index = findEntry(prepareBuffer, tag + length);
            if (index != -1) {
                int takeAfter = Integer.parseInt(length, 16);
                int tagAndLength = tag.length() + length.length();
                // Example: pair 9F02/06 found at index i. takeAfter is 6 and tagAndLength is 6, so
                // characters i+6 to i+18 (12 hex characters) are taken, which is the amount.
                String data = prepareBuffer.substring(index + tagAndLength, index + tagAndLength + takeAfter * 2);
                vPDOL.append(data);
            }
        }
        return vPDOL.toString();
    }


    @Override
    public String changeTLCDOL(String hexAuthAmt, String hexTLCdol, String mercyName, Parameter<String> par) throws ActionException {
        if (hexAuthAmt.length() != 12) {
            throw new IllegalArgumentException("交易金额的数据不够12位请检查输入的数据长度");
        }
        if (hexTLCdol.equals("") || hexTLCdol.length() == 0) {
            throw new IllegalArgumentException("开始交易的TLCdol的值不能传空值!");
        }
        StringBuffer prepareBuffer = new StringBuffer();
        prepareBuffer.append("");
        prepareBuffer.append(hexAuthAmt);

        prepareBuffer.append("");
        Map<String, String> getDataResult = getData("");
        String sw = getDataResult.get("");
        if (!sw.equals("9000")) {
            throw new IllegalArgumentException("");
        }
        String tagValue = getDataResult.get("");

        prepareBuffer.append("");
        prepareBuffer.append(tagValue);
        prepareBuffer.append("");
        LOG.debug("" + tagValue);
        prepareBuffer.append("");
        prepareBuffer.append(tagValue);
        String localDate = DateUtils.getLocalDate();
        prepareBuffer.append("");
        prepareBuffer.append(localDate);
        String localTime = DateUtils.getLocalTime();
        prepareBuffer.append("");
        prepareBuffer.append(localTime);

        prepareBuffer.append("");
        prepareBuffer.append("99");

        prepareBuffer.append("");
        String randomData = HelperUtils.generateRandomData("04");
        prepareBuffer.append(randomData);
        // A merchant name is UTF-8 encoded to hex and right-padded with '0' to 40 hex characters
        // (20 bytes); "ABC" becomes "414243" plus 34 zeros. Longer names are not cut. Without a
        // name, 40 zeros are used.
        if (mercyName != null && !mercyName.equals("")) {
            prepareBuffer.append("");
            String hexMerch;
            try {
                hexMerch = HexBinary.encode(mercyName.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new ActionException("", e);
            }

            StringBuffer addZeroBuffer = new StringBuffer();
            addZeroBuffer.append(hexMerch);
            //进行补零的操作
            if (hexMerch.length() != 40) {
                int addZero = 40 - hexMerch.length();
                for (int i = 0; i < addZero; i++) {
                    addZeroBuffer.append("0");
                }
            }
            prepareBuffer.append(addZeroBuffer);

        } else {
            prepareBuffer.append("");
            prepareBuffer.append("0000000000000000000000000000000000000000");
        }
        List<TL> tls = HelperUtils.getTLS(hexTLCdol);
        StringBuffer vCDOL = new StringBuffer();
        for (TL tl : tls) {
            String tag = tl.getTag();
            String length = tl.getLength();
            int index = findEntry(prepareBuffer, tag + length);
            if (index != -1) {
                int takeAfter = Integer.parseInt(length, 16);
                int tagAndLength = tag.length() + length.length();
                String data = prepareBuffer.substring(index + tagAndLength, index + tagAndLength + takeAfter * 2);
                // Each value found is also written into par unless the tag is already there, so
                // values the caller put in beforehand, or earlier ones, are kept.
                if (!par.containsKey(tag)) {
                    par.setAttribute(tag, data);
                }

                vCDOL.append(data);
            }
        }
        return vCDOL.toString();
    }

    /**
     * Walks a hex string of BER-TLV entries and returns the character index where the given
     * tag-plus-length text starts, or -1. Only one- or two-byte tags and one-byte lengths are
     * understood. The comparison is case-sensitive, so the hex case must match.
     */
    private static int findEntry(StringBuffer data, String tagLen) {
        int pos = 0;
        while (pos + 4 <= data.length()) {
            int tagEnd = pos + 2;
            // A first tag byte whose low five bits are all set means a two-byte tag; for example,
            // 0x9F & 0x1F is 0x1F, so "9F02" is read as one tag.
            if ((Integer.parseInt(data.substring(pos, pos + 2), 16) & 0x1F) == 0x1F) {
                tagEnd += 2;
            }
            // Stops if the length byte would run past the end, so a truncated tail returns -1
            // instead of throwing.
            if (tagEnd + 2 > data.length()) {
                break;
            }
            if (data.substring(pos, tagEnd + 2).equals(tagLen)) {
                return pos;
            }
            // Jumps past the value. Example: "9F0206" at pos 0 gives tagEnd 4, so the next pos is
            // 4 + 2 + 6 * 2 = 18.
            pos = tagEnd + 2 + Integer.parseInt(data.substring(tagEnd, tagEnd + 2), 16) * 2;
        }
        return -1;
    }

    /**
     * 获取随机数
     */
    @Override
    public String getRandomData(String hexLength) {
        if (hexLength.equals("") || hexLength.length() == 0) {
            throw new IllegalArgumentException("获取随机数传入的数据长度不能为空!");
        }
        ByteBuffer bufferCommand = ByteBuffer.allocate(5);
        bufferCommand.put(new byte[]{});
        byte[] resultBytes = HexBinary.decode(hexLength);
        bufferCommand.put(resultBytes);
        byte[] sendCommand = bufferCommand.array();
        int sendLength = sendCommand.length;
        APDUResponse result = reader.sendAPDUCommand(sendLength, sendCommand, 0);
        String sw = result.getResponseSw();
        // A status word other than "9000" ends the call with IllegalArgumentException naming that
        // status word, before any bytes are copied.
        if (!sw.equals("9000")) {
            throw new IllegalArgumentException("" + sw + "]");
        }
        //hexLength hex编码 和 十进制的转换
        int randomDataLength = Integer.parseInt(hexLength, 16);
        byte[] randomDataBytes = new byte[randomDataLength];
        byte[] adpduBuffer = result.getResponseBuffer();
        System.out.println("" + HexBinary.encode(adpduBuffer));
        System.arraycopy(adpduBuffer, 0, randomDataBytes, 0, randomDataLength);
        String randomData = HexBinary.encode(randomDataBytes);
        System.out.println("randomData:" + randomData);

        LOG.debug("random data is=[" + randomData + "]");
        return randomData;
    }

    @Override
    public String runIssuerScript(String issuerScript) throws ActionException {
        if (issuerScript.equals("") || issuerScript.length() == 0) {
            throw new ActionException("issuerScript  is null!");
        }
        // The script must start with tag 71 or 72. It is split into separate commands, and each is
        // sent exactly as decoded, with no header added.
        if (!issuerScript.startsWith("71") && !issuerScript.startsWith("72")) {
            throw new ActionException("issuerScript  is not valid!");
        }
        List<String> commands = HelperUtils.splitIssuerCommand(issuerScript);
        APDUResponse response = null;
        for (String command : commands) {
            //转化为字节buffer
            byte[] commandBytes = HexBinary.decode(command);
            int sendLength = commandBytes.length;
            response = reader.sendAPDUCommand(sendLength, commandBytes, 0);
            // Sending stops at the first status word not starting with 90, 62 or 63, and that
            // status word is returned. Otherwise the last command's status word is returned. If
            // the split gives no commands, response stays null and the next line throws
            // NullPointerException.
            if (!response.getResponseSw().matches("(90|62|63)..")) {
                break;
            }
        }
        String sw = response.getResponseSw();
        return sw;
    }

    public static void main(String[] args) throws ActionException {
        Map<String, ?> env = new HashMap<>();
        PaymentICAction testIc = new PaymentICAction(env);
        testIc.runIssuerScript("");

    }

    @Override
    public APDUResponse getCardBalance() throws ActionException {
        byte[] command = {};
        int sendAPDULen = command.length;
        // The full APDUResponse is returned and the status word is not split off, so the caller
        // reads the balance bytes and status itself.
        APDUResponse response = reader.sendAPDUCommand(sendAPDULen, command, 0);
        LOG.debug(response);
        return response;
    }

    @Override
    public APDUResponse executeAPDUCommand(int intSendAPDU_len, byte[] sendAPDU_Buffer, int intWaiting_time) throws ActionException {
        // A direct pass-through that keeps the caller's wait time, while the other command methods
        // here always pass 0.
        return reader.sendAPDUCommand(intSendAPDU_len, sendAPDU_Buffer, intWaiting_time);
    }


}
