package com.unicom.wopay.utils.net;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.aes.Base64Coder;

/**
 * Static helpers that assemble the XML request bodies sent to the server.
 */
public class RequestXmlBuild {

	/**
	 * Escapes the five characters with special meaning in XML text and attribute values, so a
	 * caller's value cannot close a tag or open a new one. For example, "a<b&c" becomes
	 * "a&lt;b&amp;c". Each character is handled once, so an existing "&amp;" is escaped again to
	 * "&amp;amp;".
	 */
	private static String escapeXml(Object value) {
		// String.valueOf turns null into the four letters "null", so a null argument is sent as
		// that text, not as an empty element.
		String text = String.valueOf(value);
		// The builder starts at the input length and grows as entities are appended.
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Builds the ZHCX request. The three columns carry mobile, userNumber and type, in that order.
	 * The version name and device id in controlinfo are inserted as returned, without escaping.
	 */
	public static String getXML_ZHCX(Context context, String mobile,
			String userNumber, String type) {

		// Every request in this class opens with the same controlinfo block: app version, device
		// id, dtype 2 and the operation code the server dispatches on.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>" + "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" + "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>ZHCX</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(mobile)
				+ "</col>" + "<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(userNumber) + "</col>" + "<col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(type) + "</col>" + "</row>" + "</param>" + "</params>"

				+ "</inputdatas>";
	}

	/**
	 * Builds the Fund request, which uses a flat <data> element instead of the inputdatas/params
	 * layout and declares GBK. The eleven %s placeholders are filled in order by the eleven
	 * arguments. Any added field needs its placeholder and its argument at the same position.
	 */
	public static String GetXML_Fund(Context context, String uuid, String udid,
			String loginname, String mobile, String email, String session_id,String operurl,
			String Idcardno, String fullname, String Isrealname, String charset) {
		// The version name is joined into the format pattern itself, so String.format parses it as
		// pattern text. The escaped caller values are passed as arguments and inserted as they
		// stand.
		return String
				.format(" <?xml version=\"1.0\" encoding=\"GBK\" standalone=\"yes\"?>"
						+ " <data><operation>Fund</operation>"
						+ "<uuid>%s</uuid>"
						+ "<appver>" + DeviceUtils.getVersionName(context) + "</appver>"
						+ "<udid>%s</udid>" + "<loginname>%s</loginname>"
						+ "<mobile>%s</mobile>" + "<browser>5</browser>"
						+ "<email>%s</email>" + "<session_id>%s</session_id>"
						+ "<operurl>%s</operurl>" + "<Idcardno>%s</Idcardno>"
						+ "<fullname>%s</fullname>" + "<Isrealname>%s</Isrealname>"
						+ "<charset>%s</charset></data>", escapeXml(uuid), escapeXml(udid), escapeXml(loginname),
						escapeXml(mobile), escapeXml(email), escapeXml(session_id),escapeXml(operurl),escapeXml(Idcardno), escapeXml(fullname), 
						escapeXml(Isrealname),escapeXml(charset));
	}
	
	/**
	 * Builds the JH02 request from device data only. The columns are the telephony device id, the
	 * device model and the source id.
	 */
	public static String GetXML_JH02(Context context) {
		// Reading the device id through TelephonyManager needs the phone-state permission. Without
		// it the platform throws a SecurityException here.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>" + "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" + "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>JH02</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">" + Build.MODEL
				+ "</col>" + "<col colnum=\"3\" param_id =\"101103\">"
				+ DeviceUtils.getSourceID(context) + "</col>" + "</row>" + "</param>" + "</params>"

				+ "</inputdatas>";
	}
	
	/**
	 * Builds the CXA01 request. pageSize must be non-null, because equals is called on it.
	 */
	public static String GetXML_CXA01(Context context,String userNumber,String pageNum,String pageSize) {
		String strPagePram = "";
		// Only the exact string "0" selects the single-column form without paging. "00" or " 0"
		// take the paging branch.
		if(pageSize.equals("0")){
			strPagePram = "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNumber)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>";
		}else{
			// The paging form sends user number, page number and page size as columns 1 to 3.
			strPagePram = "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNumber)+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">" + escapeXml(pageNum)+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">" + escapeXml(pageSize)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>";
		}
		// strPagePram is always set by one of the branches above, so the envelope always carries a
		// params block.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>" + "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" + "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>CXA01</operation>"
				+ "</controlinfo>" + strPagePram+ "</inputdatas>";
	}

	/**
	 * Builds the CXA02 request with the user number as its only parameter.
	 */
	public static String GetXML_CXA02(Context context,String userNumber) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>" + "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" + "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>CXA02</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNumber) + "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"

				+ "</inputdatas>";
	}

	/**
	 * Builds the CXA03 request with the card number as its only parameter.
	 */
	public static String GetXML_CXA03(Context context,String cardNo) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>CXA03</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(cardNo)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}

	/**
	 * Builds the CXA04 request with the user number as its only parameter.
	 */
	public static String GetXML_CXA04(Context context,String userNumber) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>CXA04</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNumber) + "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the CXA05 request, which has no params block at all, only controlinfo.
	 */
	public static String GetXML_CXA05(Context context) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>CXA05</operation>"
				+ "</controlinfo>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the CXA06 request with the product id as its only parameter.
	 */
	public static String GetXML_CXA06(Context context,String productId){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>CXA06</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(productId)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the YZA03 request. The param_id order is code, productId, userNumber, isSkip, which
	 * differs from the argument order. Keep the mapping by param_id when reordering either.
	 */
	public static String GetXML_YZA03(Context context,String productId,String code,String userNumber,String isSkip){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>YZA03</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(code)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(productId)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(userNumber)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101104\">" + escapeXml(isSkip)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the JSA01 request. Amount goes in 101101 and productId in 101102, the reverse of the
	 * argument order.
	 */
	public static String GetXML_JSA01(Context context,String productId,String amount){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>JSA01</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(amount)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(productId)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	

	/**
	 * Builds the DXA01 request: user number, phone, card number and bank name in param_id order.
	 */
	public static String GetXML_DXA01(Context context,String userNum,String phoneNum,String cardNo,String bankName) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DXA01</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNum) + "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(phoneNum)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(cardNo)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101104\">" + escapeXml(bankName)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}

	/**
	 * Builds the DXA02 request. The five values follow the argument order from 101101 to 101105.
	 */
	public static String GetXML_DXA02(Context context,String userNum,String protocolNo,String productId,String productName,String amount) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DXA02</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"5\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNum)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(protocolNo)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(productId)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101104\">" + escapeXml(productName)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101105\">" + escapeXml(amount)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the YZA01 request from a bank record. bank must be non-null, because its fields are
	 * read directly.
	 */
	public static String GetXML_YZA01(Context context,String userNum,FinanceBankInfo bank,String authType,String code){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>YZA01</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"9\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNum) + "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(bank.bankProductId)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(bank.bankId)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101104\">" + escapeXml(Base64Coder.encodeString(bank.realName))+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101105\">" + escapeXml(bank.cardNo)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101106\">" + escapeXml(bank.identityNo)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101107\">" + escapeXml(bank.phoneNum)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101108\">" + escapeXml(authType)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101109\">" + escapeXml(code)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the YZA02 request. The seven values follow the argument order from 101101 to 101107.
	 */
	public static String GetXML_YZA02(Context context,String userNum,String bankProtocolId,String amount,String productId,String productName,String smsCode,String invitationCode){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>YZA02</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"7\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNum)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(bankProtocolId)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(amount)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101104\">" + escapeXml(productId)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101105\">" + escapeXml(productName)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101106\">" + escapeXml(smsCode)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101107\">" + escapeXml(invitationCode)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ01 request with phone and uno.
	 */
	public static String getXML_DZJ01(Context context,String phone,String uno){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ01</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(phone)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(uno)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ02 request with phone and uno.
	 */
	public static String getXML_DZJ02(Context context,String phone,String uno){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ02</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(phone)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(uno)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ03 request, a paged query filtered by state and a start/end range.
	 */
	public static String getXML_DZJ03(Context context,String phone,String state,String start,String end,int pn,int size, String uno){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ03</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"7\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(phone)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(state)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(start)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101104\">" + escapeXml(end)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101105\">" + pn+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101106\">" + size+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101107\">" + escapeXml(uno)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ04 request with phone, uno and pass as 101101 to 101103.
	 */
	public static String getXML_DZJ04(Context context,String phone,String uno,String pass){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ04</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(phone)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(uno)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(pass)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ05 request. The coupon number comes first, ahead of uno and phone.
	 */
	public static String getXML_DZJ05(Context context,String coupon_num,String uno,String phone){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ05</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(coupon_num)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(uno)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(phone)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ06 request, a paged query filtered by transaction type, status and a start/end
	 * range.
	 */
	public static String getXML_DZJ06(Context context,String phone,String transType,String status,String start,String end,int pageNO,int pageSize, String uno){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ06</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"8\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(phone)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(transType)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(status)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101104\">" + escapeXml(start)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101105\">" + escapeXml(end)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101106\">" + pageNO+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101107\">" + pageSize+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101108\">" + escapeXml(uno)+ "</col>"				
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ07 request: phone, user number, status and code.
	 */
	public static String getXML_DZJ07(Context context,String phone,String userNo,String status,String code){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ07</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(phone)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(userNo)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(status)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101104\">" + escapeXml(code)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ08 request: phone, user number and bar.
	 */
	public static String getXML_DZJ08(Context context,String phone,String usrNo,String bar){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ08</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(phone)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(usrNo)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">" + escapeXml(bar)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	
	/**
	 * Builds the DZJ09 request with phone and uno.
	 */
	public static String getXML_DZJ09(Context context,String phone,String uno){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" 
				+ "<inputdatas>" 
				+ "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" 
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" 
				+ "<operation>DZJ09</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(phone)+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101102\">" + escapeXml(uno)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>"
				+ "</inputdatas>";
	}
	

}
