/*
 * Builds ISO 7816 and EMV command APDUs as byte arrays and sends each one through a single
 * BaseICReader, returning either the card's response or a value taken from it. Most methods decode
 * a hex argument and check it against a declared byte length. They then pack header, Lc, data and
 * Le into a ByteBuffer sized exactly for them and call sendAPDUCommand. changeTLPDOL and
 * changeTLCDOL build a local TLV string of terminal values and use findEntry to pick out the
 * values named in a tag/length list supplied by the card. Both send a GET DATA for 9F51 while
 * building. Power handling is passed straight to the reader.
 */
package com.sp_11004000.Wallet.reader.action;

import com.sp_11004000.Wallet.reader.APDUResponse;
import com.sp_11004000.Wallet.reader.PowerOffResponse;
import com.sp_11004000.Wallet.reader.PowerOnResponse;
import com.sp_11004000.Wallet.reader.ResetResponse;
import com.sp_11004000.Wallet.reader.TL;
import com.sp_11004000.Wallet.reader.base.BaseICReader;
import com.sp_11004000.Wallet.reader.exception.ActionException;
import com.sp_11004000.Wallet.reader.util.Config;
import com.sp_11004000.Wallet.reader.util.DateUtils;
import com.sp_11004000.Wallet.reader.util.HelperUtils;
import com.sp_11004000.Wallet.reader.util.HexBinary;
import com.sp_11004000.Wallet.reader.util.Parameter;
import com.sp_11004000.Wallet.util.LoggerUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every card exchange, including the GET DATA issued inside the DOL builders, goes through the
 * reader field created in the constructor.
 */
public class PaymentICAction implements ICAction {
	/** 日志 */
	private final static Config LOG = Config.getLogger(PaymentICAction.class);
	/** IC卡reader */
	private BaseICReader reader;

	public PaymentICAction(Map env) {
		// The reader comes from BaseICReader.newInstance, using the thread's context class loader
		// and the env map. An InstantiationException is printed and rethrown unchecked, so
		// construction fails instead of leaving reader null.
		try {
			reader = BaseICReader.newInstance(Thread.currentThread().getContextClassLoader(), env);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 功能： 选择AID应用，发送 00A40400 Lc AID 00 命令
	 */
	@Override
	public APDUResponse select(String dfName, int dfLen) throws ActionException {
		// SELECT by name: CLA 00, INS A4, P1 04, P2 00, then Lc, the AID bytes and Le 00. dfLen is
		// a byte count, not a hex length, so a 7-byte AID passes dfLen 7 and yields a 13-byte
		// command (4 + 1 + 7 + 1).
		APDUResponse response;
		// Application identifier (AID)
		byte[] commandTitle = new byte[] {0x00, (byte)0xA4, 0x04, 0x00};
		byte[] res = HexBinary.decode(dfName);
		int currLen = res.length;
		if (dfLen != res.length) {
			throw new IllegalArgumentException("参数长度不匹配");
		}
		
		byte hexCoutLc = (byte)(currLen & 0xFF);
		byte le = 0x00;
		
		// The capacity is header 4 + Lc 1 + Le 1 = 6 plus the data, so the buffer is filled
		// completely and array() returns exactly the command.
		ByteBuffer sendCommand = ByteBuffer.allocate(res.length + 6);
		sendCommand.put(commandTitle);
		sendCommand.put(hexCoutLc);
		sendCommand.put(res);
		sendCommand.put(le);
		
		byte[] sendBuffer = sendCommand.array();
		int sendLen = sendBuffer.length;
		response = reader.sendAPDUCommand(sendLen, sendBuffer);
		return response;
	}
	
	@Override
	public APDUResponse icGPOProcess(String pdolData, int pdolLen)
			throws ActionException {
		// GET PROCESSING OPTIONS (80 A8 00 00). pdolData goes out unchanged as the data field, so
		// any template wrapping must already be in the caller's string. pdolLen must equal the
		// decoded byte count.
		APDUResponse apduRes = null;
		// Get processing options command
		byte[] prefixCommand = new byte[] {(byte)0x80, (byte)0xA8, 0x00, 0x00};
		byte[] pdolBytes = HexBinary.decode(pdolData);
	
		int dataLen = pdolBytes.length;
		if (pdolLen != dataLen) {
			throw new IllegalArgumentException("参数长度不匹配");
		}
		
		ByteBuffer commandBuffer = ByteBuffer.allocate(pdolLen + 6);
		byte lc = (byte) (pdolLen & 0xFF);
		byte le = 0x00;
		commandBuffer.put(prefixCommand);
		commandBuffer.put(lc);
		commandBuffer.put(pdolBytes);
		commandBuffer.put(le);
		
		byte[] sendBuffer = commandBuffer.array();
		int sendLen = sendBuffer.length;
		
		apduRes = reader.sendAPDUCommand(sendLen, sendBuffer);
		
		return apduRes;
	}

	@Override
	public APDUResponse issueAuth(String authData, int authDataLenght)
			throws ActionException {
		APDUResponse apduRes;
		// Command 00 82 00 00 carries Lc and data but no Le, which is why the capacity is five
		// bytes plus the data rather than six.
		byte[] prefixCommand = new byte[] { 0x00, (byte)0x82,0x00,0x00};
		byte[] authDataBytes = HexBinary.decode(authData);
		if (authDataBytes.length != authDataLenght) {
			throw new IllegalArgumentException("认证的数据和长度不相符!");
		}
		ByteBuffer sendBuffer = ByteBuffer.allocate(authDataLenght + 5);
		byte lc = (byte) (authDataLenght & 0xFF);
		sendBuffer.put(prefixCommand);
		sendBuffer.put(lc);
		sendBuffer.put(authDataBytes);
		byte[] sendCommand = sendBuffer.array();
		int sendLen = sendCommand.length;
		apduRes = reader.sendAPDUCommand(sendLen, sendCommand);
		return apduRes;
	}

	@Override
	public String getData(String hexDataTag) throws ActionException {
		APDUResponse response;
		// get data命令报文 80CA DATA TAG 00
		byte[] prefixCommand = new byte[] {(byte)0x80, (byte)0xCA};
		// 入参 hexDataTag 转换为byte 的 命令
		byte[] p1AndP2Bytes = HexBinary.decode(hexDataTag);
		// 命令的长度
		ByteBuffer sendBuffer = ByteBuffer.allocate(5);
		
		sendBuffer.put(prefixCommand);
		sendBuffer.put(p1AndP2Bytes);
		// Le
		sendBuffer.put((byte) 0x00);
		byte[] sendCommand = sendBuffer.array();
		int sendAPDULen = sendCommand.length;
		// 发送指令数据
		response = reader.sendAPDUCommand(sendAPDULen, sendCommand);
		// The raw response is not returned; getDataStrs checks the status word and strips the TLV
		// header.
		String str = getDataStrs(response);
		return str;
	}
	
	
	/**
	 * 获取getData命令的返回结果
	 */
	private String getDataStrs(APDUResponse response) throws ActionException {
		// 验证返回的状态码
		String strSW = response.getResponseSw();
		// Any status other than 9000 becomes an ActionException, so callers such as changeTLPDOL
		// stop before using a value.
		if (!strSW.equals("9000")) {
			throw new ActionException("返回数据错误，没有返回9000  返回码  [" + strSW + "]");
		}
		// 取得返回的数据
		String tlv = response.getResponseStrData();
		// 获取tag
		String tag = HelperUtils.getUnionTag(tlv);
		// 跳过tag和长度字节取出值
		String value = tlv.substring(tag.length() + 2);
		// The value is everything after the tag and one length byte (two hex characters). For data
		// starting "9F5102", the tag is "9F51" and the value starts at index 6 and runs to the end
		// of the data.
		return value;
	}

	@Override
	public APDUResponse readRecord(String hexReadRecodeNum, String hexP2,
			boolean readType) throws ActionException {
		APDUResponse response;
		// Both arguments must be non-empty hex. The record number must decode to exactly one byte
		// (P1), because the buffer holds only CLA, INS, P1, P2 and Le.
		if (hexReadRecodeNum.equals("") || hexReadRecodeNum.length() == 0) {
			throw new IllegalArgumentException("读记录数据的记录号不能为空");
		}
		if (hexP2.equals("") || hexP2.length() == 0) {
			throw new IllegalArgumentException("读记录数据SFI不能为空");
		}
		// 处理hexP2的参数 因为hexP2分为是否需要sfi
		byte[] p2Bytes = HexBinary.decode(hexP2);
		// p2返回的值
		byte p2Byte = 0;
		// When readType is true, hexP2 holds an SFI that is shifted into the top five bits of P2,
		// with 0x04 in the low bits; SFI 01 gives (0x01 << 3) | 0x04 = 0x0C. An empty decoded SFI
		// leaves P2 at 0.
		if (readType) {
			// SFI 左移3位后与 0x04 组合
			if (p2Bytes.length != 0) {
				p2Byte = (byte) (((byte) (p2Bytes[0] << 3)) | (byte) 0x04);
			}
		} else {
			// Otherwise the first decoded byte is used directly as P2 with bit 0x04 forced on, so
			// 0x08 becomes 0x0C.
			p2Byte = (byte) (p2Bytes[0] | (byte) 0x04);
		}
		// 读取记录前面的数据操作指令 
		byte[] prefixCommand = new byte[] {0x00, (byte)0xB2};
		// 长度 5个字节
		ByteBuffer sendBuffer = ByteBuffer.allocate(5);
		sendBuffer.put(prefixCommand);
		sendBuffer.put(HexBinary.decode(hexReadRecodeNum));
		// p2参数
		sendBuffer.put(p2Byte);
		sendBuffer.put((byte) 0x00);
		// 获取byte的数据
		byte[] senComandBytes = sendBuffer.array();
		int sendLen = senComandBytes.length;
		response = reader.sendAPDUCommand(sendLen, senComandBytes);
		return response;
	}

	@Override
	public APDUResponse generateAC(String p1, String hexTransData)
			throws ActionException {
		
		APDUResponse result;
		// 检查p1和transData的数据
		if (p1.equals("") || p1.length() == 0) {
			throw new IllegalArgumentException("生成应用密文报文命令的P1参数不能为空");
		}
		if (hexTransData.equals("") || hexTransData.length() == 0) {
			throw new IllegalArgumentException("生成应用密文报文命令的交易数据不能为空");
		}
		// 80AE 指令数据
		byte[] prefixCommand = new byte[] {(byte)0x80, (byte)0xAE};
		// 交易的P1参数
		byte[] p1Bytes = HexBinary.decode(p1);
		// GENERATE AC layout is 80 AE, P1, P2 00, Lc, data, Le 00. The capacity of six plus the
		// data counts one byte for P1, so p1 must decode to a single byte.
		byte p2 = 0x00;
		// 获取交易数据
		byte[] transDataBytes = HexBinary.decode(hexTransData);
		int transLen = transDataBytes.length;
		byte lc = (byte)(transLen & 0xFF);
		byte le = 0x00;
		// 命令头、Lc、Le 共6个字节加交易数据长度
		ByteBuffer sendBuffer = ByteBuffer.allocate(6 + transLen);
		sendBuffer.put(prefixCommand);
		sendBuffer.put(p1Bytes);
		sendBuffer.put(p2);
		sendBuffer.put(lc);
		sendBuffer.put(transDataBytes);
		sendBuffer.put(le);
		byte[] sendCommand = sendBuffer.array();
		int sendLen = sendCommand.length;
		result = reader.sendAPDUCommand(sendLen, sendCommand);
		return result;
	}

	@Override
	public APDUResponse innerAuth(String hexAuthData, int authDataLen) throws ActionException {
		APDUResponse res;
		// 检查参数
		if (hexAuthData.equals("") || hexAuthData.length() == 0) {
			throw new IllegalArgumentException("内部认证命令的认证数据参数不能为空");
		}
		// Unlike issueAuth, INTERNAL AUTHENTICATE rejects a zero length and appends Le 00 after
		// the data.
		if (authDataLen == 0) {
			throw new IllegalArgumentException("内部认证命令的认证数据长度不能为0");
		}
		byte[] authDataBytes = HexBinary.decode(hexAuthData);
		if (authDataBytes.length != authDataLen) {
			throw new IllegalArgumentException("内部认证命令传入的数据和数据长度不匹配");
		}
		byte[] prefixCommand = new byte[] {0, (byte)0x88, 0x00, 0x00};
		byte lc = (byte)(authDataLen & 0xFF);
		byte le = 0x00;
	
		ByteBuffer sendBuffer = ByteBuffer.allocate(6 + authDataBytes.length);
		sendBuffer.put(prefixCommand);
		sendBuffer.put(lc);
		sendBuffer.put(authDataBytes);
		sendBuffer.put(le);
		byte[] sendCommand = sendBuffer.array();
		int sendCommandLen = sendCommand.length;
		res = reader.sendAPDUCommand(sendCommandLen, sendCommand);
		return res;
	}
	
	

	/**
	 * IC卡交易想的填充TLPDOL 与TLPDOL 数据
	 * 
	 * <pre>
	 * 第一个参数:交易的金额
	 * 第二个参数:TLPdol 中的标签与长度列表，默认填充的值如下：
	 *                  9F7A01     Value:FF
	 *                  9F0206     Value:交易金额
	 *                  5F2A02     Value:9F51 的返回值
	 *                  9F6604     Value:40800000
	 *                  9F3704     Value:随机数
	 *                  9F0306     Value:000000000000
	 *                  9F1A02     Value:0156
	 *                  9505       Value:0000000000
	 *                  9A03       Value:交易日期
	 *                  9C01       Value:99
	 * [示例说明]
	 * 9F7A01FF9F0206000000001234     
	 * </pre>
	 * 
	 * @return 返回TLPDOl 中的对应值
	 */
	@Override
	public String changeTLPDOL(String hexAuthAmt, String hexTLPdol) throws ActionException {
		// The amount must be exactly 12 hex characters, the 6 bytes declared by 9F0206, so that
		// findEntry's walk over prepareBuffer stays aligned.
		if (hexAuthAmt.length() != 12) {
			throw new IllegalArgumentException("交易金额的数据不够12位请检查输入的数据长度");
		}
		if (hexTLPdol.equals("") || hexTLPdol.length() == 0) {
			throw new IllegalArgumentException("开始交易的TLPdol的值不能传空值!");
		}
		// prepareBuffer is one continuous tag-length-value hex string. Each value must be exactly
		// as long as its length byte says, or findEntry steps to wrong offsets for every later
		// entry.
		StringBuffer prepareBuffer = new StringBuffer();
		prepareBuffer.append("9F7A01FF");
		prepareBuffer.append("9F0206");
		prepareBuffer.append(hexAuthAmt);
		// 调用getData函数获取9F51 的返回值
		String tagValue = getData("9F51");
		LOG.debug("getData tag=[9F51]返回值为:" + tagValue);
		prepareBuffer.append("5F2A02");
		prepareBuffer.append(tagValue);
		prepareBuffer.append("9F660440800000");
		prepareBuffer.append("9F3704");
		String randomData = HelperUtils.generateRandomData("04");
		prepareBuffer.append(randomData);
		prepareBuffer.append("9F0306000000000000");
		prepareBuffer.append("9F1A020156");
		prepareBuffer.append("95050000000000");
		// 获取本地的交易日期
		String localDate = DateUtils.getLocalDate();
		prepareBuffer.append("9A03");
		prepareBuffer.append(localDate);
		prepareBuffer.append("9C01");
		prepareBuffer.append("99");
		// 获取TLPOL 对应的原始类型数据
		List tls = HelperUtils.getTLS(hexTLPdol);
		StringBuffer vPDOL = new StringBuffer();
		
		Iterator it = tls.iterator();
		while (it.hasNext()) {
			TL tl = (TL) it.next();
			String tag = tl.getTag();
			String length = tl.getLength();
			int index = findEntry(prepareBuffer,
					new StringBuilder(tag).append(length).toString());
			// A requested tag that is missing from prepareBuffer, or present with a different
			// length, adds nothing, so the result is shorter than the list declares.
			if (index == -1) {
				continue;
			}
			// For example, for 9F02 with length 06, findEntry returns 8 (just after "9F7A01FF"),
			// tagAndLength is 6 and takeAfter is 6, so substring 14..26 yields the 12 amount
			// characters.
			int takeAfter = Integer.parseInt(length, 16);
			int tagAndLength = tag.length() + length.length();
			String data = prepareBuffer.substring(index + tagAndLength, index
					+ tagAndLength + takeAfter * 2);
			vPDOL.append(data);
		}
		return vPDOL.toString();
	}

	/**
	 * IC卡交易想的填充TLCDOL 与 TLCDOL 数据
	 * 
	 * <pre>
	 * 第一个参数:交易的金额
	 * 第二个参数:TLCdol 中的标签与长度列表，默认填充的值如下：
	 *                  9F0206     Value:交易金额
	 *                  9F0306     Value:000000000000
	 *                  9F1A02     Value:0156
	 *                  9505       Value:0000000000
	 *                  5F2A02     Value:9F51 的返回值
	 *                  9A03       Value:交易日期
	 *                  9F2103     Value:交易时间
	 *                  9C01       Value:00
	 *                  9F3704     Value:随机数
	 *                  9F4E14     Value:商户名称
	 * </pre>
	 * 
	 * @return 返回TLCDOL 中的对应值
	 */
	@Override
	public String changeTLCDOL(String hexAuthAmt, String hexTLCdol,
			String mercyName, Parameter par) throws ActionException {
		if (hexAuthAmt.length() != 12) {
			throw new IllegalArgumentException("交易金额的数据不够12位请检查输入的数据长度");
		}
		if (hexTLCdol.equals("") || hexTLCdol.length() == 0) {
			throw new IllegalArgumentException("开始交易的TLCdol的值不能传空值!");
		}
		
		// Same scheme as changeTLPDOL, but with a different set of terminal values: it adds time
		// under 9F21 and the merchant name under 9F4E, and sets 9C to 00.
		StringBuffer prepareBuffer = new StringBuffer();
		// 交易的金额
		prepareBuffer.append("9F0206");
		prepareBuffer.append(hexAuthAmt);
		// 其他金额
		prepareBuffer.append("9F0306000000000000");
		// 交易的国家代码
		prepareBuffer.append("9F1A020156");
		// 终端验证的结果
		prepareBuffer.append("95050000000000");
		// 获取交易的货币数据代码
		String tagValue = getData("9F51");
		LOG.debug("getData tag=[9F51]返回值为:" + tagValue);
		prepareBuffer.append("5F2A02");
		prepareBuffer.append(tagValue);
		// 交易的日期
		String localDate = DateUtils.getLocalDate();
		prepareBuffer.append("9A03");
		prepareBuffer.append(localDate);
		// 获取本地的时间
		String localTime = DateUtils.getLocalTime();
		prepareBuffer.append("9F2103");
		prepareBuffer.append(localTime);
		// 交易的类型
		prepareBuffer.append("9C01");
		prepareBuffer.append("00");
		// 随机数
		prepareBuffer.append("9F3704");
		String randomData = HelperUtils.generateRandomData("04");
		prepareBuffer.append(randomData);
		// 商户名称9F4E14
		if (mercyName != null && !mercyName.equals("")) {
			prepareBuffer.append("9F4E14");
			// 转换为hex的商户名称
			String hexMerch;
			try {
				hexMerch = HexBinary.encode(mercyName.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				throw new ActionException("转化成utf-8编码异常!", e);
			}
			StringBuffer addZeroBuffer = new StringBuffer();
			// 先追加字符串
			addZeroBuffer.append(hexMerch);
			if (hexMerch.length() != 40) {
				// 需要追加的字符串长度
				int addZero = 40 - hexMerch.length();
				for (int i = 0; i < addZero; i++) {
					addZeroBuffer.append("0");
				}
			}
			prepareBuffer.append(addZeroBuffer);
		}
		else
		{
			prepareBuffer.append("9F4E14");
			prepareBuffer.append("0000000000000000000000000000000000000000");
		}
				
		// 获取TLCDOL 对应的原始类型数据
		List tls = HelperUtils.getTLS(hexTLCdol);
		StringBuffer vCDOL = new StringBuffer();

		Iterator it = tls.iterator();
		while (it.hasNext()) {
			TL tl = (TL) it.next();
			String tag = tl.getTag();
			String length = tl.getLength();
			int index = findEntry(prepareBuffer,
					new StringBuilder(tag).append(length).toString());
			if (index == -1) {
				continue;
			}
			int takeAfter = Integer.parseInt(length, 16);
			int tagAndLength = tag.length() + length.length();
			String data = prepareBuffer.substring(index + tagAndLength, index
					+ tagAndLength + takeAfter * 2);
			// Each selected value is also stored in par under its tag unless par already holds
			// that tag, so a value set there earlier is kept.
			if (!par.containsKey(tag))
				par.setAttribute(tag,data);
			vCDOL.append(data);			
		}
		return vCDOL.toString();
	}

	/**
	 * Walks the buffer as BER-TLV hex and returns the offset of the entry whose tag plus one-byte
	 * length equals tagLen, or -1. A first tag byte with its low five bits all set (0x1F) marks a
	 * two-byte tag.
	 */
	private static int findEntry(StringBuffer data, String tagLen) {
		int pos = 0;
		// For example, searching "9F0206" in "9F7A01FF9F0206...": at 0, 0x9F & 0x1F is 0x1F, so
		// the tag takes four characters. "9F7A01" does not match, so pos moves to 6 + 1*2 = 8,
		// where "9F0206" matches.
		while (pos + 4 <= data.length()) {
			int tagEnd = pos + 2;
			if ((Integer.parseInt(data.substring(pos, pos + 2), 16) & 0x1F) == 0x1F)
				tagEnd += 2;
			if (tagEnd + 2 > data.length())
				break;
			if (data.substring(pos, tagEnd + 2).equals(tagLen))
				return pos;
			// Skips over the value; the length byte counts bytes, at two hex characters each, and
			// only single-byte lengths are read.
			pos = tagEnd + 2 + Integer.parseInt(data.substring(tagEnd, tagEnd + 2), 16) * 2;
		}
		return -1;
	}

	/**
	 * IC 卡获取随机数的命令
	 * 
	 * <pre>
	 * 参数:随机数的长度
	 * Get Challenge     
	 * 入参说明： number
	 * 返回数据： 返回结果的是16进制字符串
	 * String ：00      84      00      00      04      
	 * </pre>
	 */
	@Override
	public String getRandomData(int len) throws ActionException {
		// 检查长度是否合法
		if (len < 4 || len > 8) {
			throw new IllegalArgumentException("获取随机数传入的数据长度有问题!");
		}
		// GET CHALLENGE is 00 84 00 00 followed by one byte holding len, which serves as the
		// expected response length; only 4 to 8 bytes are accepted.
		byte[] prefixCommand = new byte[] {(byte)0x00, (byte)0x84, 0x00, 0x00};
		ByteBuffer bufferCommand = ByteBuffer.allocate(5);
		bufferCommand.put(prefixCommand);
		// 返回的数据长度
		byte lc = (byte) (len & 0xFF);
		bufferCommand.put(lc);
		byte[] sendCommand = bufferCommand.array();
		int sendLength = sendCommand.length;
		APDUResponse result = reader.sendAPDUCommand(sendLength, sendCommand);
		String sw = result.getResponseSw();
		// Unlike getData, a non-9000 status here raises IllegalArgumentException rather than
		// ActionException.
		if (!sw.equals("9000")) {
			throw new IllegalArgumentException("获取随机数返回状态不正常，返回状态码为sw=[" + sw + "]");

		}
		String randomData = result.getResponseStrData();
		LOG.debug("random data is=[" + randomData + "]");
		return randomData;
	}

	@Override
	public String runIssuerScript(String issuerScript) throws ActionException {
		// The script must begin with template tag 71 or 72. HelperUtils.splitIssuerCommand then
		// yields the individual command APDUs.
		if (issuerScript.equals("") || issuerScript.length() == 0) {
			throw new ActionException("issuerScript  is null!");
		}
		if (!issuerScript.startsWith("71")
				&& !issuerScript.startsWith("72")) {
			throw new ActionException("issuerScript  is not valid!");
		}

		// 解析发卡行脚本指令
		List<String> commands = HelperUtils.splitIssuerCommand(issuerScript);
		APDUResponse response = null;
		// 依次执行各个指令
		for (String command : commands) {
			LoggerUtil.debug("com执行sendAPDUCommand之前" + command);
			// Commands run in list order. The first one not answered with 9000 throws and stops
			// the rest, and the commands before it have already reached the card.
			byte[] commandBytes = HexBinary.decode(command);
			int sendLength = commandBytes.length;
			LoggerUtil.debug("执行sendAPDUCommand:" + command);
			response = reader.sendAPDUCommand(sendLength, commandBytes);
			LoggerUtil.debug("1");
			LoggerUtil.debug(response.toString());
			String sw = response.getResponseSw();
			LoggerUtil.debug("2");
			if (!sw.equals("9000")) {
				throw new IllegalArgumentException("获取随机数返回状态不正常，返回状态码为sw=[" + sw + "]");
			}
		}
		// Returns the last command's status word, which is 9000 whenever this line is reached.
		String sw = response.getResponseSw();
		return sw;
	}

	// 查询额度终端命令
	@Override
	public APDUResponse getCardBalance() throws ActionException {
		APDUResponse response;
		// A fixed GET DATA for tag 9F79 with Le 00, the same layout getData builds, but the raw
		// response is returned without a status check.
		byte[] command = new byte[] { (byte)0x80, (byte)0xCA ,(byte)0x9F, 0x79 ,0x00};
		int sendAPDULen = command.length;
		response = reader.sendAPDUCommand(sendAPDULen, command);
		return response;
	}

	@Override
	public PowerOnResponse powerOn(String path) throws ActionException {
		PowerOnResponse response = null;
		try {
			// If the reader throws UnsupportedEncodingException, the trace is printed and null is
			// returned, so callers can receive a null response.
			response = reader.powerOn(path);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public ResetResponse reset() throws ActionException {
		ResetResponse response = reader.reset();
		return response;
	}

	@Override
	public PowerOffResponse powerOff() {
		PowerOffResponse response = reader.powerOff();
		return response;
	}

	public static void main(String[] arg) throws ActionException {
		// Runs one fixed issuer script with an empty env map, so the reader comes from whatever
		// BaseICReader.newInstance does with no settings.
		Map env = new HashMap();
		PaymentICAction icAction = new PaymentICAction(env);
		icAction.runIssuerScript("72199F180400000001861004DA9F790A000000053500DA1CC0C200");
	}
}
