/*
 * Reads data from an IC card through an ICAction. getTransDetails finds an application AID in the
 * 2PAY.SYS.DDF01 directory and selects it. It then takes the log entry from tag 9F4D and the log
 * format from 9F4F, and reads and decodes each log record. processGpo builds the GPO command data,
 * and readRecordData reads every record named by the AFL and merges their tags into the attributes
 * returned by getAttributes. Power calls go straight to the action, and beforeLoad and afterLoad
 * are left to subclasses.
 */
package com.sylador;

import com.brarator.reader.action.ICAction;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.util.Config;
import com.brarator.reader.util.Parameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易日志读取动作抽象
 */
public abstract class TransactionLogReader {
	/*日志句柄*/
	private static final Config LOG = Config.getLogger(TransactionLogReader.class);
	/**
	 * Holds the tags gathered by readRecordData across all records. It is set empty in the
	 * constructor and never cleared, so the first value seen for each tag lasts for the life of
	 * the object.
	 */
	private Parameter<String> attributes = null;
	/*IC卡动作对象*/
	private ICAction action = null;
	
	public TransactionLogReader(ICAction action) {
		this.action = action;
		this.attributes = new Parameter<String>();
	}
	
	/**
	 * 获取PSE目录下应用的AID.
	 * <p>
	 * 1. 选择PSE目录<br>
	 * 2. 解析返回的数据，获取TAG88的值，作为读目录基本文件记录时所用的短文件标识符(SFI)<br>
	 * 3. 读该SFI的第1条记录，获取TAG4F的值(AID)
	 * </p>
	 * 
	 * @param dfName PSE目录名
	 * @return AID
	 * @throws ActionException 选择目录或读记录失败，或未获取到SFI、AID
	 */
	private String findAid(String dfName) throws ActionException {
		if(dfName.equals("")||dfName.length()==0){
			throw new ActionException("select dfName is  null");
		}
		String hexDFName = null;
		try {
			// The select length passed below is dfName.length(), which equals the byte count only
			// for single-byte characters; "2PAY.SYS.DDF01" has 14 of each.
			hexDFName = HexUtil.encode(dfName.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new ActionException("字符编码异常",e);
		}
		//select the DF
		Parameter<String> selectResult = action.select(hexDFName, dfName.length());
		
		String selectResp = selectResult.get("SELECT");
		if(!selectResult.get("SW").equals("9000")){
			throw new ActionException("select command response is not correct");
		}
		// Tag 88 of the FCI holds the directory file's SFI. Only record 01 is read, so the AID
		// comes from the first directory entry only.
		String sfi = TlvUtil.parsePseFci(selectResp).get("88");
		if(sfi==null){
			throw new ActionException("目录基本文件的SFI的值不能为空");
		}
		Parameter<String> readResult = action.readRecord("01", sfi, true);
		String sw = readResult.get("SW");
		if(!sw.equals("9000")){
			throw new ActionException("读记录SFI为:["+sfi+"]的记录返回状态sw=["+sw+"]");
		}
		String readRecord = readResult.get("recordData");
		Parameter<String> tlList = TlvUtil.parsePseRecord(readRecord);
		String aid = tlList.get("4F");
		LOG.debug("aid="+aid);
		if(aid==null){
			throw new ActionException("获取到的返回信息，未获取到AID信息！");
		}
		return aid;
	}

	protected final void readRecordData(GpoResponse gpoResponse) throws ActionException {
		/*handle AFL data*/
		String sw = gpoResponse.sw;
		if(!sw.equals("9000")){
			throw new ActionException("GPO command response is ["+sw+"]");
		}
		String splitAFL = gpoResponse.hexAFL;
		LOG.debug("进入===========readRecordData======splitAFL==="+splitAFL);
		int allAFLLen = splitAFL.length();
		// The AFL is a list of 4-byte entries of 8 hex characters each: SFI byte, first record,
		// last record, and a fourth byte not used here. Example: "08010300" reads records 01 to 03
		// of SFI 08.
		if(splitAFL.length()%8 !=0){
			throw new ActionException("返回的AFL不是8的整数,获取到的AFL=["+splitAFL+"]");
		}
		int totalAFL = allAFLLen/8;
		String afl = null;
		List<String> aflList = new ArrayList<String>();
		for(int i=0;i<totalAFL;i++){
			afl = splitAFL.substring(i<<3, (1+i)<<3);
			LOG.debug("afl==============================+++++++"+afl);
			aflList.add(afl);
		}
		String hexSFI ;
		String hexStartIndex;
		String hexEndIndex;
		for(String  hex :aflList){
			hexSFI = hex.substring(0,2);
			hexStartIndex = hex.substring(2,4);
			hexEndIndex = hex.substring(4,6);
			LOG.debug("hexSFI="+hex+"[hexSFI=]"+hexSFI+"[hexStartIndex=]"+hexStartIndex+"[hexEndIndex=]"+hexEndIndex);
			int startIndex = Integer.parseInt(hexStartIndex, 16);
			int endIndex = Integer.parseInt(hexEndIndex, 16);
			// The last record is inclusive, and a start above the end reads nothing.
			while (startIndex <= endIndex) {
				LOG.debug("hexReadRecodeNum=[" + hexStartIndex + "]" + "hexSFI=[" + hexSFI+"]");
				
				Parameter<String> readRecordResult = action.readRecord(hexStartIndex, hexSFI, false);
				startIndex++;
				// The next record number is encoded before the status check, through
				// intToHexBytes, so only numbers 0 to 255 can be formed.
				byte[] startIndexByteArray = TlvUtil.intToHexBytes(startIndex);
				hexStartIndex = HexUtil.encode(startIndexByteArray);
				String sw1 = readRecordResult.get("SW");
				if (!sw1.equals("9000")) {
					throw new ActionException("读取记录操作返回状态不正确sw=[" + sw1 + "]");
				}
				String recordData = readRecordResult.get("recordData");
				
				LOG.debug("readRecord====" + recordData);
				// deal with resultdata
				attributes = TlvUtil.fillRecordTags(attributes, recordData);
			}
		}
	}
	/**
	 * Wraps the PDOL data in template 83 with a one-byte length: "00000001" becomes "830400000001"
	 * with a length of 6 bytes, and an empty value becomes "8300". Data over 255 bytes is rejected
	 * by intToHexBytes.
	 */
	protected final GpoResponse processGpo(String pdolValue) throws ActionException{
		StringBuffer pdolsBuffer = new StringBuffer();
	    //CONSTRUCT GPO's COMMAND
		int pdolLen = pdolValue.length()/2;
		//put command template
		pdolsBuffer.append("83");
		//put the data's length
		pdolsBuffer.append(HexUtil.encode(TlvUtil.intToHexBytes(pdolLen)));
		//put the data
		pdolsBuffer.append(pdolValue);
		return action.icGPOProcess(pdolsBuffer.toString(), pdolsBuffer.toString().length()/2);	    
	}
	
	/**
	 * 数据加载后的扩展点，由子类实现。
	 * 
	 * @param issuerScript 发卡行脚本(71/72)
	 * @param arpc 发卡行认证数据
	 * @param arpcLength 发卡行认证数据的字节数
	 *
	 * @return 处理结果
	 */
	public abstract boolean afterLoad(String issuerScript, String arpc, int arpcLength) throws ActionException;

	/**
	 * 数据加载前的扩展点，由子类实现。
	 * 
	 * @param dfName 应用AID
	 * @param hexAuthAmt 授权金额(12位)
	 * @param isLock 扩展参数
	 * @param wapp 扩展参数
	 *
	 * @return 处理结果
	 */
	public abstract boolean beforeLoad(String dfName, String hexAuthAmt, boolean isLock, Object wapp) throws ActionException;
	
	/**
	 * 读记录得到的TAG及其对应的值。
	 * @return 属性列表
	 */
	public Parameter<String> getAttributes(){
		return this.attributes;
	}
	public List<Parameter<String>> getTransDetails() throws ActionException {
		//1.获取9F4D，得到日志入口
		//2.获取9F4F，得到日志格式
		//3.依次读取日志记录
		String aid = findAid("2PAY.SYS.DDF01");
		// The AID is hex, so its byte length is half its character count.
		Parameter<String> selectResult = action.select(aid,aid.length()/2);
		String sw =selectResult.get("SW"); 
		if(!sw.equals("9000")){
			throw new ActionException("AID select record command response is ["+sw+"]");
		}
		// parseRecordTlv steps into the FCI templates, so 9F4D is found inside them.
		Parameter<String> dataParam = TlvUtil.parseRecordTlv( selectResult.getAttribute("SELECT"));
		String logEntry = dataParam.getAttribute("9F4D");
		if(logEntry==null){
			throw new ActionException("未获取到日志入口9F4D标签的值，不支持交易日志功能!");
		}

		Parameter<String> result = action.getData("9F4F");

		String logTemplate = result.getAttribute("9F4F");
		if(logTemplate==null){
			throw new ActionException("未获取到日志格式9F4F标签的值!");
		}
		LOG.debug("读记录明细9F4F="+logTemplate);
		LOG.debug("读记录明细9F4D="+logEntry);
		// 9F4D holds the log file's SFI in its first byte and the maximum record count in its
		// second; "0B0A" means SFI 0B, records 01 to 0A.
		String hexSFI = logEntry.substring(0, 2);
		String hexMaxReadRecodeNum = logEntry.substring(2, 4);
		if(hexMaxReadRecodeNum==null){
			throw new ActionException("读日志记录明细9F4D中的日志记录条数不能为空!");
		}
		int maxReadRecodeNum = Integer.parseInt(hexMaxReadRecodeNum, 16);
		
		int count=1;
		String hexReadRecodeNum="01";
		List<Parameter<String>> details = new ArrayList<Parameter<String>>();
		while(count<=maxReadRecodeNum){
			LOG.debug("hexReadRecodeNum=["+hexReadRecodeNum+"]hexSFI=["+hexSFI+"]");
			Parameter<String> readRecord = action.readRecord(hexReadRecodeNum, hexSFI, true);
			
			count++;
			byte[] hexReadRecodeNumArray = TlvUtil.intToHexBytes(count);
			hexReadRecodeNum = HexUtil.encode(hexReadRecodeNumArray);
			String sw1 =readRecord.getAttribute("SW"); 
			// 6A83 (record not found in ISO 7816-4) is accepted alongside 9000, so a log with
			// fewer records than the maximum still completes; records that return no data are
			// skipped.
			if(!sw1.equals("9000")&&!(sw1.equalsIgnoreCase("6A83"))){
				throw new ActionException("读取日志记录操作返回状态不正确SW=["+sw1+"]");
			}
			String recordData = readRecord.getAttribute("recordData");
			LOG.debug("读日志记录记录明细返回数据为=["+recordData+"]");
			if(recordData == null||recordData.equals("")||recordData.length()==0){
				continue;
			}
			// Each record is decoded against the same 9F4F template, and the results are kept in
			// record order.
			Parameter<String> logDetailsResult = TlvUtil.parseLogDetail(logTemplate,recordData);
			details.add(logDetailsResult);
		}
		return details;
	}

    public PowerOffResponse powerOff() {
        
        return action.powerOff();
    }

    public PowerOnResponse powerOn(String application) throws ActionException {
        return action.powerOn(application);
    }

    public ResetResponse reset() throws ActionException {
        
        return action.reset();
    }

}
