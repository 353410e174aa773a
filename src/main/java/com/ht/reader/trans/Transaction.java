package com.ht.reader.trans;

import com.ht.reader.GPOResponse;
import com.ht.reader.PowerOffResponse;
import com.ht.reader.PowerOnResponse;
import com.ht.reader.ResetResponse;
import com.ht.reader.action.ICAction;
import com.ht.reader.exception.ActionException;
import com.ht.reader.util.Config;
import com.ht.reader.util.HelperUtils;
import com.ht.reader.util.HexBinary;
import com.ht.reader.util.Parameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡交易基类,主要提供基本交易操作，其中仅仅提供了生成基本的交易类。
 */
public abstract class Transaction {
	/**
	 * 2PAY.SYS.DDF01
	 */
	private static final String _PSE_NAME = "2PAY.SYS.DDF01";

	/**
	 * console log
	 */
	private static final Config LOG = Config.getLogger(Transaction.class);

	/**
	 * 交易参数
	 */
	private Parameter<String> attributes = null;

	/**
	 * 读卡器操作的action
	 */
	private ICAction action = null;

	/**
	 * Every card command goes through this action. attributes starts empty and is filled only by
	 * readRecordData.
	 */
	public Transaction(ICAction action) {
		// 初始化卡接口操作
		this.action = action;
		this.attributes = new Parameter<String>();
	}

	public PowerOnResponse powerOn(String path) throws ActionException {
		return action.powerOn(path);
	}

	public PowerOffResponse powerOff() {
		return action.powerOff();
	}

	public ResetResponse reset() throws ActionException {
		return action.reset();
	}
	/**
	 * 
	 * 获取交易明细
	 * @return 交易明细列表
	 * @throws ActionException
	 */
	public List<Parameter<String>> getTransDetails() throws ActionException {
		// pse select
		String aid = this.pseSelect(_PSE_NAME);

		/**
		 * 卡片信息AID查询
		 */
		Parameter<String> aidSelectValues = aidSelect(aid);

		// The transaction log is read in this order: select the PSE to get the AID, select that
		// AID, take the log entry 9F4D from its FCI, fetch the log format 9F4F with GET DATA, then
		// read each log record.
		String value_9F4D = aidSelectValues.getAttribute("9F4D");
		if (value_9F4D == null) {
			throw new ActionException("未获取到日志入口9F4D标签的值，不支持交易日志功能!");
		}
		String value_9F4F = null;

		// 读取日志格式
		Parameter<String> getDataResults = action.getData("9F4F");
		value_9F4F = getDataResults.getAttribute("9F4F");
		if (value_9F4F == null) {
			throw new ActionException("未获取到日志格式9F4F标签的值!");
		}

		LOG.debug("读记录明细9F4F=" + value_9F4F);
		LOG.debug("读记录明细9F4D=" + value_9F4D);

		// sfi 获取
		String sfi = value_9F4D.substring(0, 2);
		// 9F4D is read as two bytes: the SFI, then the record count in hex. For "0B0A" the SFI is
		// "0B" and 10 records are read.
		String hexTotalRecords = value_9F4D.substring(2, 4);
		if (hexTotalRecords == null) {
			throw new ActionException("读日志记录明细9F4D中的日志记录条数不能为空!");
		}
		int totalRecords = Integer.parseInt(hexTotalRecords, 16);
		// Log records are numbered from 1. hexStartIndex is the two-hex-digit form of the number
		// sent with the next READ RECORD.
		String hexStartIndex = "01";
		int start = 1;

		List<Parameter<String>> recordFileResult = new ArrayList<Parameter<String>>();
		// 循环读取文件
		for (int i = 1; i <= totalRecords; i++) {
			String hexReadRecodeNum = hexStartIndex;
			LOG.debug("hexReadRecodeNum=[" + hexReadRecodeNum + "]hexSFI=["
					+ sfi + "]");
			// 记录编号和记录计划入口
			Parameter<String> recordResult = action.readRecord(
					hexReadRecodeNum, sfi, true);
			// The next record number is prepared before the status check, so it is ready for the
			// next pass. convert2Bytes throws for values above 255.
			start++;
			hexStartIndex = HexBinary.encode(HelperUtils.convert2Bytes(start));

			// 读记录，判断状态码
			String readSW = recordResult.getAttribute("SW");
			// 6A83 is accepted as well as 9000, so one missing record does not abort the whole
			// log. Any other status does.
			if (!readSW.equals("9000")
					&& !readSW.equalsIgnoreCase("6A83")) {
				throw new ActionException("读取日志记录操作返回状态不正确SW=[" + readSW
						+ "]");
			}

			// Records without data are skipped, so the result may hold fewer entries than the
			// record count.
			String readRecord = recordResult
					.getAttribute("recordData");
			LOG.debug("读日志记录记录明细返回数据为=[" + readRecord + "]");
			// 空记录跳过
			if (readRecord == null || readRecord.equals("")
					|| readRecord.length() == 0) {
				continue;
			}

			// Each record is cut into fields by the tag-length list in 9F4F.
			Parameter<String> resultParameters = HelperUtils
					.builderLogParameter(value_9F4F, readRecord);
			recordFileResult.add(resultParameters);
		} // end for

		return recordFileResult;
	}

	/**
	 * 
	 * aid 查询
	 * @param aid
	 * @return aid select 返回数据的标签值
	 * @throws ActionException
	 */
	protected Parameter<String> aidSelect(String aid) throws ActionException {

		// aid select
		Parameter<String> aidSelectParamters = action.select(aid,
				aid.length() / 2);

		// verify sw
		String aidSelectSW = aidSelectParamters.get("SW");
		// The length passed to select is the AID's byte count, two hex digits per byte. Any status
		// other than 9000 aborts before the FCI is parsed.
		if (!aidSelectSW.equals("9000"))
			throw new ActionException("AID select record command response is ["
					+ aidSelectSW + "]");

		// get aid select record
		String aidSelectRecord = aidSelectParamters
				.getAttribute("SELECT");// 获取aid select 记录

		// get aid select record values
		Parameter<String> aidSelectValues = HelperUtils
				.parseADFResTlvS(aidSelectRecord);

		// These are the FCI tags, including 9F4D when the card supports the log.
		return aidSelectValues;
	}

	/**
	 * select psedf Name file
	 * 
	 * @param dfName
	 *            =2PAY.SYS.DDF01
	 * @return aid read from the PSE record
	 * @throws ActionException
	 */
	protected String pseSelect(String dfName) throws ActionException {
		if (dfName.equals("") || dfName.length() == 0) {
			throw new ActionException("select dfName is  null");
		}

		String hexName = "";
		try {
			// to hex string
			hexName = HexBinary.encode(dfName.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new ActionException("字符编码异常", e);
		}
		// The byte length is the UTF-8 byte count of the name, two hex digits per byte.
		Parameter<String> selectParamters = action.select(hexName,
				hexName.length() / 2);
		// hexSelect is read before the status check but is parsed only after the check passes.
		String hexSelect = selectParamters.get("SELECT");

		// judge select SW is correct or not
		if (!selectParamters.get("SW").equals("9000")) {
			throw new ActionException("select command response is not correct");
		}

		// 目录基本文件的SFI (tag 88)
		String tag88 = HelperUtils.getPSEFCITlvS(hexSelect).get("88");
		// Tag 88 holds the SFI of the directory file. Only its record 1 is read, and the AID is
		// the 4F value found there.
		if (tag88 == null) {
			throw new ActionException("目录基本文件的SFI的值不能为空");
		}

		Parameter<String> recordParamters = action.readRecord("01", tag88, true);
		String recordSW = recordParamters.get("SW");
		if (!recordSW.equals("9000"))
			throw new ActionException("读记录SFI为:[" + tag88 + "]的记录返回状态sw=["
					+ recordSW + "]");

		// record 数据 data
		String recordTag88Data = recordParamters
				.get("recordData");
		String aid = HelperUtils.paseReadRecordPSETlvS(
				recordTag88Data).get("4F");
		LOG.debug("aid=" + aid);
		if (aid == null) {
			throw new ActionException("获取到的返回信息，未获取到AID信息！");
		}

		return aid;
	}
	
	/**
	 * 
	 * 读记录信息
	 * @param gpoRes
	 * @throws ActionException
	 */
	protected void readRecordData(GPOResponse gpoRes) throws ActionException {

		// get gpo SW
		String gpoSW = gpoRes.getSw();
		if (!gpoSW.equals("9000")) {
			throw new ActionException("GPO command response is [" + gpoSW + "]");
		}

		/**
		 * read record command Data field
		 */
		String splitAFL = gpoRes.getHexAFL();
		LOG.debug("进入===========readRecordData======splitAFL===" + splitAFL);
		int aflLength = splitAFL.length();
		// Each AFL entry is four bytes (8 hex digits): SFI, first record, last record, and a
		// fourth byte not used here. For "10010300", records 01 to 03 of SFI "10" are read.
		if (splitAFL.length() % 8 != 0) {
			throw new ActionException("返回的AFL不是8的整数,获取到的AFL=[" + splitAFL
					+ "]");
		}
		// 存储多个AFL数据
		List<String> afls = new ArrayList<String>();
		for (int i = 0; i < aflLength / 8; i++) {
			String afl = splitAFL.substring(i * 8, (i + 1) * 8);
			LOG.debug("afl==============================+++++++" + afl);
			afls.add(afl);
		}

		for (String aflData : afls) {

			String hexSFI = aflData.substring(0, 2);
			String hexStartIndex = aflData.substring(2, 4);
			String hexEndIndex = aflData.substring(4, 6);

			LOG.debug("hexSFI=" + aflData + "[hexSFI=]" + hexSFI
					+ "[hexStartIndex=]" + hexStartIndex + "[hexEndIndex=]"
					+ hexEndIndex);

			// read record data
			int start = Integer.parseInt(hexStartIndex, 16);
			int end = Integer.parseInt(hexEndIndex, 16);

			// start runs from the first to the last record inclusive. hexStartIndex always holds
			// the number of the record sent next.
			for (; start <= end;) {
				String hexReadRecodeNum = hexStartIndex;
				LOG.debug("hexReadRecodeNum=[" + hexReadRecodeNum + "]hexSFI=["
						+ hexSFI + "]");
				// 记录编号和记录计划入口
				Parameter<String> recordResult = action.readRecord(
						hexReadRecodeNum, hexSFI, false);
				start++;
				hexStartIndex = HexBinary.encode(HelperUtils
						.convert2Bytes(start));

				// 读记录，判断状态码
				String readSW = recordResult.get("SW");
				// Unlike the log read, any status other than 9000 here stops the whole read.
				if (!readSW.equals("9000")) {
					throw new ActionException("读取记录操作返回状态不正确sw=[" + readSW
							+ "]");
				}

				// Record data must begin with template 70. A tag already in attributes keeps its
				// first value, so earlier records take precedence.
				String readRecord = recordResult
						.get("recordData");
				LOG.debug("readRecord====" + readRecord);

				// 将读记录数据转化为键值对TLV.存放到参数列表中
				HelperUtils.convert2TVMap(attributes, readRecord);
			}

		}// end for

	}

	/**
	 * This returns the same instance that readRecordData fills, not a copy.
	 */
	public Parameter<String> getAttributes() {
		return attributes;
	}
	
	/**
	 * 
	 * 生成GPO
	 * @param pdolValue
	 * @return GPO 响应
	 * @throws ActionException
	 */
	protected GPOResponse icGPO(String pdolValue) throws ActionException {

		StringBuffer sendPdolBuffer = new StringBuffer();

		// 获取tag value pair and send to ic
		int pdolLen = pdolValue.length() / 2;// 获取table value length

		// 组装本地的pdol数据
		sendPdolBuffer.append("83");
		// Command data is tag 83, a one-byte length, then the PDOL data. For example, pdolValue
		// "11223344" gives "830411223344", and 6, the byte count of the whole buffer, is passed to
		// icGPOProcess. PDOL data over 255 bytes makes convert2Bytes throw.
		sendPdolBuffer.append(HexBinary.encode(HelperUtils
				.convert2Bytes(pdolLen)));
		sendPdolBuffer.append(pdolValue);

		// icGPOProcess
		GPOResponse gpoRes = action.icGPOProcess(sendPdolBuffer.toString(),
				sendPdolBuffer.toString().length() / 2);
		return gpoRes;
	}

	/**
	 * terminal before load command advice deal terminalFeatures 终端特性 touchFunction
	 * 
	 * @return true is success otherwise false
	 * @exception ActionException
	 */
	public abstract boolean beforeLoad(String strTerminalFeatures,
			String touchFunction, boolean isCarry) throws ActionException;

	/**
	 * terminal after load command advice deal cardNoTag
	 * 
	 * @return true is success otherwise false
	 * @throws ActionException
	 */
	public abstract boolean afterLoad(String cardNoTag, String values,
                                      int loadFlag) throws ActionException;

}
