/*
 * Runs a two-phase chip payment on top of TransactionLogReader, with ICAction issuing the card
 * commands. beforeLoad needs the AID SELECT reply stored beforehand through setAidSelectBytes.
 * From it, beforeLoad takes the PDOL, runs GPO and reads the records, builds CDOL1 and CDOL2 data,
 * and requests the first cryptogram. It then stores ATC, ARQC, issuer application data and the
 * concatenated ARQC input string in the attributes container. afterLoad runs issuer authentication
 * with the ARPC, a second GENERATE AC using the stored cdol2 value, and finally the issuer script,
 * so it depends on beforeLoad having succeeded first.
 */
package com.brarator.reader.trans;

import com.brarator.reader.APDUResponse;
import com.brarator.reader.action.ICAction;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.util.Config;
import com.brarator.reader.util.Parameter;
import com.sylador.GpoResponse;
import com.sylador.HexUtil;
import com.sylador.TlvUtil;
import com.sylador.TransactionLogReader;

import java.util.Iterator;
import java.util.Map;

/**
 * @Describe 通过继承TransactionLogReader抽象类了解金融交易流程
 */
public class PaymentTransaction  extends TransactionLogReader{
    
	/**
	 * logger生成
	 */
	private static final Config logger = Config.getLogger(PaymentTransaction.class);
	
	/**
	 * 金融交易IC卡操作定义
	 */
	private ICAction action = null;
	
	/**
	 * 存储金融交易信息值的容器
	 */
	private Parameter<String> attributes = null;
	
	/**
	 * 存储选中公共/应用AID的响应,用于Application 层的 命令
	 */
	private byte[] aidSelectBytes = null;
	
	
	/**
	 * 构造函数
	 * @param action IC卡金融交易动作,具体操作IC卡的行为
	 */
	public PaymentTransaction(ICAction action) {
		super(action);
		this.action= action;
		
		// beforeLoad writes cdol1, cdol2, ARQC and related values through this field, while
		// afterLoad reads cdol2 back through getAttributes().
		attributes = this.getAttributes();
	}
	
	
	/* (non-Javadoc)
	 * @see com.sylador.TransactionLogReader#afterLoad(java.lang.String, java.lang.String, int)
	 * 金融交易后进行(先认证后发script)
	 */
	@Override
	public boolean afterLoad(String issuerScript, String arpc, int arpcLength) throws ActionException {
		
		// Any status other than 9000 stops the flow here, before the second GENERATE AC and the
		// issuer script.
		String  authSw = action.issueAuth(arpc, arpcLength);
		
		if (!authSw.equals("9000")) {
			throw new ActionException("ARPC验证返回状态异常,异常sw为["+authSw+"]");
		}
		
		Parameter<String> txAttributes = this.getAttributes();
		
		// The fixed prefix is placed before the CDOL2 data built in beforeLoad: a stored cdol2 of
		// "ABCD" gives "3030ABCD".
		String dsEdString = "3030" + txAttributes.getAttribute("cdol2");
		
		// Reference control 40 asks the card for a TC in the second GENERATE AC.
		Parameter<String> secondAC   = action.generateAC("40", dsEdString);
		String sw = secondAC.getAttribute("SW");
		
		if (!sw.equals("9000")) {
			throw new ActionException("返回交易确认报文返回状态异常,异常sw为["+sw+"]");
		}
		
		txAttributes.setAttribute("generateACResult", secondAC.get("generateACResult"));
		
		// The issuer script is sent only after both authentication and the second GENERATE AC
		// returned 9000.
		sw = action.runIssuerScript(issuerScript);
		
		if (!sw.equals("9000")) {
			throw new ActionException("执行发卡行脚本返回状态异常,异常sw为["+sw+"]");
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.sylador.TransactionLogReader#beforeLoad(java.lang.String, java.lang.String, boolean, java.lang.Object)
	 * 金融交易前进行 
	 */
	@Override
	public boolean beforeLoad(String dfName, String hexAuthAmt, boolean isLock, Object wapp) throws ActionException {
		
		logger.debug("aid select response" + HexUtil.encode(getAidSelectBytes()));
		
		//将SW和提取出来的值分别取出
		byte[] responseSelect = getAidSelectBytes();
		// The last two bytes of the SELECT reply are the status word and the rest is the FCI data;
		// a 30-byte reply splits into 28 data bytes and 2 SW bytes. A null or
		// shorter-than-two-byte reply fails here with an exception.
		byte[] selectData = new byte[responseSelect.length -2];
		byte[] sw = new byte[2];
		System.arraycopy(responseSelect, 0, selectData, 0, selectData.length);
		System.arraycopy(responseSelect, responseSelect.length-2, sw, 0, 2);
		String strSelectData = HexUtil.encode(selectData);
		Parameter tMapSelect = new Parameter();
		logger.debug("select data:" +strSelectData);
		tMapSelect.setAttribute("SELECT", strSelectData);
		
		tMapSelect.setAttribute("SW", HexUtil.encode(sw));
		String rtn = HexUtil.encode(sw);
		if(!rtn.equals("9000")) {
			throw new ActionException("AID select record command response is [" + rtn + "]");
		}

		//从aid select中解析9F38
		Parameter selectMap = TlvUtil.parseRecordTlv(strSelectData);
		
		// Tag 9F38 is the PDOL, the list of terminal data the card wants in GPO; changeTLPDOL
		// fills it using the authorised amount.
		String hexTLPdol = (String)selectMap.getAttribute("9F38");
		
		logger.debug("hexTLPdol====" + hexTLPdol);
		
		String gpoDol = action.changeTLPDOL(hexAuthAmt, hexTLPdol);

		GpoResponse gpoResp = processGpo(gpoDol);
		
		//自动读所有的记录                                                                                         
		readRecordData(gpoResp);
		
		// The record tags read after GPO are taken from the container returned by getAttributes().
		Parameter para = this.getAttributes();
		for(Iterator it= para.entrySet().iterator();it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			String key = (String)e.getKey();
			String value =(String)e.getValue();
			logger.debug("读记录数据返回结果 key=["+key+"],value=["+value+"]");
		}
		
		//提取ICC动态数据
		String cdol1Tag = (String) para.getAttribute("8C");
		String cdol2Tag = (String) para.getAttribute("8D");
		String expiraDate = (String) para.getAttribute("5F24");
		
		String cdol1Str   = action.changeTLCDOL(hexAuthAmt, cdol1Tag, "", para);
		
		String cdol2Str   = action.changeTLCDOL(hexAuthAmt, cdol2Tag, "", para);
		
		System.out.println("cdol1Value====" + cdol1Str);
		System.out.println("cdol2Value====" + cdol2Str);
		System.out.println("expiraDate====" + expiraDate);
		
		String aip = gpoResp.hexAIP;
		
		attributes.setAttribute("82", aip);
		attributes.setAttribute("cdol1", cdol1Str);
		attributes.setAttribute("cdol2", cdol2Str);
		// Reference control 80 asks the card for an ARQC.
		Parameter<String> generateACR  = action.generateAC("80", cdol1Str);
		
		String rtnGenACStr = generateACR.getAttribute("SW");
		
		if(!rtnGenACStr.equals("9000"))
		{
			throw new ActionException("生成ARQC的返回状态 为 [" + rtnGenACStr + "]");
		}
		else
		{
			
			rtnGenACStr = generateACR.getAttribute("generateACResult");
			
			// The result is hex: chars 0-1 are the template tag, chars 2-3 are its one-byte
			// length. For a length byte of 20 (32 bytes), the expected total is 32*2+4 = 68 chars.
			// This check assumes a one-byte tag and a one-byte length.
			if(rtnGenACStr.length() != ((Integer.parseInt(rtnGenACStr.substring(2, 4), 16) << 1) + 4))
			{
				throw new ActionException("生成ARQC的返回数据异常");
			}
			
			// The fields are at fixed offsets after the tag, length and CID byte. Chars 6-10 are
			// the 2-byte ATC, chars 10-26 the 8-byte cryptogram, and everything after is issuer
			// application data.
			String atcHex = rtnGenACStr.substring(6, 10);
			attributes.setAttribute("9F36", atcHex);
			
			String arqcHex = rtnGenACStr.substring(10, 26);
			attributes.setAttribute("arqc", arqcHex);
			
			String ussuerData9F10 = rtnGenACStr.substring(26);
			
			//截取ussuerData9F10中的各个域的值
			System.out.println("issuserData9F10的完整数据====" + ussuerData9F10);
			
			if(!ussuerData9F10.startsWith("07"))
			{
				throw new RuntimeException("9F10返回数据格式错误，应该以07开头");
			}
			
			// The issuer data is expected to start with length byte 07. Chars 2-4 are taken as the
			// key index and chars 6-14 as the 4-byte CVR; for "0701010380000000" the key index is
			// "01" and the CVR is "03800000".
			String keyIndex = ussuerData9F10.substring(2, 4);
			attributes.setAttribute("keyIndex", keyIndex);
			
			String cvrHex = ussuerData9F10.substring(6, 14);
			attributes.setAttribute("cvr", cvrHex);
			
			attributes.setAttribute("9F10", ussuerData9F10);
		}		
		
		StringBuffer strBuffer = new StringBuffer();
		
		Parameter tmap = (Parameter)attributes;

		// Each tag below must already be in the container; the first missing one throws
		// IllegalArgumentException and ARQCDS is not stored.
		String s_9F02    = (String) tmap.getAttribute("9F02");
		if (s_9F02 == null) {
			throw new IllegalArgumentException("tag=[9F02]的值不能为空!");
		}
		String s_9F03    = (String) tmap.getAttribute("9F03");
		if (s_9F03 == null) {
			throw new IllegalArgumentException("tag=[9F03]的值不能为空!");
		}
		String s_9F1A    = (String) tmap.getAttribute("9F1A");
		if (s_9F1A == null) {
			throw new IllegalArgumentException("tag=[9F1A]的值不能为空!");
		}
		String s_tvr     = (String) tmap.getAttribute("95");
		if (s_tvr == null) {
			throw new IllegalArgumentException("tag=[95]的值不能为空!");
		}
		String s_5F2A    = (String) tmap.getAttribute("5F2A");
		if (s_5F2A == null) {
			throw new IllegalArgumentException("tag=[5F2A]的值不能为空!");
		}
		String s_9A      = (String) tmap.getAttribute("9A");
		if (s_9A == null) {
			throw new IllegalArgumentException("tag=[9A]的值不能为空!");
		}
		String s_9C      = (String) tmap.getAttribute("9C");
		if (s_9C == null) {
			throw new IllegalArgumentException("tag=[9C]的值不能为空!");
		}
		String s_unmNum  = (String) tmap.getAttribute("9F37");
		if (s_unmNum == null) {
			throw new IllegalArgumentException("tag=[9F37]的值不能为空!");
		}
		String s_aip     = (String) tmap.getAttribute("82");
		if (s_aip == null) {
			throw new IllegalArgumentException("tag=[82]的值不能为空!");
		}
		String s_atc     = (String) tmap.getAttribute("9F36");
		if (s_atc == null) {
			throw new IllegalArgumentException("tag=[9F36]的值不能为空!");
		}
		String s_cvr     = (String) tmap.getAttribute("cvr");
		if (s_cvr == null) {
			throw new IllegalArgumentException("tag=[9F10]的值不能为空!");
		}
		
		// The concatenation order fixes the ARQC input data: amount, other amount, terminal
		// country, TVR, currency, date, transaction type, unpredictable number, AIP, ATC, then
		// CVR. Reordering these calls changes the resulting string.
		strBuffer.append(s_9F02).append(s_9F03).append(s_9F1A)
		.append(s_tvr).append(s_5F2A).append(s_9A)
		.append(s_9C).append(s_unmNum).append(s_aip)
		.append(s_atc).append(s_cvr);
		
		tmap.setAttribute("ARQCDS", strBuffer.toString());
		
		return true;
	}
	
	public byte[] getAidSelectBytes() {
		return aidSelectBytes;
	}
	
	public APDUResponse getCardBalance() throws ActionException {
		return action.getCardBalance();	
	}
	
	public String getCardNo() throws ActionException {
		return action.getCardNo();
	}
	
	public String getICCID() throws ActionException {
		return action.getICCID();
	}
	
	/**
	 * The array is stored by reference and must be set before beforeLoad runs.
	 */
	public void setAidSelectBytes(byte[] aidSelectBytes) {
		this.aidSelectBytes  = aidSelectBytes;
	}	    

}
