/*
 * Splits hex-string card responses into tag/value entries, pulls the AIP and AFL out of a format-1
 * GPO response, extracts tag 86 commands from an issuer script, pairs a log-format tag list with a
 * log record's bytes, and builds random hex data. The TLV walkers each advance a character offset
 * through the string and call getUnionTag to decide whether a tag is one or two bytes. Tag/value
 * results land in a Parameter, whose keys are upper-cased. Record values are
 * first-occurrence-wins, so several records can be merged into one Parameter.
 */
package com.sp_11004000.Wallet.reader.util;

import com.sp_11004000.Wallet.reader.APDUResponse;
import com.sp_11004000.Wallet.reader.GPOResponse;
import com.sp_11004000.Wallet.reader.TL;
import com.sp_11004000.Wallet.reader.exception.ActionException;
import com.sp_11004000.Wallet.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;
import java.util.Set;

public class HelperUtils {

	private static final Config LOG = Config.getLogger(HelperUtils.class);

	/**
	 * 返回数据开头的tag（低5位全为1时为两字节tag）
	 * 
	 * @param hexTagAndValue
	 * @return
	 */
	public static String getUnionTag(String hexTagAndValue) {
		// Reads the first byte as hex; when its low five bits are all set, the tag continues into
		// a second byte. Example: "9F38..." gives 0x9F & 0x1F = 0x1F, so the tag is "9F38";
		// "84..." gives 0x04, so the tag is "84". The input needs at least two hex digits, or four
		// for a two-byte tag.
		int i = Integer.parseInt(hexTagAndValue.substring(0, 2), 16);
		return ((i & 0x1F) == 0x1F) ? hexTagAndValue.substring(0, 4)
				: hexTagAndValue.substring(0, 2);
	}

	/**
	 * .PSE的响应数据为两层TLV，拆第一层TLV
	 * 
	 * @param hexResPSEData
	 */
	public static Parameter parseADFResTlvS(String hexResPSEData) {
		if (hexResPSEData == null || hexResPSEData.equals("")
				|| hexResPSEData.length() == 0) {
			throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
		}
		int totalLen = hexResPSEData.length();// pse数据的总长度
		Parameter tvs = new Parameter();
		int position = 0;// 当前data的动态位置
		// Lengths are read as a single byte, two hex chars, so each value here is at most 0xFF
		// bytes.
		while (position < totalLen) {
			String cardData = hexResPSEData.substring(position);// 截取当前需要的数据
			String tag = getUnionTag(cardData);
			int tagLen = tag.length();
			int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen+2),
					16);
			String hexValue = cardData.substring(tag.length()+2, tag.length()
					+ 2 + 2 * lenght);
			// Listed tags are stored and their whole value is skipped. Any other tag is stored
			// with its value too, but the cursor moves only past tag and length, so the next pass
			// parses its children. Example: for "6F1A8407A0...", 6F is not listed, so position
			// moves 4 chars and lands on 84, whose 7-byte value is then passed as 2+2+14 = 18
			// chars.
			if (tag.equals("84")
					|| tag.equals("50")
					|| tag.equals("87")
					|| tag.equals("9F38")
					|| tag.equals("5F2D")
					|| tag.equals("9F11")
					|| tag.equals("9F12")
					|| tag.equals("9F4D")
			) {// 上面列表为需要填充的数据
				tvs.put(tag, hexValue);
				position += hexValue.length() + 2 + tag.length();
			} else {
				tvs.put(tag, hexValue);
				position += tag.length()+2;
			}
		}
		return tvs;
	}

	/*
	 * 拆分 readRecordRes的数据（拆分第一层TLV）
	 */
	public static Parameter paseReadRecordPSETlvS(String hexRecordResPSEData) {
		if (hexRecordResPSEData == null || hexRecordResPSEData.equals("")
				|| hexRecordResPSEData.length() == 0) {
			throw new IllegalArgumentException("传入要解析的读取记录的pse数据不能为空");
		}
		// Record data must begin with template tag 70, or the call fails with
		// IllegalArgumentException.
		if (!(hexRecordResPSEData.startsWith("70"))) {
			throw new IllegalArgumentException("数据格式非法");
		}
		int totalLen = hexRecordResPSEData.length();// pse数据的总长度
		Parameter tvs = new Parameter();
		int position = 0;// 当前data的动态位置
		while (position < totalLen) {
			String cardData = hexRecordResPSEData.substring(position);// 截取当前需要的数据
			String tag = getUnionTag(cardData);
			int tagLen = tag.length();
			int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen+2),
					16);
			String hexValue = cardData
					.substring(tag.length()+2, tag.length() + 2 + 2 * lenght);
			// Bit 0x20 of the first tag byte marks a constructed tag. 70 and 61 have it set, so
			// only their tag and length are passed and their children are read next. 4F (0x4F &
			// 0x20 = 0) is primitive, and its value is skipped.
			if ((Integer.parseInt(tag.substring(0, 2), 16) & 0x20) == 0) {// 简单标签跳过整个值，结构标签进入子节点
				tvs.put(tag, hexValue);
				position += hexValue.length() + 2 + tag.length();
			} else {
				tvs.put(tag, hexValue);
				position += tag.length() + 2;
			}
		}
		return tvs;

	}

	/**
	 * Parses a format-1 GPO response. Byte 0 must be 0x80, byte 1 is the length of AIP plus AFL,
	 * bytes 2–3 are the AIP, and the remaining length-2 bytes are the AFL; both are stored as hex
	 * text in the returned GPOResponse.
	 */
	public static GPOResponse getGPOData(APDUResponse response) throws ActionException {
		byte[] apduResBytes = response.getResponseBuffer();
		if (apduResBytes[0] != (byte) 0x80) {
			throw new ActionException("非法的响应头,应该以0x80作为报文头返回");
		}
		// 检验SW1 SW2
		String strSW = response.getResponseSw();
		// The status word is checked before any field is read, so an error response fails with
		// ActionException instead of being parsed.
		if (!strSW.equals("9000")) {
			throw new ActionException("返回数据错误，没有返回9000  返回码  [" + strSW
					+ "]");
		}
		GPOResponse gpoResponse = new GPOResponse();
		// Example: 80 0E 5C00 followed by 12 bytes gives aipAndAFLLen 14, AIP "5C00", and an AFL
		// of 14 - 2 = 12 bytes copied from offset 4.
		int aipAndAFLLen = apduResBytes[1];
		gpoResponse.setAipAndAFLLen(aipAndAFLLen);
		byte[] hexAIPBytes = new byte[2];
		System.arraycopy(apduResBytes, 2, hexAIPBytes, 0, 2);
		gpoResponse.setHexAIP(HexBinary.encode(hexAIPBytes));

		int aflLen = aipAndAFLLen - 2;
		byte[] aflBytes = new byte[aflLen];
		System.arraycopy(apduResBytes, 4, aflBytes, 0, aflLen);
		gpoResponse.setHexAFL(HexBinary.encode(aflBytes));
		gpoResponse.setSw(response.getResponseSw());
		return gpoResponse;
	}

	/**
	 * PSE的FCI域的第一层TLV
	 * 
	 * @param hexResPSEData
	 * @return
	 */
	public static Parameter getPSEFCITlvS(String hexResPSEData) {

		if (hexResPSEData == null || hexResPSEData.equals("")
				|| hexResPSEData.length() == 0) {
			throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
		}
		int totalLen = hexResPSEData.length();// pse数据的总长度
		Parameter tvs = new Parameter();
		int position = 0;// 当前data的动态位置

		while (position < totalLen) {
			String cardData = hexResPSEData.substring(position);// 截取当前需要的数据
			String tag = getUnionTag(cardData);
			int tagLen = tag.length();
			int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen+2),
					16);
			String hexValue = cardData.substring(tag.length() + 2, tag.length()
					+ 2 + 2 * lenght);
			// This is the same walk as parseADFResTlvS, but with the FCI's own list. 88 is skipped
			// as a value here, while unlisted tags such as A5 and BF0C are descended into.
			if (tag.equals("84")
					|| tag.equals("88")
					|| tag.equals("5F2D")
					|| tag.equals("9F11")
					|| tag.equals("9F4D")
			) {// 上面列表为需要填充的数据
				tvs.put(tag, hexValue);
				position += hexValue.length() + 2 + tag.length();
			} else {
				tvs.put(tag, hexValue);
				position += tag.length() + 2;
			}
		}
		return tvs;

	}

	/**
	 * 拿到很多TL T
	 * 
	 * @param hexTLDatas
	 * @return
	 */
	public static List getTLS(String hexTLDatas) {
		// Walks a tag-length list that carries no values, such as a DOL. Each step reads a tag and
		// one length byte and keeps the length as hex text. Example: "9F02069F0306" yields
		// TL("9F02","06") and then TL("9F03","06").
		List tls = new ArrayList();
		int total = hexTLDatas.length();
		// start position
		int position = 0;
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

	public static List<String> splitIssuerCommand(String issuerScript) {
		if (issuerScript == null || issuerScript.equals("")
				|| issuerScript.length() == 0) {
			throw new IllegalArgumentException("issuerScript  is null!");
		}
		if (!issuerScript.startsWith("71") && !issuerScript.startsWith("72")) {
			throw new IllegalArgumentException("issuerScript  is not valid!");
		}
		// Byte 1 is the template's total value length. A mismatch with the string's actual length
		// is only logged, and parsing continues.
		String hexAfterTotalLength = issuerScript.substring(2, 4);
		int afterBytes = Integer.parseInt(hexAfterTotalLength, 16);
		// Example: a length byte of 0x0A expects 10*2 + 4 = 24 hex chars, including the tag and
		// length.
		int count = (afterBytes * 2 + 4);
		if (count != issuerScript.length()) {
			LoggerUtil.debug("issuerScript  length is not valid !");
		}

		List<String> scriptCommands = new ArrayList();
		// Index 0 holds the 4-char template header and is skipped. Each later entry is a tag 86
		// length+value, and its value after the length byte is one command. Example:
		// "058424000000" has length 5, so the command is the next 10 chars.
		String[] commands = splitScriptCommands(issuerScript);
		for (int i = 0; i < commands.length; i++) {
			if (i != 0) {
				String lv = commands[i]; // length value
				LoggerUtil.debug("lv" + lv.toString());
				String hexAfterLength = lv.substring(0, 2);
				int afterLength = Integer.parseInt(hexAfterLength, 16);
				LoggerUtil.debug("afterLength" + afterLength);
				LoggerUtil.debug(lv.substring(2, afterLength * 2 + 2));
				scriptCommands.add(lv.substring(2, afterLength * 2 + 2));
			}
		}
		return scriptCommands;
	}

	/**
	 * Keeps the header, then walks the template's TLVs with one-byte lengths and keeps only tag 86
	 * entries, from their length byte to the end of their value. Other tags are stepped over
	 * whole.
	 */
	private static String[] splitScriptCommands(String issuerScript) {
		List<String> parts = new ArrayList<String>();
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
	 * 转化成  并返回 参数Map
	 */

	public static Parameter convert2TVMap(Parameter paramters,
			String hexRecordData) {

		if (hexRecordData == null || hexRecordData.equals("")
				|| hexRecordData.length() == 0) {
			throw new IllegalArgumentException("转化的记录数据不能空");
		}
		if (!hexRecordData.startsWith("70")) {
			throw new IllegalArgumentException("非法的记录数据，该数据应该以70开头");
		}
		int total = hexRecordData.length();
		int position = 0; // 初始位置
		// Entries already in paramters are kept, so when several records are merged into one
		// Parameter, the first value seen for a tag wins.
		position = handlerRecordData(paramters, hexRecordData, total, position);
		return paramters;
	}

	private static int handlerRecordData(Parameter paramters,
			String hexRecordData, int total, int position) {
		// The start offset is chosen here from the length form of the 70 template: 6 chars past a
		// length written as 81 xx, otherwise 4.
		if (!hexRecordData.startsWith("70")) {
			throw new IllegalArgumentException("not support excepition");
		}
		// 由于70的值采用的是 81 xx格式的 所以跳过 0x81两个字节
		return hexRecordData.substring(2, 4).equals("81") ? handler(paramters,
				hexRecordData, total, 6) : handler(paramters, hexRecordData,
				total, 4);
	}

	/**
	 * Reads consecutive TLVs from position to total and accepts either a one-byte length or 81
	 * followed by one length byte. Example: "5A08..." takes length 8 and a 16-char value.
	 * "9F4681B0..." takes length 0xB0 = 176 bytes, or 352 chars, after moving 4 chars past the
	 * tag.
	 */
	private static int handler(Parameter paramters, String hexRecordData,
			int total, int position) {

		while (position < total) {
			// hexRecordData 中 具体的一段一段的TLV结构模式的数据；
			String hexData = hexRecordData.substring(position);
			String tag = getUnionTag(hexData);
			position += tag.length();
			String hexPreLength = hexData.substring(tag.length(),
					tag.length() + 2);
			String realLength;
			if (hexPreLength.equals("81")) {
				realLength = hexData.substring(tag.length() + 2,
						tag.length() + 2 + 2);
				position += 4;
			} else {
				realLength = hexPreLength;
				position += 2;
			}
			int valueLen = Integer.parseInt(realLength, 16);
			// hexData is relative to the tag start while position is absolute. Because position
			// was already advanced past tag and length, this substring starts exactly at the
			// value.
			String hexValue = hexRecordData.substring(position, valueLen * 2
					+ position);

			position += valueLen * 2;
			// Existing keys are never overwritten. Parameter upper-cases the tag, so "9f46" and
			// "9F46" count as the same key.
			if (!paramters.containsKey(tag)) {
				paramters.put(tag, hexValue);
			}

		}

		return position;
	}

	/**
	 * Turns 0–255 into one byte through two hex digits. 5 gives "5", padded to "05"; 200 gives
	 * "c8". 300 gives "12c", padded to "012c", which is rejected with IllegalArgumentException,
	 * and so is any negative value.
	 */
	public static byte[] convert2Bytes(int dataLen) {
		String hex = Integer.toHexString(dataLen);
		StringBuffer hexBuffer = new StringBuffer();
		if (hex.length() != 2) {
			hexBuffer.append("0").append(hex);
		} else
			hexBuffer.append(hex);
		if (hexBuffer.toString().length() != 2) {
			throw new IllegalArgumentException("invalid convert exception");
		}
		return HexBinary.decode(hexBuffer.toString());
	}

	/**
	 * 
	 * @param hexLen
	 *            --- HEX表示长度;
	 * @return
	 */
	public static String generateRandomData(String hexLen) {
		// 如果为空 抛异常
		if (hexLen == null || hexLen.equals("") || hexLen.length() == 0) {
			throw new IllegalArgumentException("请传入要生成的数据的长度");
		}
		char[] array = new char[] {
		 '0','1', '2', '3', '4', '5',
		 '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' 
		};
		// hexLen is a byte count written in hex, and each byte takes two characters. "08" gives 16
		// uppercase hex digits, and "00" gives an empty string.
		int len = Integer.parseInt(hexLen, 16) * 2;
		
		SecureRandom random = new SecureRandom();
		StringBuffer randomBuffer = new StringBuffer();
		for (int i = 1; i <= len; i++) {
			int index = random.nextInt(array.length);
			randomBuffer.append(array[index]);
		}
		return randomBuffer.toString();
	}

	public static void main(String[] args) {
		// Demo run that pairs a sample 9F4F tag list with a sample log record and prints each tag
		// with its value.
		Parameter paramters = builderLogParameter(
				"199A039F21039F02069F03069F1A025F2A029F4E149C019F3602",
				"120921175149000000001000000000000000020102010000000000000000000000000000000000000000990027");
		Set set = paramters.entrySet();
		Iterator iterator = set.iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			System.out.println("key=" + (String)entry.getKey() + ",value=" +(String) entry.getValue());
		}
	}

	/**
	 * 
	 * @param value_9F4F   9f4f的值
	 * @param logDetailRecord    为log detail record的数据
	 * @return
	 */
	public static Parameter builderLogParameter(String value_9F4F,
			String logDetailRecord) {
		if (value_9F4F == null || value_9F4F.equals("")
				|| logDetailRecord.length() == 0) {
			throw new IllegalArgumentException("请传入要生成的数据的长度");
		}
		String _value_9F4F = value_9F4F.substring(0);
		int position_9F4F_TL = 0;
		int logDetailPosition =0;
		Parameter resultPars = new Parameter();
		// Walks the 9F4F tag-length list and the log record in step, and each pair's byte length
		// decides how many record chars belong to that tag. Example from main: "9A03" takes
		// "120921", "9F2103" takes "175149", and "9F0206" takes the next 12 chars. The loop stops
		// when either string runs out.
		while(position_9F4F_TL < _value_9F4F.length() && logDetailPosition < logDetailRecord.length()) {
			// position_9F4F_TL is the size of the pair read on the last pass, so cutting it off
			// leaves the next pair at index 0. On the first pass it is 0, and nothing is cut.
			_value_9F4F = _value_9F4F.substring(position_9F4F_TL);
			String tag = HelperUtils.getUnionTag(_value_9F4F);
			LOG.debug("tag=" + tag);
			int afterLen = Integer.parseInt(_value_9F4F.substring(tag.length(),tag.length()+2),16)*2;
			position_9F4F_TL = tag.length()+2;
			LOG.debug("afterLen=" + afterLen);
			String subRecord = logDetailRecord.substring(logDetailPosition);
			LOG.debug("subRecord=" + subRecord);
			String logRecordTagValue = subRecord.substring(0,afterLen);
			logDetailPosition += afterLen;

			LOG.debug("logDetailPosition=" + logDetailPosition);
			// setAttribute upper-cases the tag, and a tag listed twice keeps the later value.
			resultPars.setAttribute(tag, (Object)logRecordTagValue);
		}
		return resultPars;
	}
}
