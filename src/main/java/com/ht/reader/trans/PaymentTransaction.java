/*
 * Runs a card payment over an ICAction in three parts. beforeLoad reads the PDOL from the stored
 * application-select response, sends GPO and reads records, builds CDOL1 and CDOL2, sends the
 * first GENERATE AC, splits its reply into attributes and assembles the ARQC data source.
 * afterLoad does issuer authentication, a second GENERATE AC with CDOL2, then the issuer script.
 * getTransDetails reads the card's transaction log. setAidSelectBytes must be called before
 * beforeLoad or getTransDetails, and afterLoad reads the "cdol2" entry that beforeLoad writes.
 */
package com.ht.reader.trans;

import com.ht.reader.APDUResponse;
import com.ht.reader.GPOResponse;
import com.ht.reader.action.ICAction;
import com.ht.reader.exception.ActionException;
import com.ht.reader.util.Config;
import com.ht.reader.util.HelperUtils;
import com.ht.reader.util.HexBinary;
import com.ht.reader.util.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentTransaction extends Transaction {

	private static final Config LOG = Config
			.getLogger(PaymentTransaction.class);

	// 卡片操作
	private ICAction action = null;

	// 成员变量
	private Parameter<String> attributes = null;
	// aid select的返回数据
	private byte[] aidSelectBytes = null;

	/**
	 * 创建支付操作的事务
	 * 
	 * @param action
	 *            操作对象
	 */
	public PaymentTransaction(ICAction action) {
		super(action);
		this.action = action;
		// Taken once at construction; beforeLoad writes its results into this object.
		this.attributes = getAttributes();
	}

	/**
	 * 获取aid select的返回数据
	 * 
	 * @return
	 */
	public byte[] getAidSelectBytes() {
		return aidSelectBytes;
	}

	/**
	 * 设置Aid select获取的返回的数据
	 * 
	 * @param aidSelectBytes
	 */
	public void setAidSelectBytes(byte[] aidSelectBytes) {
		this.aidSelectBytes = aidSelectBytes;
	}

	@Override
	public boolean beforeLoad(String dfName, String hexAuthAmt, boolean isLock)
			throws ActionException {
		LOG.debug("aid select response"
				+ HexBinary.encode(this.getAidSelectBytes()));
		// 获取选定应用之后返回的9F38的信息
		String hexTLPdol = this.aidSelectParamter(
				this.getAidSelectBytes()).getAttribute("9F38");
		LOG.debug("hexTLPdol====" + hexTLPdol);
		String pdolValue = action.changeTLPDOL(hexAuthAmt, hexTLPdol);

		// 获取GPO属性值
		GPOResponse gpoRes = icGPO(pdolValue);
		// 读取记录的返回数据
		readRecordData(gpoRes);

		// 可以通过下面的方法获得读取记录之后的所有参数标签 key对应的就是标签
		Parameter<String> par = this.getAttributes();

		// Only logs the tags gathered by GPO and the record reads.
		Set<Map.Entry<String, String>> set = par.entrySet();
		for (Map.Entry<String, String> entry : set) {
			String key = entry.getKey();
			String value = entry.getValue();
			LOG.debug("读记录数据返回结果 key=[" + key + "],value=[" + value + "]");
		}

		// 获取cdol1和cdol2
		String cdol1TL = par.getAttribute("8C");
		String cdol2TL = par.getAttribute("8D");

		// Only printed below; it feeds no later step.
		String expiraDate = par.getAttribute("5F24");
		// 构造cdol1,cdol2
		String cdol1Value = action.changeTLCDOL(hexAuthAmt, cdol1TL,
				"", par);
		String cdol2Value = action.changeTLCDOL(hexAuthAmt, cdol2TL,
				"", par);

		System.out.println("cdol1Value====" + cdol1Value);
		System.out.println("cdol2Value====" + cdol2Value);
		System.out.println("expiraDate====" + expiraDate);
		// 获取82参数的值
		String aip = gpoRes.getHexAIP();
		// 将82的值放入参数中
		attributes.setAttribute("82", aip);
		// Saved so afterLoad can send CDOL2 in the second GENERATE AC.
		attributes.setAttribute("cdol1", cdol1Value);
		attributes.setAttribute("cdol2", cdol2Value);
		//生成ARQC参数
		Parameter<String> generateACRes = action.generateAC("80",
				cdol1Value);
		// P1 "80" asks for an ARQC; any status other than "9000" stops the transaction.
		String generateACSW = generateACRes.getAttribute("SW");
		if (!generateACSW.equals("9000")) {
			throw new ActionException("生成ARQC的返回状态 为 [" + generateACSW + "]");
		}
		//获取生成AQRC的返回数据
		String generateARQCResult = generateACRes.getAttribute("generateACResult");
		//生成ARQC的不同防伪方案，返回值的长度是不定的，根据后面数据的长度判断整个生成ARQC的数据是否正常
		int total = generateARQCResult.length();
		// The reply is hex: chars 0-2 are a tag byte, chars 2-4 a length byte, then afterLen data
		// bytes. With a length byte of "13" (19), total must be 4 + 38 = 42 characters.
		String hexAfterLen = generateARQCResult.substring(2, 4);
		int afterLen = Integer.parseInt(hexAfterLen, 16);
		if (total != 2 + 2 + (afterLen * 2)) {
			throw new ActionException("生成ARQC的返回数据异常");
		}
		// Fixed offsets: one byte 9F27, two bytes ATC, eight bytes cryptogram, and the rest is
		// 9F10; a reply under 26 characters throws StringIndexOutOfBoundsException here.
		String cipher9F27 = generateARQCResult.substring(4, 6);
		// 将9F27的值放入参数中
		attributes.setAttribute("9F27", cipher9F27);
		LOG.debug("cipher9F27=[9F27],value=[" + cipher9F27 + "]");
		
		String atc = generateARQCResult.substring(6,10);
		attributes.setAttribute("9F36", atc);
		
		String arqc = generateARQCResult.substring(10,26);
		attributes.setAttribute("arqc", arqc);
		
		// In the 42-character example this is the last 16 characters.
		String issuserData = generateARQCResult.substring(26);

		System.out.println("issuserData9F10的完整数据====" + issuserData);

		// Throws an unchecked RuntimeException, not ActionException, so callers catching only
		// ActionException will not catch it.
		if (!issuserData.startsWith("07"))
			throw new RuntimeException("9F10返回数据格式错误，应该以07开头");
		// 获取密钥索引
		String securityKeyIndex = issuserData.substring(2, 4);
		// The byte after the leading "07".
		attributes.setAttribute("keyIndex", securityKeyIndex);

		// 获取CVR
		String cvr = issuserData.substring(6, 14);
		// Four bytes from char 6, skipping the byte at chars 4-6.
		attributes.setAttribute("cvr", cvr);
		
		attributes.setAttribute("9F10", issuserData);
		

		// 需要构造好要加密的数据源，放在参数中
		StringBuffer arqcDataSource = new StringBuffer();
		// The result reaches callers only through the "ARQCDS" attribute; the buffer itself is
		// local.
		this.builderARQCDataSource(arqcDataSource, attributes, cvr);

		// Always true; every failure is thrown instead.
		return true;
	}

	/**
	 * 获取选定DF名称之后返回的参数
	 * 
	 * @return
	 * @throws ActionException
	 */
	private Parameter<String> aidSelectParamter(byte[] aidResponse)
			throws ActionException {

		// The last two bytes are split off as the status word; a response shorter than two bytes
		// throws NegativeArraySizeException.
		byte[] realBytes = new byte[aidResponse.length - 2];
		byte[] swBytes = new byte[2];

		System.arraycopy(aidResponse, 0, realBytes, 0, realBytes.length);
		System.arraycopy(aidResponse, aidResponse.length - 2, swBytes, 0, 2);
		String hexRealResData = HexBinary.encode(realBytes);

		Parameter<String> keyValues = new Parameter<String>();
		LOG.debug("select data:" + hexRealResData);
		keyValues.setAttribute("SELECT", hexRealResData);
		keyValues.setAttribute("SW", HexBinary.encode(swBytes));

		// 获取aid select的返回状态
		String aidSelectSW = HexBinary.encode(swBytes);
		// 如果aid select的返回操作不是9000的话,直接抛异常
		if (!aidSelectSW.equals("9000")) {
			// A select that failed is rejected before its data is parsed as TLV.
			throw new ActionException("AID select record command response is ["
					+ aidSelectSW + "]");
		}

		String aidSelectRecord = hexRealResData;
		Parameter<String> aidSelectValues = HelperUtils
				.parseADFResTlvS(aidSelectRecord);
		return aidSelectValues;
	}

	/**
	 * @param arqcDataSource
	 */
	private void builderARQCDataSource(StringBuffer arqcDataSource,
			Parameter<String> attributes, String cvr) {

		// Amt,Authorised(Numeric) 9F02
		String tag9F02 = attributes.getAttribute("9F02");

		// Amt, Other (Numeric) 9F03
		String tag9F03 = attributes.getAttribute("9F03");

		// Terminal Country Code 9F1A
		String tag9F1A = attributes.getAttribute("9F1A");

		// Terminal Verification Results 95
		String tag95 = attributes.getAttribute("95");

		// Transaction Currency Code 5F2A
		String tag5F2A = attributes.getAttribute("5F2A");

		// Transaction Date 9A
		String tag9A = attributes.getAttribute("9A");

		// transaction type
		String tag9C = attributes.getAttribute("9C");

		// Unpredictable Number 9F37
		String tag9F37 = attributes.getAttribute("9F37");

		// AIP, which beforeLoad stores from the GPO reply before calling this method.
		String tag82 = attributes.getAttribute("82");

		// atc
		String tag9F36 = attributes.getAttribute("9F36");

		// cvr
		// Card Verification Results
		String cvrValue = cvr;

		// Each missing value throws IllegalArgumentException; the amount, country, date and
		// similar tags must already be in attributes from earlier steps.
		if (tag9F02 == null)
			throw new IllegalArgumentException("tag=[9F02]的值不能为空!");

		if (tag9F03 == null)
			throw new IllegalArgumentException("tag=[9F03]的值不能为空!");

		if (tag9F1A == null)
			throw new IllegalArgumentException("tag=[9F1A]的值不能为空!");

		if (tag95 == null)
			throw new IllegalArgumentException("tag=[95]的值不能为空!");

		if (tag5F2A == null)
			throw new IllegalArgumentException("tag=[5F2A]的值不能为空!");

		if (tag9A == null)
			throw new IllegalArgumentException("tag=[9A]的值不能为空!");

		if (tag9C == null)
			throw new IllegalArgumentException("tag=[9C]的值不能为空!");

		if (tag9F37 == null)
			throw new IllegalArgumentException("tag=[9F37]的值不能为空!");

		if (tag82 == null)
			throw new IllegalArgumentException("tag=[82]的值不能为空!");

		if (tag9F36 == null)
			throw new IllegalArgumentException("tag=[9F36]的值不能为空!");

		if (cvrValue == null)
			throw new IllegalArgumentException("tag=[9F10]的值不能为空!");

		// The data source is this fixed concatenation of hex values; reordering it changes the
		// input to the cryptogram.
		arqcDataSource.append(tag9F02).append(tag9F03).append(tag9F1A)
				.append(tag95).append(tag5F2A).append(tag9A).append(tag9C)
				.append(tag9F37).append(tag82).append(tag9F36).append(cvrValue);

		attributes.setAttribute("ARQCDS", arqcDataSource.toString());
	}

	/**
	 * 获取卡片余额
	 * 
	 * @return 余额查询的响应
	 */
	public APDUResponse getCardBalance() throws ActionException {

		// Passes the call straight to the card action.
		return action.getCardBalance();

	}

	@Override
	public boolean afterLoad(String hexIssuerScript, String authData,
			int authDataLenght) throws ActionException {
		// 执行发卡行认证操作
		String authIssueSW = action.issueAuth(authData, authDataLenght);
		// Issuer authentication must return "9000" before the second GENERATE AC is sent.
		if (!authIssueSW.equals("9000")) {
			throw new ActionException("ARPC验证返回状态异常,异常sw为["
					+ authIssueSW + "]");
		}

		// 执行generate ac命令
		Parameter<String> mapParamters = this.getAttributes();

		// 生产generate AC需要的参数
		String cdol2Value = mapParamters.getAttribute("cdol2");
		// 发送的cdol2
		cdol2Value = "3030" + cdol2Value;

		// 获得generate AC得到的参数
		Parameter<String> tcParamters = action.generateAC("40", cdol2Value);
		// Reply to GENERATE AC with P1 "40" and the saved CDOL2 value prefixed by "3030".
		String tcSW = tcParamters.getAttribute("SW");
		if (!tcSW.equals("9000")) {
			throw new ActionException("返回交易确认报文返回状态异常,异常sw为[" + tcSW
					+ "]");
		}

		// Overwrites the entry with the second GENERATE AC reply.
		mapParamters.setAttribute("generateACResult",
				tcParamters.get("generateACResult"));

		// 执行发卡行脚本命令
		String runIssuerScriptSW = action.runIssuerScript(hexIssuerScript);
		// The script runs after the second AC, so a failing script is reported after that command
		// has already gone to the card.
		if (!runIssuerScriptSW.equals("9000")) {
			throw new ActionException("执行发卡行脚本返回状态异常,异常sw为["
					+ runIssuerScriptSW + "]");
		}

		return true;
	}

	@Override
	public List<Parameter<String>> getTransDetails() throws ActionException {
		Parameter<String> aidSelectValues = this
				.aidSelectParamter(this.getAidSelectBytes());
		// 9F4D的值：SFI + 日志记录条数
		LOG.debug("aid select response"
				+ HexBinary.encode(this.getAidSelectBytes()));
		// 9F4D comes from the select response, so this also needs setAidSelectBytes first.
		String value_9F4D = aidSelectValues
				.getAttribute("9F4D");
		if (value_9F4D == null) {
			throw new ActionException(
					"未获取到日志入口9F4D标签的值，不支持交易日志功能!");
		}

		// 获得9F4F的格式
		Parameter<String> getDataResults = action
				.getData("9F4F");
		String value_9F4F = getDataResults
				.getAttribute("9F4F");
		if (value_9F4F == null) {
			throw new ActionException("未获取到日志格式9F4F标签的值!");
		}
		LOG.debug("读记录明细9F4F=" + value_9F4F);
		LOG.debug("读记录明细9F4D=" + value_9F4D);

		// The first byte of 9F4D is the SFI and the second is the record count; "0B0A" gives SFI
		// "0B" and 10 records.
		String sfi = value_9F4D.substring(0, 2);
		String hexTotalRecords = value_9F4D.substring(2, 4);
		if (hexTotalRecords == null) {
			throw new ActionException("读日志记录明细9F4D中的日志记录条数不能为空!");
		}
		int totalRecords = Integer.parseInt(hexTotalRecords, 16);

		// 记录号 RecordNo=01
		String hexStartIndex = "01";
		// start and hexStartIndex hold the next record number, from 1 up to totalRecords.
		int start = 1;
		List<Parameter<String>> recordFileResult = new ArrayList<Parameter<String>>();
		for (int i = 1; i <= totalRecords; i++) {
			String hexReadRecodeNum = hexStartIndex;
			LOG.debug("hexReadRecodeNum=[" + hexReadRecodeNum + "]hexSFI=["
					+ sfi + "]");
			Parameter<String> recordResult = action.readRecord(
					hexReadRecodeNum, sfi, true);
			// 读取下一条记录的记录号进行累加
			start += 1;
			hexStartIndex = HexBinary.encode(HelperUtils.convert2Bytes(start));

			// Status "6A83" is accepted along with "9000"; any other status aborts the whole read.
			String readSW = recordResult.getAttribute("SW");
			// 6A83：记录不存在
			if (!readSW.equals("9000")
					&& !readSW.equalsIgnoreCase("6A83")) {
				throw new ActionException("读取日志记录操作返回状态不正确SW=[" + readSW
						+ "]");
			}
			String readRecord = recordResult.getAttribute("recordData");
			LOG.debug("读日志记录记录明细返回数据为=[" + readRecord + "]");
			// 对返回的数据的key，valu进行转化操作通过key获取对应的值
			if (readRecord == null || readRecord.equals("")
					|| readRecord.length() == 0)
				continue;

			// Each record is split into fields using the log format from 9F4F. Records with null
			// or empty data are skipped, so the list can hold fewer than totalRecords entries.
			Parameter<String> resultParameters = HelperUtils
					.builderLogParameter(value_9F4F, readRecord);
			recordFileResult.add(resultParameters);
		}

		return recordFileResult;
	}
}
