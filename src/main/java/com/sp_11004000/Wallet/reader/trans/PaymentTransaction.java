/*
 * Runs the card side of an EMV-style load in two calls that share the attributes Parameter.
 * beforeLoad parses the stored SELECT response for the PDOL (9F38) and sends GPO. It then reads
 * records, builds CDOL1 and CDOL2 data, and requests an ARQC with GENERATE AC. From that reply it
 * stores the ATC, the ARQC, the issuer data and an ARQC data string. afterLoad then runs issuer
 * authentication, requests a TC with the stored "cdol2" data and runs the issuer script. Any
 * non-9000 status word stops the flow with an ActionException.
 */
package com.sp_11004000.Wallet.reader.trans;

import com.sp_11004000.Wallet.reader.APDUResponse;
import com.sp_11004000.Wallet.reader.GPOResponse;
import com.sp_11004000.Wallet.reader.action.ICAction;
import com.sp_11004000.Wallet.reader.exception.ActionException;
import com.sp_11004000.Wallet.reader.util.Config;
import com.sp_11004000.Wallet.reader.util.HelperUtils;
import com.sp_11004000.Wallet.reader.util.HexBinary;
import com.sp_11004000.Wallet.reader.util.Parameter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PaymentTransaction extends Transaction {

	private static final Config LOG = Config.getLogger(PaymentTransaction.class);

	private ICAction action = null;
	private Parameter attributes = null;
	/**
	 * Raw SELECT response, with its two status-word bytes at the end. It must be set before
	 * beforeLoad.
	 */
	private byte[] aidSelectBytes = null;

	public byte[] getAidSelectBytes() {
		LOG.debug(HexBinary.encode(aidSelectBytes));
		return aidSelectBytes;
	}
	public void setAidSelectBytes(byte[] aidSelectBytes) {
		LOG.debug(HexBinary.encode(aidSelectBytes));
		this.aidSelectBytes = aidSelectBytes;
	}

	public PaymentTransaction(ICAction action) {
		super(action);
		this.action = action;
		// Taken from the superclass at construction. beforeLoad replaces it after the record
		// reads.
		this.attributes = getAttributes();
	}

	@Override
	public boolean beforeLoad(String hexAuthAmt) throws ActionException {
		// 发送终端交易基本GPO指令，获取应用交易数据

		LOG.debug("aid select response"
				+ HexBinary.encode(this.getAidSelectBytes()));
		// The PDOL is read from the parsed SELECT data and passed on as is, even when the card
		// sent none.
		String hexTLPdol = (String) this
				.aidSelectParamter(this.getAidSelectBytes()).getAttribute("9F38");
		LOG.debug("hexTLPdol===="+hexTLPdol);
		// 组织生成终端参数数据及AC命令 ,指定命令签名长度
		String pdolValue = action.changeTLPDOL(hexAuthAmt, hexTLPdol);
		GPOResponse gpoRes = icGPO(pdolValue);

		readRecordData(gpoRes);
		// The attribute set is fetched again after the record reads. From here on it is the one
		// searched for 8C, 8D and 5F24 and updated with results.
		Parameter par= getAttributes();
		this.attributes=par;
		Set set=par.entrySet();
		Iterator iterator=set.iterator();
		while(iterator.hasNext()){
			Map.Entry entry=(Map.Entry)iterator.next();
			String key=(String)entry.getKey();
			String value=(String)entry.getValue();
			LOG.debug("读记录数据返回结果  key=["+key+"],value=["+value+"]");
		}

		String cdol1TL = (String)par.getAttribute("8C");
		String cdol2TL = (String)par.getAttribute("8D");
		LOG.debug("cdol1TL=["+cdol1TL+"],cdol2TL=["+cdol2TL+"]");
		
		String expiraDate = (String) par.getAttribute("5F24");

		// 生成组合成AC数据命令
		String cdol1Value = action.changeTLCDOL(hexAuthAmt, cdol1TL, "", par);
		// CDOL2 data is built now but only used later: it is stored as "cdol2" for the second
		// GENERATE AC in afterLoad.
		String cdol2Value = action.changeTLCDOL(hexAuthAmt, cdol2TL, "", par);
		System.out.println("cdol1Value===="+cdol1Value);
		System.out.println("cdol2Value===="+cdol2Value);
		System.out.println("expiraDate===="+expiraDate);
		String aip = gpoRes.getHexAIP();
		// The AIP is stored under tag 82 because builderARQCDataSource requires it.
		attributes.setAttribute("82", aip);
		attributes.setAttribute("cdol1", cdol1Value);
		attributes.setAttribute("cdol2", cdol2Value);
	
		// 生成应用密文ARQC
		APDUResponse response = action.generateAC("80", cdol1Value);
		String generateACSW = response.getResponseSw();

		if (!generateACSW.equals("9000"))
			throw new ActionException(
					"生成ARQC的返回状态 为 [" + generateACSW + "]");
		
		String generateARQCResult = response.getResponseStrData();

		// The reply is a hex string: one tag byte, one length byte, then the value. For example,
		// length byte 1E (30) requires 30*2+4 = 64 hex characters in total. Only this one-byte
		// length form can pass the check.
		int total = generateARQCResult.length();
		// 获得tag77的值长度
		String hexAfterLen = generateARQCResult.substring(2, 4);
		int afterLen = Integer.parseInt(hexAfterLen, 16);
		
		if (total != afterLen * 2 + 4)// 这里应该是4,因为77和长度都要占一个字节
			throw new ActionException("生成ARQC的返回数据异常");

		// Bytes 3 and 4 are taken as the ATC, and bytes 5 to 12 (8 bytes) as the ARQC. Everything
		// from byte 13 on is treated as issuer application data.
		String atc = generateARQCResult.substring(6, 10);
		attributes.setAttribute("9F36", atc);

		String arqc = generateARQCResult.substring(10, 26);
		attributes.setAttribute("ARQC", arqc);
		attributes.setAttribute("9F26", arqc);
		// arqc发卡行数据
		String issuserData = generateARQCResult.substring(26);
		System.out.println("issuserData9F10的完整数据===="+issuserData);
		// 目前9F10只支持07格式
		if(!issuserData.startsWith("07")){
			throw new RuntimeException("9F10返回数据格式错误，应该以07开头");
		}
		// For issuer data "07010A03A00000", the key index is "01" and the CVR taken on the next
		// line is "03A00000" (characters 6 to 13, four bytes).
		String securityKeyIndex = issuserData.substring(2, 4);
		
		attributes.setAttribute("keyIndex", securityKeyIndex);
		
		String cvr = issuserData.substring(6, 14);
		// 发卡行数据
		attributes.setAttribute("9F10", issuserData);

		// builderARQCDataSource fills this buffer and stores the result as "ARQCDS". The method
		// either returns true or throws.
		StringBuffer arqcDataSource = new StringBuffer();
		LOG.debug("before load ARQC= " + generateARQCResult);
		builderARQCDataSource(arqcDataSource, attributes, cvr);
		return true;
	}

	@Override
	public boolean beforeLoad(String dfName, String hexAuthAmt, boolean isLock, Object wapp) throws ActionException {
		return beforeLoad(hexAuthAmt);
	}

	private Parameter aidSelectParamter(byte[] aidResponse)
			throws ActionException {

		// The response must hold at least the two status-word bytes. A shorter array makes this
		// allocation fail with a negative size.
		byte[] realBytes = new byte[aidResponse.length - 2];
		byte[] swBytes = new byte[2];

		System.arraycopy(aidResponse, 0, realBytes, 0, realBytes.length);
		System.arraycopy(aidResponse, aidResponse.length - 2, swBytes, 0, 2);
		String hexRealResData = HexBinary.encode(realBytes);
		Parameter keyValues = new Parameter();

		LOG.debug("select data:" + hexRealResData);
		keyValues.setAttribute("SELECT", hexRealResData);
		keyValues.setAttribute("SW", HexBinary.encode(swBytes));

		String aidSelectSW = HexBinary.encode(swBytes);

		if (!aidSelectSW.equals("9000"))
			throw new ActionException("AID select record command response is ["
					+ aidSelectSW + "]");

		// Only the data part, without the status word, is parsed into the returned tags.
		Parameter aidSelectValues = HelperUtils.parseADFResTlvS(hexRealResData);

		return aidSelectValues;
	}

	private void builderARQCDataSource(StringBuffer arqcDataSource,
			Parameter attributes, String cvr) {
		
		String tag9F02 = (String) attributes.getAttribute("9F02");
		String tag9F03 = (String) attributes.getAttribute("9F03");
		String tag9F1A = (String) attributes.getAttribute("9F1A");
		String tag95 = (String) attributes.getAttribute("95");
		String tag5F2A = (String) attributes.getAttribute("5F2A");
		String tag9A = (String) attributes.getAttribute("9A");
		String tag9C = (String) attributes.getAttribute("9C");
		String tag9F37 = (String) attributes.getAttribute("9F37");
		String tag82 = (String) attributes.getAttribute("82");
		String tag9F36 = (String) attributes.getAttribute("9F36");
		String cvrValue = cvr;
		// Each value must already be in attributes. The checks run in order, so the exception
		// names the first missing tag.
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

		// The values are joined as hex strings with no separators, in a fixed order: 9F02, 9F03,
		// 9F1A, 95, 5F2A, 9A, 9C, 9F37, 82, 9F36, then the CVR. Whoever checks the ARQC must
		// concatenate in the same order.
		arqcDataSource.append(tag9F02).append(tag9F03).append(tag9F1A)
				.append(tag95).append(tag5F2A).append(tag9A).append(tag9C)
				.append(tag9F37).append(tag82).append(tag9F36).append(cvrValue);

		LOG.debug("arqcDataSource:" + arqcDataSource.toString());
		attributes.setAttribute("ARQCDS", arqcDataSource.toString());
	}

	@Override
	public APDUResponse getCardBalance() throws ActionException {
		return action.getCardBalance();
	}

	@Override
	public boolean afterLoad(String hexIssuerScript, String authData,
			int authDataLength) throws ActionException {
		/*
		 * 访问发卡行认证
		 */
		APDUResponse response = action.issueAuth(authData, authDataLength);
		String strSW = response.getResponseSw();
		if (!strSW.equals("9000"))
			throw new ActionException("ARPC验证返回状态异常,异常sw为["+strSW+"]"); // ARPC验证返回状态异常
		/*
		 * 生成TC命令,获取应用交易确认报文
		 */
		String cdol2Value = (String) getAttributes().getAttribute("cdol2");
		// Prepends 3030 (ASCII "00") to the CDOL2 data that beforeLoad stored.
		cdol2Value = "3030" + cdol2Value;
		// In EMV, P1 40 asks the card for a TC.
		response = action.generateAC("40", cdol2Value);
		String tcSW = response.getResponseSw();
		if (!tcSW.equals("9000"))
			throw new ActionException("返回交易确认报文返回状态异常,异常sw为["+tcSW+"]"); // 返回交易确认报文返回状态异常
		// The TC is taken from the same character offsets as the ARQC in the first reply. No
		// length check is done here.
		String tc = response.getResponseStrData().substring(10, 26);
		attributes.setAttribute("TC", tc);
		/*
		 * 发送发卡行脚本指令
		 */
		try {

			String runIssuerScriptSW = action.runIssuerScript(hexIssuerScript);
			if (!runIssuerScriptSW.equals("9000"))
				throw new ActionException("执行发卡行脚本返回状态异常,异常sw为["+runIssuerScriptSW+"]");// 返回脚本执行返回状态异常

		} catch (Exception e) {
			throw new ActionException(e.toString());
		}

		return true;
	}
}
