/*
 * Drives a payment IC card through a chip transaction by building ISO 7816 command APDUs as byte
 * arrays and sending each one through a BaseUnicomICReader that the constructor creates from the
 * caller's environment map. The command methods decode hex input and assemble header, Lc, data and
 * Le in a ByteBuffer; several of them first check the input against a given length. Any reader
 * failure becomes an ActionException. changeTLPDOL and changeTLCDOL build the data a card's PDOL
 * or CDOL asks for: each fills a pool of hex tag-length-value entries, queries the card through
 * getData, and copies out the values whose tag and length match each requested entry, located by
 * findTL. The two builders share the randomData field, so calling changeTLPDOL before changeTLCDOL
 * in one transaction makes both send the same unpredictable number.
 */
package com.lanvelix.unicom.reader.action;

import com.lanvelix.unicom.reader.APDUResponse;
import com.lanvelix.unicom.reader.PowerOffResponse;
import com.lanvelix.unicom.reader.PowerOnResponse;
import com.lanvelix.unicom.reader.ResetResponse;
import com.lanvelix.unicom.reader.base.BaseUnicomICReader;
import com.lanvelix.unicom.reader.exception.ActionException;
import com.lanvelix.unicom.reader.util.Config;
import com.lanvelix.unicom.reader.util.DateUtils;
import com.lanvelix.unicom.reader.util.HelperUtils;
import com.lanvelix.unicom.reader.util.HexBinary;
import com.lanvelix.unicom.reader.util.Parameter;
import com.lanvelix.unicom.reader.util.TL;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子钱包IC卡，联合池子
 */
public class PaymentUnicomICAction implements BaseICAction {

    private final static Config LOG = Config.getLogger(PaymentUnicomICAction.class);
    /**
     * The one reader every command and power call goes through; only the constructor assigns it.
     */
    private BaseUnicomICReader reader = null;
    /**
     * Filled from HelperUtils by the PDOL build and shared with the CDOL build of the same transaction.
     */
    private String randomData = "";

    public PaymentUnicomICAction(Map<String, ?> env) {
        try {
            // An InstantiationException is rethrown as an unchecked RuntimeException, so a failed
            // reader load fails construction instead of leaving reader null.
            reader = BaseUnicomICReader.newInstance(PaymentUnicomICAction.class.getClassLoader(), env);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public APDUResponse select(String dfName, int dfLen)
            throws ActionException {
        // Bytes 0 and 3 stay zero, giving CLA 00 and P2 00 around INS A4 and P1 04.
        byte[] prefixCommand = new byte[4];
        prefixCommand[1] = (byte) 0xA4;
        prefixCommand[2] = (byte) 0x04;
        byte[] dataBytes = HexBinary.decode(dfName);
        int dataLen = dataBytes.length;
        // Lc is a single byte, so the decoded name must match dfLen and fit in 255 bytes; only the
        // low byte of the length is sent.
        if (dfLen != dataLen) {
            throw new IllegalArgumentException("参数长度不匹配");
        }
        byte lc = (byte) (dataLen & 0XFF);
        byte le = 0;
        // Six bytes of overhead: four header bytes, Lc and a trailing Le of 00. For example, a
        // 7-byte name gives a 13-byte APDU.
        ByteBuffer sendCommand = ByteBuffer.allocate(6 + dataLen);
        sendCommand.put(prefixCommand);// 选择文件头
        sendCommand.put(lc);// Lc
        sendCommand.put(dataBytes); // DATA
        sendCommand.put(le); // le

        byte[] sendBuffer = sendCommand.array();

        int sendLen = sendBuffer.length;

        try {
            return reader.sendAPDUCommand(sendLen, sendBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());
        }
    }

    @Override
    public APDUResponse icGPOProcess(String pdolData, int pdolLen)
            throws ActionException {
        // CLA 80 and INS A8 with P1 and P2 left at 00; the pdolData is expected to be already
        // wrapped as the card requires, because it is sent unchanged.
        byte[] prefixCommand = new byte[4];
        prefixCommand[0] = (byte) 0x80;
        prefixCommand[1] = (byte) 0xA8;

        byte[] pdolBytes = HexBinary.decode(pdolData);
        int dataLen = pdolBytes.length;
        if (pdolLen != dataLen) {
            throw new IllegalArgumentException("参数长度不匹配");
        }

        ByteBuffer commandBuffer = ByteBuffer.allocate(6 + pdolLen);
        byte lc = (byte) (pdolLen & 0XFF);
        byte le = 0;
        commandBuffer.put(prefixCommand);
        commandBuffer.put(lc);
        commandBuffer.put(pdolBytes);
        commandBuffer.put(le);

        byte[] sendBuffer = commandBuffer.array();

        int sendLen = sendBuffer.length;

        try {
            return reader.sendAPDUCommand(sendLen, sendBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());

        }
    }

    @Override
    public APDUResponse issueAuth(String authData, int authDataLenght)
            throws ActionException {
        // CLA, P1 and P2 stay 00 with INS 82. The buffer is five bytes plus the data, so this
        // command carries no Le byte.
        byte[] prefixCommand = new byte[4];
        prefixCommand[1] = (byte) 0x82;
        byte[] authDataBytes = HexBinary.decode(authData);
        if (authDataBytes.length != authDataLenght)
            throw new IllegalArgumentException("认证的数据和长度不相符!");
        ByteBuffer sendBuffer = ByteBuffer.allocate(5 + authDataLenght);
        byte lc = (byte) (authDataLenght & 0XFF);
        sendBuffer.put(prefixCommand);

        sendBuffer.put(lc);
        sendBuffer.put(authDataBytes);

        byte[] sendCommand = sendBuffer.array();
        int sendLen = sendCommand.length;

        try {
            return reader.sendAPDUCommand(sendLen, sendCommand);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());
        }
    }

    @Override
    public String getData(String hexDataTag) throws ActionException {
        // The tag supplies P1 and P2 directly and must decode to exactly two bytes to fill the
        // five-byte buffer, for example "9F51" gives 80 CA 9F 51 00.
        byte[] p1AndP2Bytes = HexBinary.decode(hexDataTag);
        ByteBuffer sendBuffer = ByteBuffer.allocate(5);
        sendBuffer.put(new byte[]{(byte) 0x80, (byte) 0xca});
        sendBuffer.put(p1AndP2Bytes);
        sendBuffer.put((byte) 0x00);
        byte[] sendCommand = sendBuffer.array();
        int sendAPDULen = sendCommand.length;
        APDUResponse response;
        try {
            response = reader.sendAPDUCommand(sendAPDULen, sendCommand);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());
        }
        // Unlike getCardBalance, this path checks the status word and strips the tag and length,
        // returning only the value hex.
        String dataStr = getDataStrs(response);
        return dataStr;
    }

    /**
     * Rejects any status word other than 9000, then drops the tag found by HelperUtils.getUnionTag
     * plus one length byte (two hex characters). If the tag comes back as four characters,
     * "9F5102ABCD" yields "ABCD".
     */
    private String getDataStrs(APDUResponse response) throws ActionException {
        String strSW = response.getResponseSw();
        if (!strSW.equals("9000")) {
            throw new ActionException("返回数据错误，没有返回9000  返回码  [" + strSW
                    + "]");
        }
        String tlv = response.getResponseStrData();
        String tag = HelperUtils.getUnionTag(tlv); // 取出来tag
        String value = tlv.substring(tag.length() + 2);
        return value;
    }

    /**
     * Walks a hex string of TLV entries and returns the character offset of the entry whose tag
     * plus one-byte length equals tl, or -1. A first tag byte with its low five bits all set means
     * a two-byte tag. Trace "9F0206000000000100" + "9C0160" for "9C01": at 0 the tag 9F is two
     * bytes, the length 06 skips 12 value characters to offset 18, where 9C01 matches.
     */
    private static int findTL(StringBuffer buf, String tl) {
        int pos = 0;
        while (pos + 4 <= buf.length()) {
            int tagLen = (Integer.parseInt(buf.substring(pos, pos + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            int lenPos = pos + tagLen;
            if (lenPos + 2 > buf.length()) {
                break;
            }
            // The match includes the length byte, so a card entry asking for a different length
            // than the pool holds is not found.
            if (buf.substring(pos, lenPos + 2).equals(tl)) {
                return pos;
            }
            pos = lenPos + 2 + Integer.parseInt(buf.substring(lenPos, lenPos + 2), 16) * 2;
        }
        return -1;
    }

    @Override
    public APDUResponse readRecord(String hexReadRecodeNum, String hexP2,
                                   boolean readType) throws ActionException {

        // Both arguments must be non-null; an empty value is rejected here before any decoding.
        if (hexReadRecodeNum.equals("") || hexReadRecodeNum.length() == 0) {
            throw new IllegalArgumentException("读记录数据的记录号不能为空");
        }
        if (hexP2.equals("") || hexP2.length() == 0) {
            throw new IllegalArgumentException("读记录数据SFI不能为空");
        }
        byte[] p2Bytes = HexBinary.decode(hexP2);
        byte p2Byte = (byte) 0x00;
        if (readType) { // true代表是SFI
            if (p2Bytes.length != 0) {
                // For an SFI, P2 is SFI shifted left three bits with 4 in the low bits, for
                // example SFI 01 gives 0C. An empty decoded value leaves P2 at 00.
                p2Byte = (byte) ((p2Bytes[0] << 3) | 4);
            }
        } else { // 如果是记录号
            p2Byte = (byte) (p2Bytes[0] | 4);
        }
        byte[] prefixCommand = new byte[2];
        prefixCommand[1] = (byte) 0xB2;
        ByteBuffer sendBuffer = ByteBuffer.allocate(5);
        sendBuffer.put(prefixCommand);
        // The record number becomes P1 and must decode to one byte; a longer value overflows the
        // five-byte buffer on the following puts.
        sendBuffer.put(HexBinary.decode(hexReadRecodeNum));
        sendBuffer.put(p2Byte);
        sendBuffer.put((byte) 0x00);

        byte[] senComandBytes = sendBuffer.array();
        int sendLen = senComandBytes.length;
        try {
            return reader.sendAPDUCommand(sendLen, senComandBytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());
        }
    }

    @Override
    public APDUResponse generateAC(String p1, String hexTransData)
            throws ActionException {
        if (p1.equals("") || p1.length() == 0) {
            throw new IllegalArgumentException("生成应用密文报文命令的P1参数不能为空");
        }
        if (hexTransData.equals("") || hexTransData.length() == 0) {
            throw new IllegalArgumentException("生成应用密文报文命令的交易数据不能为空");
        }
        // P1 must decode to a single byte, because the buffer holds six bytes of overhead plus the
        // transaction data.
        byte[] p1Bytes = HexBinary.decode(p1);
        byte p2 = 0;
        byte[] transDataBytes = HexBinary.decode(hexTransData);
        int transLen = transDataBytes.length;
        byte lc = (byte) (transLen & 0XFF);
        byte le = 0;

        ByteBuffer sendBuffer = ByteBuffer.allocate(6 + transLen);
        // CLA 80 and INS AE; P2 is fixed at 00 below.
        sendBuffer.put(new byte[]{(byte) 0x80, (byte) 0xae});
        sendBuffer.put(p1Bytes);
        sendBuffer.put(p2);
        sendBuffer.put(lc);
        sendBuffer.put(transDataBytes);
        sendBuffer.put(le);
        byte[] sendCommand = sendBuffer.array();
        int sendLen = sendCommand.length;
        try {
            return reader.sendAPDUCommand(sendLen, sendCommand);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());
        }
    }

    @Override
    public APDUResponse innerAuth(String hexAuthData, int authDataLen)
            throws ActionException {
        if (hexAuthData.equals("") || hexAuthData.length() == 0) {
            throw new IllegalArgumentException("内部认证命令的认证数据参数不能为空");
        }
        // A zero length is refused up front, separately from the length match checked after
        // decoding.
        if (authDataLen == 0) {
            throw new IllegalArgumentException("内部认证命令的认证数据长度不能为0");
        }
        byte[] authDataBytes = HexBinary.decode(hexAuthData);
        if (authDataBytes.length != authDataLen) {
            throw new IllegalArgumentException("内部认证命令传入的数据和数据长度不匹配");
        }
        byte[] prefixCommand = new byte[4];
        // CLA, P1 and P2 stay 00 with INS 88.
        prefixCommand[1] = (byte) 0x88;
        byte lc = (byte) (authDataLen & 0XFF);
        byte le = (byte) 0;

        ByteBuffer sendBuffer = ByteBuffer.allocate(6 + authDataBytes.length);
        sendBuffer.put(prefixCommand);
        sendBuffer.put(lc);
        sendBuffer.put(authDataBytes);
        sendBuffer.put(le);
        byte[] sendCommand = sendBuffer.array();
        int sendCommandLen = sendCommand.length;
        try {
            return reader.sendAPDUCommand(sendCommandLen, sendCommand);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());
        }
    }

    @Override
    public String changeTLPDOL(String hexAuthAmt, String hexTLPdol)
            throws ActionException {
        // The amount must be 12 hex characters, six bytes, matching the 9F0206 length written in
        // the pool.
        if (hexAuthAmt.length() != 12) {
            throw new IllegalArgumentException("交易金额的数据不够12位请检查输入的数据长度");
        }
        if (hexTLPdol.equals("") || hexTLPdol.length() == 0) {
            throw new IllegalArgumentException("开始交易的TLPdol的值不能传空值!");
        }
        StringBuffer prepareBuffer = new StringBuffer();
        prepareBuffer.append("9F7A0100");

        prepareBuffer.append("9F0206");
        prepareBuffer.append(hexAuthAmt);

        // This sends a card command, so the card must already be powered and the application
        // selected before the PDOL is built.
        String tagValue = getData("9F51");// 获取该标签对应的数据
        LOG.debug("getData tag=[9F51]返回值为：" + tagValue);
        prepareBuffer.append("5F2A02");
        prepareBuffer.append(tagValue);

        // 终端交易属性（未做判断）
        prepareBuffer.append("9F660440800000");


        prepareBuffer.append("9F3704");
        // A new unpredictable number is drawn here for each transaction; changeTLCDOL sends the
        // same one for that transaction.
        randomData = HelperUtils.generateRandomData("04");
        LOG.debug("random tag=[9F37]返回值为1：" + randomData);
        prepareBuffer.append(randomData);

        // 给其他金额赋值（未做判断）
        prepareBuffer.append("9F0306000000000000");
        // 给终端国家码赋值（未做判断）
        prepareBuffer.append("9F1A020156");
        // 给终端验证结果赋值（未做判断）
        prepareBuffer.append("95050000000000");
        // 给交易日期赋值（未做判断）
        String localDate = DateUtils.getLocalDate();
        prepareBuffer.append("9A03");
        prepareBuffer.append(localDate);

        prepareBuffer.append("9C01");
        prepareBuffer.append("60");

        // 通过卡片要求的TLPdol获取tl对应类
        List<TL> tls = HelperUtils.getTLS(hexTLPdol);

        StringBuffer vPDOL = new StringBuffer();
        for (TL tl : tls) {
            String tag = tl.getTag();
            String length = tl.getLength();
            int index = findTL(prepareBuffer, tag + length);
            if (index != -1) // 如果包含该子字符串
            {
                // The length is hex bytes, so "06" takes 12 characters starting right after the
                // tag and length.
                int takeAfter = Integer.parseInt(length, 16);
                int tagAndLength = tag.length() + length.length();
                String data = prepareBuffer.substring(index + tagAndLength,
                        index + tagAndLength + takeAfter * 2);
                vPDOL.append(data);
            }
        }
        return vPDOL.toString();
    }

    @Override
    public String changeTLCDOL(String hexAuthAmt, String hexTLCdol,
                               String mercyName, Parameter<String> par) throws ActionException {
        // Same six-byte amount rule as the PDOL build; the CDOL pool additionally carries a time
        // entry and a merchant-name entry.
        if (hexAuthAmt.length() != 12) {
            throw new IllegalArgumentException("交易金额的数据不够12位请检查输入的数据长度");
        }
        if (hexTLCdol.equals("") || hexTLCdol.length() == 0) {
            throw new IllegalArgumentException("开始交易的TLCdol的值不能传空值!");
        }

        StringBuffer prepareBuffer = new StringBuffer();
        prepareBuffer.append("9F0206");
        prepareBuffer.append(hexAuthAmt);
        // 给其他金额赋值：未做判断
        prepareBuffer.append("9F0306000000000000");
        // 给终端国家码赋值（未做判断）
        prepareBuffer.append("9F1A020156");
        // 给终端验证结果赋值（未做判断）
        prepareBuffer.append("95050000000000");

        String tagValue = getData("9F51");// 获取该标签对应的数据
        LOG.debug("getData tag=[9F51]返回值为：" + tagValue);
        prepareBuffer.append("5F2A02");
        prepareBuffer.append(tagValue);

        // 给交易日期赋值（未做判断）
        String localDate = DateUtils.getLocalDate();
        prepareBuffer.append("9A03");
        prepareBuffer.append(localDate);

        // 获取交易时间赋值
        String localTime = DateUtils.getLocalTime();
        prepareBuffer.append("9F2103");
        prepareBuffer.append(localTime);
        prepareBuffer.append("9C01");
        prepareBuffer.append("60");
        prepareBuffer.append("9F3704");
        // Only when no PDOL build has run on this instance is a fresh number drawn here; otherwise
        // the PDOL's number is sent again.
        if (randomData == null || randomData == "") {
            randomData = HelperUtils.generateRandomData("04");
        }

        LOG.debug("random tag=[9F37]返回值为2：" + randomData);
        prepareBuffer.append(randomData);

        // 给商户名赋值，不足20字节时右补0
        if (mercyName != null && !mercyName.equals("")) {
            prepareBuffer.append("9F4E14");
            String hexMerch;
            try {
                hexMerch = HexBinary.encode(mercyName.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new ActionException("转化成utf-8编码异常!", e);
            }
            StringBuffer addZeroBuffer = new StringBuffer();
            addZeroBuffer.append(hexMerch);
            if (hexMerch.length() != 40) {
                int addZero = 40 - hexMerch.length();
                for (int i = 0; i < addZero; i++) {
                    addZeroBuffer.append("0");
                }
            }
            prepareBuffer.append(addZeroBuffer);
        } else {
            // With no name, 20 zero bytes keep the 9F4E entry at its declared length so findTL can
            // still walk past it.
            prepareBuffer.append("9F4E14");
            prepareBuffer.append("0000000000000000000000000000000000000000");
        }
        // 通过卡片要求的TLCdol获取tl对应类
        List<TL> tls = HelperUtils.getTLS(hexTLCdol);
        StringBuffer vCDOL = new StringBuffer();
        for (TL tl : tls) {
            String tag = tl.getTag();
            String length = tl.getLength();
            int index = findTL(prepareBuffer, tag + length);
            if (index != -1) // 如果包含该子字符串
            {
                int takeAfter = Integer.parseInt(length, 16);
                int tagAndLength = tag.length() + length.length();
                String data = prepareBuffer.substring(index + tagAndLength,
                        index + tagAndLength + takeAfter * 2);
                // The first value stored for a tag wins; a key already in par is not overwritten,
                // but the pool value is still appended to the CDOL data.
                if (!par.containsKey(tag)) {
                    par.setAttribute(tag, data);
                }
                vCDOL.append(data);
            }
        }
        HashMap hmap = new HashMap();
        par.putAll(hmap);
        LOG.debug("CDOL1 DATA-------------------------------------------------------------->\n"
                + par.toString());
        return vCDOL.toString();
    }

    @Override
    public String getRandomData(int len) throws ActionException {
        // Lengths from 4 to 8 bytes are accepted; anything else is refused before contacting the
        // card.
        if (len < 4 || len > 8) {
            throw new IllegalArgumentException("获取随机数传入的数据长度有问题!");
        }
        byte[] prefixCommand = new byte[4];
        // Only INS 84 is set; the fifth byte carries the requested length in the Le position,
        // since no data follows.
        prefixCommand[1] = (byte) 0x84;
        ByteBuffer bufferCommand = ByteBuffer.allocate(5);
        bufferCommand.put(prefixCommand);
        byte lc = (byte) (len & 0XFF);

        bufferCommand.put(lc);

        byte[] sendCommand = bufferCommand.array();
        int sendLength = sendCommand.length;

        APDUResponse result;
        try {
            result = reader.sendAPDUCommand(sendLength, sendCommand);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());
        }

        String sw = result.getResponseSw();

        // A non-9000 status word raises IllegalArgumentException rather than ActionException.
        if (!sw.equals("9000"))
            throw new IllegalArgumentException("获取随机数返回状态不正常，返回状态码为sw=[" + sw + "]");
        else {
            String randomData = result.getResponseStrData();
            LOG.debug("random data is=[" + randomData + "]");
            return randomData;
        }
    }

    @Override
    public String runIssuerScript(String issuerScript) throws ActionException {

        if (issuerScript.equals("") || issuerScript.length() == 0) {
            throw new ActionException("issuerScript  is null!");
        }
        // The script must begin with a 71 or 72 template tag; HelperUtils.splitIssuerCommand then
        // yields the raw APDUs inside it.
        if (!issuerScript.startsWith("71") && !issuerScript.startsWith("72")) {
            throw new ActionException("issuerScript  is not valid!");
        }
        List<String> commands = HelperUtils.splitIssuerCommand(issuerScript);

        APDUResponse response = null;
        // Commands are sent in script order, and the loop stops with an exception at the first
        // status word other than 9000, leaving later commands unsent.
        for (String command : commands) {
            byte[] commandBytes = HexBinary.decode(command);

            int sendLength = commandBytes.length;
            try {
                // send command to card
                response = reader.sendAPDUCommand(sendLength, commandBytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ActionException(e.getMessage());
            }
            //判断每一条脚本执行的状态码
            String sw = response.getResponseSw();
            if (!sw.equals("9000"))
                throw new IllegalArgumentException("获取随机数返回状态不正常，返回状态码为sw=["
                        + sw + "]");
        }

        // 返回最后返回报文代表交易成功
        String lastSw = response.getResponseSw();
        return lastSw;
    }


    @Override
    public APDUResponse getCardBalance() throws ActionException {
        // 获取卡内余额
        byte[] command = new byte[5];
        // GET DATA for tag 9F79; the fifth byte stays 00 as Le. The raw response is returned with
        // no status-word check, unlike getData.
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xca;
        command[2] = (byte) 0x9f;
        command[3] = (byte) 0x79;
        int sendAPDULen = command.length;

        try {
            return reader.sendAPDUCommand(sendAPDULen, command);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ActionException(e.getMessage());
        }

    }

    @Override
    public PowerOnResponse powerOn(String path) throws ActionException {
        PowerOnResponse response = null;
        try {
            // An UnsupportedEncodingException from the reader is printed and swallowed, so this
            // returns null in that case and callers must check for it.
            response = reader.powerOn(path);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return response;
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
     * Runs a sample 72 issuer script on a reader built from an empty environment map.
     */
    public static void main(String[] args) throws ActionException {
        Map<String, ?> env = new HashMap<>();
        PaymentUnicomICAction action = new PaymentUnicomICAction(env);
        action.runIssuerScript("72199F180400000001861004DA9F790A000000053500DA1CC0C200");
    }

}
