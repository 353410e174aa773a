package com.lanvelix.unicom.reader.action;

import com.lanvelix.unicom.reader.APDUResponse;
import com.lanvelix.unicom.reader.PowerOffResponse;
import com.lanvelix.unicom.reader.PowerOnResponse;
import com.lanvelix.unicom.reader.ResetResponse;
import com.lanvelix.unicom.reader.exception.ActionException;
import com.lanvelix.unicom.reader.util.Parameter;

/**
 * 
 * 交易接口
 *
 */
public interface BaseICAction {
	
	/**
	 * 取随机数
	 * 成功则返回随机数
	 * 失败则返回异常信息
	 * 
	 * @param len 随机数长度
	 * @return 随机数
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public String getRandomData(int len) throws ActionException;
	
	/**
	 * 下电
	 * 
	 * @return 下电响应报文 ErrorMessage 中有错误码
	 */
	public PowerOffResponse powerOff();
	
	/**
	 * 复位
	 * 
	 * @return 复位后的响应报文
	 */
	public ResetResponse reset() throws ActionException;
	
	/**
	 * 上电
	 * 
	 * @param voltage 电压
	 * @return 上电响应
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public PowerOnResponse powerOn(String voltage) throws ActionException;
	
	
	/**
	 * 内部认证指令
	 * 
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public APDUResponse innerAuth(String hexAuthData, int authDataLen) throws ActionException;
	
	/**
	 * 外部认证指令
	 * 
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public APDUResponse issueAuth(String authData, int authDataLenght) throws ActionException;
	
	
	/**
	 * IC GPO交易
	 * 
	 * @param pdolData PDOL数据内容 
	 * @param pdolLen PDOL数据长度
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public APDUResponse icGPOProcess(String pdolData, int pdolLen) throws ActionException;
	
	/**
	 * 生成交易ac
	 * 
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public APDUResponse generateAC(String cac, String cdolData) throws ActionException;

	/**
	 * 选AID
	 * 
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public APDUResponse select(String dfName, int dfLen) throws ActionException;
	
	/**
	 * 读记录
	 * 
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public APDUResponse readRecord(String hexReadRecodeNum, String hexP2, boolean readType) throws ActionException;
	
	
	/**
	 * 获取某一标签的值
	 * 
	 * @param tag 标签
	 * @throws ActionException    如果失败，则返回异常对象
	 */
	public String getData(String tag) throws ActionException;
	
	/**
	 * 查余额 
	 * 
	 * @throws ActionException
	 */
	public APDUResponse getCardBalance() throws ActionException;
	
	
	/**
	 * 改CDOL 
	 * 
	 * @throws ActionException
	 */
	public String changeTLCDOL(String hexAuthAmt,String hexTLCdol, String mercyName, Parameter<String> par) throws ActionException;
	
	/**
	 * 改PDOL
	 * 
	 * @throws ActionException
	 */
	public String changeTLPDOL(String hexAuthAmt, String hexTLPdol) throws ActionException;
	
	/**
	 * 跑脚本
	 * 
	 * @param scriptData 脚本数据
	 * @throws ActionException
	 */
	public String runIssuerScript(String scriptData) throws ActionException;
	
}
