package com.unicom.wopay.utils.net;

import android.content.Context;
import com.unicom.wopay.utils.DeviceUtils;

/**
 * Static helpers that build the XML request strings for the wopay operations,
 * one method per operation code.
 */
public class RequestXmlBuild {
	/**
	 * JY03	购买商品下单
	 */
	public static String getXML_JY03(Context context, String loginType, String mobile, String merchantNumber, String goodsNumber, String buyQuantity, String payPrice,
			String payPass, String recipientName, String recipientAddressCode, String recipientAddress, String recipientPhone, String recipientZip, String requestTime,
			String businessSysNumber, String invoiceFlag, String invoiceHead, String invoiceContent, String expand, String merchantName, String goodsName){
		// Spaces are removed from mobile before it is escaped, so a null mobile throws
		// NullPointerException, unlike the other arguments. Only the space character is removed,
		// not tabs. Example: "186 1234 5678" is sent as "18612345678". goodsName goes into column
		// 19 and merchantName into column 20, which is the reverse of their order in the parameter
		// list.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>JY03</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"20\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(loginType)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(merchantNumber)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(goodsNumber)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(buyQuantity)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(payPrice)+"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(payPass)+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(recipientName)+"</col><col colnum=\"9\" param_id =\"101109\">"+escapeXml(recipientAddressCode)+"</col><col colnum=\"10\" param_id =\"101110\">"+escapeXml(recipientAddress)+"</col><col colnum=\"11\" param_id =\"101111\">"+escapeXml(recipientPhone)+"</col><col colnum=\"12\" param_id =\"101112\">"+escapeXml(recipientZip)+"</col><col colnum=\"13\" param_id =\"101113\">"+escapeXml(requestTime)+"</col><col colnum=\"14\" param_id =\"101114\">"+escapeXml(businessSysNumber)+"</col><col colnum=\"15\" param_id =\"101115\">"+escapeXml(invoiceFlag)+"</col><col colnum=\"16\" param_id =\"101116\">"+escapeXml(invoiceHead)+"</col><col colnum=\"17\" param_id =\"101117\">"+escapeXml(invoiceContent)+"</col><col colnum=\"18\" param_id =\"101118\">"+escapeXml(expand)+"</col><col colnum=\"19\" param_id =\"101119\">"+escapeXml(goodsName)+"</col><col colnum=\"20\" param_id =\"101120\">"+escapeXml(merchantName)+"</col></row></param></params></inputdatas>";
	}
	/**
	 * SP01	获取支持的商户信息列表
	 */
	public static String getXML_SP01(Context context){
		// This operation takes no arguments, so the request has only the controlinfo header and no
		// params block.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>SP01</operation></controlinfo></inputdatas>";
	}
	
	/**
	 * SP02	获取商品信息
	 */
	public static String getXML_SP02(Context context, String goodsNumber){
		// Every request has one set and one row. Each param_id is "101" followed by the two-digit
		// column number, so column 1 is 101101 and column 12 would be 101112.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>SP02</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(goodsNumber)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CZ03	获取充值话费面额信息列表
	 */
	public static String getXML_CZ03(Context context){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CZ03</operation></controlinfo></inputdatas>";
	}
	
	/**
	 * CZ04	话费充值
	 */
	public static String getXML_CZ04(Context context, String OperatorsNumber, String price, String rechargeNumber,
			String rechargePass, String loginType, String mobile, String userNumber){
		// mobile has its spaces removed before escaping, so a null mobile throws
		// NullPointerException. The other arguments are escaped as given, and a null one becomes
		// "null".
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CZ04</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"6\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(OperatorsNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(price)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(rechargeNumber)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(rechargePass)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(loginType)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(userNumber)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CZ05	话费充值查询
	 */
	public static String getXML_CZ05(Context context, String serialNumber, String loginType, String mobile, String userNumber){
		// Only mobile has its spaces removed. serialNumber and userNumber are sent with any spaces
		// they hold.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CZ05</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(serialNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(loginType)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(userNumber)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CX10	获取常用话费号码及价格列表
	 */
	public static String getXML_CX10(Context context, String modeleName){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX10</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(modeleName)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CX20	激活码充值惠购地接口
	 */
	public static String getXML_CX20(Context context, String uName, String id, String uno){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX20</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+
				escapeXml(uName)+"</col><col colnum=\"1\" param_id =\"101102\">"+escapeXml(id)+"</col><col colnum=\"1\" param_id =\"101103\">"+escapeXml(uno)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CX21	升级版激活码接口
	 */
	public static String getXML_CX21(Context context, String uName, String id, String uno, String uno2, String pwd){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX21</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"5\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+
		escapeXml(uName)+"</col><col colnum=\"1\" param_id =\"101102\">"+escapeXml(id)+"</col><col colnum=\"1\" param_id =\"101103\">"+escapeXml(uno)+"</col><col colnum=\"1\" param_id =\"101104\">"+escapeXml(uno2)+"</col><col colnum=\"1\" param_id =\"101105\">"+escapeXml(pwd)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * YEZF01	余额支付下单
	 */
	public static String getXML_YEZF01(Context context, String uno, String iccid, String uphone){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF01</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
		+escapeXml(uno)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(iccid)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(uphone)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * YEZF03	支付
	 */
	public static String getXML_YEZF03(Context context, String uid, String uno, String sms_no, String sms, String pwdtype, String pwd, String paytype, String bankcode){
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF03</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"8\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
		+escapeXml(uid)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(uno)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(sms_no)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(sms)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(pwdtype)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(pwd)+"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(paytype)+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(bankcode)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * YEZF04 支付验证
	 */
	public static String getXML_YEZF04(Context context, String phone, String type, String pro, String loginPass) {
		// phone is escaped as given, and spaces are not removed as they are for mobile in other
		// requests.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF04</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(phone)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(type)+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(pro)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(loginPass)+"</col></row></param></params></inputdatas>";
	}

	/**
	 * Builds the YEZF05 request. pageNO and pageSize are ints and are added without escaping,
	 * because their decimal text can only hold digits and a minus sign. A null phone, type, start
	 * or end is sent as "null".
	 */
	public static String getXML_YEZF05(Context context, String phone, String type, int pageNO, int pageSize, String start, String end) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF05</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"6\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(phone)+"</col><col colnum=\"1\" param_id =\"101102\">"+escapeXml(type)+"</col><col colnum=\"1\" param_id =\"101103\">"+ pageNO+"</col><col colnum=\"1\" param_id =\"101104\">"+pageSize+"</col><col colnum=\"1\" param_id =\"101105\">"+escapeXml(start)+"</col><col colnum=\"1\" param_id =\"101106\">"+escapeXml(end)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * Builds the YEZF06 request from uno and code, which go into columns 1 and 2.
	 */
	public static String getXML_YEZF06(Context context, String uno, String code) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF06</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(uno)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(code)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ03	申请开通一键充值服务
	 */
	public static String getXML_KJCZ03(Context context, String businessCode, String realName, String userNumber, String bankCardNO, String mobile, String IDCardNO, String productCode, String cardType, String bankNumber, String auth, String validity, String cvv2, String serviceType) {
		// Only mobile has its spaces removed. bankCardNO, IDCardNO and the other numbers keep any
		// spaces the caller left in. A null mobile throws NullPointerException, while any other
		// null is sent as "null".
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ03</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"13\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(businessCode)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(realName)+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(userNumber)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(bankCardNO)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(IDCardNO)+
				"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(productCode)+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(cardType)+"</col><col colnum=\"9\" param_id =\"101109\">"+escapeXml(bankNumber)+"</col><col colnum=\"10\" param_id =\"101110\">"+escapeXml(auth)+"</col><col colnum=\"11\" param_id =\"101111\">"+escapeXml(validity)+"</col><col colnum=\"12\" param_id =\"101112\">"+escapeXml(cvv2)+"</col><col colnum=\"13\" param_id =\"101113\">"+escapeXml(serviceType)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ04	一键充值预下单
	 */
	public static String getXML_KJCZ04(Context context, String businessCode, String protocol, String userNumber, String state, String describe, String payPass, String verifiCode, String mobile, String loginType, String bankCardNO, String productCode, String price) {
		// Both verifiCode and mobile have their spaces removed before escaping, so either one
		// being null throws NullPointerException.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ04</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"12\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(businessCode)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(protocol)+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(userNumber)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(state)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(describe)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(payPass)+
				"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(verifiCode.replaceAll(" ", ""))+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"9\" param_id =\"101109\">"+escapeXml(loginType)+"</col><col colnum=\"10\" param_id =\"101110\">"+escapeXml(bankCardNO)+"</col><col colnum=\"11\" param_id =\"101111\">"+escapeXml(productCode)+"</col><col colnum=\"12\" param_id =\"101112\">"+escapeXml(price)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ	一键充值下单
	 */
	public static String getXML_KJCZ(Context context, String businessCode, String userNumber, String mobile, String loginType, String protocol, String bankCardNO, String bankName, String price,
			String payPass, String randomVerifiCode, String verifiType, String reserveMobile, String verifiCode) {
		// Only mobile has its spaces removed. reserveMobile and verifiCode are sent exactly as
		// given, so they must be stripped by the caller if the server expects plain digits.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"13\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(businessCode)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(userNumber)+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(loginType)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(protocol)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(bankCardNO)+
				"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(bankName)+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(price)+"</col><col colnum=\"9\" param_id =\"101109\">"+escapeXml(payPass)+"</col><col colnum=\"10\" param_id =\"101110\">"+ escapeXml(randomVerifiCode)+"</col><col colnum=\"11\" param_id =\"101111\">"+escapeXml(verifiType)+"</col>" +
						"<col colnum=\"12\" param_id =\"101112\">"+escapeXml(reserveMobile)+"</col><col colnum=\"13\" param_id =\"101113\">"+escapeXml(verifiCode)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ01	预开通申请
	 */
	public static String getXML_KJCZ01(Context context, String userNumber, String auth, String serviceType) {
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ01</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(userNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(auth)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(serviceType)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ02	短信验证发送接口
	 */
	public static String getXML_KJCZ02(Context context, String userNumber, String mobile, String bankCardState, String serviceType) {
		// Spaces are removed from mobile, so a null mobile throws NullPointerException. The other
		// three arguments are sent as "null" when null.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ02</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(userNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(bankCardState)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(serviceType)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ07	修改默认银行卡*/
	public static String getXML_KJCZ07(Context context, String userNumber, String bankCard) {
		// userNumber and bankCard are escaped as given, so any spaces in the card number are kept.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ07</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(userNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(bankCard)+"</col></row></param></params></inputdatas>";
	}

	private static String escapeXml(String value) {
		// Escapes the five characters that XML reserves, so that user text such as names,
		// addresses or passwords cannot end an element early or inject markup into the request.
		String text = String.valueOf(value);
		// The input length is only a starting size. Each escaped character adds up to five more,
		// and the builder grows as needed.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each character is handled on its own, so text that is already escaped gets escaped
			// again: "&amp;" becomes "&amp;amp;". Callers must pass raw text. Example: "a<b&c"
			// becomes "a&lt;b&amp;c".
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			// Quotes are escaped as well as angle brackets and ampersands, so the result would
			// also fit inside an attribute value.
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
