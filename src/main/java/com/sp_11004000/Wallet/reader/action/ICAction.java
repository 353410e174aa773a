package com.sp_11004000.Wallet.reader.action;

import com.sp_11004000.Wallet.reader.APDUResponse;
import com.sp_11004000.Wallet.reader.PowerOffResponse;
import com.sp_11004000.Wallet.reader.PowerOnResponse;
import com.sp_11004000.Wallet.reader.ResetResponse;
import com.sp_11004000.Wallet.reader.exception.ActionException;
import com.sp_11004000.Wallet.reader.util.Parameter;

/**
 * 
 * 主要是用于接触式IC卡的操作 提供了基本的操作方法
 * 
 * 
 */
public interface ICAction {

	/**
	 * 卡片复位。
	 * 
	 * @return 复位信息
	 * @throws ActionException
	 */
	ResetResponse reset() throws ActionException;

	/**
	 * 给卡片上电
	 */
    PowerOnResponse powerOn(String VoltageClass) throws ActionException;

	/**
	 * 给卡片下电
	 */
	PowerOffResponse powerOff();



	// ************主要是针对EMV当中才会使用的指令*******************************************************************
	/**
	 * 发送给PDOL参数
	 * 
	 * @throws ActionException
	 */
	APDUResponse icGPOProcess(String ac, int iLen) throws ActionException;
	
	
	/**
	 * Unlike the other card commands here, this returns a plain String rather than an
	 * APDUResponse, so callers get no separate status word through the return value.
	 */
	String getData(String tag) throws ActionException;
	
	/**
	 * 读卡片中的记录字段
	 * 
	 * @param acNo
	 * @param recodNo
	 * @param level
	 * @throws ActionException
	 */
	APDUResponse readRecord(String acNo, String recodNo, boolean level)
			throws ActionException;

	/**
	 * 从卡片当中获取余额信息
	 * 
	 * @throws ActionException
	 */
	APDUResponse getCardBalance() throws ActionException;



	/**
	 * 内部认证
	 * 
	 * @param cardRanData
	 * @param lc
	 * @throws ActionException
	 */
	APDUResponse innerAuth(String cardRanData, int lc) throws ActionException;
	
	/**
	 * 签发认证
	 * 
	 * @param authData
	 * @param lc
	 * @throws ActionException
	 */
	APDUResponse issueAuth(String authData, int lc) throws ActionException;

	/**
	 * AC的生成 （消费的时候需要）
	 * @param data
	 * @param ferl
	 * @throws ActionException
	 */
	APDUResponse generateAC(String data,String ferl) throws ActionException;
	
	/**
	 * 根据9F38当中取出PDOL
	 * @param tl
	 * @param test
	 * @throws ActionException
	 */
	String changeTLPDOL(String tl,String test)throws ActionException;
	
	/**
	 * 根据8C当中取出CDOL
	 * @param tl
	 * @param inTag
	 * @param inValue
	 * @param par
	 * @throws ActionException
	 */
	String changeTLCDOL(String tl,String inTag, String inValue,Parameter par)throws ActionException;
	
	
	/**
	 * 从卡片上获取随机数
	 * @param length
	 * @throws ActionException
	 */
	String getRandomData(int length) throws ActionException;
	
	/**
	 * 发卡行脚本的执行
	 * @param runIssueDownloadCommand
	 * @throws Exception
	 */
	String runIssuerScript(String runIssueDownloadCommand) throws Exception;
	/**
	 * 选择应用
	 * @param aid
	 * @param option
	 * @throws ActionException
	 */
	APDUResponse select(String aid,int option)throws ActionException;
}
