/*
 * Base for card transactions. It holds the card action and one Parameter map, and passes power on,
 * power off and reset straight to the action. It supplies the select, GPO and record-reading steps
 * that subclasses chain in beforeLoad and afterLoad. getTransDetails selects the payment
 * directory, takes the AID from its first record, selects that AID and reads its log records into
 * a list. readRecordData merges every record named by the GPO's AFL into the map that
 * getAttributes returns.
 */
package com.dranolia.gf.reader.trans;

import com.dranolia.gf.reader.GPOResponse;
import com.dranolia.gf.reader.PowerOffResponse;
import com.dranolia.gf.reader.PowerOnResponse;
import com.dranolia.gf.reader.ResetResponse;
import com.dranolia.gf.reader.action.ICAction;
import com.dranolia.gf.reader.exception.ActionException;
import com.dranolia.gf.reader.util.Config;
import com.dranolia.gf.reader.util.HelperUtils;
import com.dranolia.gf.reader.util.HexBinary;
import com.dranolia.gf.reader.util.Parameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class Transaction {
	/**
	 * Selected first by getTransDetails; pseSelect sends its UTF-8 bytes as hex.
	 */
	private static final String _PSE_NAME = "2PAY.SYS.DDF01";

	private static final Config LOG = Config.getLogger(Transaction.class);

	/**
	 * Filled by readRecordData and handed out live by getAttributes, so subclasses read and write
	 * this same map.
	 */
	private Parameter<String> attributes = null;

	private ICAction action = null;

	public Transaction(ICAction action) {
		
		this.action = action;
		this.attributes = new Parameter<String>();
	}

	public PowerOnResponse powerOn(String path) throws ActionException {
		return action.powerOn(path);
	}
	
	public PowerOffResponse powerOff(){
		return action.powerOff();
	}
	
	public ResetResponse reset()throws ActionException {
		return action.reset();
	}

	public List<Parameter<String>> getTransDetails() throws ActionException {

		String aid = pseSelect(_PSE_NAME);

		Parameter<String> aidSelectValues = aidSelect(aid);
		// The log entry 9F4D from the select reply and the log format 9F4F from GET DATA must both
		// be present before any record is read.
		String value_9F4D = aidSelectValues.getAttribute("9F4D");
		if (value_9F4D == null) {
			throw new ActionException("未获取到日志入口9F4D标签的值，不支持交易日志功能!");
		}
		Parameter<String> getDataResults = action.getData("9F4F");
		String value_9F4F = getDataResults.getAttribute("9F4F");
		if (value_9F4F == null) {
			throw new ActionException("未获取到日志格式9F4F标签的值!");
		}

		LOG.debug("读记录明细9F4F=" + value_9F4F);
		LOG.debug("读记录明细9F4D=" + value_9F4D);
		// 开始读日志记录
		String sfi = value_9F4D.substring(0, 2);
		String hexTotalRecords = value_9F4D.substring(2, 4);

		if (hexTotalRecords == null) {
			throw new ActionException("读日志记录明细9F4D中的日志记录条数不能为空!");
		}

		// The first byte of 9F4D is the SFI and the second is the record count. For 0B0A that
		// means SFI 0B and ten records.
		int totalRecords = Integer.parseInt(hexTotalRecords, 16);

		String hexStartIndex = "01";
		int start = 1;

		List<Parameter<String>> recordFileResult = new ArrayList<Parameter<String>>();
		// Records are read from 1 up to the count. The first number is the literal 01, and later
		// ones are re-encoded from the counter by HelperUtils.convert2Bytes.
		for (int i = 1; i <= totalRecords; i++) {
			String hexReadRecodeNum = hexStartIndex;

			LOG.debug("hexReadRecodeNum=["+hexReadRecodeNum+"]hexSFI=["+sfi+"]");
			
			
			Parameter<String> recordResult = action.readRecord(
					hexReadRecodeNum, sfi, true);
			start++;
			hexStartIndex = HexBinary.encode(HelperUtils.convert2Bytes(start));

			String readSW = recordResult.getAttribute("SW");
			// 6A83 is accepted alongside 9000 so the loop keeps going. Replies with no record data
			// are left out of the list.
			if (!readSW.equals("9000") && !readSW.equalsIgnoreCase("6A83")) {
				throw new ActionException("读取日志记录操作返回状态不正确SW=["
						+ readSW + "]");
			}
			String readRecord = recordResult.getAttribute("recordData");
			LOG.debug("读日志记录记录明细返回数据为=[" + readRecord + "]");

			if (readRecord == null || readRecord.equals("")
					|| readRecord.length() == 0) {

			} else {
				Parameter<String> resultParameters = HelperUtils
						.builderLogParameter(value_9F4F, readRecord);
				recordFileResult.add(resultParameters);
			}
		}

		return recordFileResult;
	}

	protected Parameter<String> aidSelect(String aid) throws ActionException {

		// The length is the AID's byte count, half its hex length, so a 14-character AID gives 7.
		Parameter<String> aidSelectParamters = action.select(aid,
				aid.length() / 2);
		String aidSelectSW = aidSelectParamters.get("SW");
		if (!aidSelectSW.equals("9000"))
			throw new ActionException(
					"AID select record command response is" + " ["
							+ aidSelectSW + "]");

		// Only the TLV values parsed from the reply data are returned.
		String aidSelectRecord = aidSelectParamters.getAttribute("SELECT");

		Parameter<String> aidSelectValues = HelperUtils
				.parseADFResTlvS(aidSelectRecord);

		return aidSelectValues;
	}

	/**
	 * Selects dfName; an empty dfName is refused and a null dfName throws. The length passed is
	 * its UTF-8 byte count, two hex digits per byte.
	 */
	protected String pseSelect(String dfName) throws ActionException {
		if (dfName.equals("") || dfName.length() == 0) {
			throw new ActionException("select dfName is "+" null");
		}
		String hexName;
		try {
			hexName = HexBinary.encode(dfName.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new ActionException("字符编码异常", e);
		}

		Parameter<String> selectParamters = action.select(hexName,
				hexName.length() / 2);

		String hexSelect = selectParamters.get("SELECT");
		if (!selectParamters.get("SW").equals("9000")){
			throw new ActionException("select command response is not correct");
		}

		// Tag 88 in the directory's FCI gives the SFI whose record 01 is read next. Tag 4F of that
		// record is returned as the AID.
		String tag88 = HelperUtils.getPSEFCITlvS(hexSelect).get("88");
		if (tag88 == null) {
			throw new ActionException("目录基本文件的SFI的值不能为空");
		}

		Parameter<String> recordParamters = action.readRecord("01", tag88, true);

		String recordSW = recordParamters.get("SW");
		if (!recordSW.equals("9000"))
			throw new ActionException("读记录SFI为:[" + tag88 + "]的记录返回状态sw=["+recordSW
					+ "]");

		String recordTag88Data = recordParamters.get("recordData");

		String aid = HelperUtils.paseReadRecordPSETlvS(recordTag88Data).get("4F");

		LOG.debug("aid="+aid);
		
		if (aid==null){
			throw new ActionException("获取到的返回信息，未获取到AID信息！");
		}
		return aid;
	}

	

	protected void readRecordData(GPOResponse gpoRes) throws ActionException {
		String gpoSW = gpoRes.getSw();
		if (!gpoSW.equals("9000")) {
			throw new ActionException("GPO command response is [" + gpoSW + "]");
		}

		String splitAFL = gpoRes.getHexAFL();

		LOG.debug("进入===========readRecordData======splitAFL==="+splitAFL);
		int aflLength = splitAFL.length();
		// Each AFL entry is four bytes (eight hex characters), and any other length throws before
		// a record is read. An empty AFL reads nothing.
		if (splitAFL.length() % 8 != 0) {
			throw new ActionException("返回的AFL不是8的整数,获取到的AFL=["
					+ splitAFL + "]");
		}

		List<String> afls = new ArrayList<String>();
		for (int i = 0; i < aflLength / 8; i++) {

			String afl = splitAFL.substring(i * 8, (i + 1) * 8);
			LOG.debug("afl==============================+++++++"+afl);
			afls.add(afl);
		}

		for (String aflData : afls) {

			// Only the first three bytes of an entry are used: SFI, first record and last record,
			// read inclusively. For 08010300 that means SFI 08, records 1 to 3. An entry whose
			// first record is above its last reads nothing.
			String hexSFI = aflData.substring(0, 2);
			String hexStartIndex = aflData.substring(2, 4);
			String hexEndIndex = aflData.substring(4, 6);
			LOG.debug("hexSFI="+aflData+"[hexSFI=]"+hexSFI+"[hexStartIndex=]"+hexStartIndex+"[hexEndIndex=]"+hexEndIndex);
			int start = Integer.parseInt(hexStartIndex, 16);
			int end = Integer.parseInt(hexEndIndex, 16);
			while (start <= end) {
				String hexReadRecodeNum = hexStartIndex;
				
				LOG.debug("hexReadRecodeNum=["+hexReadRecodeNum+"]hexSFI=["+hexSFI+"]");
				
				Parameter<String> recordResult = action.readRecord(
						hexReadRecodeNum, hexSFI, false);
				start++;
				hexStartIndex = HexBinary.encode(HelperUtils.convert2Bytes(start));
				
				
				String readSW = recordResult.get("SW");
				// Every record must return 9000, and its data is merged into attributes by
				// convert2TVMap.
				if (!readSW.equals("9000")) {
					throw new ActionException("读取记录操作返回状态不正确sw=["+readSW
							+ "]");
				}
				String readRecord = recordResult.get("recordData");
				LOG.debug("readRecord===="+readRecord);
				HelperUtils.convert2TVMap(attributes, readRecord);

			}

		}

	}

	/**
	 * Returns the field itself, so changes through it are seen by readRecordData and by
	 * subclasses.
	 */
	public Parameter<String> getAttributes() {
		return attributes;
	}

	protected GPOResponse icGPO(String pdolValue) throws ActionException {

		StringBuffer sendPdolBuffer = new StringBuffer();
		// Wraps the PDOL data as tag 83 followed by its byte count encoded by
		// HelperUtils.convert2Bytes. The whole buffer's byte count is passed as the length. For
		// example, 8 hex characters of data give a count of 4.
		int pdolLen = pdolValue.length() / 2;

		sendPdolBuffer.append("83");
		sendPdolBuffer.append(HexBinary.encode(HelperUtils.convert2Bytes(pdolLen)));
		sendPdolBuffer.append(pdolValue);

		GPOResponse gpoRes = action.icGPOProcess(sendPdolBuffer.toString(),
				(sendPdolBuffer.toString().length() / 2));

		return gpoRes;

	}
	
	/**
	 * Subclass hooks for the two halves of a load; PaymentTransaction's afterLoad relies on values
	 * its beforeLoad saved in the map.
	 */
	public abstract boolean beforeLoad(String dfName,String hexAuthAmt,boolean isLock,Object wapp) throws ActionException;
	
	public abstract boolean afterLoad(String hexIssuerScript,String authData,int authDataLenght) throws ActionException;

}
