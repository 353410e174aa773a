/*
 * Decodes EMV-style card responses held as hex strings: TLV splitters for select responses and
 * records, a GPO format-1 decoder, an issuer-script splitter, a log-record builder and random hex
 * generation. Most parsers move a position counter through the hex characters. They read the tag
 * with getUnionTag and a one-byte length, then either step over the value or step only past the
 * header, so the template's children become the next entries. Results are stored in Parameter maps
 * keyed by tag string.
 */
package com.lanvelix.unicom.reader.util;

import com.lanvelix.unicom.reader.APDUResponse;
import com.lanvelix.unicom.reader.GPOResponse;
import com.lanvelix.unicom.reader.exception.ActionException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HelperUtils
{
	/**
	 * Used only by builderLogParameter to trace each step through Config.debug.
	 */
	private static final Config LOG = Config.getLogger(HelperUtils.class);

	/**
	 * If the low five bits of the first byte are all set, the tag has a second byte. For "9F38",
	 * 0x9F & 0x1F = 0x1F, so it returns "9F38". For "84", 0x84 & 0x1F = 0x04, so it returns "84".
	 * Tags are never longer than two bytes here.
	 */
	public static String getUnionTag(String hexTagAndValue){
		int i = Integer.parseInt(hexTagAndValue.substring(0, 2), 16);
		return (i & 0x1f) == 0x1f ? hexTagAndValue.substring(0, 4) : hexTagAndValue.substring(0, 2);
	}


	public static Parameter<String> parseADFResTlvS(String hexResPSEData)
	{
		if(hexResPSEData==null||hexResPSEData.equals("")||hexResPSEData.length()==0)
		{
			throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
		}
		int totalLen=hexResPSEData.length();
		Parameter<String>tvs=new Parameter<String>();
		int position=0;
		while(position< totalLen){
			String cardData = hexResPSEData.substring(position);
			String tag = getUnionTag(cardData);
			// Only the one-byte length form is read here, as two hex characters.
			String lengthS = cardData.substring(tag.length(), tag.length() + 2);//截取TAG后的值
			int lenght = Integer.parseInt(lengthS, 16);//转换成INT类型
			String hexValue = cardData.substring(tag.length()+2, tag.length()+2+lenght*2);
			// primitive tags skip their value, other tags are templates whose content is parsed next
			if (tag.equals("84") || tag.equals("50")  ||tag.equals("87")
					|| tag.equals("9F38") || tag.equals("5F2D") ||tag.equals("9F11") || tag.equals("9F12")  || tag.equals("9F4D")) {
				tvs.put(tag, hexValue);
				// Position counts hex characters. For "840E", the step is 2 + 2 + 28 = 32
				// characters, which lands on the tag after the value.
				position +=hexValue.length() + 2+tag.length();
			} else{
				tvs.put(tag, hexValue);
				// Only the header is skipped, so the template's whole value is stored and its
				// first child is parsed on the next pass.
				position+=tag.length()+2;
			}
		}
		return tvs;

	}

	public static Parameter<String> paseReadRecordPSETlvS(String hexRecordResPSEData)
	{
		if(hexRecordResPSEData==null||hexRecordResPSEData.equals("")||hexRecordResPSEData.length()==0)
		{
			throw new IllegalArgumentException("传入要解析的读取记录的pse数据不能为空");
		}
		// Records must open with template 70, or IllegalArgumentException is thrown before any
		// parsing.
		if(!hexRecordResPSEData.startsWith("70"))
		{   //读pse的记录返回值的数据格式  ：70 LENGTH TAG4F TAGLENGTH VALUE
			throw new IllegalArgumentException("数据格式非法");
		}
		int totalLen=hexRecordResPSEData.length();
		Parameter<String>tvs=new Parameter<String>();
		int position=0;
		while(position<totalLen){
			String cardData = hexRecordResPSEData.substring(position);
			String tag = getUnionTag(cardData);
			String lengthS = cardData.substring(tag.length(), tag.length() + 2);//截取TAG后的值
			int lenght = Integer.parseInt(lengthS, 16);//转换成INT类型
			String hexValue = cardData.substring(tag.length()+2, tag.length()+2+lenght*2);
			// 0x70 & 0x20 = 0x20, so the parser steps into it. 0x4F & 0x20 = 0, so its value is
			// skipped.
			if ((Integer.parseInt(tag.substring(0, 2), 16) & 0x20) == 0) { // 简单标签跳过整个值，结构标签进入子节点
				tvs.put(tag, hexValue);
				position +=hexValue.length() + 2+tag.length();;
			} else{
				tvs.put(tag, hexValue);
				position+=tag.length()+2;
			}

		}
		return tvs;

	}

	/**
	 * Expects response format 1: 0x80, one length byte, a 2-byte AIP and then the AFL. For 80 0E,
	 * aipAndAFLLen is 14, the AIP is bytes 2-3 and 12 AFL bytes are copied from offset 4.
	 */
	public static GPOResponse getGPOData(APDUResponse response) throws ActionException {
		GPOResponse gpoResponse = null;
		byte[] apduResBytes = response.getResponseBuffer();
		// The header byte is checked before the status word, so a wrong header throws even when
		// the SW is 9000.
		if(apduResBytes[0]==((byte)0x80)){
			String strSW = response.getResponseSw();
			if(strSW.equals("9000")){
				gpoResponse = new GPOResponse();
				int aipAndAFLLen = apduResBytes[1];
				gpoResponse.setAipAndAFLLen(aipAndAFLLen);
				byte[] hexAIPBytes = new byte[2];
				System.arraycopy(apduResBytes, 2, hexAIPBytes, 0, 2);
				gpoResponse.setHexAIP(HexBinary.encode(hexAIPBytes));
				int aflLen = aipAndAFLLen-2;
				byte[] aflBytes = new byte[aflLen];
				System.arraycopy(apduResBytes, 4, aflBytes, 0, aflLen);
				gpoResponse.setHexAFL(HexBinary.encode(aflBytes));
				gpoResponse.setSw(response.getResponseSw());
			}else{
				throw new ActionException("返回数据错误，没有返回9000  返回码  [" + strSW + "]" );
			}
		}else{
			throw new ActionException("非法的响应头,应以0x80作为报文头返回" );
		}
		return gpoResponse;
	}

	public static  Parameter<String> getPSEFCITlvS(String hexResPSEData)
	{
		if(hexResPSEData==null||hexResPSEData.equals("")||hexResPSEData.length()==0)
		{
			throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
		}
		int totalLen=hexResPSEData.length();
		Parameter<String>tvs=new Parameter<String>();
		int position=0;
		while(position < totalLen){
			String cardData = hexResPSEData.substring(position);
			String tag = getUnionTag(cardData);
			String lengthS = cardData.substring(tag.length(), tag.length() + 2);//截取TAG后的值
			int lenght = Integer.parseInt(lengthS, 16);//转换成INT类型
			String hexValue = cardData.substring(tag.length()+2, tag.length()+2+lenght*2);
			// Same walk as parseADFResTlvS, but with its own set of tags whose values are skipped.
			// Every other tag is stepped into.
			if (tag.equals("84") || tag.equals("88")  || tag.equals("5F2D") ||tag.equals("9F11")    || tag.equals("9F4D") ) {
				tvs.put(tag, hexValue);
				position +=hexValue.length() + 2+tag.length();
			} else{
				tvs.put(tag, hexValue);
				position+=tag.length()+2;
			}
		}
		return tvs;
	}

	/**
	 * Parses tag-length pairs with no values between them. For "9F0206", the result is
	 * TL("9F02","06"), and the length is kept as hex text.
	 */
	public static List<TL> getTLS(String hexTLDatas){
		List<TL> tls = new ArrayList<TL>();
		int total = hexTLDatas.length();
		int position = 0;
		while(position < total){
			String hexData = hexTLDatas.substring(position);
			String tag = getUnionTag(hexData);
			position +=tag.length();
			String lenght = hexData.substring(tag.length(),tag.length()+2);
			position +=2;
			TL tl = new TL(tag,lenght);
			tls.add(tl);
		}
		return tls;
	}

	/**
	 * 动态获取tag所占用的字节数
	 * @param bt
	 * @return
	 */
	public static int getTagLen(byte bt){
		int len = 1;
		if ((bt & 0x1f)==31){
			len = 2;
		}
		return len;
	}

	/**
	 * 根据给定的字符串获取长度相关的字符串
	 * @param revTagS
	 * @return
	 */
	public static String getLenString(String revTagS){
		// For a prefix of 81 or 82, the second digit gives the number of length bytes that follow.
		// "8190…" returns "8190", "82" takes two more bytes, and any other prefix returns just two
		// characters.
		int nextLen = 0;
		String lenString = revTagS.substring(0, 2);
		if(lenString.equals("82") || lenString.equals("81")){
			nextLen = Integer.parseInt(revTagS.substring(1, 2));
		}
		return lenString + revTagS.substring(2,2 + nextLen * 2 );
	}


	/**
	 * 解析tlv串
	 * @param tlvString
	 * @return
	 */
	private static List<String> parseTLVString(String tlvString){
		List<String> scriptCommandsList = new ArrayList<String>();
		byte[] bts = HexBinary.decode(tlvString);
		/**
		 * 循环拆分分解脚本TLV
		 */
		int position = 0;
		// position counts bytes in bts, so the matching hex index is position * 2.
		while(position < bts.length){
			byte tagFirst = bts[position];
			int tagLen = getTagLen(tagFirst);
			byte [] tagArea = new byte[tagLen];
			System.arraycopy(bts, position, tagArea, 0, tagLen);
			String tagString = HexBinary.encode(tagArea);
			position +=tagLen;
			String lenString = getLenString(tlvString.substring(position * 2));
			// The long form drops its 81 or 82 prefix before parsing. "8190" becomes "90", which
			// is 144.
			int lenValue = Integer.parseInt(lenString.length() > 2 ? lenString.substring(2) : lenString,16);
			position +=lenString.length() / 2;
			byte[] valueAren = new byte[lenValue];
			System.arraycopy(bts, position, valueAren, 0, lenValue);
			String valueString = HexBinary.encode(valueAren);
			// Each entry is printed to standard output, not through LOG. Tags are dropped, and
			// only values are returned.
			System.out.println("tag:"+tagString+",len:"+lenString+",value:"+valueString);
			position += lenValue;
			scriptCommandsList.add(valueString);
		}
		return scriptCommandsList;
	}

	public static List<String> splitIssuerCommand(String issuerScript){
		if(issuerScript == null || issuerScript.equals("") || issuerScript.length() == 0){
			throw new IllegalArgumentException("issuerScript  is null!");
		}
		// Only scripts with template 71 or 72 are accepted.
		if(!issuerScript.startsWith("71") && !issuerScript.startsWith("72")){
			throw new IllegalArgumentException("issuerScript  is not valid!");
		}
		//返回脚本中messageType后面的数据
		String revTagS = issuerScript.substring(2);
		//动态的获取tag对应的length
		String totalLenString = getLenString(revTagS);
		//拆分的tlv串=该指令的长度 + 该指令所用的字节数（1 或者2个字节）+ messageType的字符串 + messageType值的长度的字符串+ 8个字节的dbc
		String tlvString = revTagS.substring(totalLenString.length() + 4 + 2 + 8);
		// With a one-byte length, revTagS loses 2 + 4 + 2 + 8 = 16 hex characters before command
		// parsing starts.
		return parseTLVString(tlvString);
	}
	/***
	 * 将SDK读到的记录数据转换成TVS参数集合
	 * @param paramters 输出参数 记录的TVS
	 * @param hexRecordData 输入参数 记录的TVS结构数据
	 * @return
	 */
	public static Parameter<String> convert2TVMap(Parameter<String>paramters,String hexRecordData)
	{
		if(hexRecordData==null||hexRecordData.equals("")||hexRecordData.length()==0)
		{
			throw new IllegalArgumentException("转化的记录数据不能空");
		}
		if(!hexRecordData.startsWith("70"))
		{
			throw new IllegalArgumentException("非法的记录数据，该数据应该以70开头");
		}
		int total=hexRecordData.length();
		int position=0;
		handlerRecordData(paramters, hexRecordData, total, position);
		return paramters;
	}
	private static int handlerRecordData(Parameter<String>paramters,String hexRecordData,int total,int position)
	{
		if(!hexRecordData.startsWith("70")){
			throw new IllegalArgumentException("not support excepition");
		}

		// After 70, a second byte of 81 makes the header 3 bytes (6 characters). Otherwise it is 2
		// bytes (4 characters).
		String preLength= hexRecordData.substring(2, 4);
		if(preLength.equals("81"))
		{
			return handler(paramters, hexRecordData, total,6);
		} else{
			return handler(paramters, hexRecordData, total,4);
		}
	}

	/**
	 * Walks the record body flat, treating every element as primitive, and reads 81 long-form
	 * lengths. A tag already in the map keeps its value, so the first occurrence wins, including
	 * one added by an earlier record. For "5A08…", 16 value characters are read.
	 */
	private static int  handler(Parameter<String>paramters,String hexRecordData,int total,int position)
	{
		while(position<total){
			String hexData = hexRecordData.substring(position);
			String tag = getUnionTag(hexData);
			position+=tag.length();
			String hexPreLength = hexData.substring(tag.length(),tag.length()+2);
			String realLength = null;

			if(hexPreLength.equals("81")){
				realLength= hexData.substring(tag.length()+2, tag.length()+2+2);
				position+=4;
			} else{
				realLength= hexPreLength;
				position+=2;
			}
			int valueLen=Integer.parseInt(realLength,16);
			String hexValue = hexRecordData.substring(position, position+ valueLen*2);
			position+=valueLen*2;
			if(!paramters.containsKey(tag))
			{
				paramters.put(tag+"", hexValue);
			}
		}
		return position;
	}

	/**
	 * Gives one byte for 0 to 255. 10 becomes "a", then "0a", then {0x0A}. 300 becomes "012c" and
	 * a negative value becomes nine characters, and both throw.
	 */
	public static byte[] convert2Bytes(int dataLen ){
		String hex = Integer.toHexString(dataLen);
		StringBuffer hexBuffer = new StringBuffer();
		if(hex.length() != 2){
			hexBuffer.append("0").append(hex);
		}else{
			hexBuffer.append(hex);
		}
		if(hexBuffer.toString().length() != 2){
			throw new IllegalArgumentException("invalid convert exception");
		}
		return HexBinary.decode(hexBuffer.toString());
	}

	/***
	 * 生成随机数据)
	 * @param hexLen 生成数据的长度
	 * @return      生成hexLen长度的字符数据
	 */
	public static String generateRandomData(String hexLen)
	{
		if(hexLen==null||hexLen.equals("")||hexLen.length()==0)
		{
			throw new IllegalArgumentException("请传入要生成的数据的长度");
		}
		char[] array = new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		// hexLen is a byte count written in hex. "04" gives 4 bytes, which is 8 uppercase hex
		// characters.
		int len=Integer.parseInt(hexLen, 16)*2;
		Random random=new SecureRandom();
		StringBuffer randomBuffer=new StringBuffer();
		for(int i=1;i<=len;i++)
		{
			int index = random.nextInt(array.length);
			randomBuffer.append(array[index]);
		}

		return randomBuffer.toString();
	 }


	@SuppressWarnings("unused")
	public static void main(String[] args) {
	    Parameter<String>paramters;
		// Demo: builds a log map from a tag-length list and a detail record, then prints each
		// entry.
		paramters = builderLogParameter("9A039F21039F02069F03069F1A025F2A029F4E149C019F3602", "120921175149000000001000000000000000020102010000000000000000000000000000000000000000990027");
	    Set<Map.Entry<String, String>> set = paramters.entrySet();
	    for( Map.Entry<String, String> entry: set )
	    {
	    	System.out.println("key="+entry.getKey()+",value="+entry.getValue());
	    }

	}

	public static Parameter<String> builderLogParameter(String value_9F4F,String logDetailRecord){
		 // Only value_9F4F is checked for null. An empty logDetailRecord is rejected.
		 if(value_9F4F==null||value_9F4F.equals("")||logDetailRecord.length()==0)
		 {
		   throw new IllegalArgumentException("请传入要生成的数据的长度");
		 }
		 String _value_9F4F = value_9F4F.substring(0);
		 int position_9F4F_TL = 0;
		 String tag = null;
		 int afterLen = 0;
		 String subRecord = null;
		 int logDetailPosition = 0;
		 Parameter<String> resultPars = new Parameter<String>();
		 // Walks both strings in step. Each tag-length pair claims the next length * 2 characters
		 // of the record. The loop stops when either string runs out, or when the header just read
		 // fills the rest of the list.
		 while((position_9F4F_TL < _value_9F4F.length() )&&(logDetailPosition < logDetailRecord.length())){
			 // position_9F4F_TL holds the previous header's length, not an absolute index, so
			 // cutting by it always leaves the next tag at the front.
			 _value_9F4F = _value_9F4F.substring(position_9F4F_TL);
			 tag = getUnionTag(_value_9F4F);
			 LOG.debug("tag=" + tag);
			 // From main, "9A03" maps tag 9A to the 6 characters "120921".
			 afterLen = Integer.parseInt(_value_9F4F.substring(tag.length(), tag.length() + 2),16) * 2;
			 position_9F4F_TL = tag.length() + 2;
			 LOG.debug("afterLen=" + afterLen);
			 subRecord = logDetailRecord.substring(logDetailPosition);
			 LOG.debug("subRecord=" + subRecord);
 			 String logRecordTagValue = subRecord.substring(0, afterLen);
			 logDetailPosition += afterLen;
  			 LOG.debug("logDetailPosition=" + logDetailPosition);
			 resultPars.setAttribute(tag, logRecordTagValue);
		 }
		return resultPars;
	}
}
