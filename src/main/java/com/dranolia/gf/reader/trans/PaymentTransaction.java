/*
 * Runs the card side of a load. beforeLoad takes the PDOL from a stored application-select
 * response, sends GPO, reads the AFL records, asks for a first cryptogram and splits the reply
 * into fields. afterLoad checks issuer authentication, asks for the second cryptogram and runs the
 * issuer script. All results go into one Parameter map shared with Transaction, so the records
 * readRecordData merges are read from the same map here. setAidSelectBytes must be called before
 * beforeLoad, and beforeLoad must succeed before afterLoad, which reads the cdol2 value it saved.
 */
package com.dranolia.gf.reader.trans;

import com.dranolia.gf.reader.APDUResponse;
import com.dranolia.gf.reader.GPOResponse;
import com.dranolia.gf.reader.action.ICAction;
import com.dranolia.gf.reader.exception.ActionException;
import com.dranolia.gf.reader.util.Config;
import com.dranolia.gf.reader.util.HelperUtils;
import com.dranolia.gf.reader.util.HexBinary;
import com.dranolia.gf.reader.util.Parameter;

import java.util.Map;
import java.util.Set;

public class PaymentTransaction extends Transaction {
	/**
	 * After construction this refers to the same map object the base class fills.
	 */
	private Parameter<String> attributes = null;
	/**
	 * Raw select response with the status word in its last two bytes; beforeLoad needs it set.
	 */
	private byte[] aidSelectBytes = null;

	public byte[] getAidSelectBytes() {
		return aidSelectBytes;
	}

	public void setAidSelectBytes(byte[] aidSelectBytes) {
		this.aidSelectBytes = aidSelectBytes;
	}

	public PaymentTransaction(ICAction action) {
		super(action);
		// Field initializers run after super(action) and set this field to null, so it is assigned
		// again here; the base class keeps its own private reference.
		this.action = action;
		this.attributes = getAttributes();
	}

	private static final Config LOG = Config.getLogger(PaymentTransaction.class);

	private ICAction action = null;

	public boolean beforeLoad(String dfName, String hexAuthAmt, boolean isLock, Object wapp) throws ActionException{
		LOG.debug("aid select response"+HexBinary.encode(getAidSelectBytes()));
		// Tag 9F38 of the select reply is the template that changeTLPDOL turns, together with the
		// amount, into the data icGPO sends.
		String hexTLPdol = aidSelectParamter(getAidSelectBytes()).getAttribute("9F38");
		
		LOG.debug("hexTLPdol===="+hexTLPdol);
		String pdolValue = action.changeTLPDOL(hexAuthAmt, hexTLPdol);
		GPOResponse gpoRes = icGPO(pdolValue);

		readRecordData(gpoRes);

		Parameter<String> par = this.getAttributes();
		Set<Map.Entry<String, String>> set = par.entrySet();
		
		for (Map.Entry<String, String> entry : set) {
			String key = entry.getKey();
			String value = entry.getValue();
			LOG.debug("读记录数据返回结果 key=["+key+"],value=["+value+"]");

		}

		// 8C and 8D come from the AFL records just merged into the map; the 5F24 value is only
		// printed.
		String cdol1TL = par.getAttribute("8C");
		String cdol2TL = par.getAttribute("8D");
		String expiraDate = par.getAttribute("5F24");
		
		String cdol1Value = action.changeTLCDOL(hexAuthAmt, cdol1TL,"", par);
		String cdol2Value = action.changeTLCDOL(hexAuthAmt, cdol2TL,"", par);

		System.out.println("cdol1Value===="+cdol1Value);
		System.out.println("cdol2Value===="+cdol2Value);
		System.out.println("expiraDate===="+expiraDate);
		String aip = gpoRes.getHexAIP();

		// Stored so that builderARQCDataSource finds tag 82 and afterLoad finds cdol2 later.
		attributes.setAttribute("82", aip);
		attributes.setAttribute("cdol1", cdol1Value);
		attributes.setAttribute("cdol2", cdol2Value);

		// 生成ARQC

		Parameter<String> generateACRes = action.generateAC("80", cdol1Value);
		// P1 80 asks for the first cryptogram with the CDOL1 data; any status other than 9000
		// throws.
		String generateACSW = generateACRes.getAttribute("SW");

		if (!generateACSW.equals("9000")) {
			throw new ActionException("生成ARQC的返回状态 为"+" [" + generateACSW + "]");
		}

		String generateARQCResult = generateACRes
				.getAttribute("generateACResult");

		// The second byte is taken as the byte count of everything after the first two bytes. A
		// length byte of 12 means 18 bytes, so the hex string must be 18 * 2 + 4 = 40 characters.
		int total = generateARQCResult.length();
		String hexAfterLen = generateARQCResult.substring(2, 4);
		int afterLen = Integer.parseInt(hexAfterLen, 16);
		if (total != afterLen * 2 + 4) {
			throw new ActionException("生成ARQC的返回数据异常");
		}

		// One byte after the header is skipped. Hex characters 6 to 9 are kept as the ATC, 10 to
		// 25 (eight bytes) as the ARQC, and everything from 26 on as the issuer data.
		String atc = generateARQCResult.substring(6, 10);

		attributes.setAttribute("9F36", atc);

		String arqc = generateARQCResult.substring(10, 26);
		
		
		attributes.setAttribute("arqc", arqc);
		

		String issuserData = generateARQCResult.substring(26);

		
		
		System.out.println("issuserData9F10的完整数据===="+issuserData);

		// The issuer data must open with byte 07. The next byte is kept as the key index, one byte
		// is skipped, and the following four bytes are stored as the CVR.
		if (!issuserData.startsWith("07")) {
			throw new RuntimeException("9F10返回数据格式错误，应该以07开头");
		}
		String securityKeyIndex = issuserData.substring(2, 4);
		attributes.setAttribute("keyIndex", securityKeyIndex);

		String cvr = issuserData.substring(6, 14);
		attributes.setAttribute("cvr", cvr);
		
		attributes.setAttribute("9F10", issuserData);
		StringBuffer arqcDataSource = new StringBuffer();
		// Builds the ARQC input and stores it in the map under ARQCDS.
		builderARQCDataSource(arqcDataSource, attributes, cvr);
		return true;
	}

	private Parameter<String> aidSelectParamter(byte[] aidResponse)  throws ActionException {
		// Splits off the trailing two-byte status word. A response shorter than two bytes gives a
		// negative array size and throws.
		byte[] realBytes = new byte[aidResponse.length - 2];
		byte[] swBytes = new byte[2];

		System.arraycopy(aidResponse, 0, realBytes, 0, realBytes.length);
		System.arraycopy(aidResponse, aidResponse.length - 2, swBytes, 0, 2);
		String hexRealResData = HexBinary.encode(realBytes);

		Parameter<String> keyValues = new Parameter<String>();
		LOG.debug("select data:" + hexRealResData);
		keyValues.setAttribute("SELECT", hexRealResData);
		keyValues.setAttribute("SW", HexBinary.encode(swBytes));

		String aidSelectSW = HexBinary.encode(swBytes);
		if (!aidSelectSW.equals("9000"))
			throw new ActionException("AID select record command response is" + " ["
					+ aidSelectSW + "]");

		String aidSelectRecord = hexRealResData;

		Parameter<String> aidSelectValues=HelperUtils.parseADFResTlvS(aidSelectRecord) ;
		return aidSelectValues;
	}

	private void builderARQCDataSource(StringBuffer arqcDataSource,
			Parameter<String> attributes, String cvr) {

		// Every value comes from the shared map. If any of the eleven is missing, an
		// IllegalArgumentException names its tag, with the CVR reported as 9F10.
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

		if (tag9F02 == null) {
			throw new IllegalArgumentException("tag=[9F02]的值不能为空!");
		}

		if (tag9F03 == null) {
			throw new IllegalArgumentException("tag=[9F03]的值不能为空!");
		}

		if (tag9F1A == null) {
			throw new IllegalArgumentException("tag=[9F1A]的值不能为空!");
		}

		if (tag95 == null) {
			throw new IllegalArgumentException("tag=[95]的值不能为空!");
		}

		if (tag5F2A == null) {
			throw new IllegalArgumentException("tag=[5F2A]的值不能为空!");
		}

		if (tag9A == null) {
			throw new IllegalArgumentException("tag=[9A]的值不能为空!");
		}

		if (tag9C == null) {
			throw new IllegalArgumentException("tag=[9C]的值不能为空!");
		}

		if (tag9F37 == null) {
			throw new IllegalArgumentException("tag=[9F37]的值不能为空!");
		}

		if (tag82 == null) {
			throw new IllegalArgumentException("tag=[82]的值不能为空!");
		}

		if (tag9F36 == null) {
			throw new IllegalArgumentException("tag=[9F36]的值不能为空!");
		}

		if (cvrValue == null) {
			throw new IllegalArgumentException("tag=[9F10]的值不能为空!");
		}

		// The hex values are joined in this fixed order with no separators.
		arqcDataSource.append(tag9F02).append(tag9F03).append(tag9F1A)
				.append(tag95).append(tag5F2A).append(tag9A).append(tag9C)
				.append(tag9F37).append(tag82).append(tag9F36)
				.append(cvrValue);

		attributes.setAttribute("ARQCDS", arqcDataSource.toString());
	}
	/**
	 * 获取卡余额
	 */
	public APDUResponse getCardBalance() throws ActionException{
		return action.getCardBalance();
	}
	
	/**
	 * 读取卡号
	 */
	public String getCardNo() throws ActionException{
		return action.getCardNo();
	}

	public boolean afterLoad(String hexIssuerScript,
			String authData, int authDataLenght) throws ActionException{

		// Issuer authentication runs first, and the card is asked for the second cryptogram only
		// after status 9000.
		String authIssueSW = action.issueAuth(authData,
				authDataLenght);
		if (!authIssueSW.equals("9000"))
			throw new ActionException("ARPC验证返回状态异常,"
					+ "异常sw为[" + authIssueSW + "]");

		Parameter<String> mapParamters = this.getAttributes();

		String cdol2Value = mapParamters.getAttribute("cdol2");

		// The cdol2 value saved by beforeLoad gets a fixed two-byte prefix before it is sent with
		// P1 40.
		cdol2Value = "3030" + cdol2Value;

		Parameter<String> tcParamters = action.generateAC("40", cdol2Value);
		String tcSW = tcParamters.getAttribute("SW");
		if (!tcSW.equals("9000")) {
			throw new ActionException("返回交易确认报文返回状态异常,"
					+ "异常sw为[" + tcSW + "]");
		}
		// The second cryptogram reply is stored in the shared map for later readers.
		mapParamters.setAttribute("generateACResult",
				tcParamters.get("generateACResult"));

		// The issuer script runs last, and its status must also be 9000.
		String runIssuerScriptSW = action.runIssuerScript(hexIssuerScript);

		if (!runIssuerScriptSW.equals("9000")) {
			throw new ActionException("执行发卡行脚本返回状态异常,"
					+ "异常sw为[" + runIssuerScriptSW + "]");
		}

		return true;
	}
	
}
