/*
 * Static helpers for hex-string BER-TLV card data. Most parsers walk a hex string tag by tag,
 * using getUnionTag to size each tag, and store tag-to-value pairs in a Parameter. The select and
 * record parsers step into a container by moving only past its tag and length, so a template and
 * its children both end up in the result. splitIssuerCommand cuts issuer scripts into commands,
 * builderLogParameter slices a log record by a tag-length format list, and convert2Bytes and
 * generateRandomData produce single bytes and random hex.
 */
package com.ht.reader.util;

import com.ht.reader.TL;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Module:工具类
 */
public class HelperUtils {
	/**
	 * Debug output goes through Config, which logs only when the switchDebug property is true.
	 */
	private static final Config LOG = Config.getLogger(HelperUtils.class);

	/**
	 * A first byte with its low five bits all set (0x1F) means a two-byte tag, otherwise the tag
	 * is one byte; 9F4D... gives 9F4D since 0x9F & 0x1F = 0x1F, while 84... gives 84. Longer tags
	 * are not recognized.
	 */
	public static String getUnionTag(String hexTagAndValue) {
		// 判断tag是否为两个长度
		int i = Integer.parseInt(hexTagAndValue.substring(0, 2), 16);
		if ((i & 0x1F) == 0x1F) {
			return hexTagAndValue.substring(0, 4);
		}
		return hexTagAndValue.substring(0, 2);
	}

	/**
	 * 输入参数解析
	 * 
	 * @param hexResPSEData
	 *            参数为16进制的字符串
	 * @return 把TLV格式的参数转话为HashMap参数类型
	 * @throws IllegalArgumentException
	 */
	public static Parameter<String> parseADFResTlvS(String hexResPSEData) {
		if (hexResPSEData == null || hexResPSEData.equals("")
				|| hexResPSEData.length() == 0) {
			throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
		}
		int totalLen = hexResPSEData.length();
		Parameter<String> tvs = new Parameter<String>();
		int position = 0;
		// Each pass reads a tag, one length byte and the value at position. The listed tags are
		// leaves and are skipped whole; any other tag is treated as a container, so its full value
		// is stored and position moves only past tag and length into its children. Trace
		// 6F058403A00000: 6F stores 8403A00000 and moves to 4, then 84 stores A00000 and moves to
		// 14, the end.
		while (position < totalLen) {
			String cardData = hexResPSEData.substring(position);
			String tag = getUnionTag(cardData);
			int tagLen = tag.length();
			int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen
					+ 2), 16);
			String hexValue = cardData.substring(tag.length()
					+ 2, tag.length() + 2
					+ lenght * 2);

			if (tag.equals("84") || tag.equals("50") || tag.equals("87")
					|| tag.equals("9F38") || tag.equals("5F2D")
					|| tag.equals("9F11") || tag.equals("9F12")
					|| tag.equals("9F4D")) { // 不包含子节点，跳过整个值

				tvs.put(tag, hexValue);
				position = position + hexValue.length() + 2
						+ tag.length();
			} else {
				tvs.put(tag, hexValue);
				// 指向下一个tag
				position = position + tag.length() + 2;
			}
		}

		return tvs;
	}

	/**
	 * 
	 * 解析读记录时返回的fci传入的数据
	 * 
	 * @param hexRecordResPSEData
	 * @return 标签与值
	 */
	public static Parameter<String> paseReadRecordPSETlvS(
			String hexRecordResPSEData) {
		if (hexRecordResPSEData == null || hexRecordResPSEData.equals("")
				|| hexRecordResPSEData.length() == 0) {
			throw new IllegalArgumentException("传入要解析的读取记录的pse数据不能为空");
		}
		// Only data in record template 70 is accepted. Parsing then enters 70 and its children as
		// parseADFResTlvS does, with the primitive tags (4F, 50, 87, 9F12, ...) as the leaves.
		if (!hexRecordResPSEData.startsWith("70")) {
			throw new IllegalArgumentException("数据格式非法");
		}

		int totalLen = hexRecordResPSEData.length();
		Parameter<String> tvs = new Parameter<String>();
		int position = 0;
		// Leaf or container is chosen by bit 0x20 of the tag's first byte: 70 and 61 have it set
		// and are entered, while 4F and 9F12 have it clear and are skipped whole.
		while (position < totalLen) {
			String cardData = hexRecordResPSEData.substring(position);
			String tag = getUnionTag(cardData);
			int tagLen = tag.length();
			int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen
					+ 2), 16);
			String hexValue = cardData.substring(tag.length()
					+ 2, tag.length() + 2
					+ lenght * 2);

			// 简单标签（4F、50、87、9F12 等）不包含子节点，跳过整个值；结构标签进入子节点
			// 70 81 60 84 4F 12 71 33 A2 80 50 0B D1 56 02 19 F9 76 48 B0 8F 4F
			// 4F 4F 96 F3 86 80 01 00
			// 88 4F 08 12 56 91 56 00 00 59 12 00 43
			if ((Integer.parseInt(tag.substring(0, 2), 16) & 0x20) == 0) {
				tvs.put(tag, hexValue);
				position = position + hexValue.length() + 2
						+ tag.length();
			} else {
				// 指向下一个tag
				tvs.put(tag, hexValue);

				position = position + tag.length() + 2;
			}
		}

		return tvs;
	}

	/**
	 * 
	 * pse fci拆分
	 * 
	 * @param hexResPSEData
	 * @return 标签与值
	 */
	public static Parameter<String> getPSEFCITlvS(String hexResPSEData) {
		if (hexResPSEData == null || hexResPSEData.equals("")
				|| hexResPSEData.length() == 0) {
			throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
		}
		int totalLen = hexResPSEData.length();
		Parameter<String> tvs = new Parameter<String>();
		int position = 0;
		// Same walk as parseADFResTlvS with a different leaf list; 88 is a leaf here, so pseSelect
		// receives the SFI as its value, while tags outside the list, such as 6F and A5, are
		// entered.
		while (position < totalLen) {
			String cardData = hexResPSEData.substring(position);
			String tag = getUnionTag(cardData);
			int tagLen = tag.length();
			int lenght = Integer.parseInt(cardData.substring(tagLen, tagLen
					+ 2), 16);
			String hexValue = cardData.substring(tag.length()
					+ 2, tag.length() + 2
					+ lenght * 2);

			if (tag.equals("84") || tag.equals("88") || tag.equals("5F2D")
					|| tag.equals("9F11") || tag.equals("9F4D")) { // 不包含子节点，跳过整个值
				tvs.put(tag, hexValue);
				position = position + hexValue.length() + 2
						+ tag.length();
			} else {
				tvs.put(tag, hexValue);
				// 指向下一个tag
				position = position + tag.length() + 2;
			}
		}

		return tvs;
	}

	/**
	 * 
	 * 将TLV格式中的T标签提出
	 * 
	 * @param hexTLDatas
	 * @return 标签与长度列表
	 */
	public static List<TL> getTLS(String hexTLDatas) {
		// Parses tag-length pairs that carry no values; each step moves past the tag and one
		// length byte. For 9F02069A03 it yields (9F02, 06) then (9A, 03), the length kept as hex
		// text.
		List<TL> tls = new ArrayList<TL>();// 返回值
		int total = hexTLDatas.length();
		int position = 0;
		while (position < total) {
			// hext
			String hexData = hexTLDatas.substring(position);
			String tag = getUnionTag(hexData);
			position += tag.length();

			// L 长度值
			String lenght = hexData.substring(tag.length(), tag.length()
					+ 2);
			position += 2;

			// bulid tl pair（（be careful we format the tlv data,is need to
			// tlength is in front of value））
			TL tl = new TL(tag, lenght);
			tls.add(tl); // add to list

		}

		return tls;
	}

	/**
	 * split multi issuerAuth command in the List
	 * 
	 * @return multi issuerAuthScript hex
	 * @exception IllegalArgumentException
	 */
	public static List<String> splitIssuerCommand(String issuerScript) {

		// verify totalLen
		if (issuerScript == null || issuerScript.equals("")
				|| issuerScript.length() == 0) {
			throw new IllegalArgumentException("issuerScript  is null!");
		}
		// verify issuerScript is correct
		if (!issuerScript.startsWith("71")
				&& !issuerScript.startsWith("72")) {
			throw new IllegalArgumentException("issuerScript  is not valid!");
		}

		// The second byte is the total length after the header, so the string must be exactly that
		// many bytes plus two: 7106 followed by 8604AABBCCDD needs 6 * 2 + 4 = 16 characters.
		String hexAfterTotalLength = issuerScript.substring(2, 4);

		int afterBytes = Integer.parseInt(hexAfterTotalLength, 16);

		int count = afterBytes * 2 + 4;

		// verify
		if (count != issuerScript.length()) {
			throw new IllegalArgumentException(
					"issuerScript  length is not valid !");
		}

		List<String> scriptCommands = new ArrayList<String>();

		// 按标签86拆分脚本命令
		String[] commands = splitScriptTags(issuerScript);

		// The script is cut at each object with tag 86. Piece 0 is the script header and is skipped. Each later
		// piece starts with a one-byte length, and its command is that many bytes.
		for (int i = 0; i < commands.length; i++) {
			if (i != 0) {

				// With the example above this piece is 04AABBCCDD, so the command added is
				// AABBCCDD.
				String lv = commands[i];
				String hexAfterLength = lv.substring(0, 2);
				int afterLength = Integer.parseInt(hexAfterLength, 16);
				// value
				scriptCommands.add(lv.substring(2, 2 + afterLength * 2));
			}

		}

		return scriptCommands;
	}

	/**
	 * Keeps the four-character header as piece 0, then walks the children from offset 4; for each
	 * tag 86 it keeps the length byte and value without the tag, and objects with any other tag
	 * are only stepped over.
	 */
	private static String[] splitScriptTags(String issuerScript) {
		List<String> pieces = new ArrayList<String>();
		pieces.add(issuerScript.substring(0, 4));
		int position = 4;
		while (position < issuerScript.length()) {
			String data = issuerScript.substring(position);
			String tag = getUnionTag(data);
			int len = Integer.parseInt(
					data.substring(tag.length(), tag.length() + 2), 16);
			int end = tag.length() + 2 + len * 2;
			if (tag.equals("86")) {
				pieces.add(data.substring(tag.length(), end));
			}
			position += end;
		}
		return pieces.toArray(new String[pieces.size()]);
	}

	/**
	 * 将文件读取的数据转换为键值对.在转化过程中要剔除T等于70的tag值,要发送给读卡器的值是一样的只是发送时要要添加一个tlv的
	 * T=70的标识
	 * 
	 * @param paramters
	 * @param hexRecordData
	 * @return 填充后的参数
	 */
	public static Parameter<String> convert2TVMap(Parameter<String> paramters,
			String hexRecordData) {

		if (hexRecordData == null || hexRecordData.equals("")
				|| hexRecordData.length() == 0) {
			throw new IllegalArgumentException("转化的记录数据不能空");
		}
		if (!hexRecordData.startsWith("70")) {
			throw new IllegalArgumentException("非法的记录数据，该数据应该以70开头");
		}
		// The caller's Parameter is filled and returned, so repeated calls, as readRecordData
		// makes for each record, gather into one map.
		int total = hexRecordData.length();
		int position = 0;
		handlerRecordData(paramters, hexRecordData, total, position);

		return paramters;
	}

	private static int handlerRecordData(Parameter<String> paramters,
			String hexRecordData, int total, int position) {
		if (!hexRecordData.startsWith("70")) {
			throw new IllegalArgumentException("not support excepition");
		} else {
			// A length byte of 81 means the real length is in the next byte, so the children start
			// after six hex characters instead of four.
			if (hexRecordData.substring(2, 4).equals("81")) {// L > 127
				position = handler(paramters, hexRecordData, total, 6);
			} else {
				position = handler(paramters, hexRecordData, total, 4);
			}
		}

		return position;
	}

	private static int handler(Parameter<String> paramters,
			String hexRecordData, int total, int position) {
		// Walks the children flat: every object is stored with its whole value and nested objects
		// are not parsed further. position indexes hexRecordData, while hexData is the rest from
		// position, so tag and length are read relative to hexData.
		while (position < total) {
			// hext
			String hexData = hexRecordData.substring(position);
			String tag = getUnionTag(hexData);
			position += tag.length();

			String hexPreLength = hexData.substring(tag.length(), tag.length()
					+ 2);
			String realLength = "";

			if (hexPreLength.equals("81")) {// 长度字节为81时，后一字节才是实际长度
				realLength = hexData.substring(tag.length() + 2,
						tag.length() + 2
								+ 2);// 取出实际的Length

				// Skips the 81 marker and the real length byte; for 9F4681B0 the length is 0xB0 =
				// 176 bytes, read as 352 hex characters.
				position += 4;

			} else {
				realLength = hexPreLength;
				// L 长度值
				position += 2;
			}

			/** TAG value */
			int valueLen = Integer.parseInt(realLength, 16);// 根据length计算实际数据
			String hexValue = hexRecordData.substring(position,
					valueLen * 2 + position);
			position += valueLen * 2;

			// bulid 键值对
			if (!paramters.containsKey(tag)) {
				paramters.put(tag, hexValue);
			}

		}
		return position;
	}

	/**
	 * 
	 * 将十进制数字转换bytes 注意 dataLen按十进制传参
	 * 
	 * @param dataLen
	 * @return byte[] 一个字节
	 * @exception IllegalArgumentException
	 */

	public static byte[] convert2Bytes(int dataLen) {
		// Accepts 0 to 255 only: 10 gives a, padded to 0A; 300 gives 12c, padded to 012c, and the
		// length check throws; a negative value gives eight hex digits and throws too.
		String hex = Integer.toHexString(dataLen);
		StringBuffer hexBuffer = new StringBuffer();
		if (hex.length() != 2) {// 补全长度
			hexBuffer.append("0").append(hex);// 左补全
		} else {
			hexBuffer.append(hex);
		}

		if (hexBuffer.toString().length() != 2) {
			throw new IllegalArgumentException("invalid convert exception");
		}

		return HexBinary.decode(hexBuffer.toString());
	}

	/**
	 * 
	 * 生成随机数
	 * 
	 * @param hexLen
	 * @return String 随机十六进制字符串
	 */
	public static String generateRandomData(String hexLen) {
		if (hexLen == null || hexLen.equals("") || hexLen.length() == 0) {
			throw new IllegalArgumentException("请传入要生成的数据的长度");
		}

		char[] array = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// hexLen is a byte count in hex and each byte takes two digits: 04 gives 8 characters, 10
		// gives 32.
		int len = Integer.parseInt(hexLen, 16) * 2;
		SecureRandom random = new SecureRandom(); // 用来产生随机数
		StringBuffer randomBuffer = new StringBuffer();
		for (int i = 1; i <= len; i++) {
			// 取出随机产生的索引
			int index = random.nextInt(array.length);

			randomBuffer.append(array[index]);// 索引随机产生的随机数
		}

		return randomBuffer.toString();
	}

	/**
	 * Runs builderLogParameter on a sample format list and record and prints each tag with its
	 * slice.
	 */
	public static void main(String[] args) {

		// 测试交易明细显示
		 Parameter<String> paramters =
		 builderLogParameter("9A039F21039F02069F03069F1A025F2A029F4E149C019F3602"
		 ,
		 "120921175149000000001000000000000000020102010000000000000000000000000000000000000000990027");
		 Set<Map.Entry<String, String>> set = paramters.entrySet();
		 for(Map.Entry<String, String> entry : set){
		 System.out.println("key=" + entry.getKey() + ",value=" +
		 entry.getValue());
		 }

	}

	/**
	 * 
	 * 生成交易明细返回的键值对 [键为交易中的9F4F中的值，
	 * 值为具体的交易明细的数据，且分割实现了按交易明细的坐标生成]
	 * 
	 * @return 交易明细键值对
	 */
	public static Parameter<String> builderLogParameter(String value_9F4F,
			String logDetailRecord) {
		if (value_9F4F == null || value_9F4F.equals("") || logDetailRecord.length() == 0) {
			throw new IllegalArgumentException("请传入要生成的数据的长度");
		}
		String _value_9F4F = value_9F4F;
		int position_9F4F_TL = 0;

		int logDetailPosition = 0;
		Parameter<String> resultPars = new Parameter<String>();
		// Each format entry takes twice its length in characters from the record, in order.
		// position_9F4F_TL holds the size of the entry just read and the next pass drops it from
		// _value_9F4F at the top, so the condition asks whether another entry follows. With the
		// sample in main, 9A03 takes 120921, 9F2103 takes 175149, then 9F0206 takes twelve
		// characters. The loop stops when either string runs out; a record shorter than an entry
		// makes substring throw.
		while (position_9F4F_TL < _value_9F4F.length()
				&& logDetailPosition < logDetailRecord.length()) {

			
			_value_9F4F = _value_9F4F.substring(position_9F4F_TL);
			LOG.debug("before====================_value_9F4F====positon====="
					+ position_9F4F_TL);
			LOG.debug("===================_value_9F4F===========" + _value_9F4F);
			String tag = getUnionTag(_value_9F4F);
			LOG.debug("_value_9F4F============" + _value_9F4F);
			LOG.debug("tag=====================" + tag);

			LOG.debug("长度============="
					+ _value_9F4F.substring(tag.length(), tag.length() + 2));
			int afterLen = Integer.parseInt(
					_value_9F4F.substring(tag.length(), tag.length() + 2), 16) * 2;

			position_9F4F_TL = tag.length() + 2;
			LOG.debug("afterLen=" + afterLen);
			// 截取 坐标
			String subRecord = logDetailRecord.substring(logDetailPosition);
			LOG.debug("subRecord=" + subRecord);
			String logRecordTagValue = subRecord.substring(0, afterLen);
			logDetailPosition += afterLen;

			LOG.debug("logDetailPosition=" + logDetailPosition);
			resultPars.setAttribute(tag, logRecordTagValue);
		}

		return resultPars;
	}
}
