package com.lanvelix.unicom.reader.util;

import com.lanvelix.unicom.reader.Monitor;

public class UnionUtils {

	private final static Config LOG = Config.getLogger(Monitor.class);
	
	/**
	 * 根据工作主密钥生成校验密文
	 * 
	 * @param pan			:            卡号
	 * @param panSN			:            卡序列号
	 * @param hexATC		: 交易计数器
	 * @param mainKey		: 工作密钥明文
	 * @param arqcDataSource: 校验源数据
	 * @return String 返回8个字节
	 * @throws Exception 
	 */
	public static String generateARQCByMainKey(String pan, String panSN, String hexATC, String mainKey, String arqcDataSource) throws Exception {
				
		if (mainKey == null || mainKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}
		
		String subKey = generateSubKey(pan, panSN, mainKey);
		String result = generateARQCBySubKey(pan,panSN,hexATC,subKey,arqcDataSource);
		
		return result;
	}
		
	/**
	 * 根据工作子密钥生成校验密文
	 * 
	 * @param pan			:                     卡号
	 * @param panSN			:                     卡序列号
	 * @param hexATC		: 交易计数器
	 * @param subKey		: 工作子密钥
	 * @param arqcDataSource: 子密钥下处理源数据
	 * @return String 返回8个字节
	 * @throws Exception 
	 */
	public static String generateARQCBySubKey(String pan, String panSN, String hexATC, String subKey, String arqcDataSource) throws Exception {
		
		if (subKey == null || subKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作子密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}
		//应用过程密钥工作子密钥与ATC原始字节数据的拼接进行3DES处理 
		String processKey = generateProcesKey(pan, panSN, hexATC, subKey);
		//返回应用密文
		String result = process(processKey, arqcDataSource);
		
		// An ARQC is one 8 byte block, so process must return exactly 16 hex characters.
		if (result.length() != 16) {
			throw new IllegalArgumentException("返回的mac结果非8字节(16位hex)");
		}
		
		return result;
	}
	
	/**
	 * <pre>
	 * 根据授权码生成ARC，与ARQC进行异或运算，最终根据子密钥加密处理
	 * </pre>
	 * @param hexArqc 	ARQC的密文 16位hex
	 * @param pan 		卡号
	 * @param panSN 	卡序列号
	 * @param hexATC	交易计数器
	 * @param mainKey	工作子密钥明文
	 * @param authCode	授权码
	 * @return ARPC
	 * @throws Exception 
	 */
	public static String generateARPCBySubKey(String hexArqc, String pan, String panSN, String hexATC, String mainKey, String authCode) throws Exception {
				
		if (mainKey == null || mainKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}
		if (hexArqc == null || hexArqc.equals("") || pan.length() == 0 || hexArqc.length() != 16) {
			throw new IllegalArgumentException("非法的ARQC数据");
		}
		
		String processKey =  generateProcesKey(pan, panSN, hexATC,mainKey);//生成应用过程密钥
		// Example: auth code "3030" becomes "3030000000000000", the same 16 hex width as the ARQC
		// it is XORed with.
		String paddARC = StringUtils.padding(authCode, "right", "0", 16); //右补0至16位
		String arqcAndARCXORResult = StringUtils.XOR(hexArqc, paddARC);//arqc数据和arc异或
		
		LOG.debug("ARPCBySubKey......... hexArqc =" + hexArqc + " paddARC =" + paddARC + " arqcAndARCXORResult= " + arqcAndARCXORResult);
		// The ARPC is the 3DES encryption of ARQC XOR padded ARC under the process key.
		String arpc = DESUtils.encryptDesSede(processKey, arqcAndARCXORResult);
		
		return arpc;
	}
	
	/**
	 * <pre>
	 * 根据工作主密钥生成子密钥，再由子密钥生成ARPC
	 * </pre>
	 * @param hexArqc 	ARQC的密文 16位hex
	 * @param pan 		卡号
	 * @param panSN 	卡序列号
	 * @param hexATC	交易计数器
	 * @param mainKey	工作主密钥明文
	 * @param authCode	授权码
	 * @return ARPC
	 * @throws Exception 
	 */
	public static String generateARPCByMainKey(String hexArqc, String pan, String panSN, String hexATC, String mainKey, String authCode ) throws Exception {
		
		if (mainKey == null || mainKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}
		if (hexArqc == null || hexArqc.equals("") || pan.length() == 0 || hexArqc.length() != 16) {
			throw new IllegalArgumentException("非法的ARQC数据");
		}
		// The checks above run again in generateARPCBySubKey, this time on the derived sub key.
		String subKey = generateSubKey(pan, panSN, mainKey);//double des 转换
		String arpc = generateARPCBySubKey(hexArqc, pan, panSN, hexATC, subKey, authCode);
		return arpc;
	}
	
	/**
	 * 根据工作子密钥生成MAC
	 * @param pan      	: 卡号
	 * @param panSN    	: 卡序列号
	 * @param hexATC   	: 交易计数器
	 * @param subKey   	: 交易明密钥
	 * @param macDataSource: MAC运算源字符串
	 * @return String 返回8位hex
	 * @throws Exception 
	 */
	public static String generateMACBySubKey(String pan, String panSN, String hexATC, String subKey, String macDataSource) throws Exception {
		
		if (subKey == null || subKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}
		
		String processKey = generateProcesKey(pan, panSN, hexATC, subKey);
		String result = process(processKey, macDataSource);
		
		if (result.length() != 16) {
			throw new IllegalArgumentException("返回的mac结果非8字节(16位hex)");
		}
		//取前面的8位hex
		return result.substring(0, 8);
	}
	
	/**
	 * 根据工作主密钥生成MAC
	 * @param pan      	: 卡号
	 * @param panSN    	: 卡序列号
	 * @param hexATC   	: 交易计数器
	 * @param mainKey   : 工作密钥明文
	 * @param macDataSource: MAC运算源字符串
	 * @return String 返回8位hex
	 * @throws Exception 
	 */
	public static String generateMACByMainKey(String pan, String panSN, String hexATC, String mainKey, String macDataSource) throws Exception {
		
		if (mainKey == null || mainKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}
		//利用IC卡主密钥和卡信息（卡号和卡序列号），生成IC卡子密钥
		String subKey = generateSubKey(pan, panSN, mainKey);
		//根据MAC加密源字符串，生成加密的MAC
		String result = generateMACBySubKey(pan, panSN, hexATC, subKey, macDataSource);
		
		return result;
	}
	
	/**
	 * 根据工作密钥和卡号有合情况产生CVN
	 * @param pan : 卡号
	 * @param invalidDate : 过期日期
	 * @param serviceCode : 服务码
	 * @param hexKey : 3des 双倍key
	 * @return 返回3位 CVN的值
	 * @throws Exception 
	 */
	public static String generateCVN(String pan, String invalidDate, String serviceCode, String hexKey) throws Exception {
					
		if (pan == null || invalidDate == null || serviceCode == null|| hexKey == null) {
			throw new IllegalArgumentException("卡号或是失效日期或服务代码或验证密钥为空!");
		}
		if (hexKey.length() != 32) {
			throw new IllegalArgumentException("验证密钥长度非32位!");
		}
		// The 32 hex key splits into two 16 hex single DES keys; below, mode 1 encrypts and mode 2
		// decrypts.
		String keyA = hexKey.substring(0, 16);
		String keyB = hexKey.substring(16);
		StringBuffer cvnDataSource = new StringBuffer();
		cvnDataSource.append(pan).append(invalidDate).append(serviceCode);
		
		// Example: a 16 digit card number, 4 digit expiry and 3 digit service code give 23
		// characters, padded with nine '0's to 32, two 8 byte blocks.
		String cvnDS = StringUtils.padding(cvnDataSource.toString(), "right", "0", 32);
		String blockA = cvnDS.substring(0,16);
		String blockB = cvnDS.substring(16);
		
		String keyAEncryptBlockAResult = DESUtils.decEncNoPaddingDES(keyA, blockA, 1);		
		
		// Block A, encrypted under key A, is chained into block B by XOR; the next three steps are
		// encrypt-A, decrypt-B, encrypt-A, a 3DES pass with the double length key.
		String xorBlockBResult = StringUtils.XOR(keyAEncryptBlockAResult, blockB);
	
		String result = DESUtils.decEncNoPaddingDES(keyA, xorBlockBResult, 1);
		
		result = DESUtils.decEncNoPaddingDES(keyB, result, 2);
		
		result = DESUtils.decEncNoPaddingDES(keyA, result, 1);
		
		//按照规则提取数字部分和字母部分
		String numberData = StringUtils.extract(result, true);
		String characterData = StringUtils.extract(result, false);
		
		characterData = StringUtils.divide(characterData);
		
		// Digits come first, then the converted letters, and the CVN is the first three characters
		// of that sequence.
		result = numberData + characterData;
		
		if(result.length() < 3)
			throw  new IllegalArgumentException("计算CVN返回的长度小于3位长度不正确");	
		//只取前面3位的CVN的值	
		return result.substring(0,3);
	}
	/**
	 * 根据工作密钥和卡号有合情况产生CVN2
	 * @param pan : 卡号
	 * @param invalidDate : 过期日期
	 * @param serviceCode : 服务码，未使用，固定按000计算
	 * @param hexKey : 3des 双倍key
	 * @return 返回3位 CVN的值
	 * @throws Exception 
	 */
	public static String generateCVN2(String pan, String invalidDate, String serviceCode, String hexKey) throws Exception {
		// The serviceCode argument is ignored; CVN2 is always computed with service code "000".
		return generateCVN(pan, invalidDate, "000",hexKey);
	}
	
	/**	
	 * 应用过程密钥的产生
	 * 
	 * @param pan : 卡号
	 * @param panSN : 卡序列号
	 * @param hexATC : 交易计数器
	 * @param subKey : double 工作子密钥
	 * @return 应用过程密钥
	 * @throws Exception 
	 */
	private static String generateProcesKey(String pan, String panSN, String hexATC, String subKey) throws Exception {
		// The ATC and its byte-reversed form are each left padded to 16 hex and joined into 32
		// hex, so the 3DES result is the 32 hex process key that process requires.
		String paddATC = StringUtils.padding(hexATC, "left", "0", 16);//左补0
		
		String paddReversATC = StringUtils.padding( StringUtils.reversBytes(hexATC), "left", "0", 16);//左补0
		String mergerATC = paddATC + paddReversATC;
		
		String processKey = DESUtils.encryptDesSede(subKey, mergerATC);//双重DES加密
		// pan and panSN only reach the log here; the process key depends on hexATC and subKey
		// alone.
		LOG.debug("pan = " + pan + " panSN= " + panSN + " hexATC= " + hexATC); 
		return processKey;
	}
	
	/**
	 * 生成IC卡子密钥，主密钥通过卡号和卡序列号组成的分散因子生成子密钥 
	 * 
	 * @param pan			: 卡号
	 * @param panSN			: 卡序列号
	 * @param mainKey		：双倍长度的主密钥
	 * @return String 返回16个字节(32位hex)
	 * @throws Exception 
	 */ 
	private static String generateSubKey(String pan, String panSN, String mainKey) throws Exception {
		
		int cardNoLength = pan.length();
		// A card number shorter than 14 characters passes the callers' empty checks but throws
		// StringIndexOutOfBoundsException here.
		String cardNoRight14 = pan.substring(cardNoLength - 14); //取卡号的右边14位
		// With a 2 character sequence number the factor is 16 hex (8 bytes); factor plus its
		// reversal is 32 hex, so the 3DES result is a 32 hex sub key.
		String dispersionFactor = cardNoRight14 + panSN;//分散因子
		String reversDispersionFactor = StringUtils.reversBytes(dispersionFactor); //分散因子逆位
		
		StringBuffer dispersionBuffer = new StringBuffer();
		dispersionBuffer.append(dispersionFactor).append(reversDispersionFactor); //组合的分散因子
		String subKey = DESUtils.encryptDesSede(mainKey, dispersionBuffer.toString());//使用双倍长度主密钥进行3DES加密
		LOG.debug("pan = " + pan + " panSN " + panSN); 
		return subKey;
	}

	/**
	 * 用处理过程密钥，处理源数据(hexMACDataSource)，
	 * 处理过程为：
	 * 1.split8字节调用函数splitData。
	 * 2.用过程密钥的左半边和8字节数据异或并做单倍DES运算（DES加密），
	 * 将运算结果再次与下一个8字节数据进行异或，并做单倍DES运算。
	 * 3.重复步骤2，直至所有8字节块都处理完毕。
	 * 4.将步骤3最后处理的结果进行双倍3DES运算（3DES加密）。
	 * 
	 * @param processKey 应用过程密钥
	 * @param macDataSource 子密钥下处理Mac源数据
	 * @return 8字节 MAC的值
	 * @throws Exception 
	 */
	private static String process(String processKey, String macDataSource) throws Exception { 
		
		if (processKey == null || processKey.equals("") || processKey.length() != 32) {
			throw new IllegalArgumentException("过程密钥不能为空或不够32位!");
		}
		String leftKey = processKey.substring(0, 16);
		String rightKey = processKey.substring(16);
		
		String[] ds = splitData(macDataSource);
		
		String des = "";
		
		// Only the left key is used inside the loop; the right key enters only in the final
		// decrypt and encrypt steps.
		for (int i = 0; i < ds.length; i++) {
			if(i ==0 ){
				des = DESUtils.decEncNoPaddingDES(leftKey, ds[i],1 ).toUpperCase();
			}else{
				des = StringUtils.XOR(des, ds[i]);
				des = DESUtils.decEncNoPaddingDES(leftKey, des,  1).toUpperCase();
				
			}
		}
	
		des = DESUtils.decEncNoPaddingDES(rightKey, des,  2).toUpperCase();//DES解密，顺使用工作密钥B部分对其进行解密。
		return DESUtils.decEncNoPaddingDES(leftKey,des,  1 ).toUpperCase();//DES加密，逆使用工作密钥A部分对其进行加密。
	}
		
	/**
	 * 生成arqc加密原始数据
	 * 分割用16个字符加密，后面补80，不足16位的再补0
	 * 
	 * @param hexMacDataSource
	 * @return String[] 8字节的数据
	 */
	private static String[] splitData(String hexMacDataSource) {
		
		String s;
		int len;
		int modValue = hexMacDataSource.length() % 16;
	
		if (modValue == 0) {
			s = hexMacDataSource + "8000000000000000";
			len = s.length() / 16;
		} else if(modValue ==14 ){
			//加80补足16位，即进行补位
			s = hexMacDataSource + "80";	
			len = s.length() / 16; //取几轮加密
		}else {
			//设置初始值，进行补位
			String s1 = hexMacDataSource + "80";		
			int hexSrcDataLen = s1.length();		
			// This is the input length plus 16 minus modValue, the next multiple of 16. Example:
			// 20 hex characters (mod 4) become 22 with "80" and are padded to 32, two blocks.
			int totalLen = hexSrcDataLen + (16 - modValue - 2);
			s = StringUtils.padding(s1, "right", "0",totalLen); //结尾补0
			len = s.length() / 16;
		}
		String[] ds = new String[len];
		for (int i = 0; i < ds.length; i++) {
			
			if (s.length() < 16) {
				throw new IllegalArgumentException("填充的数据非法!");
			}

			ds[i] = s.substring(0, 16);
			s = s.substring(16);
		}
		
		return ds;
	}
}
