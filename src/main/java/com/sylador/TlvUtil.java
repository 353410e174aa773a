/*
 * Parses BER-TLV style data held as hex strings, two characters per byte, into Parameter maps and
 * lists. Every parser uses readTag to get a one- or two-byte tag, then reads a length byte, and
 * measures values in hex characters, so a length byte L covers 2*L characters. fillRecordTags
 * walks 70 record templates through fillTagsFrom. parseRecordTlv, parsePseRecord and parsePseFci
 * step into container tags and step over chosen value tags, while parseLogDetail and
 * parseTagLengths read tag-length lists. The helpers split issuer scripts, turn an int into one
 * hex byte and produce random hex data.
 */
package com.sylador;

import com.brarator.reader.util.Config;
import com.brarator.reader.util.Parameter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * TLV数据解析和处理类
 */
public class TlvUtil {
	/**
	 * Debug logger; only parseLogDetail writes to it.
	 */
	private static final Config log = Config.getLogger(TlvUtil.class);

	/**
	 * 从readIndex开始解析TLV数据，将params中尚不存在的Tag及其值放入params。
	 * <p>
	 * 长度域以81开头时，长度占两个字节。
	 * </p>
	 * @param params  参数
	 * @param dataObjectList  处理的数据
	 * @param recordEndLocation  解析的结束位置
	 * @param readIndex  解析的开始位置
	 * @return 解析结束的位置
	 */
	private static int fillTagsFrom(Parameter<String> params, String dataObjectList,
			int recordEndLocation, int readIndex) {
		// Offsets are character positions in dataObjectList, and each element moves the offset
		// past its tag, length field and value. Example from offset 4 in "70..9F0702FF00": tag
		// 9F07 moves it to 8, length 02 moves it to 10, and the value FF00 ends at 14.
		int nextElementIndex= readIndex;/*the offset of next element */
		while (nextElementIndex < recordEndLocation) {
			String tmpSubDataObjectList = dataObjectList
					.substring(nextElementIndex);
			String tag = readTag(tmpSubDataObjectList);
			
			//skip the tag
			nextElementIndex+=tag.length();
				StringBuffer sb = new StringBuffer();
				sb.append(tmpSubDataObjectList.substring(tag
						.length(), tag.length()+2));
				
				// A length byte of 81 means the real length is in the following byte, so four
				// characters are consumed instead of two; any other byte is itself the length.
				if (sb.toString().equals("81")) {
					sb = new StringBuffer();
					sb.append(tmpSubDataObjectList.substring(tag.length()+2, 
							tag.length()+2+2));
					nextElementIndex+=4;
				}else{
					nextElementIndex+=2;
				}
			int elementLength = Integer.parseInt(sb.toString(),16);
			// The length counts bytes, so the shift doubles it into hex characters; a value
			// running past the end of the string makes substring throw.
			int elementValueEndIndex = nextElementIndex+(elementLength<<1);
			String elementValue = dataObjectList.substring(nextElementIndex,elementValueEndIndex);
			nextElementIndex = elementValueEndIndex;
			
			// Earlier values win: a tag already in params, from this record or an earlier one, is
			// not overwritten.
			if(!params.containsKey(tag)){
				params.put(tag, elementValue);
			}
		}
		return nextElementIndex;
	}
	
	/**
	 * 对记录模板数据转化并填充到Parameter中。
	 * <p>
	 * 1. 传入参数应为70记录模板<br>
	 * 2. params存放已经解析的Tag对应的Value<br/>
	 * 3. 返回值为添加了新记录数据解析值的params<br/>
	 * </p>
	 * @param params  参数
	 * @param recordData  处理的数据
	 * @return params
	 */
	public static Parameter<String> fillRecordTags(Parameter<String> params, String recordData) {
		if(recordData==null || recordData.equals("")||recordData.length()==0){
			throw new IllegalArgumentException("转化的记录数据不能空");
		}
		if(!recordData.startsWith("70")){
			throw new IllegalArgumentException("非法的记录数据，该数据应该以70开头");
		}
		/*the length of recordData*/
		int dataLength = recordData.length(); 
		// Elements start after the 70 tag and its length field, at offset 6 when the length uses
		// the 81 form (70 81 xx) and at offset 4 otherwise. The template's own length is not
		// checked; parsing runs to the end of the string.
		int readIndex = 0;/*the offset of current read record data */
		if(recordData.startsWith("70")){
			/*the length of length field is 2 bytes*/
			if(recordData.substring(2, 4).equals("81")){
				readIndex = 6;
				dataLength = fillTagsFrom(params, recordData,
						dataLength, readIndex);
			}else{
				readIndex = 4;
				dataLength = fillTagsFrom(params, recordData,
						dataLength, readIndex);
			}
		}else{
			throw new IllegalArgumentException("not support excepition");
		}
		// The same params object that was passed in is returned, now also holding this record's
		// new tags.
		return params;
	}
	
	/**
	 * 解析日志明细
	 * <p>log template 为log details的日志模板数据，log details为日志记录明细中的数据</p>
	 * 
	 * <p>步骤如下</p>
	 * <pre>
	 *1. log template中解析Tag和长度，并从log details中得到每个Tag对应的Value值<br>
	 *2. log template或log details解析完毕时结束<br>
	 *</pre>
	 * @param logTemplate  日志数据模板
	 * @param logDetails  日志记录明细
	 * 
	 * @return 解析后的日志记录明细
	 */
	public static Parameter<String> parseLogDetail(String logTemplate, String logDetails) {	
		if(logTemplate==null || logTemplate.equals("")||logDetails.length()==0){
			throw new IllegalArgumentException("请传入要生成的数据的长度");
		}
		Parameter<String> logDetailsParam = new Parameter<String>();
		/* length of parsed log template*/
		int logDetailsPosition = 0; 
		int templatePosition=0;
		while(templatePosition<logTemplate.length() && logDetailsPosition<logDetails.length()){
			// The template is cut past the previous element on each pass, so templatePosition is
			// relative to the cut string. After the last element it equals the remaining length
			// and the loop stops.
			logTemplate = logTemplate.substring(templatePosition);
			String tag = readTag(logTemplate);
			
			String indexStr = logTemplate.substring(tag.length(), tag.length()+2);
			int index = Integer.parseInt(indexStr, 16);
			// Values in logDetails have no tag or length of their own; each takes twice the
			// template's length byte in characters. Example: template 9A039C01 with details
			// 2301150000 gives 9A=230115 and 9C=00.
			int afterLen = index<<1;
			templatePosition=tag.length()+2;
			log.debug("afterLen="+afterLen);
			
			String subRecord = logDetails.substring(logDetailsPosition);
			log.debug("subRecord="+subRecord);
			
			// If logDetails is shorter than the template entry requires, substring throws.
			String logDetailAttr = subRecord.substring(0, afterLen);
			logDetailsPosition += afterLen;
			log.debug("logDetailPosition="+logDetailsPosition);
			logDetailsParam.setAttribute(tag, logDetailAttr);
		}
		return logDetailsParam;
	}
	
	
	/**
	 * Int转十六进制字节码
	 *
	 * @param value  Int数据
	 * @return 十六进制字节码
	 */
	public static byte[] intToHexBytes(int value) {		
		// Only 0 to 255 get through: 10 gives "a", padded to "0a"; 255 gives "ff"; 256 gives
		// "100", which is padded to "0100" and rejected; negative values give eight characters and
		// are rejected.
		String str = Integer.toHexString(value);
		StringBuffer result = new StringBuffer();
		if (str.length() != 2) {
			result.append("0").append(str);
		} else {
			result.append(str);
		}
		if(result.toString().length() != 2){
			throw new IllegalArgumentException("invalid convert exception");
		}
		return HexUtil.decode(result.toString());
	}
	
	
	/**
	 * 读取TLV数据开头的Tag，首字节低5位全为1时Tag为两个字节。
	 * @param tmpSubsubDataObjectList TLV数据
	 * @return Tag
	 */
	private static String readTag(String tmpSubsubDataObjectList) {
		StringBuffer tagBuffer = new StringBuffer();
		tagBuffer.append(tmpSubsubDataObjectList.substring(0,2));
		int oneByte = Integer.parseInt(tagBuffer.toString(), 16);
		// Example: 0x9F & 0x1F = 0x1F, so "9F38..." yields "9F38"; 0x84 & 0x1F = 0x04, so "84..."
		// yields "84".
		if (( oneByte &  0x1F )== 0x1F) {
			tagBuffer = tagBuffer.append(tmpSubsubDataObjectList.substring(2, 4));

		}
		return tagBuffer.toString();
	}
	/**
	 * <p>解析Tag list</p>
	 * 对指定的Tag跳过其值，其余Tag只跳过Tag和长度，继续解析其值中的数据
	 * 
	 * @param tags TLV数据
	 * @return 解析后的Tag及其值
	 */
	public static Parameter<String> parseRecordTlv(String tags) {
		if (tags == null || tags.equals("") || tags.length() == 0) {
			throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
		}
		
		int tagLen;			
		int length;			
		String value = null;
		String tmpTags = null;
		int tagsLength = tags.length();
		int tagBufferPosition = 0;
		Parameter<String> result = new Parameter<String>();
	
		// Parse elements of the format: tag size value
		while (tagBufferPosition < tagsLength) {
			tmpTags = tags.substring(tagBufferPosition);
			
			String readTag = readTag(tmpTags);
			tagLen = readTag.length();
			
			length = Integer.parseInt(tmpTags.substring(tagLen, tagLen+2), 16);
			value = tmpTags.substring(readTag.length()+2, 
					readTag.length()+2+(length<<1));
			
			
			
			// The listed tags are stepped over together with their value. Any other tag, such as a
			// 6F or A5 template, is entered by skipping only its tag and length, so its inner
			// elements are parsed next. Both outer and inner tags go into result with their
			// values.
			if(readTag.equals("84")||readTag.equals("50")||readTag.equals("87")||
					readTag.equals("9F38")||readTag.equals("5F2D")||readTag.equals("9F11")||readTag.equals("9F12")||
					readTag.equals("9F4D")){
				result.put(readTag, value);
				tagBufferPosition += value.length()+2+readTag.length();
			}else{
				result.put(readTag, value);
				tagBufferPosition+=2+readTag.length();
			}	
		}
		return result;
	}
	
	/**
	 * Parses a PSE directory record, which must start with template 70, into a flat Parameter
	 * holding every tag it meets.
	 */
	public static Parameter<String> parsePseRecord(String tags) {
		if (tags == null || tags.equals("") || tags.length() == 0) {
			throw new IllegalArgumentException("传入要解析的读取记录的pse数据不能为空");
		}
		if(!tags.startsWith("70")){
			throw new IllegalArgumentException("数据格式非法");
		}
		int tmpTagLen;			
		int length;			
		String value = null;
		String tmpTags = null;
		int tagBufferLen = tags.length();
		int tagBufferPosition = 0;
		String tag;
		Parameter<String> result = new Parameter<String>();
	
		// Parse elements of the format: tag size value
		while (tagBufferPosition < tagBufferLen) {
			tmpTags = tags.substring(tagBufferPosition);
			tag = readTag(tmpTags);
			tmpTagLen = tag.length();
			
			
			
			length = Integer.parseInt(tmpTags.substring(tmpTagLen, tmpTagLen+2), 16);
			value = tmpTags.substring(tag.length()+2, 
					tag.length()+2+(length<<1));
			
			// Primitive tags (4F, 50, 87, 9F12, ...) are stepped over; constructed tags such as 70 and
			// 61 are entered, so their inner elements appear as keys.
			if((Integer.parseInt(tag.substring(0, 2), 16) & 0x20) == 0){
				// Example: 70 is entered, then 61 (0x61 & 0x20 = 0x20) is entered, then 4F (0x4F &
				// 0x20 = 0) is stored and stepped over; this is how findAid reaches a 4F nested in
				// 61.
				result.put(tag, value);
				tagBufferPosition += value.length()+2+tag.length();
			}else{
				result.put(tag, value);
				tagBufferPosition+=2+tag.length();
			}
			
		}
		return result;
	}
	
	/**
	 * 解析PSE的FCI (TLV)
	 */
	public static Parameter<String> parsePseFci(String value){
		if (value == null || value.equals("") || value.length() == 0) {
			throw new IllegalArgumentException("传入要拆分的TLV的数据为不能为空");
		}
		
		int tagLen;			
		int length;			
		String tempData = null;
		String tmpTags = null;
		int tagBufferLen = value.length();
		int tagBufferPosition = 0;
		Parameter<String> result = new Parameter<String>();
	
		// Parse elements of the format: tag size value
		while (tagBufferPosition < tagBufferLen) {
			tmpTags = value.substring(tagBufferPosition);
			String readTag = readTag(tmpTags);
			tagLen = readTag.length();
		
			length = Integer.parseInt(tmpTags.substring(tagLen, tagLen+2), 16);
		
			tempData = tmpTags.substring(readTag.length()+2, 
					readTag.length()+2+(length<<1));
			
			// Only 84, 88, 5F2D, 9F11 and 9F4D are stepped over. Other tags, such as 6F or A5, are
			// entered, so 88, the SFI that findAid uses, is found inside them.
			if(readTag.equals("84")||readTag.equals("88")||readTag.equals("5F2D")||
					readTag.equals("9F11")||readTag.equals("9F4D")){
				
				result.put(readTag, tempData);
				tagBufferPosition += tempData.length()+2+readTag.length();
				
				
			}else{
				
				result.put(readTag, tempData);
				tagBufferPosition+=2+readTag.length();
			}
			
			
		}
		return result;
	}

	/**
	 * 解析DOL返回TAG-LENGTH
	 * 
	 * @param dol DOL数据(TAG-LENGTH列表)
	 * @return TAG-LENGTH列表
	 */
	public static List<TagLength> parseTagLengths(String dol) {
		// Each entry is a tag plus one length byte with no value: "9F37049505" gives (9F37, 04)
		// and (95, 05). The length stays a hex string, and an empty dol gives an empty list.
		List<TagLength> result = new ArrayList<TagLength>();
		int dolLength = dol.length();
		int dolPosition = 0;

		while (dolPosition < dolLength) {
			String tempBuffer = dol.substring(dolPosition);
			String readTag = readTag(tempBuffer);

			int tagLen = readTag.length();
			String tempLength = tempBuffer.substring(tagLen, tagLen + 2);
			dolPosition += readTag.length();
			dolPosition += 2;
			result.add(new TagLength(readTag, tempLength));
		}			
		return result;
	}
	/**
	 * 从71或72模板的发卡行脚本中提取各条脚本命令
	 *  
	 * @param issuerScript 发卡行脚本
	 * @return 脚本命令列表
	 */
	public static List<String> splitIssuerScript(String issuerScript) {
		if(issuerScript==null || issuerScript.equals("")||issuerScript.length()==0){
			throw new IllegalArgumentException("issuerScript  is null!");
		}
		if(!issuerScript.startsWith("71") && !issuerScript.startsWith("72")) {
			throw new IllegalArgumentException("issuerScript  is not valid!");
		}
		// Only the one-byte length form is accepted: the total length must be 4 characters of tag
		// and length plus twice the length byte. Example: "7119..." declares 25 bytes, so 54
		// characters; left = 36, which is one slot.
		int dataLength = Integer.parseInt(issuerScript.substring(2, 4),
				16) << 1;
		dataLength = dataLength + 4;
		if(dataLength!=issuerScript.length()){
			throw new IllegalArgumentException("issuerScript  length is not valid !");
		}
		// each command takes 36 hex chars after an 18 char header
		int left = dataLength -18;
		if(left%36!=0){
			throw new IllegalArgumentException("issuerScript  is not valid!");
		}
		List<String>  commands = new ArrayList<String>();
		// Each 36-char slot's second byte is a length; the command is taken from char 4 up to char
		// 4 plus twice that length.
		for(int k=0;k<(left/36);k++){
			// A command length byte above 0x10 runs past the 36-character slot and makes substring
			// throw, so each command is at most 16 bytes.
			String slot = issuerScript.substring((36*k)+18, (36*k)+18+36);
			
			int comamndLen = Integer.parseInt(slot.substring(2, 4), 16)<<1;
			String command = slot.substring(4, 4+comamndLen);
			
			commands.add(command);
		}
		
	
		return commands;
	}
	
	
	/**
	 * 生成随机数
	 * @param hexLength 十六进制表示的字节数
	 * @return 随机的十六进制字符串
	 */
	public static String randomHex(String hexLength) {
		if(hexLength==null || hexLength.equals("")||hexLength.length()==0){
			throw new IllegalArgumentException("请传入要生成的数据的长度");
		}
		char[] hex = new char[]{'0','1','2','3','4'
				,'5','6','7','8','9','A','B','C','D','E','F'};
		// hexLength is a hex byte count, so "04" gives 8 characters and "0A" gives 20. Each
		// character is drawn uniformly from the 16 uppercase hex digits using SecureRandom.
		int dataLength = Integer.parseInt(hexLength, 16) << 1;
		Random random = new SecureRandom();
		StringBuffer data = new StringBuffer();
		for(int k=1;k<=dataLength;k++){
			int selectIndex = random.nextInt(hex.length);
			data.append(hex[selectIndex]);
		}
		
		return data.toString();
	}
}
