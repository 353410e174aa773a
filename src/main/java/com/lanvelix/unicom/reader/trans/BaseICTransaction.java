/*
 * Runs EMV-style IC card steps through a BaseICAction and collects the results. Power, reset and
 * balance calls go straight to the action. pseSelect selects a directory by name, reads its first
 * record and returns the AID from tag 4F. aidSelect selects an application by hex AID and parses
 * its FCI. getTransDetails uses tags 9F4D and 9F4F to read the transaction log. icGPO sends GET
 * PROCESSING OPTIONS with a tag 83 template, and readRecordData then walks the returned AFL and
 * merges each record's tags into the shared attributes. Subclasses implement the load callbacks.
 */
package com.lanvelix.unicom.reader.trans;

import com.lanvelix.unicom.reader.APDUResponse;
import com.lanvelix.unicom.reader.GPOResponse;
import com.lanvelix.unicom.reader.PowerOffResponse;
import com.lanvelix.unicom.reader.PowerOnResponse;
import com.lanvelix.unicom.reader.ResetResponse;
import com.lanvelix.unicom.reader.action.BaseICAction;
import com.lanvelix.unicom.reader.exception.ActionException;
import com.lanvelix.unicom.reader.util.Config;
import com.lanvelix.unicom.reader.util.HelperUtils;
import com.lanvelix.unicom.reader.util.HexBinary;
import com.lanvelix.unicom.reader.util.Parameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * IC卡交易封装
 */
public abstract class BaseICTransaction {
	private static final Config LOG = Config.getLogger(BaseICTransaction.class);

	private BaseICAction action = null;

	/**
	 * readRecordData fills this object. After setAttributes, later reads are merged into the
	 * replacement instead.
	 */
	private Parameter<String> attributes = null;

	public BaseICTransaction(BaseICAction action) {
		this.action = action;
		attributes = new Parameter<String>();
	}

	public Parameter<String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Parameter<String> attributes) {
		this.attributes = attributes;
	}

	/**
	 * 回调
	 */
	public abstract boolean beforeLoad(String hexAuthAmt) throws ActionException;

	/**
	 * 回调
	 */
	public abstract boolean afterLoad(String hexIssuerScript, String authData,
			int authDataLength) throws ActionException;

	/**
	 * 回调
	 */
	public abstract boolean beforeLoad(String dfName, String hexAuthAmt,
			boolean isLock, Object wapp) throws ActionException;

	/**
	 * 卡上电动作
	 */
	public PowerOnResponse powerOn(String device) throws ActionException {
		return action.powerOn(device);
	}

	/**
	 * 下电操作
	 */
	public PowerOffResponse powerOff() {

		return action.powerOff();

	}

	/**
	 * 复位动作
	 */
	public ResetResponse reset() throws ActionException {
		return action.reset();
	}

	/**
	 * 获取卡内余额
	 */
	public APDUResponse getCardBalance() throws ActionException {
		return action.getCardBalance();
	}

	/**
	 * PSE选择，返回读到的AID
	 */
	protected String pseSelect(String dfName) throws ActionException {

		// Only the empty string is rejected here.
		if (dfName.equals("") || dfName.length() == 0) {
			throw new ActionException("select dfName is  null");
		}
		String hexName;
		try {
			// The name is sent as UTF-8 hex, so "AB" becomes "4142". dfName.length() is used as
			// the data length, which equals the byte count only when the name is ASCII.
			hexName = HexBinary.encode(dfName.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {

			throw new ActionException("字符编码异常", e);
		}
		// 用HEX形式的目录名称选择
		APDUResponse response = action.select(hexName, dfName.length());
		String hexSelect = response.getResponseStrData();
		if (!response.getResponseSw().equals("9000")) {
			throw new ActionException("select command response is not correct");
		}
		// 从选择PSE返回的FCI中获取到SFI 标签:88
		String tag88 = HelperUtils.getPSEFCITlvS(hexSelect)
				.get("88");
		if (tag88 == null) {
			throw new ActionException("目录基本文件的SFI的值不能为空");
		}
		// 读取SFI目录中的第一条记录
		APDUResponse response1 = action.readRecord("01", tag88, true);
		String recordSW = response1.getResponseSw();
		if (!recordSW.equals("9000")) {
			throw new ActionException("读记录SFI为:[" + tag88 + "]的记录返回状态sw=["
					+ recordSW + "]");
		}
		String recordTag88Data = response1.getResponseStrData();
		// 解析读到的记录，获取AID
		String aid = HelperUtils.paseReadRecordPSETlvS(recordTag88Data)
				.get("4F");

		LOG.debug("aid=" + aid);
		if (aid == null) {
			throw new ActionException("获取到的返回信息，未获取到AID信息！");
		}
		return aid;
	}

	protected Parameter<String> aidSelect(String aid) throws ActionException {

		// 应用选择
		APDUResponse response = action.select(aid, aid.length() / 2);
		String aidSelectSW = response.getResponseSw();
		if (!aidSelectSW.equals("9000")) {
			throw new ActionException("AID select record command response is ["
					+ aidSelectSW + "]");
		}
		String aidSelectRecord = response.getResponseStrData();
		Parameter<String> aidSelectValues = HelperUtils
				.parseADFResTlvS(aidSelectRecord);

		return aidSelectValues;
	}

	/**
	 * 获取交易记录
	 */
	public List<Parameter<String>> getTransDetails(String dfName)
			throws ActionException {
		// 应用选择获取9F4D
		Parameter<String> aidSelectValues = aidSelect(dfName);
		// 9f4d: 一个字节的SFI，一个字节的条目数
		String value_9F4D = aidSelectValues.getAttribute("9F4D");
		if (value_9F4D == null) {
			throw new ActionException("未获取到日志入口9F4D标签的值，不支持交易日志功能!");
		}
		// 取日志格式9F4F
		String value_9F4F = action.getData("9F4F");
		if (value_9F4F == null) {
			throw new ActionException("未获取到日志格式9F4F标签的值!");
		}
		LOG.debug("读记录明细9F4F=" + value_9F4F);
		LOG.debug("读记录明细9F4D=" + value_9F4D);

		// With 9F4D = "0B0A" the SFI is "0B" and the log holds 0x0A = 10 records. A value shorter
		// than four hex digits throws StringIndexOutOfBoundsException.
		String sfi = value_9F4D.substring(0, 2);
		String hexTotalRecords = value_9F4D.substring(2, 4);
		if (hexTotalRecords == null) {
			throw new ActionException("读日志记录明细9F4D中的日志记录条数不能为空!");
		}

		int totalRecords = Integer.parseInt(hexTotalRecords, 16);
		String hexStartIndex = "01";
		// 十进制的开始索引值
		int start = 1;
		// 用于存储读记录明细的拼装结果
		List<Parameter<String>> recordFileResult = new ArrayList<Parameter<String>>();
		// 如果记录的总条数为0时，代表没有交易记录，直接返回空

		for (int i = 1; i <= totalRecords; i++) {

			String hexReadRecodeNum = hexStartIndex;

			LOG.debug("hexReadRecodeNum=[" + hexReadRecodeNum + "]hexSFI=["
					+ sfi + "]");

			APDUResponse response = action.readRecord(hexReadRecodeNum, sfi,
					true);
			// The next record number is worked out right after each read, before the status check,
			// so each pass reads the record after the previous one.
			start = start + 1;
			hexStartIndex = HexBinary.encode(HelperUtils
					.convert2Bytes(start));

			String readSW = response.getResponseSw();
			// 6A83表示未找到记录，不视为错误
			if (!readSW.equals("9000") && !readSW.equalsIgnoreCase("6A83")) {
				throw new ActionException("读取日志记录操作返回状态不正确SW=["
						+ readSW + "]");
			}

			String readRecord = response.getResponseStrData();
			LOG.debug(("读日志记录记录明细返回数据为=[" + readRecord + "]"));

			// 避免了当9F4D中记录容量的总条数不为0，而当前交易记录为空的情况，跳过此条记录
			if (readRecord != null && !readRecord.equals("")
					&& readRecord.length() != 0) {
				// Each non-empty record is decoded with the 9F4F format into its own Parameter, so
				// the list follows record number order.
				Parameter<String> resultParameters = HelperUtils
						.builderLogParameter(value_9F4F, readRecord);
				recordFileResult.add(resultParameters);

			}

		}

		return recordFileResult;
	}

	/**
	 * icGPO 命令生成:TAG ‘83’含义PDOL，发GPO命令
	 * 
	 * @return GPO命令的解析结果
	 */
	protected GPOResponse icGPO(String pdolValue) throws ActionException {
		StringBuffer sendPdolBuffer = new StringBuffer();
		// pdolValue is hex, so its length halved is the byte count that goes after tag 83,
		// converted by convert2Bytes.
		int pdolLen = pdolValue.length() / 2;
		sendPdolBuffer.append("83");
		sendPdolBuffer.append(HexBinary.encode(HelperUtils.convert2Bytes(pdolLen)));
		sendPdolBuffer.append(pdolValue);

		// 发GPO 命令
		APDUResponse response = action.icGPOProcess(sendPdolBuffer.toString(),
				sendPdolBuffer.toString().length() / 2);

		GPOResponse gpoRes = HelperUtils.getGPOData(response);
		return gpoRes;

	}

	protected void readRecordData(GPOResponse gpoRes) throws ActionException {

		String gpoSW = gpoRes.getSw();
		// A failed GPO stops here before any record is read.
		if (!gpoSW.equals("9000")) {
			throw new ActionException("GPO command response is [" + gpoSW + "]");
		}
		String splitAFL = gpoRes.getHexAFL();

		LOG.debug("进入===========readRecordData======splitAFL===" + splitAFL);

		int aflLength = splitAFL.length();
		// 当AFL值不是8的整数时
		if (splitAFL.length() % 8 != 0) {
			throw new ActionException("返回的AFL不是8的整数,获取到的AFL=[" + splitAFL + "]");
		}
		List<String> afls = new ArrayList<String>();
		// 通过AFL的数据结构返回的值为8的整数，将分割AFL存入LIST中
		for (int i = 0; i < aflLength / 8; i++) {
			String afl = splitAFL.substring(i * 8, (i + 1) * 8);
			LOG.debug("afl==============================+++++++" + afl);
			afls.add(afl);
		}

		// 开始执行记录读取操作，将返回的数据逐条存入attributes中
		for (String aflData : afls) {
			String hexSFI = aflData.substring(0, 2);
			String hexStartIndex = aflData.substring(2, 4);
			String hexEndIndex = aflData.substring(4, 6);

			LOG.debug("hexSFI=" + aflData + "[hexSFI=]" + hexSFI
					+ "[hexStartIndex=]" + hexStartIndex + "[hexEndIndex=]"
					+ hexEndIndex);

			int start = Integer.parseInt(hexStartIndex, 16);
			int end = Integer.parseInt(hexEndIndex, 16);
			// The first pass uses the record number text taken from the AFL, and later passes use
			// convert2Bytes output. If start is greater than end, nothing is read.
			for (; start <= end;) {
				String hexReadRecodeNum = hexStartIndex;
				LOG.debug("hexReadRecodeNum=[" + hexReadRecodeNum + "]hexSFI=["
						+ hexSFI + "]");
				APDUResponse response = action.readRecord(hexReadRecodeNum,
						hexSFI, false);
				start = start + 1;
				hexStartIndex = HexBinary.encode(HelperUtils
						.convert2Bytes(start));
				String readSW = response.getResponseSw();
				// A non-9000 status stops all remaining reads, and attributes keep whatever was
				// merged before it.
				if (!readSW.equals("9000")) {
					throw new ActionException("读取记录操作返回状态不正确sw=[" + readSW
							+ "]");
				}
				String readRecord = response.getResponseStrData();
				LOG.debug("readRecord====" + readRecord);
				HelperUtils.convert2TVMap(attributes, readRecord);
			}
		}

	}
}
