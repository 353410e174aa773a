/*
 * Builds the JSON request strings a wallet sends for a card load, its reversal, its completion
 * notice and an account query, and parses the JSON replies to them. Each request carries its
 * fields as an XML document whose bytes are hex-encoded into "ProcessData", and each reply carries
 * hex-encoded UTF-8 XML in "transmitRs.data", which ParserUtils reads tag by tag. The caller's
 * globalVal map links the steps: getLoadRequest stores TSMTERNO, and a successful getLoadInfo
 * stores PTLSH, QCMONEY and the other reply fields. getReverseRequest and getNotifyRequest read
 * those keys back, so they only have full data after the earlier calls. The balance helpers read
 * the card through PaymentTransaction and take twelve hex digits from its response.
 */
package com.sp_11001000.wallet.client.framework.util;

import android.util.Log;

import cn.sysavex.wallet.client.framework.WApplication;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.brarator.reader.util.Parameter;
import com.sp_11001000.wallet.client.framework.vo.ProCode;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LoadMoneyUtils {
	
	private final static String TAG = LoadMoneyUtils.class.getSimpleName();
	
	/**
	 * Collects the cryptogram values the card transaction has already produced ("arqc", "ARQCDS",
	 * "cvr", "9F10", "9F36") and puts them with the caller's card, amount and PIN values into an
	 * MW_TRANS_REQ element. It hex-encodes that XML and wraps it in JSON with ProCode.RLOAD. Any
	 * exception is caught and the method returns null.
	 */
	public static String getLoadRequest(Map<String, String> globalVal,PaymentTransaction paymentTranInterface,String bankCardPwd, WApplication wapp,byte[] channel,int cardType,byte[] aid,String appId,String icCardNo,String icCardBalance,String qcMoney,String transactionId,String bankTransactionId) {
		
		Parameter<String> par = paymentTranInterface.getAttributes();
		
		String tranCode = StringUtils.getTranCode(cardType);
		String qcType = "0";
		
		String icCardNumber = icCardNo;
		String icMoney = icCardBalance;
		String zcacCount = "";
		String CD2 = "";
		String CD3 = "";
		
		// The application identifier bytes become an upper-case hex string sent as ICID.
		String ICAppID = StringUtils.bytesToHexString(aid).toUpperCase();
		String arqc = par.getAttribute("arqc");
		
		
		String arqcData = par.getAttribute("ARQCDS");
		String result = par.getAttribute("cvr");
		String appAcCount = "00";
		String appData = par.getAttribute("9F10");
		String appCount = par.getAttribute("9F36");
		
		String processData = null;
		String result_st = null;
		try {
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			StringWriter writer = new StringWriter();  
			serializer.setOutput(writer);
			// The XML declaration is written with utf-8 and standalone="yes", and the elements
			// follow in the order of the setItem calls below.
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "MW_TRANS_REQ_ROOT");
			serializer.startTag(null, "MW_TRANS_REQ");
			
			
			SerializerUtils.setItem(serializer, null, "TRANCODE", tranCode);
			SerializerUtils.setItem(serializer, null, "QCTYPE", qcType);
			SerializerUtils.setItem(serializer, null, "ICCOUNTNO", icCardNumber);
			SerializerUtils.setItem(serializer, null, "ICMONEY", icMoney);
			SerializerUtils.setItem(serializer, null, "QCMONEY", qcMoney);
			SerializerUtils.setItem(serializer, null, "ZCACCOUNT", zcacCount);
			SerializerUtils.setItem(serializer, null, "PASSWORD", bankCardPwd);
			SerializerUtils.setItem(serializer, null, "CD2", CD2);
			SerializerUtils.setItem(serializer, null, "CD3", CD3);
			SerializerUtils.setItem(serializer, null, "ICID", ICAppID);
			SerializerUtils.setItem(serializer, null, "ARQC", arqc);
			SerializerUtils.setItem(serializer, null, "ARQCDATA", arqcData);
			SerializerUtils.setItem(serializer, null, "RESULT", result);
			SerializerUtils.setItem(serializer, null, "APPACCOUNT", appAcCount);
			SerializerUtils.setItem(serializer, null, "APPDATA", appData);
			SerializerUtils.setItem(serializer, null, "APPCOUNT", appCount);
			SerializerUtils.setItem(serializer, null, "TSMTERNO", bankTransactionId);
			
			serializer.endTag(null, "MW_TRANS_REQ");
			serializer.endTag(null, "MW_TRANS_REQ_ROOT");
			serializer.endDocument();
			processData = writer.toString();
			
			//处理processData的值
			byte[] processData_bytes = processData.getBytes();
			processData = StringUtils.bytesToHexString(processData_bytes);
			
			/**关闭处理流*/
			writer.flush();
			writer.close();
			
			String processCode = ProCode.RLOAD.Code();
			
			JSONObject requestLoad = new JSONObject();
			requestLoad.put("AppID", appId);
			requestLoad.put("TransactionID", transactionId);
			requestLoad.put("ProcessCode", processCode);
			requestLoad.put("ProcessData", processData);
			requestLoad.put("ExtendData", "");
			
			result_st = requestLoad.toString();
			
			// This put runs only after the JSON is built, so a failed build leaves globalVal
			// untouched; getReverseRequest later reads this key as YJYQDLSH.
			globalVal.put("TSMTERNO", bankTransactionId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result_st;
	}
	
	
	
	// 计算卡余额 分转化成元
		public static String getCardBalance(WApplication wapp,
				PaymentTransaction paymentTranInterface) {

			// Returns the card balance as a formatted money string, or null when the card read
			// throws ActionException.
			APDUResponse apduRep = null;
			try {
				apduRep = paymentTranInterface.getCardBalance();
			} catch (ActionException e) {
				Log.w("IC", "getCardBalance error.", e);
				return null;
			}
			byte[] responseBuffer = apduRep.getResponseBuffer();
			// Hex characters 6 to 17 (response bytes 3 to 8) are taken as the balance in cents; a
			// response shorter than nine bytes makes substring throw
			// StringIndexOutOfBoundsException.
			String hexStr = StringUtils.bytesToHexString(responseBuffer);

			Log.d("balance", "卡内余额hexStr>>>" + hexStr);
			// 获取卡余额（分）去掉0
			String str = hexStr.substring(6, 18);
			


			String balance = StringUtils.getNum(str);
			// Dividing by 100 turns cents into yuan, so digits worth 12345 give 123.45 before
			// parseMoney formats it.
			Double d_icBalance = Double.parseDouble(balance)/100;
			String money = StringUtils.parseMoney(d_icBalance);
			return money;
		}
		
		/**
		 * 获得ic卡中的余额
		 * @param wapp
		 * @param paymentTranInterface
		 * @return 金额，只是数字
		 */
		public static String getIcMoneyData(WApplication wapp,
				PaymentTransaction paymentTranInterface) {

			// Reads the same twelve hex digits as getCardBalance but returns them unconverted;
			// parseIcMoney does the conversion later.
			APDUResponse apduRep = null;
			try {
				apduRep = paymentTranInterface.getCardBalance();
			} catch (ActionException e) {
				e.printStackTrace();
				return null;
			}
			byte[] responseBuffer = apduRep.getResponseBuffer();
			String hexStr = StringUtils.bytesToHexString(responseBuffer);

			// 获取卡余额（分）
			String str = hexStr.substring(6, 18);
			
			return str;
		}
		
		
		/**
		 * 讲金额转为所需的形式
		 * @param money
		 * @return
		 * @throws Exception
		 */
		public static String parseIcMoney(String money) throws Exception{
			// A null amount is rejected with a bare Exception rather than a null return.
			if(money == null){
				Exception e = new Exception();
				throw e;
			}
			String str = StringUtils.getNum(money);
			// Same cents-to-yuan step as getCardBalance: an amount of 500 becomes 5.0 before
			// formatting.
			double d_icBalance = Double.parseDouble(str)/100;
			String result = StringUtils.parseMoney(d_icBalance);
			
			return result;
		}
		/**
		 * 调用getLoadCall后的写卡操作
		 * @param secuCode 写卡脚本命令
		 * @param arpc
		 * @param paymentTranInterface
		 * @return 写卡成功 失败
		 */
		public static boolean writeCard(String secuCode,String arpc, PaymentTransaction paymentTranInterface){
			// The last argument is the byte length of the hex ARPC, for example 16 hex characters
			// give 8. Any exception, including a null arpc, makes the method return false.
			boolean result = false;
			try {
				result = paymentTranInterface.afterLoad(
						secuCode, arpc,
						arpc.length() / 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		
		
			/**
			 * Returns true only when transmitRs.status equals "00000000". A reply that fails to
			 * parse, or has no transmitRs or status, returns false.
			 */
			public static boolean reverseIsOk(String result){
				boolean flag = false;
				JSONObject transmitRs;
				try {
					JSONObject json = new JSONObject(result);
					transmitRs = json.getJSONObject("transmitRs");
					String status = transmitRs.getString("status");
					if("00000000".equals(status)){
						flag = true;
					}else{
						flag = false;
					}
				} catch (JSONException e) {
					
					
				}
				
				return flag;
			}
			
			/**
			 * 得到圈存、充值、圈提后返回的数据
			 * @param globalVal
			 * @param loadResponse
			 * @return
			 */
			public static Map<String,String> getLoadInfo(Map<String, String> globalVal,String loadResponse){
				
				// On success the map holds flag "1", "arpc" and "writeCardScript", and eight reply
				// fields are copied into globalVal for the reversal and notify requests. On any
				// other status it holds flag "2", the status and ERRMSG. A JSON or decoding
				// failure returns an empty map with no flag.
				Map<String,String> map = new HashMap<String,String>();
				
				
				try {
					JSONObject json = new JSONObject(loadResponse);
					JSONObject transmitRs = json.getJSONObject("transmitRs");
					String status = transmitRs.getString("status");
					
					
					if("00000000".equals(status)){
						
						 String data = transmitRs.getString("data");
						 //对data中得密文进行解密
						 byte []by = StringUtils.hexStringToBytes(data);// 十六进制转为字节
						 // data is a hex string of UTF-8 XML bytes; ParserUtils then looks up
						 // single tags in it, and an absent tag is stored as null.
						 data = new String(by, "utf-8"); 
						 
						 String arpc = ParserUtils.getString(data, "ARPC");
						 String jiaoben = ParserUtils.getString(data, "JIAOBEN");
					
						 String mls = ParserUtils.getString(data, "MLS");
						 String date = ParserUtils.getString(data, "DATE");
						 String poundage = ParserUtils.getString(data, "POUNDAGE");
						 String qcMoney = ParserUtils.getString(data, "QCMONEY");
						 String ptlsh = ParserUtils.getString(data, "PTLSH");
						 String iddate = ParserUtils.getString(data, "IDDATE");
						 
						 map.put("arpc", arpc);
						 map.put("writeCardScript", jiaoben);
						 map.put("flag", "1");
						 
						 // PTLSH and QCMONEY written here are read back by getReverseRequest;
						 // PTLSH is also read by getNotifyRequest.
						 globalVal.put("ARPC", arpc);
						 globalVal.put("JIAOBEN", jiaoben);
						 globalVal.put("MLS", mls);
						 globalVal.put("DATE", date);
						 globalVal.put("POUNDAGE", poundage);
						 globalVal.put("QCMONEY", qcMoney);
						 globalVal.put("PTLSH", ptlsh);
						 globalVal.put("IDDATE", iddate);
						
					}else{
						 String errMsg = null;
						 String data = transmitRs.getString("data");
						 //对data中得密文进行解密
						 byte []by = StringUtils.hexStringToBytes(data);// 十六进制转为字节
						 data = new String(by, "utf-8");
						 errMsg = ParserUtils.getString(data, "ERRMSG");
						 if(errMsg == null|| errMsg.length() == 0){
							 // When the reply gives no ERRMSG text, the message comes from
							 // Status.getRespMsg for the status code.
							 errMsg = Status.getRespMsg(status);
						 }
						 map.put("status", status);
						 map.put("flag", "2");
						 map.put("ERRMSG", errMsg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				return map;
			}
			
			/**
			 * 得到冲正请求所需的数据
			 * @param cardType
			 * @param appId
			 * @param globalVal
			 * @param transactionId
			 * @return 冲正请求所需的数据
			 */
			public static String getReverseRequest(int cardType,String appId,Map<String, String> globalVal,String transactionId){
				
				// Builds the MW_CZ_REQ reversal request from globalVal. TSMTERNO comes from
				// getLoadRequest, and PTLSH and QCMONEY come from a successful getLoadInfo. It is
				// sent with ProCode.RECHARGE, and any exception makes it return null.
				String tranCode = StringUtils.getReverseTranCode(cardType);
				String qcType = "0";
				String yjyqdlsh = globalVal.get("TSMTERNO");
				String yiclsh = globalVal.get("PTLSH");
				String czMoney = globalVal.get("QCMONEY");
				
				
				String processData = null;
				String processCode = null;
				String processCode_st = null;
				
				try {
					XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
					StringWriter writer = new StringWriter();  
					serializer.setOutput(writer);
					serializer.startDocument("utf-8", true);
					serializer.startTag(null, "MW_CZ_REQ_ROOT");
					serializer.startTag(null, "MW_CZ_REQ");
					
					
					
					SerializerUtils.setItem(serializer, null, "TRANCODE", tranCode);
					SerializerUtils.setItem(serializer, null, "QCTYPE", qcType);
					SerializerUtils.setItem(serializer, null, "YJYQDLSH", yjyqdlsh);
					SerializerUtils.setItem(serializer, null, "YICLSH", yiclsh);
					SerializerUtils.setItem(serializer, null, "CZMONEY", czMoney);
					
					serializer.endTag(null, "MW_CZ_REQ");
					serializer.endTag(null, "MW_CZ_REQ_ROOT");
					serializer.endDocument();
					processData = writer.toString();
					
					/**关闭处理流*/				  
					writer.flush();
					writer.close();
					
					//转为16进制
					processData = StringUtils.bytesToHexString(processData.getBytes());
					// The hex XML is wrapped in the same five-key JSON envelope as the load
					// request.
					processCode = ProCode.RECHARGE.Code();
					
					
					JSONObject loadData = new JSONObject();
					loadData.put("AppID",appId);
					loadData.put("TransactionID", transactionId);
					loadData.put("ProcessCode",processCode);
					loadData.put("ProcessData",processData);
					loadData.put("ExtendData", "");
					processCode_st = loadData.toString();
					return processCode_st;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}  catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			/**
			 * 冲正后返回的结果
			 * @param response
			 * @return
			 */
			public static Map<String,String> getReverseInfo(String response){
				
				// On success the map holds status "00000000", flag "1" and the PTLSH from the
				// reply. Otherwise it holds flag "2", the status and an ERRMSG. A parse failure
				// returns an empty map.
				Map<String,String> map = new HashMap<String,String>();
				String ptlsh = null;
				try {
					JSONObject json = new JSONObject(response);
					JSONObject transmitRs = json.getJSONObject("transmitRs");
					String status = transmitRs.getString("status");
					if("00000000".equals(status)){
						 String data = transmitRs.getString("data");
						 //对data中得密文进行解密
						 byte []by = StringUtils.hexStringToBytes(data);// 十六进制转为字节
						 data = new String(by, "utf-8"); 
						 
						 ptlsh = ParserUtils.getString(data, "PTLSH");
						 map.put("status", "00000000");
						 map.put("flag", "1");
						 map.put("PTLSH", ptlsh);
						 
					}else{
						String errMsg = null;
						 String data = transmitRs.getString("data");
						 //对data中得密文进行解密
						 byte []by = StringUtils.hexStringToBytes(data);// 十六进制转为字节
						 data = new String(by, "utf-8");
						 errMsg = ParserUtils.getString(data, "ERRMSG");
						 if(errMsg == null|| errMsg.length() == 0){
							 errMsg = Status.getRespMsg(status);
						 }
						 map.put("flag", "2");
						 map.put("status", status);
						 map.put("ERRMSG", errMsg);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				return map;
			}
			
			
			/**
			 * @param appId
			 * @param globalVal
			 * @param cardType
			 * @param b 写卡脚本是否执行成功
			 * @param tranId 
			 * @return 通知接口的请求报文
			 */
			public static String getNotifyRequest(String appId,Map<String, String> globalVal,int cardType,boolean b,String tranId){
				// Builds the MW_TZ_REQ notice with ProCode.NLOAD. JBRESULT is "1" when the
				// write-card script succeeded and "2" otherwise, and FUNCCODE is always "1".
				// TCTRADE and PTLSH come from globalVal.
				String tranCode = StringUtils.getNotifyTranCode(cardType);
				String jbResult = null;
				if(b){
					jbResult = "1";
				}else{
					jbResult = "2";
				}
				
				// This class never writes TCTRADE, so the value is whatever the caller put in
				// globalVal; a missing key gives null.
				String tcTRADE = globalVal.get("TCTRADE");
				String funcCode = "1";
				String yiClsh = globalVal.get("PTLSH");
			
				String processData = null;
				String processCode = null;
				String processCode_st = null;
				
				try {
					XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
					StringWriter writer = new StringWriter();  
					serializer.setOutput(writer);
					serializer.startDocument("utf-8", true);
					serializer.startTag(null, "MW_TZ_REQ_ROOT");
					serializer.startTag(null, "MW_TZ_REQ");
					
					
					
					SerializerUtils.setItem(serializer, null, "TRANCODE", tranCode);
					SerializerUtils.setItem(serializer, null, "JBRESULT", jbResult);
					SerializerUtils.setItem(serializer, null, "TCTRADE", tcTRADE);
					SerializerUtils.setItem(serializer, null, "FUNCCODE", funcCode);
					SerializerUtils.setItem(serializer, null, "YICLSH", yiClsh);
					
					serializer.endTag(null, "MW_TZ_REQ");
					serializer.endTag(null, "MW_TZ_REQ_ROOT");
					serializer.endDocument();
					processData = writer.toString();
					
					/**关闭处理流*/				  
					writer.flush();
					writer.close();
					
					//转为16进制
					processData = StringUtils.bytesToHexString(processData.getBytes());
					processCode = ProCode.NLOAD.Code();
					
					
					JSONObject loadData = new JSONObject();
					loadData.put("AppID",appId);
					loadData.put("TransactionID", tranId);
					loadData.put("ProcessCode",processCode);
					loadData.put("ProcessData",processData);
					loadData.put("ExtendData", "");
					processCode_st = loadData.toString();
					return processCode_st;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}  catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reached only when one of the catches above ran.
				return null;
			}
			
			/**
			 * A null or empty reply returns false before any parsing. Otherwise the rule is the
			 * same as reverseIsOk: only status "00000000" counts.
			 */
			public static boolean notifyIsOk(String result){
				boolean flag = false;
				if(result == null || "".equals(result)){
					return flag;
				}
				JSONObject transmitRs = null;
				try {
					JSONObject json = new JSONObject(result);
					transmitRs = json.getJSONObject("transmitRs");
					String status = transmitRs.getString("status");
					if("00000000".equals(status)){
						flag = true;
					}else{
						flag = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return flag;
			}
			

			/**
			 * Builds the USER_QUE_REQ query with ProCode.INQUIRY. accNum is sent as ICCID, icno as
			 * ICCOUNTNO and the hex application identifier as AID. The result stays null if any
			 * step throws.
			 */
			public static String getBankCardNoRequest(String appId,byte[] aid, String icno, String accNum,String tranId){
		    	
		    	String processData = null;
		    	String processCode = null;
		    	String processData_request = null;
		    	
		    	String icid = accNum;
		    	String cardId = StringUtils.bytesToHexString(aid).toUpperCase();
		    	String icCardNo = icno;
		    	String appAccount = "00";

		    	
		    	try {
						XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
						StringWriter writer = new StringWriter();  
						serializer.setOutput(writer);
						serializer.startDocument("utf-8", true);
						serializer.startTag(null, "USER_QUE_REQ_ROOT");
						serializer.startTag(null, "USER_QUE_REQ");
						
						SerializerUtils.setItem(serializer, null, "ICCID", icid);
						SerializerUtils.setItem(serializer, null, "AID", cardId);
						SerializerUtils.setItem(serializer, null, "ICCOUNTNO", icCardNo);
						SerializerUtils.setItem(serializer, null, "APPACCOUNT", appAccount);
						
						serializer.endTag(null, "USER_QUE_REQ");
						serializer.endTag(null, "USER_QUE_REQ_ROOT");
						serializer.endDocument();
						processData = writer.toString();
						
						/**关闭处理流*/
						writer.flush();
						writer.close();
						
						//对processData的处理
						processData = StringUtils.bytesToHexString(processData.getBytes());
						
						processCode = ProCode.INQUIRY.Code();
						
						JSONObject loadData = new JSONObject();
						loadData.put("AppID",appId);
						loadData.put("TransactionID",tranId);
						loadData.put("ProcessCode",processCode);
						loadData.put("ProcessData",processData);
						loadData.put("ExtendData", "");
						
						processData_request = loadData.toString();
						
		    	}  catch (JSONException e) {
						e.printStackTrace();
		    	} catch (XmlPullParserException e) {
						e.printStackTrace();
		    	} catch (IllegalArgumentException e) {
		    		e.printStackTrace();
		    	} catch (IllegalStateException e) {
		    		e.printStackTrace();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	} catch (Exception e) {
					e.printStackTrace();
				}
		    	
		    	return processData_request;
		    }
			
			/**
			 * On status "00000000" it returns flag "1" with MAINACCOUNT from the decoded XML.
			 * Otherwise it returns flag "2" with the status and ERRMSG. A parse failure returns an
			 * empty map.
			 */
			public static Map<String,String> getBankCardNoInfo(String bankCardNoResponse){
				
				Map<String,String> info = new HashMap<String,String>();
				
				JSONObject transmitRs = null;
				try {
					JSONObject json = new JSONObject(bankCardNoResponse);
					transmitRs = json.getJSONObject("transmitRs");
					String status = transmitRs.getString("status");
					
					if("00000000".equals(status)){
						
						 String data = transmitRs.getString("data");
						 //对data中得密文进行解密
						 byte []by = StringUtils.hexStringToBytes(data);// 十六进制转为字节
						 data = new String(by, "utf-8"); 
						 
						 String bankCardNo = ParserUtils.getString(data, "MAINACCOUNT");
						
						 info.put("MAINACCOUNT",bankCardNo);
						 info.put("flag","1");
						
					}else{
						 String errMsg = null;
						 String data = transmitRs.getString("data");
						 //对data中得密文进行解密
						 byte []by = StringUtils.hexStringToBytes(data);// 十六进制转为字节
						 data = new String(by, "utf-8");
						 errMsg = ParserUtils.getString(data, "ERRMSG");
						 if(errMsg == null|| errMsg.length() == 0){
							 errMsg = Status.getRespMsg(status);
						 }
						 info.put("flag", "2");
						 info.put("status", status);
						 info.put("ERRMSG", errMsg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				return info;
			}
}
