/*
 * Builds request XML strings for a set of credit operations, with one public static method per
 * operation code plus one for DL04. Each builder concatenates a fixed template whose controlinfo
 * carries the app version name and device id from DeviceUtils, a fixed dtype of 2 and the
 * operation code, followed by one param set holding a single row of numbered col elements.
 * String.format fills the template's %s slots left to right: the operation code first (written
 * literally for DL04), then each caller argument after it passes through escape. Nothing is sent
 * from here; callers get back the finished string.
 */
package com.unicom.wopay.utils.net;

import android.content.Context;

import com.unicom.wopay.utils.DeviceUtils;

/**
 * Holds no instance state: the operation codes are private static fields that only the builders
 * below read, and every method is static.
 */
public class CreditRequestXMLBuild {

	/*
	 * XY短信验证码获取接口接口
	 */
	private static String BCODE_XY01 = "XY01";

	/*
	 * 额度申请请求接口
	 */
	private static String BCODE_XY02 = "XY02";
	
	/*
	 * 立即还款申请接口
	 */
	private static String BCODE_XY03 = "XY03";	
	
	/*
	 * 授信额度查询接口
	 */
	private static String BCODE_XY04 = "XY04";
	/*
	 * 额度申请状态查询接口
	 */
	private static String BCODE_XY05 = "XY05";
	/*
	 * 每月一键享福版可申请额度查询
	 */
	private static String BCODE_XY06 = "XY06";
	/*
	 * 额度信息查询接口
	 */
	private static String BCODE_XY07 = "XY07";
	/*
	 * 根据流水号查询详情
	 */
	private static String BCODE_XY08 = "XY08";
	/*
	 * 纸质版添加银行卡接口
	 */
	private static String BCODE_XY09 = "XY09";
	/*
	 * 电子版添加银行卡接口
	 */
	private static String BCODE_XY10 = "XY10";
	/*
	 * 修改密码接口
	 */
	private static String BCODE_XY11 = "XY11";
	/*
	 * 查询额度交易明细
	 * */
	private static String BCODE_XY12 = "XY12";
	
	/**
	 * Replaces the five XML-special characters with entity references so caller text stays inside
	 * its col element. Each character is visited once, so the '&' of an inserted entity is never
	 * escaped again: "a<b&c" becomes "a&lt;b&amp;c". An empty string returns empty. A null returns
	 * null, and String.format then writes the four letters null into the element.
	 */
	private static String escape(String value) {
		// Returning before value.length() keeps a null from throwing, and the null then reaches
		// String.format as its argument.
		if (value == null) {
			return null;
		}
		// The initial capacity equals the input length, which is enough when nothing needs
		// escaping; each entity adds up to five extra chars, and the builder grows as needed.
		StringBuilder sb = new StringBuilder(value.length());
		// Walks UTF-16 char units one at a time; the halves of a surrogate pair match no case and
		// are copied unchanged, so characters outside the BMP survive intact.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			// Every other character, including non-ASCII text and control characters, is copied as
			// is.
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Builds the XY01 request with three columns: user, usebusin and tartype, in that order.
	 */
	public static String GetXML_XY01(Context context,String user,String usebusin,String tartype){
		// The version name and device id are fetched on every call and joined into the pattern
		// text itself, so they are not escaped; only the %s slots receive escaped arguments.
		// cols="3" matches the three col elements, so adding a column means raising cols and
		// giving the new col the next colnum and a param_id of 101 followed by its two-digit
		// number.
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		// Arguments fill the four slots left to right: BCODE_XY01 goes into operation, then user,
		// usebusin and tartype go into columns 1 to 3. String.format throws
		// MissingFormatArgumentException when a slot lacks an argument and silently ignores extra
		// arguments, so the slot count and the argument list must change together.
		xml = String.format(xml,BCODE_XY01,escape(user),escape(usebusin),escape(tartype));
		return xml;
	}
	
	/**
	 * Builds the XY02 request with four columns: user, idcard, authcode and idstate.
	 */
	public static String GetXML_XY02(Context context,String user,String idcard,String authcode,String idstate){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		// Five slots take five arguments: BCODE_XY02, then the four escaped values in column
		// order.
		xml = String.format(xml,BCODE_XY02,escape(user),escape(idcard),escape(authcode),escape(idstate));
		return xml;
	}
	
	/**
	 * Builds an XY03 request whose four columns are user, appNo, totalcast and startTime.
	 */
	public static String GetXML_XY03(Context context,String user,String appNo,String totalcast,String startTime){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		xml = String.format(xml,BCODE_XY03,escape(user),escape(appNo),escape(totalcast),escape(startTime));
		return xml;
	}	
	
	/**
	 * Uses the same template, the same BCODE_XY03 code and the same column order as GetXML_XY03,
	 * so for equal inputs both return identical strings.
	 */
	public static String GetXML_XY03_2(Context context,String user,String appNo,String totalcast,String startTime){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		xml = String.format(xml,BCODE_XY03,escape(user),escape(appNo),escape(totalcast),escape(startTime));
		return xml;
	}		
	
	/**
	 * Builds the XY04 request; after user and idcard, column 3 is tartype and column 4 is cardno.
	 */
	public static String GetXML_XY04(Context context,String user,String idcard,String tartype,String cardno){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		xml = String.format(xml,BCODE_XY04,escape(user),escape(idcard),escape(tartype),escape(cardno));
		return xml;
	}
	
	/**
	 * Builds the XY05 request; unlike XY04, column 3 carries idstate and column 4 carries applyno.
	 */
	public static String GetXML_XY05(Context context,String user,String idcard,String idstate,String applyno){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		xml = String.format(xml,BCODE_XY05,escape(user),escape(idcard),escape(idstate),escape(applyno));
		return xml;
	}
	
	/**
	 * Builds the three-column XY06 request: user, idcard, applyno.
	 */
	public static String GetXML_XY06(Context context,String user,String idcard,String applyno){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		xml = String.format(xml,BCODE_XY06,escape(user),escape(idcard),escape(applyno));
		return xml;
	}
	
	/**
	 * Builds the XY07 request with seven columns; page and num go last, in columns 6 and 7.
	 */
	public static String GetXML_XY07(Context context,String user,String cardno,String applyno,String sponsor,String credittype,String page,String num){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"7\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">%s</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">%s</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		// Eight slots are filled: the code, then user, cardno, applyno, sponsor, credittype, page
		// and num as columns 1 to 7.
		xml = String.format(xml,BCODE_XY07,escape(user),escape(cardno),escape(applyno),escape(sponsor),escape(credittype),escape(page),escape(num));
		return xml;
	}
	
	/**
	 * Builds the XY08 request; its template and argument order match GetXML_XY06 and differ only
	 * in the operation code.
	 */
	public static String GetXML_XY08(Context context,String user,String idcard,String applyno){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		xml = String.format(xml,BCODE_XY08,escape(user),escape(idcard),escape(applyno));
		return xml;
	}
	
	/**
	 * Builds the XY09 request with eleven columns, the widest template here; columns 10 and 11 use
	 * two-digit colnum values and the param_ids 101110 and 101111.
	 */
	public static String GetXML_XY09(Context context,String tel,String idcard,String realname,String name,String cardno,String phone,String banktype,String date,String cvv2,String isdefault,String cardtype){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"11\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">%s</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">%s</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">%s</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">%s</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">%s</col>"
				+ "<col colnum=\"10\" param_id =\"101110\">%s</col>"
				+ "<col colnum=\"11\" param_id =\"101111\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		// Twelve slots: BCODE_XY09, then tel, idcard, realname, name, cardno, phone, banktype,
		// date, cvv2, isdefault and cardtype. Parameter order equals column order, and because
		// every parameter is a String, two swapped arguments at a call site still compile.
		xml = String.format(xml,BCODE_XY09,escape(tel),escape(idcard),escape(realname),escape(name),escape(cardno),escape(phone),escape(banktype),escape(date),escape(cvv2),escape(isdefault),escape(cardtype));
		return xml;
	}
	
	/**
	 * Builds the five-column XY10 request: tel, idcard, name, banktype, cardtype.
	 */
	public static String GetXML_XY10(Context context,String tel,String idcard,String name,String banktype,String cardtype){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"5\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		xml = String.format(xml,BCODE_XY10,escape(tel),escape(idcard),escape(name),escape(banktype),escape(cardtype));
		return xml;
	}
	
	/**
	 * Builds the XY11 request; newPassword goes into column 3 as escaped text, like every other
	 * value.
	 */
	public static String GetXML_XY11(Context context,String cardAccount,String identityno,String newPassword){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		xml = String.format(xml,BCODE_XY11,escape(cardAccount),escape(identityno),escape(newPassword));
		return xml;
	}
	
	/**
	 * Builds the XY12 request with ten columns, from cardaccount through txnamounttype.
	 */
	public static String GetXML_XY12(Context context,String cardaccount,String startdate,String enddate,String cardtype,String transtype,String startelec,String endelec,String bizstate,String curpage,String txnamounttype){
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>"
				+ "<controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>%s</operation></controlinfo>" + "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"10\" set_id=\"101\"><row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">%s</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">%s</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">%s</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">%s</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">%s</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">%s</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">%s</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">%s</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">%s</col>"
				+ "<col colnum=\"10\" param_id =\"101110\">%s</col>" + "</row></param>" + "</params>"
				+ "</inputdatas>";
		// Eleven slots: the code, then the ten arguments in parameter order.
		xml = String.format(xml,BCODE_XY12,escape(cardaccount),escape(startdate),escape(enddate),escape(cardtype),escape(transtype),escape(startelec),escape(endelec),escape(bizstate),escape(curpage),escape(txnamounttype));
		return xml;
	}

	/**
	 * Builds a DL04 request; unlike the XY builders it uses no code field, and column 8 comes from
	 * the device rather than from a parameter.
	 */
	public static String GetXML_DL04(Context context, String OperationType,String logtype,String username, String logpwd, String cardnum, String pwdtype, String sessionid, String deviceType, String version ) {
		// The operation is written literally as DL04, so the first %s is column 1. Column 8 embeds
		// DeviceUtils.getDeviceId a second time as unescaped text, which leaves nine slots for ten
		// columns.
		String xml = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" +
				"<inputdatas><controlinfo><ver>"+ DeviceUtils.getVersionName(context) +"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>" +
				"<operation>DL04</operation></controlinfo>" +
				"<params sets=\"1\"><param rows=\"1\" cols=\"10\" set_id=\"101\">" +
				"<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">%s</col>" +
				"<col colnum=\"2\" param_id =\"101102\" >%s</col>" +
				"<col colnum=\"3\" param_id =\"101103\" >%s</col>" +
				"<col colnum=\"4\" param_id =\"101104\" >%s</col>" +
				"<col colnum=\"5\" param_id =\"101105\" >%s</col>" +
				"<col colnum=\"6\" param_id =\"101106\" >%s</col>" +
				"<col colnum=\"7\" param_id =\"101107\" >%s</col>" +
				"<col colnum=\"8\" param_id =\"101108\" >"+ DeviceUtils.getDeviceId(context)+"</col>" +
				"<col colnum=\"9\" param_id =\"101109\" >%s</col>" +
				"<col colnum=\"10\" param_id =\"101110\" >%s</col>" +
				"</row></param></params></inputdatas>";
		// The nine arguments map to columns 1 to 7 and then skip to 9 and 10: deviceType fills
		// column 9 and version fills column 10, because column 8 is already fixed text. Inserting
		// a placeholder before column 8 would shift both.
		xml = String.format(xml,escape(OperationType),escape(logtype),escape(username),escape(logpwd),escape(cardnum),escape(pwdtype),escape(sessionid),escape(deviceType),escape(version));
		return xml;
	}	

}
