/*
 * Derives per-card keys from a 32-hex-character main key and uses them to compute ARQC and MAC
 * values, ARPC responses and three-digit CVN values, all as hex strings. The ByMainKey methods
 * first call generateSubKey, which encrypts a factor built from the last 14 PAN characters plus
 * panSN. They then hand that sub key to the matching BySubKey method. Those methods call
 * generateProcesKey to turn the ATC into a process key, and process runs a chained DES over the
 * blocks that splitData produces. CVN generation stands apart: it splits its 32-character key
 * directly, with no derivation step.
 */
package com.sp_11004000.Wallet.reader.util;

import com.sp_11004000.Wallet.reader.Monitor;

public class UnionUtils {

	/**
	 * Only debug calls are made on it. The messages include the PAN, panSN, ATC and ARPC
	 * intermediates, but never a key.
	 */
	private static final Config LOG = Config.getLogger(Monitor.class);

	/**
	 * Requires a 32-hex-character main key and a non-empty PAN. The PAN must also have at least 14
	 * characters, or the substring in generateSubKey throws.
	 */
	public static String generateARQCByMainKey(String pan, String panSN, String hexATC, String mainKey, String arqcDataSource) throws Exception {
		if (mainKey == null || mainKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}

		// 分散工作密钥
		String subKey = UnionUtils.generateSubKey(pan, panSN, mainKey);

		// 利用分散的工作密钥，计算ARQC数据
		String result = UnionUtils.generateARQCBySubKey(pan, panSN, hexATC, subKey, arqcDataSource);
		return result;
	}

	/**
	 * Returns the full 16-character output of process, unlike generateMACBySubKey, which keeps
	 * only the first 8 characters.
	 */
	public static String generateARQCBySubKey(String pan, String panSN, String hexATC, String subKey, String arqcDataSource) throws Exception {
		if (subKey == null || subKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作子密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}

		// 计算过程密钥
		String processKey = UnionUtils.generateProcesKey(pan, panSN, hexATC, subKey);

		// 利用过程密钥处理数据源,得到ARQC的值
		String result = UnionUtils.process(processKey, arqcDataSource);
		if (result.length() != 16)
			throw new IllegalArgumentException("返回的mac结果非8字节(16位hex)");
		return result;
	}

	/**
	 * 使用子密钥生成ARPC
	 * 
	 * @param hexArqc
	 *            ARQC
	 * @param pan
	 *            卡片有效主帐号
	 * @param panSN
	 *            子帐号
	 * @param hexATC
	 *            ATC
	 * @param mainKey
	 *            工作密钥
	 * @param authCode
	 *            授权结果
	 * @return 生成 ARPC的值
	 * @throws Exception
	 */
	public static String generateARPCBySubKey(String hexArqc, String pan, String panSN, String hexATC, String mainKey, String authCode) throws Exception {
		if (mainKey == null || mainKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}

		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}

		// The ARQC must be exactly 16 hex characters so that it lines up with the 16-character
		// padded authorisation code in the XOR below.
		if (hexArqc == null || hexArqc.equals("") || pan.length() == 0 || hexArqc.length() != 16) {
			throw new IllegalArgumentException("非法的ARQC数据");
		}
		// 计算过程密钥
		String processKey = UnionUtils.generateProcesKey(pan, panSN, hexATC, mainKey);

		// 把授权码填充为16位

		String paddARC = StringUtils.padding(authCode, "right", "0", 16);

		// 把arqc和填充后的授权码异或

		String arqcAndARCXORResult = StringUtils.XOR(hexArqc, paddARC);

		LOG.debug("ARPCBySubKey......... hexArqc =" + hexArqc + " paddARC =" + paddARC + " arqcAndARCXORResult= " + arqcAndARCXORResult);

		// authCode is right-padded with '0' to 16 characters, so "3030" becomes
		// "3030000000000000". That value is XORed with the ARQC, and the result is encrypted under
		// the process key with encryptDesSede.
		String arpc = DESUtils.encryptDesSede(processKey, arqcAndARCXORResult);
		return arpc;
	}

	/**
	 * 使用主密钥生成ARPC
	 * 
	 * @param hexArqc
	 *            ARQC
	 * @param pan
	 *            卡片有效主帐号
	 * @param panSN
	 *            子帐号
	 * @param hexATC
	 *            ATC
	 * @param mainKey
	 *            工作主密钥
	 * @param authCode
	 *            授权结果
	 * @return 生成 ARPC的值
	 * @throws Exception
	 */
	public static String generateARPCByMainKey(String hexArqc, String pan, String panSN, String hexATC, String mainKey, String authCode) throws Exception {
		LOG.debug("IC卡MainKey.........");
		if (mainKey == null || mainKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}

		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}

		if (hexArqc == null || hexArqc.equals("") || pan.length() == 0 || hexArqc.length() != 16) {
			throw new IllegalArgumentException("非法的ARQC数据");
		}
		// 分散工作密钥
		String subKey = UnionUtils.generateSubKey(pan, panSN, mainKey);

		// 利用子密钥来生成ARPC
		String arqc = UnionUtils.generateARPCBySubKey(hexArqc, pan, panSN, hexATC, subKey, authCode);
		// The returned value is the ARPC despite the variable name. The derived sub key went into
		// the mainKey parameter of generateARPCBySubKey, which uses it as the source for the
		// process key.
		return arqc;

	}

	/**
	 * 利用子密钥来计算MAC值,带ATC的方式
	 * 
	 * @param pan
	 *            卡号
	 * @param panSN
	 *            子号
	 * @param hexATC
	 *            ATC
	 * @param subKey
	 *            子密钥
	 * @param macDataSource
	 *            MAC数据源
	 */
	public static String generateMACBySubKey(String pan, String panSN, String hexATC, String subKey, String macDataSource) throws Exception {
		if (subKey == null || subKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}

		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}

		// 计算过程密钥
		String processKey = UnionUtils.generateProcesKey(pan, panSN, hexATC, subKey);

		// 利用过程密钥处理数据源,得到MAC的值
		String result = UnionUtils.process(processKey, macDataSource);
		if (result.length() != 16)
			throw new IllegalArgumentException("返回的mac结果非8字节(16位hex)");
		// Keeps the first 8 hex characters (4 bytes) of the 16-character process output, so
		// "0123456789ABCDEF" gives "01234567".
		return result.substring(0, 8);
	}

	/**
	 * 利用主密钥来计算MAC值,带ATC的方式
	 * 
	 * @param pan
	 *            卡号
	 * @param panSN
	 *            子号
	 * @param hexATC
	 *            ATC
	 * @param mainKey
	 *            工作密钥
	 * @param macDataSource
	 *            MAC数据源
	 */
	public static String generateMACByMainKey(String pan, String panSN, String hexATC, String mainKey, String macDataSource) throws Exception {
		// Uses the same derivation path as generateARQCByMainKey, but generateMACBySubKey
		// truncates the result to 8 characters.
		if (mainKey == null || mainKey.length() != 32) {
			throw new IllegalArgumentException("非法的工作主密钥的值");
		}
		if (pan == null || pan.equals("") || pan.length() == 0) {
			throw new IllegalArgumentException("卡号不能为空，请检查传入的卡号");
		}

		// 分散工作密钥
		String subKey = UnionUtils.generateSubKey(pan, panSN, mainKey);

		// 利用分散的工作密钥，计算MAC数据
		String result = UnionUtils.generateMACBySubKey(pan, panSN, hexATC, subKey, macDataSource);
		return result;
	}

	/**
	 * 生成CVN
	 * 
	 * @param pan
	 *            卡号
	 * @param invalidDate
	 *            失效日
	 * @param serviceCode
	 *            服务代码
	 * @param hexKey
	 *            验证密钥，前16位为keyA，后16位为keyB，共32位hex
	 * @return CVN的前3位
	 */
	public static String generateCVN(String pan, String invalidDate, String serviceCode, String hexKey) throws Exception {
		if (pan == null || invalidDate == null || serviceCode == null || hexKey == null) {
			throw new IllegalArgumentException("卡号或是失效日期或服务代码或验证密钥为空!");
		}

		if (hexKey.length() != 32) {
			throw new IllegalArgumentException("验证密钥长度非32位!");
		}
		// 拆分CVK;
		String keyA = hexKey.substring(0, 16);
		String keyB = hexKey.substring(16);

		// 生成CVK DATA,右补0至32位
		StringBuffer cvnDataSource = new StringBuffer();
		cvnDataSource.append(pan).append(invalidDate).append(serviceCode);
		// For example, a 16-character PAN, a 4-character date and a 3-character service code make
		// 23 characters. These are right-padded with nine '0's to 32 and then split into two
		// 16-character blocks.
		String cvnDS = StringUtils.padding(cvnDataSource.toString(), "right", "0", 32);
		// 拆分成两个块
		String blockA = cvnDS.substring(0, 16);
		String blockB = cvnDS.substring(16);

		// 利用keyA加密第一个块
		String keyAEncryptBlockAResult = DESUtils.decEncNoPaddingDES(keyA, blockA, 1);
		// Block A is encrypted under keyA, XORed into block B and encrypted again under keyA. The
		// keyB step and the final keyA step then repeat the three-step ending that process applies
		// with its right and left keys.
		String xorBlockBResult = StringUtils.XOR(keyAEncryptBlockAResult, blockB);
		String result = DESUtils.decEncNoPaddingDES(keyA, xorBlockBResult, 1);

		result = DESUtils.decEncNoPaddingDES(keyB, result, 2);

		result = DESUtils.decEncNoPaddingDES(keyA, result, 1);

		// 从结果中顺序提取数字字节
		String numberData = StringUtils.extract(result, true);
		// 从结果中顺序提取字符字节
		String characterData = StringUtils.extract(result, false);
		// Digits from the final value come first, followed by the non-digit characters after
		// StringUtils.divide. Only the first three characters are returned, so when there are at
		// least three digits the letters never reach the output.
		characterData = StringUtils.divide(characterData);
		result = numberData + characterData;
		if (result.length() < 3)
			throw new IllegalArgumentException("计算CVN返回的长度小于3位长度不正确");
		return result.substring(0, 3);
	}

	public static String generateCVN2(String pan, String invalidDate, String serviceCode, String hexKey) throws Exception {
		// Calls generateCVN with service code "000" in place of the serviceCode argument.
		return generateCVN(pan, invalidDate, "000", hexKey);
	}

	/**
	 * 利用子密钥和ATC生成过程密钥
	 * 
	 * @param pan
	 *            卡片有效主帐号
	 * @param panSN
	 *            子帐号
	 * @param hexATC
	 *            ATC
	 * @param subKey
	 *            子密钥
	 * @return 过程密钥
	 */
	private static String generateProcesKey(String pan, String panSN, String hexATC, String subKey) throws Exception {

		// 把ATC左补0为16位
		String paddATC = StringUtils.padding(hexATC, "left", "0", 16);

		// 把ATC反转并左补0为16位
		String paddReversATC = StringUtils.padding(StringUtils.reversBytes(hexATC), "left", "0", 16);

		// 生成分散因子

		String mergerATC = paddATC + paddReversATC;

		// 生成过程密钥
		String processKey = DESUtils.encryptDesSede(subKey, mergerATC);

		LOG.debug("pan = " + pan + " panSN= " + panSN + " hexATC= " + hexATC + " IC卡processKey.........");
		// The key is encryptDesSede over a 32-character factor. The factor is the ATC left-padded
		// with '0' to 16, followed by the reversBytes output of the ATC padded the same way; for
		// example, ATC "001A" starts the factor with "000000000000001A".
		return processKey;
	}

	/**
	 * 利用主密钥生成IC卡子密钥
	 * 
	 * @param pan
	 *            卡片有效主帐号
	 * @param panSN
	 *            子帐号
	 * @param mainKey
	 *            工作主密钥
	 * @return 子密钥
	 */
	private static String generateSubKey(String pan, String panSN, String mainKey) throws Exception {

		// 个人账号截取后14位
		int cardNoLength = pan.length();
		// Throws StringIndexOutOfBoundsException when the PAN is shorter than 14 characters. For
		// example, a 19-digit PAN keeps its last 14 digits, and with panSN "01" the factor has 16
		// characters.
		String cardNoRight14 = pan.substring(cardNoLength - 14);
		String dispersionFactor = cardNoRight14 + panSN;

		// 把分散因子反转
		String reversDispersionFactor = StringUtils.reversBytes(dispersionFactor);

		// 生成分散因子
		StringBuffer dispersionBuffer = new StringBuffer();
		// The factor followed by its reversBytes output forms the input that is encrypted under
		// the main key.
		dispersionBuffer.append(dispersionFactor).append(reversDispersionFactor);

		// 生成IC卡的子密钥
		String subKey = DESUtils.encryptDesSede(mainKey, dispersionBuffer.toString());

		LOG.debug("pan = " + pan + " panSN " + panSN + "  IC卡subKey.........");
		return subKey;
	}

	/**
	 * 利用过程密钥来加解密数据
	 * 
	 * @param processKey
	 * @param macDataSource
	 * @return
	 */
	private static String process(String processKey, String macDataSource) throws Exception {

		// The key must be 32 hex characters. The left 16 drive the block chain, and the right 16
		// are used once near the end.
		if (processKey == null || processKey.equals("") || processKey.length() != 32) {
			throw new IllegalArgumentException("过程密钥不能为空或不够32位!");
		}
		// 拆分钥匙
		String leftKey = processKey.substring(0, 16);
		String rightKey = processKey.substring(16);

		// 把数据源拆分为16位hex的块
		String[] ds = splitData(macDataSource);

		// 用左半密钥逐块异或加密
		String des = "";
		// splitData always appends padding and so returns at least one block, which means des is
		// set before the final two steps.
		for (int i = 0; i < ds.length; i++) {
			if (i == 0) {
				// The first block is encrypted directly. Each later block is XORed with the
				// running result before it is encrypted, which chains all blocks into one
				// 16-character value.
				des = DESUtils.decEncNoPaddingDES(leftKey, ds[i], 1).toUpperCase();
			} else {
				des = StringUtils.XOR(des, ds[i]);
				des = DESUtils.decEncNoPaddingDES(leftKey, des, 1).toUpperCase();
			}
		}

		// After the chain, one leftKey step and one rightKey step under mode 2 finish the
		// calculation, and the final leftKey encryption gives the returned 16 characters.
		des = DESUtils.decEncNoPaddingDES(rightKey, des, 2).toUpperCase();

		return DESUtils.decEncNoPaddingDES(leftKey, des, 1).toUpperCase();
	}

	/**
	 * MAC计算拆分数据源功能
	 * 
	 * @param hexMacDataSource
	 * @return
	 */
	private static String[] splitData(String hexMacDataSource) {
		String s;
		int len;

		// the length of hexSrcData mod 16 is 0, appending "8000000000000000"
		if (hexMacDataSource.length() % 16 == 0) {
			// Data whose length is a multiple of 16 gains a full extra block. For example, 32
			// characters become 48, giving 3 blocks.
			s = hexMacDataSource + "8000000000000000";
			len = s.length() / 16;
		}
		// otherwise, append "80"
		else {
			if (hexMacDataSource.length() % 16 == 14) {

				// For example, 30 characters plus "80" make exactly 32, so no zeros are needed and
				// there are 2 blocks.
				s = hexMacDataSource + "80";
				len = s.length() / 16;

			} else {
				s = hexMacDataSource + "80";
				// append "00" until the length of hexSrcData is 8*n bytes
				int hexSrcDataLen = s.length();
				// For example, with 20 characters s has 22, and totalLen = 22 + (16 - 4 - 2) = 32.
				// Six '0's are added, giving 2 blocks.
				int totalLen = hexSrcDataLen + (16 - hexMacDataSource.length() % 16 - 2);

				s = StringUtils.padding(s, "right", "0", totalLen);

				len = s.length() / 16;
			}
		}

		String[] ds = new String[len];
		for (int i = 0; i < ds.length; i++) {
			if (s.length() < 16)
				throw new IllegalArgumentException("填充的数据非法!");
			// Each pass removes 16 characters from the front of s, so the blocks keep the data's
			// order.
			ds[i] = s.substring(0, 16);
			s = s.substring(16);
		}

		return ds;
	}
}
