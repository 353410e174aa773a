/*
 * Drives a payment IC card through one CardReader: each command method packs a raw command APDU
 * into a byte array, sends it with sendAPDUCommand and turns the reply into a hex string, a status
 * word or a Parameter map. Most replies have their last two bytes, the status word, cut off and
 * the rest hex-encoded, with the status kept under "SW". changeTLCDOL and changeTLPDOL assemble a
 * local TLV buffer of transaction values and copy out the values a data object list asks for. Both
 * first call getData for tag 9F51, so they also talk to the card and fail unless that read returns
 * 9000.
 */
package com.brarator.reader.action;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.util.Config;
import com.brarator.reader.util.Parameter;
import com.sylador.GpoResponse;
import com.sylador.HexUtil;
import com.sylador.PowerOffResponse;
import com.sylador.PowerOnResponse;
import com.sylador.ResetResponse;
import com.sylador.TagLength;
import com.sylador.CardReader;
import com.sylador.DateUtils;
import com.sylador.TlvUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentICAction implements ICAction {
	private static final Config logger = Config.getLogger(PaymentICAction.class);

	/**
	 * Every command method sends through this reader; it is set once in the constructor and never
	 * reassigned.
	 */
	private CardReader card;

	public PaymentICAction(Map<String, ?> initArgs) {
		try {
			// The reader is created with the thread's context class loader and the caller's init
			// args; an InstantiationException is printed and rethrown unchecked, so no action
			// exists without a reader.
			card = CardReader.newInstance(Thread.currentThread().getContextClassLoader(),initArgs);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Builds an action with empty init args and sends one sample script, which starts with 72 and
	 * so passes runIssuerScript's prefix check.
	 */
	public static void main(String[] args) throws ActionException {
		Map<String, Object> params = new HashMap<String, Object>();
		PaymentICAction action = new PaymentICAction(params);
		action.runIssuerScript("72199F180400000001861004DA9F790A000000053500DA1CC0C200");
	}

	/**
	 * 按TLCDOL中的标签和长度，从组装的交易数据中取出对应的值并拼接返回
	 */
	@Override
	public String changeTLCDOL(String transactionAmount, String tlCdol, String transactionName, Parameter<String> paramter) throws ActionException {
		// Exactly 12 hex digits, the 6 bytes that the 9F0206 header below declares.
		if (transactionAmount.length() != 12)
			throw new IllegalArgumentException("交易金额的数据不够12位请检查输入的数据长度");
		if (tlCdol.equals("") || tlCdol.length() == 0)
			throw new IllegalArgumentException("开始交易的TLCdol的值不能传空值!");
		// data is a flat hex TLV buffer; each entry must hold exactly as many value bytes as its
		// length byte says, because findEntry walks it by those lengths and one wrong length
		// misaligns every later entry.
		StringBuffer data = new StringBuffer();
		data.append("9F0206");
		data.append(transactionAmount);
		data.append("9F0306000000000000");
		Parameter<String> ttParam = getData("9F51");
		if (!ttParam.get("SW").equals("9000"))
			throw new IllegalArgumentException("获取数据返回异常，请检查[tag=9F51]");
		// This same value fills both 9F1A02 and 5F2A02, so it has to be 4 hex chars; likewise the
		// date below must be 6 hex chars to fit 9A03.
		String $9F51_DATA = ttParam.get("9F51");
		data.append("9F1A02");
		data.append($9F51_DATA);
		data.append("95050000000000");
		logger.debug("getData tag=[9F51]返回值为：" + $9F51_DATA);
		data.append("5F2A02");
		data.append($9F51_DATA);
		String today = DateUtils.currentDate();
		data.append("9A03");
		data.append(today);
		// HHmmss in local time gives six digits, the three bytes that 9F2103 declares.
		SimpleDateFormat df = new SimpleDateFormat("HHmmss");
		String timeStr = df.format(new Date());
		data.append("9F2103");
		data.append(timeStr);
		data.append("9C01");
		data.append("99");
		data.append("9F3704");
		data.append(TlvUtil.randomHex("04"));
		// A null or empty name becomes 20 zero bytes.
		if (transactionName == null || transactionName.equals("")) {
			data.append("9F4E14");
			data.append("0000000000000000000000000000000000000000");
		} else {
			data.append("9F4E14");
			String hexTransactionName;
			try {
				hexTransactionName = HexUtil.encode(transactionName.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				throw new ActionException("转化成utf-8编码异常!",e);
			}
			StringBuffer encodeName = new StringBuffer();
			encodeName.append(hexTransactionName);
			// Shorter names are right-padded with '0' to 40 hex chars; for example "AB" encodes to
			// "4142" and gets 36 zeros added.
			if (hexTransactionName.length() != 40) {
				int index = 40 - hexTransactionName.length();
				for (int i = 0; i < index; i++) {
					encodeName.append("0");
				}
			}
			data.append(encodeName);
		}
		// Output order follows the CDOL, not the buffer.
		List<TagLength> tagLengths = TlvUtil.parseTagLengths(tlCdol);
		String tagStr;
		String lengthStr;
		StringBuffer valueStr = new StringBuffer();
		for (TagLength tagLength : tagLengths) {
			tagStr = tagLength.tag;
			lengthStr = tagLength.length;
			String needTagValueStr = tagStr + lengthStr;
			// Example: CDOL entry 9F37/04 matches "9F3704", and the next 4*2 = 8 hex chars are
			// taken. Only entry starts are matched, walking the buffer entry by entry.
			int tIndex = findEntry(data, needTagValueStr);
			// A CDOL entry missing from the buffer, or listed with a different length, adds
			// nothing, so the result can be shorter than the total the CDOL asks for.
			if (tIndex != -1) {
				int length = Integer.parseInt(lengthStr, 16);
				int subStart = tIndex + tagStr.length() + lengthStr.length();
				int subEnd = subStart + length * 2;
				String elementStr = data.substring(subStart, subEnd);
				// The first value stored for a tag wins; a key the caller already set is left
				// unchanged.
				if (!paramter.containsKey(tagStr)) {
					paramter.setAttribute(tagStr, elementStr);
				}
				valueStr.append(elementStr);
			}
		}
		return valueStr.toString();
	}

	/**
	 * Walks the hex TLV buffer from the start and returns the index where a tag plus its length
	 * byte equals tagLen, or -1 when no entry matches or the remaining text is too short to hold a
	 * tag and length.
	 */
	private static int findEntry(StringBuffer data, String tagLen) {
		int pos = 0;
		while (pos + 4 <= data.length()) {
			int tagEnd = pos + 2;
			// A first tag byte whose low five bits are all set starts a two-byte tag: 9F and 5F do
			// (0x9F & 0x1F = 0x1F), while 95 gives 0x15 and stays one byte.
			if ((Integer.parseInt(data.substring(pos, pos + 2), 16) & 0x1F) == 0x1F)
				tagEnd += 2;
			if (tagEnd + 2 > data.length())
				break;
			if (data.substring(pos, tagEnd + 2).equals(tagLen))
				return pos;
			// Skips the value: for "9F0206" plus 12 amount digits at pos 0, tagEnd is 4 and the
			// next entry starts at 4 + 2 + 6*2 = 18.
			pos = tagEnd + 2 + Integer.parseInt(data.substring(tagEnd, tagEnd + 2), 16) * 2;
		}
		return -1;
	}

	@Override
	public String changeTLPDOL(String transactionAmount, String tlPdol) throws ActionException {
		if (transactionAmount.length() != 12)
			throw new IllegalArgumentException("交易金额的数据不够12位请检查输入的数据长度");
		if (tlPdol.equals("") || tlPdol.length() == 0)
			throw new IllegalArgumentException("开始交易的TLPdol的值不能传空值!");

		// Same scheme as changeTLCDOL, but 9F1A carries a fixed value instead of the 9F51 read,
		// 9F7A and 9F66 are added, there is no time or name entry, and no values are recorded into
		// a Parameter.
		StringBuffer sdata = new StringBuffer();
		sdata.append("9F7A01FF");
		sdata.append("9F0206");
		sdata.append(transactionAmount);
		Parameter<String> ttParam = getData("9F51");
		if (!ttParam.get("SW").equals("9000"))
			throw new IllegalArgumentException("获取数据返回异常，请检查[tag=9F51]");
		String $9F51_DATA = ttParam.get("9F51");
		logger.debug("getData tag=[9F51]返回值为：" + $9F51_DATA);
		sdata.append("5F2A02");
		sdata.append($9F51_DATA);
		sdata.append("9F660440800000");
		sdata.append("9F3704");
		sdata.append(TlvUtil.randomHex("04"));
		sdata.append("9F0306000000000000");
		sdata.append("9F1A020156");
		sdata.append("95050000000000");
		String today = DateUtils.currentDate();
		sdata.append("9A03");
		sdata.append(today);
		sdata.append("9C01");
		sdata.append("99");
		List<TagLength> tagLengths = TlvUtil.parseTagLengths(tlPdol);
		String tagStr;
		String lengthStr;
		StringBuffer valueStr = new StringBuffer();
		for (TagLength tagLength : tagLengths) {
			tagStr = tagLength.tag;
			lengthStr = tagLength.length;
			String needTagValueStr = tagStr + lengthStr;
			int tIndex = findEntry(sdata, needTagValueStr);
			if (tIndex != -1) {
				int length = Integer.parseInt(lengthStr, 16);
				int subStart = tIndex + tagStr.length() + lengthStr.length();
				int subEnd = subStart + length * 2;
				String elementStr = sdata.substring(subStart, subEnd);
				valueStr.append(elementStr);
			}
		}
		return valueStr.toString();
	}

	@Override
	public Parameter<String> generateAC(String refType, String cdol) throws ActionException {
		if (refType.equals("") || refType.length() == 0)
			throw new IllegalArgumentException("生成应用密文报文命令的P1参数不能为空");
		if (cdol.equals("") || cdol.length() == 0)
			throw new IllegalArgumentException("生成应用密文报文命令的交易数据不能为空");
		byte[] p1 = HexUtil.decode(refType);
		byte[] transdata = HexUtil.decode(cdol);
		int dataLength = transdata.length;
		byte[] lcHex = TlvUtil.intToHexBytes(dataLength);
		// The six extra bytes are CLA, INS, P1, P2, Lc and Le, so refType and Lc each have to take
		// one byte, or the put calls overflow the buffer.
		ByteBuffer numEtc_buf = ByteBuffer.allocate(dataLength + 6);
		numEtc_buf.put(new byte[] { (byte) 0x80, (byte) 0xAE });// 80 ae
		numEtc_buf.put(p1);// P1
		numEtc_buf.put((byte) 0x00);// P2
		numEtc_buf.put(lcHex);// 交易数据长度
		numEtc_buf.put(transdata);// 交易数据
		numEtc_buf.put((byte) 0x00); // Le
		byte[] adpdu = numEtc_buf.array();
		int outsize = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, adpdu, 0);
		String sw = resp.getResponseSw();
		byte[] res = resp.getResponseBuffer();
		// The reported length includes the two status bytes, which are dropped from the returned
		// data; a 30-byte reply keeps 28 bytes.
		int reslength = resp.getResponeAPDULen()[0] - 2;
		byte[] acacdu = new byte[reslength];
		System.arraycopy(res, 0, acacdu, 0, reslength);
		Parameter<String> result = new Parameter<String>();
		result.setAttribute("SW", sw);
		result.setAttribute("generateACResult", HexUtil.encode(acacdu));
		return result;
	}

	@Override
	public APDUResponse getCardBalance() throws ActionException {
		// Sends a fixed command of class 80, instruction CA and tag 9F79 with Le 00, and hands
		// back the raw response without checking its status.
		byte[] adpdu = new byte[5];
		adpdu[0] = (byte) 0x80;
		adpdu[1] = (byte) 0xCA;
		adpdu[2] = (byte) 0x9F;
		adpdu[3] = (byte) 0x79;
		adpdu[4] = (byte) 0x00;
		int outsize = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, adpdu, 0);
		logger.debug(resp);
		return resp;
	}

	@Override
	public String getCardNo() throws ActionException {
		byte[] polAdpdu = new byte[5];
		// The class byte stays 0. P2 0x0C equals (1 << 3) | 0x04, the form readRecord builds with
		// isPBOC for SFI 1, and P1 asks for record 1.
		polAdpdu[1] = (byte) 0xB2;
		polAdpdu[2] = (byte) 0x01;
		polAdpdu[3] = (byte) 0x0C;
		int outsize = polAdpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, polAdpdu, 0);
		String hex=HexUtil.encode(resp.getResponseBuffer());
		// The byte at offset 3 is read as a length and that many bytes are taken from offset 4; a
		// fourth byte of 0x0A takes 20 hex chars starting at char 8.
		String trunkPAN=hex.substring(8, (Integer.valueOf(hex.substring(6,8),16)<<1)+8);
		// The card number is everything before the first 'D'; a value with no 'D' makes indexOf
		// return -1 and substring throw.
		String cardNo=trunkPAN.substring(0,trunkPAN.indexOf("D"));
		return cardNo;
	}

	@Override
	public Parameter<String> getData(String hexTag) throws ActionException {
		byte[] tag = HexUtil.decode(hexTag);
		// 发送APDU指令
		ByteBuffer data = ByteBuffer.allocate(5);
		data.put(new byte[] { (byte) 0x80, (byte) 0xCA });
		data.put(tag);
		data.put((byte) 0x00);
		byte[] adpdu = data.array();
		int outsize = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, adpdu, 0);
		Parameter<String> param = new Parameter<String>();
		param.setAttribute("SW", resp.getResponseSw());
		int[] outlen = resp.getResponeAPDULen();
		byte[] tmpValue = new byte[outlen[0] - 2];
		System.arraycopy(resp.getResponseBuffer(), 0, tmpValue, 0, outlen[0] - 2);
		String hexValue = HexUtil.encode(tmpValue);
		// Skips the echoed tag and one length byte: for hexTag "9F51" and a reply "9F5102ABCD" the
		// value is "ABCD"; a reply shorter than the tag plus length stores an empty string.
		String value = hexValue.length() >= hexTag.length() + 2 ? hexValue.substring(hexTag.length() + 2) : "";
		param.setAttribute(hexTag, value);
		return param;
	}

	@Override
	public String getICCID() throws ActionException {
		String iccid = "";
		// The first select uses class byte 0 with Lc 2 and file 3F00.
		byte[] c1 = new byte[7];
		c1[1] = (byte) 0xA4;
		c1[3] = 0x04;
		c1[4] = 0x02;
		c1[5] = 0x3F;
		int size1 = c1.length;
		APDUResponse resp = card.sendAPDUCommand(size1, c1, 0);
		String sw = resp.getResponseSw();
		// Any status other than 9000 switches to class byte A0 for the select of 3F00, the select
		// of 2FE2 and the 10-byte read; neither select reply is checked.
		if (!sw.equals("9000")) {
			/*
			 * 选择3F00
			 */

			byte[] c2 = new byte[7];
			c2[0] = (byte) 0xA0;
			c2[1] = (byte) 0xA4;
			c2[4] = 0x02;
			c2[5] = 0x3F;
			c2[6] = (byte) 0x00;
			int size2 = c2.length;
			card.sendAPDUCommand(size2, c2, 0);

			/*
			 * 读2F E2文件
			 */

			byte[] c3 = new byte[7];
			c3[0] = (byte) 0xA0;
			c3[1] = (byte) 0xA4;
			c3[4] = 0x02;
			c3[5] = 0x2F;
			c3[6] = (byte) 0xE2;
			int size3 = c3.length;
			card.sendAPDUCommand(size3, c3, 0);

			byte[] b4 = new byte[5];
			b4[0] = (byte) 0xA0;
			b4[1] = (byte) 0xB0;
			b4[4] = 10;
			int size4 = b4.length;
			APDUResponse resp4 = card.sendAPDUCommand(size4, b4, 0);
			// 读到数据
			if (resp4.getResponseSw().equals("9000")) {
				byte[] res4 = resp4.getResponseBuffer();
				// Drops the last two bytes of the whole buffer; if the read does not return 9000,
				// iccid stays empty.
				iccid=HexUtil.encode(res4).substring(0, (res4.length - 2) * 2);
				System.out.println("iccid==A0=="+iccid);
			}
		} else {
			// With class byte 0 accepted, 2FE2 is selected directly and then read with a 10-byte
			// Le.
			byte[] c2 = new byte[7];
			c2[1] = (byte) 0xA4;
			c2[3] = 0x04;
			c2[4] = 0x02;
			c2[5] = 0x2F;
			c2[6] = (byte) 0xE2;
			int size2 = c2.length;
			card.sendAPDUCommand(size2, c2, 0);

			byte[] b3 = new byte[5];
			b3[1] = (byte) 0xB0;
			b3[4] = 10;
			int size3 = b3.length;
			APDUResponse resp3 = card.sendAPDUCommand(size3, b3, 0);
			// 读到数据
			if (resp3.getResponseSw().equals("9000")) {
				byte[] res3 = resp3.getResponseBuffer();
				iccid=HexUtil.encode(res3).substring(0, (res3.length - 2) * 2);
				System.out.println("iccid==00=="+iccid);
			}
		}
		return iccid;
	}

	@Override
	public String getRandomData(String len) {
		if (len.equals("") || len.length() == 0 ) throw new IllegalArgumentException("获取随机数传入的数据长度不能为空!");
		// The command is 00 84 00 00 followed by len as Le, so len must decode to one byte to fill
		// the five-byte buffer.
		byte[] head = new byte[4];
		head[1] = (byte) 0x84;
		ByteBuffer data = ByteBuffer.allocate(5);
		data.put(head);
		data.put(HexUtil.decode(len));
		byte[] adpdu = data.array();
		int outsize = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, adpdu, 0);
		String sw = resp.getResponseSw();
		if (!sw.equals("9000"))
			throw new IllegalArgumentException("获取随机数返回状态不正常，返回状态码为sw=[" + sw + "]");
		// len is hex, so "08" asks for 8 bytes and returns 16 hex chars taken from the front of
		// the response.
		int ilen = Integer.parseInt(len, 16);
		byte[] srandom = new byte[ilen];
		byte[] adpduBuffer=resp.getResponseBuffer();
		System.out.println("adpduBuffer:"+HexUtil.encode(adpduBuffer));
		System.arraycopy(adpduBuffer, 0, srandom, 0, ilen);
		String sRandom=HexUtil.encode(srandom);
		System.out.println("randomData:"+sRandom);
		logger.debug("random data is=["+sRandom+"]");
		return sRandom;
	}
	
	
	@Override
	public GpoResponse icGPOProcess(final String pdol, final int len) throws ActionException {

		byte[] head = new byte[4];
		head[0] = (byte) 0x80;
		head[1] = (byte) 0xA8;
		GpoResponse result = new GpoResponse();
		// len must equal the decoded PDOL byte count; the buffer adds 4 header bytes, Lc and Le,
		// with Lc counted as one byte.
		ByteBuffer data = ByteBuffer.allocate(len + 6);
		data.put(head);
		data.put(TlvUtil.intToHexBytes(len));
		data.put(HexUtil.decode(pdol));
		data.put((byte) 0x00);
		byte[] adpdu = data.array();
		int oulen = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(oulen, adpdu, 0);
		// get response data
		byte[] adpduBuffer = resp.getResponseBuffer();
		byte[] resByte = new byte[1];
		System.arraycopy(adpduBuffer, 0, resByte, 0, 1);
		// Only a reply whose first byte is 0x80 is parsed; its second byte is the combined length
		// of the 2-byte AIP and the AFL that follow.
		if (resByte[0] != (byte) 0x80)
			throw new ActionException("非法的响应头,应以0x80作为报文头返回");

		resByte = new byte[1];
		System.arraycopy(adpduBuffer, 1, resByte, 0, 1);
		result.aipAndAFLLen = resByte[0];

		byte[] aipByte = new byte[2];
		System.arraycopy(adpduBuffer, 2, aipByte, 0, 2);
		result.hexAIP = HexUtil.encode(aipByte);

		// For a length byte of 0x0E (14), the AIP is bytes 2-3 and the AFL is the next 12 bytes
		// starting at offset 4.
		byte[] aflByte = new byte[result.aipAndAFLLen - 2];
		System.arraycopy(adpduBuffer, 4, aflByte, 0, result.aipAndAFLLen - 2);
		result.hexAFL = HexUtil.encode(aflByte);
		result.sw = resp.getResponseSw();
		return result;
	}

	@Override
	public Parameter<String> innerAuth(String data, int outsize) throws ActionException {
		if (data.equals("") || data.length() == 0)throw new IllegalArgumentException("内部认证命令的认证数据参数不能为空");
		// outsize is the byte count of data, checked against the decoded bytes below, and is
		// reused afterwards for the full command length.
		if (outsize == 0) throw new IllegalArgumentException("内部认证命令的认证数据长度不能为0");
		byte[] adpdu = HexUtil.decode(data);
		if (adpdu.length != outsize)throw new IllegalArgumentException("内部认证命令传入的数据和数据长度不匹配");
		byte[] head = new byte[4];
		head[1] = (byte) 0x88;
		byte[] lHex = TlvUtil.intToHexBytes(outsize);
		// Four header bytes, Lc, the data and one Le byte: lHex.length + 5 + data length.
		ByteBuffer obufferdata = ByteBuffer.allocate(lHex.length + 5 + adpdu.length);
		obufferdata.put(head);
		obufferdata.put(lHex);
		obufferdata.put(adpdu);
		obufferdata.put((byte) 0x00);
		adpdu = obufferdata.array();
		outsize = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, adpdu, 0);
		String sw = resp.getResponseSw();
		int[] outlen = resp.getResponeAPDULen();
		byte[] adpduBuffer = resp.getResponseBuffer();
		// Fewer than two bytes would leave no room for the status word that is stripped next.
		if (outlen[0] < 2)throw new IllegalArgumentException("内部认证命令返回数据长度不正确");
		byte[] pbocAuthData = new byte[outlen[0] - 2];
		System.arraycopy(adpduBuffer, 0, pbocAuthData, 0, outlen[0] - 2);
		Parameter<String> result = new Parameter<String>();
		result.setAttribute("SW", sw);
		result.setAttribute("innerAuthData", HexUtil.encode(pbocAuthData));
		return result;
	}

	@Override
	public String issueAuth(String issueData, int len) throws ActionException {
		byte[] adpdu = new byte[4];
		adpdu[1] = (byte) 0x82;
		byte[] issuHex = HexUtil.decode(issueData);
		// len must match the decoded byte count; it is sent as Lc, and the buffer holds 4 header
		// bytes, Lc, the data and Le.
		if (issuHex.length != len)throw new IllegalArgumentException("认证的数据和长度不相符!");
		
		ByteBuffer data = ByteBuffer.allocate(len+6);
		data.put(adpdu);
		data.put(TlvUtil.intToHexBytes(len));
		data.put(issuHex);
		data.put((byte) 0x00);
		adpdu = data.array();
		int outsize = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, adpdu, 0);
		// Only the status word comes back; any response data is ignored.
		String sw = resp.getResponseSw();
		return sw;
	}

	@Override
	public PowerOffResponse powerOff() {
		return  card.powerOff();
	}

	@Override
	public PowerOnResponse powerOn(String iplimit) throws ActionException {
		try {
			 // An UnsupportedEncodingException from the reader is rethrown as ActionException.
			 return card.powerOn(iplimit);
		} catch (UnsupportedEncodingException e) {
			throw new ActionException("上电操作异常",e);
		}
	}

	@Override
	public Parameter<String> readRecord(String recordNumber, String sfi, boolean isPBOC) throws ActionException {
		if (recordNumber.equals("") || recordNumber.length() == 0) {
			throw new IllegalArgumentException("读记录数据的记录号不能为空");
		}
		if (sfi.equals("") || sfi.length() == 0) {
			throw new IllegalArgumentException("读记录数据SFI不能为空");
		}
		byte[] arrayByte = HexUtil.decode(sfi);
		// When isPBOC is true, an sfi that decodes to no bytes gives P2 0; on the other path only
		// the first decoded byte is used.
		byte p2 = 0x4;
		if (isPBOC) {
			// For PBOC, sfi is a raw SFI and is shifted into the top five bits with 0x04 set, so
			// SFI 2 gives 0x14. Otherwise sfi is taken as already shifted and only 0x04 is OR'd
			// in.
			p2 = (arrayByte.length == 0) ? 0x0 : (byte) ((byte) (arrayByte[0] << 3) | (byte) 0x0004);
		} else {
			p2 = (byte) (arrayByte[0] | p2);
		}
		byte[] adpdu = new byte[2];
		adpdu[1] = (byte) 0xB2;
		// The command is 00 B2, the record number as P1, P2 and Le 00 in five bytes, so
		// recordNumber must decode to one byte.
		ByteBuffer data = ByteBuffer.allocate(5);
		data.put(adpdu);
		data.put(HexUtil.decode(recordNumber));
		data.put(p2);
		data.put((byte) 0x00);

		adpdu = data.array();
		int outsize = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, adpdu, 0);
		Parameter<String> result = new Parameter<String>();
		result.setAttribute("SW", resp.getResponseSw());
		byte[] resAre = resp.getResponseBuffer();
		// Status bytes are dropped using the reported length, and the rest is stored as hex under
		// "recordData".
		int ilen = resp.getResponeAPDULen()[0] - 2;
		byte[] hexRes = new byte[ilen];
		System.arraycopy(resAre, 0, hexRes, 0, ilen);
		result.setAttribute("recordData", HexUtil.encode(hexRes));
		return result;
	}

	@Override
	public ResetResponse reset() throws ActionException {
		return card.reset();
	}

	@Override
	public String runIssuerScript(String issScript) throws ActionException {
		if (issScript.equals("") || issScript.length() == 0) {
			throw new ActionException("issuerScript  is null!");
		}
		if (!issScript.startsWith("71") && !issScript.startsWith("72")) {
			throw new ActionException("issuerScript  is not valid!");

		}
		int outsize;
		// Each element is sent as a complete command APDU exactly as split out of the script.
		List<String> listScript = TlvUtil.splitIssuerScript(issScript);
		APDUResponse resp = null;
		// Commands are sent in order until the card rejects one (an SW1 other than 90 or the warnings
		// 62 and 63). The last sent command's status word is returned, and an empty split leaves resp null.
		for (String command : listScript) {
			byte[] adpdu = HexUtil.decode(command);
			outsize = adpdu.length;
			resp = card.sendAPDUCommand(outsize, adpdu, 0);
			if (!resp.getResponseSw().matches("(90|62|63)..")) {
				break;
			}
		}
		return resp.getResponseSw();
	}

	@Override
	public Parameter<String> select(String aid, int outLen) throws ActionException {
		byte[] adpdu = new byte[4];
		adpdu[1] = (byte) 0xA4;
		adpdu[2] = 0x04;

		byte[] aidByte = HexUtil.decode(aid);
		int len = aidByte.length;
		// outLen must equal the AID's byte count; the command is 00 A4 04 00, Lc, the AID and Le
		// 00.
		if (outLen != len) throw new IllegalArgumentException("参数长度不匹配");
		byte[] lc = TlvUtil.intToHexBytes(len);
		len = len + 6;
		ByteBuffer data = ByteBuffer.allocate(len);
		data.put(adpdu);
		data.put(lc);
		data.put(aidByte);
		data.put((byte) 0x00);

		adpdu = data.array();
		int outsize = adpdu.length;
		APDUResponse resp = card.sendAPDUCommand(outsize, adpdu, 0);
		byte[] resByte = resp .getResponseBuffer();
		// Status bytes are cut using the buffer's own length, not the reported response length
		// that getData uses.
		byte[] resTmp = new byte[resByte.length - 2];
		System.arraycopy(resByte, 0, resTmp, 0, resTmp.length);
		String selectData = HexUtil.encode(resTmp);
		Parameter<String> param = new Parameter<String>();
		logger.debug("select data:"+selectData);
		param.setAttribute("SELECT", selectData);
		param.setAttribute("SW", resp .getResponseSw());
		logger.debug("select 返回状态:"+resp .getResponseSw());
		return param;
	}

}
