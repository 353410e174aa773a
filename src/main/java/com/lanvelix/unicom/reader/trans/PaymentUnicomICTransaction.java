/*
 * Runs a chip-card payment load through the card action held by this object. beforeLoad reads the
 * PDOL (tag 9F38) from the stored AID select response and fills in the amount. It then runs GPO,
 * reads records, fills both CDOLs and sends the first GENERATE AC. It splits the reply into ATC,
 * ARQC and issuer application data and builds the ARQC data source. All results go into the shared
 * attributes map, and afterLoad must run after beforeLoad to verify issuer authentication, send
 * the second GENERATE AC, keep the TC and run the issuer script. Any status word other than 9000
 * stops the flow with an ActionException.
 */
package com.lanvelix.unicom.reader.trans;

import com.lanvelix.unicom.reader.APDUResponse;
import com.lanvelix.unicom.reader.GPOResponse;
import com.lanvelix.unicom.reader.action.BaseICAction;
import com.lanvelix.unicom.reader.exception.ActionException;
import com.lanvelix.unicom.reader.util.Config;
import com.lanvelix.unicom.reader.util.HelperUtils;
import com.lanvelix.unicom.reader.util.HexBinary;
import com.lanvelix.unicom.reader.util.Parameter;

import java.util.Map;
import java.util.Set;

public class PaymentUnicomICTransaction extends BaseICTransaction
{
	private static final Config LOG = Config.getLogger(PaymentUnicomICTransaction.class);

	/**
	 * Card command executor; the same instance is also handed to the base class.
	 */
	private BaseICAction action = null;

	/**
	 * Shared tag-to-value map; taken from getAttributes() in the constructor and again in
	 * beforeLoad, and written by both beforeLoad and afterLoad.
	 */
	private Parameter<String> attributes = null;

	/**
	 * 获取AidSelect指令返回的数据
	 * 
	 * @return byte[]
	 */
	public byte[] getAidSelectBytes()
	{
		return aidSelectBytes;
	}

	/**
	 * 设置AidSelect指令返回的数据
	 * 
	 * @param aidSelectBytes
	 *            void
	 */
	public void setAidSelectBytes(byte[] aidSelectBytes)
	{
		this.aidSelectBytes = aidSelectBytes;
	}

	/**
	 * Raw AID select reply, data followed by the two status-word bytes; it must be set before
	 * beforeLoad is called.
	 */
	private byte[] aidSelectBytes = null;

	public PaymentUnicomICTransaction(BaseICAction action)
	{
		super(action);
		this.action = action;
		this.attributes = this.getAttributes();
	}

	@Override
	public boolean beforeLoad(String hexAuthAmt) throws ActionException
	{
		LOG.debug("hex authorAmt" + hexAuthAmt);

		// 获取AID Select响应
		LOG.debug("aid select response" + HexBinary.encode(getAidSelectBytes()));

		// Step1:组装获取PDOL
		String hexTLPdol;
		try
		{
			// The PDOL template is the 9F38 value in the parsed select data, and parsing fails if
			// the select status word is not 9000.
			hexTLPdol = aidSelectParamter(getAidSelectBytes()).getAttribute("9F38");
		}
		catch (ActionException e)
		{
			// ActionException is rethrown as is, so only other exceptions get wrapped with the
			// step-name prefix; every step below follows this pattern.
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException(new StringBuilder("aidSelect: ").append(e).toString());
		}
		LOG.debug(new StringBuilder("hexTLPdol====").append(hexTLPdol).toString());

		// step1.1 变更PDOL的金额
		String pdolValue;
		try
		{
			// Places the hex authorised amount into the PDOL template, giving the data that GPO
			// sends.
			pdolValue = action.changeTLPDOL(hexAuthAmt, hexTLPdol);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException(new StringBuilder("changeTLPDOL: ").append(e).toString());
		}
		System.out.println(new StringBuilder("pdolValue====").append(pdolValue).toString());

		// step2 执行GPO
		GPOResponse gpoRes;
		try
		{
			gpoRes = icGPO(pdolValue);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException(new StringBuilder("icGPO: ").append(e).toString());
		}

		// step3 循环执行读记录操作
		try
		{
			readRecordData(gpoRes);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException(new StringBuilder("readRecord: ").append(e).toString());
		}

		// step5 组装参数
		Parameter<String> par = getAttributes();
		// The CDOL templates 8C and 8D are read from this map only after the GPO and record steps
		// have run.
		this.attributes = par;

		//step5.1 变更CDOL.1域
		String cdol1TL = par.getAttribute("8C");
		String cdol2TL = par.getAttribute("8D");
		LOG.debug(new StringBuilder("cdol1TL=[").append(cdol1TL).append("],cdol2TL=[").append(cdol2TL).append("]").toString());
		String attribute = par.getAttribute("5F24");
		// 填充金额 变更其他数据 9F02/9F03
		String cdol1Value;
		try
		{
			// Both CDOLs are filled with the same amount, an empty second value and the current
			// attribute map.
			cdol1Value = action.changeTLCDOL(hexAuthAmt, cdol1TL, "", this.attributes);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException(new StringBuilder("changeTLCDOL1: ").append(e).toString());
		}
		// step5.2变更CDOL.2域
		String cdol2Value;
		try
		{
			cdol2Value = action.changeTLCDOL(hexAuthAmt, cdol2TL, "", this.attributes);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException(new StringBuilder("changeTLCDOL2: ").append(e).toString());
		}

		System.out.println(new StringBuilder("cdol1Value====").append(cdol1Value).toString());
		System.out.println(new StringBuilder("cdol2Value====").append(cdol2Value).toString());

		String aip = gpoRes.getHexAIP();
		// The AIP is stored under 82 because builderARQCDataSource requires it; cdol2 is kept for
		// the second GENERATE AC in afterLoad.
		this.attributes.setAttribute("82", aip);
		this.attributes.setAttribute("cdol1", cdol1Value);
		this.attributes.setAttribute("cdol2", cdol2Value);

		// step6 生成ARQC
		APDUResponse response;
		try
		{
			// First GENERATE AC uses P1 "80" with the filled CDOL1 data.
			response = action.generateAC("80", cdol1Value);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException(new StringBuilder("generateAC: ").append(e).toString());
		}
		String generateACSW = response.getResponseSw();

		// A non-9000 status aborts before the reply is parsed.
		if (!generateACSW.equals("9000"))//error
		{
			throw new ActionException(new StringBuilder("生成ARQC的返回状态 为 [").append(generateACSW).append("]").toString());
		}

		String generateARQCResult = response.getResponseStrData();

		// The reply is a hex string whose second byte (chars 2-4) gives the byte length of what
		// follows. For example, "20" means 32 bytes, so the total must be 32*2+4 = 68 hex chars,
		// and any other length is rejected.
		int total = generateARQCResult.length();
		String hexAfterLen = generateARQCResult.substring(2, 4);
		int afterLen = Integer.parseInt(hexAfterLen, 16);
		if (total != (afterLen * 2 + 4)) throw new ActionException("生成ARQC的返回数据异常");
		// Chars 6-10 are two bytes, stored as the ATC (9F36).
		String atc = generateARQCResult.substring(6, 10);
		this.attributes.setAttribute("9F36", atc);

		// Chars 10-26 are eight bytes, stored under both ARQC and 9F26.
		String arqc = generateARQCResult.substring(10, 26);

		this.attributes.setAttribute("ARQC", arqc);
		this.attributes.setAttribute("9F26", arqc);

		// Everything after char 26 is treated as the issuer application data.
		String issuserData = generateARQCResult.substring(26);
		System.out.println(new StringBuilder("issuserData9F10的完整数据====").append(issuserData).toString());

		// 校验应该由07开头
		if (!issuserData.startsWith("07")) throw new ActionException("9F10返回数据格式错误，应该以07开头");

		// The key index is the byte right after the leading 07 (chars 2-4), and the CVR is the
		// four bytes at chars 6-14. For example, with "0701..." the key index is "01".
		String securityKeyIndex = issuserData.substring(2, 4);
		this.attributes.setAttribute("keyIndex", securityKeyIndex);
		String cvr = issuserData.substring(6, 14);
		this.attributes.setAttribute("9F10", issuserData);

		/*
		 * builder arqc 数据源
		 */
		StringBuffer arqcDataSource = new StringBuffer();

		LOG.debug(new StringBuilder("before load ARQC= ").append(generateARQCResult).toString());

		try
		{
			// Missing tags make the builder throw IllegalArgumentException, which is wrapped here
			// as an ActionException prefixed "builderARQC:".
			builderARQCDataSource(arqcDataSource, this.attributes, cvr);
		}
		catch (Exception e)
		{
			throw new ActionException(new StringBuilder("builderARQC: ").append(e).toString());
		}

		// parameter循环打印参数信息
		Set<Map.Entry<String, String>> set = this.attributes.entrySet();
		// Logs every collected attribute at debug level.
		for (Map.Entry<String, String> entry : set)
		{
			String key = entry.getKey();
			String value = entry.getValue();
			LOG.debug(new StringBuilder("读记录数据返回结果 key=[").append(key).append("],value=[").append(value).append("]").toString());
		}
		return true;
	}

	@Override
	public boolean beforeLoad(String dfName, String hexAuthAmt, boolean isLock, Object wapp) throws ActionException
	{
		try
		{
			// The DF name, lock flag and wapp arguments are ignored; only the amount is used.
			return beforeLoad(hexAuthAmt);
		}
		catch (ActionException e)
		{
			throw e;
		}
	}

	/**
	 * 
	 * 描述: aid select返回数据解析
	 * 
	 * @param aidResponse
	 * @return Parameter<String>
	 * @throws ActionException
	 * @see Parameter<String>
	 */
	private Parameter<String> aidSelectParamter(byte[] aidResponse) throws ActionException
	{
		// The reply needs at least two bytes: the last two are split off as the status word and
		// the rest is the data.
		byte[] realBytes = new byte[aidResponse.length - 2];
		byte[] swBytes = new byte[2];
		System.arraycopy(aidResponse, 0, realBytes, 0, realBytes.length);
		System.arraycopy(aidResponse, aidResponse.length - 2, swBytes, 0, 2);

		String hexRealResData = HexBinary.encode(realBytes);

		Parameter<String> keyValues = new Parameter<String>();

		// 选择文件的返回数据
		LOG.debug("select data:" + hexRealResData);

		keyValues.setAttribute("SELECT", hexRealResData);
		keyValues.setAttribute("SW", HexBinary.encode(swBytes));

		// 获取SW状态码，判断正误
		String aidSelectSW = HexBinary.encode(swBytes);
		// 判断返回状态码，正确则继续流程，错误则结束
		if (!aidSelectSW.equals("9000")) throw new ActionException("AID select record command response is [" + aidSelectSW + "]");

		String aidSelectRecord = hexRealResData;

		// The result holds only the TLVs parsed from the data part; the SELECT and SW entries
		// above go to a separate map that is not returned.
		Parameter<String> aidSelectValues = HelperUtils.parseADFResTlvS(aidSelectRecord);

		return aidSelectValues;
	}

	/**
	 * 
	 * 描述: 构建生成ARQC的数据源
	 * 
	 * @param arqcDataSource
	 * @param attributes
	 * @param cvr
	 * @return void
	 * @see StringBuffer
	 *      Parameter<String>
	 */
	private void builderARQCDataSource(StringBuffer arqcDataSource, Parameter<String> attributes, String cvr)
	{
		/*
		 * 产生ARQC的数据源: tag=[9F02]+tag=[9F03]+tag=[9F1A]+tag=[95]+tag=[5F2A]+tag=[
		 * 9A]+tag=[9C]+tag=[9F37]+应用表达(AIP)+交易轮次(ATC)+CVR(取自tag=[9F10])
		 */
		String tag9F02 = attributes.getAttribute("9F02");
		String tag9F03 = attributes.getAttribute("9F03");
		String tag9F1A = attributes.getAttribute("9F1A");
		String tag95 = attributes.getAttribute("95");
		String tag5F2A = attributes.getAttribute("5F2A");
		String tag9A = attributes.getAttribute("9A");
		String tag9C = attributes.getAttribute("9C");
		String tag9F37 = attributes.getAttribute("9F37");
		String tag82 = attributes.getAttribute("82");
		String tag9F36 = attributes.getAttribute("9F36");
		String cvrValue = cvr;

		// Each required value must be non-null, or an IllegalArgumentException naming the tag is
		// thrown; the CVR check reports it as 9F10.
		if (tag9F02 == null) throw new IllegalArgumentException("tag=[9F02]的值不能为空!");
		if (tag9F03 == null) throw new IllegalArgumentException("tag=[9F03]的值不能为空!");
		if (tag9F1A == null) throw new IllegalArgumentException("tag=[9F1A]的值不能为空!");
		if (tag95 == null) throw new IllegalArgumentException("tag=[95]的值不能为空!");
		if (tag5F2A == null) throw new IllegalArgumentException("tag=[5F2A]的值不能为空!");
		if (tag9A == null) throw new IllegalArgumentException("tag=[9A]的值不能为空!");
		if (tag9C == null) throw new IllegalArgumentException("tag=[9C]的值不能为空!");
		if (tag9F37 == null) throw new IllegalArgumentException("tag=[9F37]的值不能为空!");
		if (tag82 == null) throw new IllegalArgumentException("tag=[82]的值不能为空!");
		if (tag9F36 == null) throw new IllegalArgumentException("tag=[9F36]的值不能为空!");
		if (cvrValue == null) throw new IllegalArgumentException("tag=[9F10]的值不能为空!");

		// Values are joined with no separators in this fixed order, added to the caller's buffer
		// and also stored under ARQCDS.
		arqcDataSource.append(tag9F02).append(tag9F03).append(tag9F1A).append(tag95).append(tag5F2A).append(tag9A).append(tag9C).append(tag9F37).append(tag82)
				.append(tag9F36).append(cvrValue);
		LOG.debug("arqcDataSource:" + arqcDataSource.toString());
		attributes.setAttribute("ARQCDS", arqcDataSource.toString());
	}

	@Override
	public APDUResponse getCardBalance() throws ActionException
	{
		try
		{
			// Forwards to the action, wrapping non-ActionException failures with a
			// "getCardBalance:" prefix.
			return action.getCardBalance();
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException("getCardBalance: " + e);
		}
	}

	@Override
	public boolean afterLoad(String hexIssuerScript, String authData, int authDataLength) throws ActionException
	{
		APDUResponse response;
		try
		{
			// Sends the issuer authentication data with its length, and the result must have
			// status 9000 before the flow goes on.
			response = action.issueAuth(authData, authDataLength);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException("issueAuth: " + e);
		}
		// APDU_issueAuth_1: 发卡行认证
		String strSW = response.getResponseSw();
		if (!strSW.equals("9000")) { throw new ActionException("ARPC验证返回状态异常,异常sw为[" + strSW + "]"); }

		// Reads the cdol2 value saved by beforeLoad, so afterLoad depends on that call; the four
		// hex chars 3030 are put in front of it.
		String cdol2Value = this.getAttributes().getAttribute("cdol2");
		cdol2Value = "3030" + cdol2Value;

		// 使用CDOL2数据执行GENERATE AC命令
		APDUResponse response1;
		try
		{
			// Second GENERATE AC uses P1 "40" with the extended CDOL2 data.
			response1 = action.generateAC("40", cdol2Value);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException("generateAC: " + e);
		}
		// 校验GENERATE AC命令的返回状态
		String tcSW = response1.getResponseSw();
		if (!tcSW.equals("9000")) { throw new ActionException("返回交易确认报文返回状态异常,异常sw为[" + tcSW + "]"); }
		// This needs at least 26 hex characters of response data. Characters 10-26 are taken as
		// the TC.
		String tc = response1.getResponseStrData().substring(10, 26);
		this.attributes.setAttribute("TC", tc);

		// EXECUTE SCRIPT
		// APDU_ExecuteScript_1: 发卡脚本处理
		String runIssuerScriptSW;
		try
		{
			// The issuer script result is a status-word string, and anything other than "9000"
			// fails the load.
			runIssuerScriptSW = action.runIssuerScript(hexIssuerScript);
		}
		catch (ActionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ActionException("runIssuerScript: " + e);
		}
		// 发卡脚本 9000表示成功 其余均为异常
		if (!runIssuerScriptSW.equals("9000")) { throw new ActionException("执行发卡行脚本返回状态异常,异常sw为[" + runIssuerScriptSW + "]"); }
		return true;
	}

}
