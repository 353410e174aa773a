/*
 * Runs a card-application sequence on top of an ICAction, which sends each card command and
 * returns a status word and data. pseSelect reads the directory to obtain an AID, aidSelect
 * selects that AID and parses its response, icGPO sends processing options built from PDOL data,
 * and readRecordData reads every record listed in the returned AFL, merging each one into the
 * shared attributes Parameter. readRecordData needs the GPOResponse that icGPO returns, so the two
 * must run in that order. getTransDetails selects an AID on its own and reads its log records into
 * a list. Each step throws ActionException on an unexpected status word, so a sequence stops at
 * the first failing command.
 */
package com.sp_11004000.Wallet.reader.trans;

import com.sp_11004000.Wallet.reader.APDUResponse;
import com.sp_11004000.Wallet.reader.GPOResponse;
import com.sp_11004000.Wallet.reader.PowerOffResponse;
import com.sp_11004000.Wallet.reader.PowerOnResponse;
import com.sp_11004000.Wallet.reader.ResetResponse;
import com.sp_11004000.Wallet.reader.action.ICAction;
import com.sp_11004000.Wallet.reader.exception.ActionException;
import com.sp_11004000.Wallet.reader.util.Config;
import com.sp_11004000.Wallet.reader.util.HelperUtils;
import com.sp_11004000.Wallet.reader.util.HexBinary;
import com.sp_11004000.Wallet.reader.util.Parameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Transaction
{
	 /**
	  * Debug output through this wrapper appears on standard output only when the switchDebug
	  * property is true.
	  */
	 private static final Config LOG=Config.getLogger(Transaction.class);
	/**
	 * @Fields action:  代表ic底层卡的操作
	 */
	private ICAction action = null;
	/**
	 * This is created empty by the constructor and filled by readRecordData, which merges every
	 * record it reads into this same object. setAttributes swaps in another instance, and later
	 * reads then go into that one.
	 */
	private Parameter attributes = null;
	
	
	public Parameter getAttributes() {
		return attributes;
	}


	public void setAttributes(Parameter attributes) {
		this.attributes = attributes;
	}


	/**
	 * The action is stored without a null check, and every card method below dereferences it.
	 */
	public Transaction(ICAction action) 
    {
        this.action=action;
        attributes = new Parameter();
    }
	
	 /**
	  * powerOn, powerOff, reset and getCardBalance forward straight to the action and add no
	  * checks of their own.
	  */
	 public PowerOnResponse powerOn(String path) throws ActionException 
	 {
	        return action.powerOn(path);
	 }
	    
	 public PowerOffResponse powerOff()
	 {
		   return action.powerOff();
	 }
	    
	 public ResetResponse reset() throws ActionException 
	 {
	        return action.reset();
	 }
	    
	 public APDUResponse getCardBalance() throws ActionException
	 {
	        return action.getCardBalance();
	 }


	/**
	 * @Title: pseSelect
	 * @Description: 选择PSE目录结构，通过读取PSE主目录文件，获取下级目录列表
	 * @param dfName  1PAY.SYS.DDF01 
	 * @return:String
	 */
	 protected String pseSelect(String dfName) throws ActionException 
	 {
        // An empty name is rejected before any card command is sent. A null name fails here with a
        // NullPointerException.
        if (dfName.equals("") || dfName.length() == 0)
        {
            throw new ActionException("select dfName is  null");
        }
        
        // apdu Parameter
        String hexName = null;
        try {
			hexName = HexBinary.encode(dfName.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new ActionException("字符编码异常",e);
		}
        // The name is sent as UTF-8 hex together with its character count. aidSelect passes hex
        // length divided by 2 instead, because its AID is already hex.
        APDUResponse response = action.select(hexName,dfName.length());//选择主目录文件
        String hexSelect = response.getResponseStrData();
        if(!response.getResponseSw().equals("9000"))
        {
            throw new ActionException("select command response is not correct");
        }
        
        // The SFI of the directory file comes from tag 88 of the select response. It is used as
        // given as the SFI argument of the record read.
        String tag88value = (String)HelperUtils.getPSEFCITlvS(hexSelect).get("88");
        if(tag88value == null){
            throw new ActionException("目录基本文件的SFI的值不能为空");
        }        
        //read the first record of the first application  ,获得DDF
        APDUResponse recordResponse = action.readRecord("01",tag88value,true);
        String sw = recordResponse.getResponseSw();
        if(!sw.equals("9000"))
        {
        	throw new ActionException("读记录SFI为:[" + tag88value + "]的记录返回状态sw=[" + sw + "]");
        }
        String datatag88 = recordResponse.getResponseStrData();//4F07A0000033010101
        // Only tag 4F of the first record is returned, so a directory with several applications
        // yields only the first AID.
        String aid = (String)HelperUtils.paseReadRecordPSETlvS(datatag88).get("4F");
        LOG.debug("aid="+aid);
        if(aid==null)
        {
        	throw new ActionException("获取到的返回信息，未获取到AID信息！");
        }
        
	     return aid;
	 }
	
	 protected Parameter aidSelect(String aid) throws ActionException
	 {
		 // The AID is already hex, so its byte length is half its character count. For example, 14
		 // hex characters give 7 bytes.
		 APDUResponse response = action.select(aid,aid.length()/2);
	     String sw = response.getResponseSw();
	     if(!sw.equals("9000"))
	     {
	    	throw new ActionException("AID select record command response is [" + sw + "]");
	     }
	     
	     String data = response.getResponseStrData();
	     Parameter aidSelectValues = HelperUtils.parseADFResTlvS(data);
		 return aidSelectValues;
	 }
	    /**
	     * 读交易日志信息
	     * 
	     * @param dfName 应用AID
	     * @return 交易日志明细列表
	     */
	 public   List getTransDetails(String dfName) throws ActionException 
	 {
	    
	        Parameter aidSelectValues = aidSelect(dfName);
	        
	        // For an example value of "0B0A", the first byte "0B" becomes the log SFI and the
	        // second byte "0A" becomes the record count, 10. The substring calls below throw if
	        // the value is shorter than 4 characters.
	        String value_9F4D = (String)aidSelectValues.getAttribute("9F4D");//2207
	        if (value_9F4D == null) {
	        	throw new ActionException("未获取到日志入口9F4D标签的值，不支持交易日志功能!");
	        }
	        
	       
	        // The log format from 9F4F is read separately with GET DATA. Each raw record is later
	        // parsed against it.
	        String  value_9F4F = action.getData("9F4F");
	        if(value_9F4F==null){
	        	throw new ActionException("未获取到日志格式9F4F标签的值!");
	        }
	        
	        LOG.debug("读记录明细9F4F="+value_9F4F);
	        LOG.debug("读记录明细9F4D="+value_9F4D);
	        
	        String hexSFI = value_9F4D.substring(0, 2);// 日志文件SFI 10;
	        String hexTotalRecords = value_9F4D.substring(2, 4);// 日志文件总记录数 FF;
	        if(hexTotalRecords == null)
	        {
	        	throw new ActionException("读日志记录明细9F4D中的日志记录条数不能为空!");
	        }
	        // Parsing as hex base 16 means "FF" gives 255 record reads.
	        int totalRecords = Integer.parseInt(hexTotalRecords, 16);// 转换为10进制
	        String hexStartIndex = "01"; // 将操作索引恢复为初始状态，
	        int start = 1;
	        List recordFileResult = new ArrayList();
	        
	        for (int i = 1; i <= totalRecords; i++) 
	        {
	        	String hexReadRecodeNum=hexStartIndex;
	        	LOG.debug("hexReadRecodeNum=["+hexReadRecodeNum+"]hexSFI=["+hexSFI+"]");
	            APDUResponse response = action.readRecord(hexReadRecodeNum,hexSFI,true);
	            // The next record number is computed before the status check. It comes from the
	            // incremented counter, so it goes 01, then the encoding of 2, 3 and so on.
	            hexStartIndex=(HexBinary.encode(HelperUtils.convert2Bytes(++start)));
	            String readSW = response.getResponseSw();
	            // 6A83 means the record was not found. It is tolerated so that a log with fewer
	            // entries than its maximum does not abort the read.
	            if(!readSW.equals("9000") && !readSW.equalsIgnoreCase("6A83")){
	            	throw new ActionException("读取日志记录操作返回状态不正确SW=["+readSW+"]");
	            }
	            
	    		String readRecord = response.getResponseStrData();
	    		LOG.debug("读日志记录记录明细返回数据为=["+readRecord+"]");
	    		
	    		// Records with no data, such as those answered with 6A83, are skipped rather than
	    		// parsed.
	    		if(readRecord == null || readRecord.equals("")||readRecord.length()==0){
	    			continue;
	    		}
	    		
	    		Parameter resultParameters = HelperUtils.builderLogParameter(value_9F4F, readRecord);
	    		recordFileResult.add(resultParameters);
	        }
	    return recordFileResult;
	 }

	 /**
	  * The command data is tag 83, then the PDOL byte length, then the PDOL value. For example, 8
	  * hex characters give length 4, encoded through convert2Bytes. The total length passed to the
	  * action is the buffer's hex length divided by 2.
	  */
	 protected GPOResponse icGPO(String pdolValue) throws ActionException 
	    {
	    	
	    	StringBuffer sendPdolBuffer=new StringBuffer();
			int pdolLen=(pdolValue.length()/2);
			sendPdolBuffer.append("83");
			sendPdolBuffer.append(HexBinary.encode(HelperUtils.convert2Bytes(pdolLen)));
			sendPdolBuffer.append(pdolValue);
			
			APDUResponse response  = action.icGPOProcess(sendPdolBuffer.toString(), sendPdolBuffer.toString().length()/2);
			// Status and AFL are taken from the GPOResponse that HelperUtils builds.
			// readRecordData checks its status word.
			GPOResponse gpoRes = HelperUtils.getGPOData(response);
			return gpoRes;
	    }
	    
	 protected void readRecordData(GPOResponse gpoRes) throws ActionException 
	 {
		   String gpoSW=gpoRes.getSw();
	       if(!gpoSW.equals("9000"))
	       {
	   	        throw new ActionException("GPO command response is ["+gpoSW+"]");
	   	   }
	       
	       String splitAFL = gpoRes.getHexAFL();
	       LOG.debug("\ufffd\ufffd\ufffd\ufffd===========readRecordData======splitAFL===" + splitAFL);
	       int aflLength = splitAFL.length();
	       // 返回的AFL 8的整数，按照公式计算
	       if(splitAFL.length() % 8 != 0){
	           throw new ActionException("返回的AFL不是8的整数,获取到的AFL=["+splitAFL+"]");
	       }
	       
	       List afls = new ArrayList();
	       // 计算AFL条数
	       for(int i = 0; i < aflLength/8; i++){
	       	String afl = splitAFL.substring(i*8, (i+1)*8);
	       	LOG.debug("afl==============================+++++++"+afl);
	           afls.add(afl);
	       }
	       Iterator iterator_afl = afls.iterator();
	       while (iterator_afl.hasNext()) {
	           String aflData = (String) iterator_afl.next();
	           // Only the first three bytes of each entry are used: the SFI, the first record and
	           // the last record. For an example entry of "08010200", the SFI is "08" and records
	           // 1 to 2 are read.
	           String hexSFI = aflData.substring(0, 2);
	           String hexStartIndex = aflData.substring(2, 4);
	           String hexEndIndex = aflData.substring(4, 6);
	           LOG.debug("hexSFI="+aflData+"[hexSFI=]"+hexSFI+"[hexStartIndex=]"+hexStartIndex+"[hexEndIndex=]"+hexEndIndex);
	           
	           int start = Integer.parseInt(hexStartIndex, 16);
	           int end = Integer.parseInt(hexEndIndex, 16);

	           // 逐条读取AFL指定的记录
	           for (; start <= end; start++) 
	           {
	        	   String hexReadRecodeNum=hexStartIndex;
	        	   LOG.debug("hexReadRecodeNum=["+hexReadRecodeNum+"]hexSFI=["+hexSFI+"]");
	               // The first read uses the start byte exactly as it appears in the AFL. Later
	               // reads use the re-encoded counter.
	               APDUResponse response = action.readRecord(hexReadRecodeNum,hexSFI,false);
	               
	               hexStartIndex=(HexBinary.encode(HelperUtils.convert2Bytes(start+1)));
	              String readSW = response.getResponseSw();
	               // Any status other than 9000 aborts the whole read. Records already merged stay
	               // in attributes.
	               if(!readSW.equals("9000")){
	               	throw new ActionException("读取记录操作返回状态不正确sw=["+readSW+"]");
	               }
	               
	               String readRecord = response.getResponseStrData();
	               LOG.debug("readRecord===="+readRecord);
	               // Every record's TLV data is merged into the shared attributes, so values from
	               // all AFL records end up in one Parameter.
	               HelperUtils.convert2TVMap(attributes,readRecord);
	               
	           };
	       };    
	 }
	 
	/**
	 * Subclasses supply these load steps. Each reports success as a boolean and may throw
	 * ActionException.
	 */
	public abstract boolean afterLoad(String s,String GPO_Resp_Data,int gnRet) throws ActionException;
	
	public abstract boolean beforeLoad(String amount) throws ActionException;
	public abstract boolean beforeLoad(String AppSel_List_Resp_Data,String free,boolean noUserInput,Object onAppListSelected) throws ActionException;
	
}
