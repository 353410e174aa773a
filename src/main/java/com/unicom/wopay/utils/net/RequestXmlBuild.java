/*
 * Builds the request bodies for a set of server operations as XML strings, one static method per
 * operation code, with no fields and no state kept between calls. Most builders produce an
 * inputdatas document: a controlinfo block carries the app version and device id read from
 * DeviceUtils at call time, a dtype and the operation code, and an optional params/param/row block
 * follows in which each argument becomes one col element whose param_id counts up from 101101. A
 * smaller group produces a flat data document of named elements instead. Arguments reach the text
 * in one of three ways: through the private escapeXml helper, inserted as given, or with spaces
 * stripped first. The methods have no required call order; each builds and returns a fresh string.
 */
package com.unicom.wopay.utils.net;

import android.content.Context;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.aes.Base64Coder;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.unicom.wopay.finance.bean.FinanceBankInfo;

// Static helpers that build the XML request strings for the various operations.
public class RequestXmlBuild {
	/**
	 * Walks the text one char at a time and swaps each of the five markup characters for its
	 * entity, copying every other char unchanged, including Chinese characters, spaces and digits.
	 * Values land in element content, so this keeps a stray angle bracket or ampersand typed by a
	 * user from changing the document's structure. Worked example: "it's 5>3" becomes "it&apos;s
	 * 5&gt;3".
	 */
	private static String escapeXml(Object value) {
		// The parameter is Object, so int values could be passed too. String.valueOf turns a null
		// reference into the four letters "null", so a null argument is written as "null" inside
		// the element rather than raising an exception.
		String text = String.valueOf(value);
		// The initial capacity is the input length. Each entity adds three to five chars, and the
		// builder grows as needed, so "<>" (length 2) ends as "&lt;&gt;" (length 8).
		StringBuilder out = new StringBuilder(text.length());
		// Indexing with charAt copies a surrogate pair as two chars in their original order, so
		// characters outside the basic plane come through intact.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only these five chars get special handling. Control characters and chars that the
			// declared request encoding cannot represent fall to the default branch and are copied
			// exactly as they came.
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


	//------------------------------------------------------------------
	/**
	 * WANGSHOP
	 * @function_info 
	 * @param context
	 * @param uuid
	 * @param udid
	 * @param loginname
	 * @param mobile
	 * @param email
	 * @param session_id
	 * @param operurl
	 * @param Idcardno
	 * @param fullname
	 * @param Isrealname
	 * @param charset
	 * @return
	 */
	public static String GetXML_Wangshop(Context context, String uuid,
			String udid, String loginname, String mobile, String email,
			String session_id, String operurl, String Idcardno,
			String fullname, String Isrealname, String charset) {
		// String.format fills the eleven %s slots left to right with the escaped arguments, so the
		// argument list must stay in tag order: uuid, udid, loginname, mobile, email, session_id,
		// operurl, Idcardno, fullname, Isrealname, charset. The app version is concatenated into
		// the template before formatting, and browser is fixed at 5. The declaration names GBK,
		// unlike the GB2312 of the inputdatas builders. Example: loginname "a&b" appears as
		// <loginname>a&amp;b</loginname>. A '%' inside an argument causes no trouble, because
		// arguments are not reparsed as patterns.
		String word = String
				.format(" <?xml version=\"1.0\" encoding=\"GBK\" standalone=\"yes\"?> "
						+ "<data><operation>WANGSHOP</operation>"
						+ "<uuid>%s</uuid>"
						+ "<appver>"
						+ DeviceUtils.getVersionName(context)
						+ "</appver>"
						+ "<udid>%s</udid>"
						+ "<loginname>%s</loginname>"
						+ "<mobile>%s</mobile>"
						+ "<browser>5</browser>"
						+ "<email>%s</email>"
						+ "<session_id>%s</session_id>"
						+ "<operurl>%s</operurl>"
						+ "<Idcardno>%s</Idcardno>"
						+ "<fullname>%s</fullname>"
						+ "<Isrealname>%s</Isrealname>"
						+ "<charset>%s</charset>" + "</data>", escapeXml(uuid),
						escapeXml(udid), escapeXml(loginname), escapeXml(mobile),
						escapeXml(email), escapeXml(session_id), escapeXml(operurl),
						escapeXml(Idcardno), escapeXml(fullname),
						escapeXml(Isrealname), escapeXml(charset));
		return word;
	}

	//------------------------------------------------------------------
	/**
	 * BB01
	 * @function_info
	 * @return
	 */
	public static String getXML_BB01(Context context) {
		
		// Sends a controlinfo block with no params block. Version and device id are read from
		// DeviceUtils on every call, dtype is fixed at 2 and the operation is BB01. getXML_BB03
		// and getXML_BB04 reuse the same skeleton and differ only in the operation text, so any
		// change to this layout must be repeated in all three.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"+DeviceUtils.getDeviceId(context)+"</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>BB01</operation>"
				+ "</controlinfo></inputdatas>";
		
		return word;
	}
	
	/**
	 * BB01 with the given version and device type
	 * @function_info
	 * @return
	 */
	public static String GetXML_BB01(Context context, String version, String apiver) {
		
		// Java names are case sensitive, so GetXML_BB01 is a separate method from getXML_BB01, not
		// an overload. Here the caller's version and apiver fill the ver and dtype slots through
		// String.format after escaping. The device id is still read from DeviceUtils and
		// concatenated into the template, and the declaration names GBK. Example: version "3.1"
		// and apiver "2" give <ver>3.1</ver> and <dtype>2</dtype>.
		String word = String
				.format(" <?xml version=\"1.0\" encoding=\"GBK\" standalone=\"yes\" ?>"
						+ "<inputdatas><controlinfo><ver>%s</ver>"
						+ "<did>"+DeviceUtils.getDeviceId(context)+"</did>"
						+ "<dtype>%s</dtype>"
						+ "<operation>BB01</operation>"
						+ "</controlinfo></inputdatas>", escapeXml(version),escapeXml(apiver));
		
		return word;
	}

	//------------------------------------------------------------------
	/**
	 * BB02
	 * @function_info 
	 * @param longitude
	 * @param latitude
	 * @param provinceCode
	 * @param provinceName
	 * @param menuVer
	 * @return
	 */
	public static String getXML_BB02(Context context,String longitude,String latitude,
									 String provinceCode,String provinceName,String menuVer) {
		
		// Adds one params set with a single row. Its five col elements carry, in this order,
		// longitude, latitude, provinceCode, provinceName and menuVer under param_id 101101 to
		// 101105. Every value is escaped, so a null is written as "null" instead of failing. The
		// three spaces before the first col become text inside the row element.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>BB02</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">" + "   <col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(longitude)
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(latitude)
				+ "</col><col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(provinceCode)
				+ "</col><col colnum=\"4\" param_id =\"101104\">"
				+ escapeXml(provinceName)
				+ "</col><col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(menuVer)
				+ "</col>"
				+ "</row>"
				+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		
		return word;
	}

	//------------------------------------------------------------------
	/**
	 * BB03
	 * @function_info
	 * @return
	 */
	public static String getXML_BB03(Context context) {
		
		// Same controlinfo-only shape as getXML_BB01, with operation BB03. No caller input is
		// used, so the result depends only on what DeviceUtils returns at call time.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"+DeviceUtils.getDeviceId(context)+"</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>BB03</operation>"
				+ "</controlinfo></inputdatas>";
		
		return word;
	}

	//------------------------------------------------------------------
	/**
	 * BB04
	 * @function_info
	 * @return
	 */
	
	public static String getXML_BB04(Context context) {
		// Controlinfo-only request with operation BB04. Like BB01 and BB03, it reads only the
		// version and device id, so two calls on the same device give the same text as long as
		// DeviceUtils returns the same values.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"+DeviceUtils.getDeviceId(context)+"</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>BB04</operation>"
				+ "</controlinfo></inputdatas>";
		
		return word;
	}

	//------------------------------------------------------------------
	/**
	 * BB05 
	 * @function_info
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public static String getXML_BB05(Context context,String longitude,String latitude) {
		
		// Unlike getXML_BB02, latitude is written first under param_id 101101 and longitude second
		// under 101102, the reverse of this method's parameter order. Example: longitude "10.5"
		// and latitude "20.5" give col 1 = 20.5 and col 2 = 10.5. Keep this in mind when passing
		// coordinates.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype>"
				+ "<operation>BB05</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "   <col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(latitude)
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(longitude)
				+ "</col>"
				+ "</row>"
				+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		
		return word;
	}

	//------------------------------------------------------------------
	/**
	 * YZ04
	 * @function_info 
	 * @param mobile
	 * @param userNumber
	 * @param type
	 * @param cardNo
	 * @return
	 */
	public static String getXML_YZ04(Context context, String mobile,
			String userNumber,String type, String  cardNo) {
		
		// replaceAll with a one-space pattern removes every space from mobile before escaping, so
		// "123 456 789" is sent as "123456789". A null mobile throws NullPointerException at that
		// call, before any XML is returned. userNumber, type and cardNo are only escaped, so a
		// null among them is written as "null". The four values take colnum 1 to 4 in parameter
		// order.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ04</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", ""))
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(userNumber)
				+ "</col><col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(type)
				+ "</col><col colnum=\"4\" param_id =\"101104\">"
				+ escapeXml(cardNo)
				+ "</col></row></param></params></inputdatas>";
		
		return word;
		
	}
	
	/**
	 * Three-column variant of getXML_YZ04 without cardNo. The operation text is still YZ04, so the
	 * two requests differ only in the cols attribute and the missing fourth col. Mobile is
	 * space-stripped here as well, and a null mobile throws NullPointerException.
	 */
	public static String getXML_YZ04_2(Context context, String mobile,
			String userNumber,String type) {
		
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ04</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", ""))
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(userNumber)
				+ "</col><col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(type)
				+ "</col></row></param></params></inputdatas>";
		
		return word;
		
	}

	//------------------------------------------------------------------
	/**
	 * YZ06
	 * @function_info 
	 * @param mobile
	 * @return
	 */
	public static String getXML_YZ06(Context context,String mobile) {
		
		// Single-value request: the space-stripped, escaped mobile under param_id 101101. An empty
		// mobile gives an empty col element; a null mobile throws NullPointerException at
		// replaceAll.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ06</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", ""))
				+ "</col></row></param></params></inputdatas>";
		
		return word;
		
	}

	//------------------------------------------------------------------
	/**
	 * YZ07
	 * @function_info 
	 * @param mobile
	 * @param type
	 * @return
	 */
	public static String getXML_YZ07(Context context,String mobile,String type) {
		
		// Both col elements carry colnum 1 and are told apart only by param_id: 101101 for the
		// space-stripped mobile and 101102 for type. When editing, keep the param_id values in
		// step with the intended slot, since colnum gives no ordering here.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ07</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", ""))
				+ "</col><col colnum=\"1\" param_id =\"101102\">"
				+ escapeXml(type)
				+ "</col></row></param></params></inputdatas>";
		
		return word;
		
	}
	
	
	//------------------------------------------------------------------
	/**
	 * YZ08
	 * @function_info 
	 * @param num
	 * @param email
	 * @return
	 */
	public static String getXML_YZ08(Context context,String num,String email) {
		
		// num and email are escaped but not space-stripped. An email entered with a trailing space
		// is sent with that space, and a null in either is written as "null" and does not throw.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ08</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(num)
				+ "</col><col colnum=\"1\" param_id =\"101102\">"
				+ escapeXml(email)
				+ "</col></row></param></params></inputdatas>";
		
		return word;
		
	}
	
	
	//------------------------------------------------------------------
	/**
	 * YZ09
	 * @function_info 
	 * @param email
	 * @param codeindex
	 * @param code
	 * @return
	 */
	public static String getXML_YZ09(Context context,String email,String codeindex,String code) {
		
		// Three escaped values, email, codeindex and code, under param_id 101101 to 101103, all
		// with colnum 1. No spaces are removed from code, unlike the verifiCode handling in
		// getXML_YZ05.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ09</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(email)
				+ "</col><col colnum=\"1\" param_id =\"101102\">"
				+ escapeXml(codeindex)
				+ "</col>"
				+ "<col colnum=\"1\" param_id =\"101103\">"
				+ escapeXml(code)
				+"</col></row></param></params></inputdatas>";
		
		return word;
		
	}
	
	//------------------------------------------------------------------
	/**
	 * YZ10
	 * @function_info 
	 * @param id
	 * @param uno
	 * @param seri
	 * @param authcode
	 * @param ptype
	 * @param pwd1
	 * @param pwd2
	 * @return
	 */
	public static String getXML_YZ10(Context context,String id,String uno,String seri,String authcode,String ptype,String pwd1,String pwd2) {
		// Seven escaped values in parameter order, id through pwd2, under param_id 101101 to
		// 101107 and colnum 1 to 7. No argument is dereferenced here, so a null in any of them is
		// written as "null" rather than throwing.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ10</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"7\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(id)
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(uno)
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(seri)
				+"</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ escapeXml(authcode)
				+"</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(ptype)
				+"</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ escapeXml(pwd1)
				+"</col>"
				+"<col colnum=\"7\" param_id =\"101107\">"
				+ escapeXml(pwd2)
				+"</col></row></param></params></inputdatas>";
		
		return word;
		
	}

	//------------------------------------------------------------------
	/**
	 * YZ05
	 * @function_info 
	 * @param userType
	 * @param mobile
	 * @param verifiCode
	 * @param verifiNumber
	 * @return
	 */
	public static String getXML_YZ05(Context context, String userType,
			String mobile, String verifiCode,String verifiNumber) {
		
		// Both mobile and verifiCode lose every space before escaping; for example, verifiCode "12
		// 34" becomes "1234". If either is null, NullPointerException is thrown. userType and
		// verifiNumber are escaped as given and fill col 1 and col 4.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ05</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(userType)
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", ""))
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(verifiCode.replaceAll(" ", ""))
				+ "</col>" 
				+"<col colnum=\"4\" param_id =\"101104\">"
				+ escapeXml(verifiNumber)
				+"</col></row></param></params></inputdatas>";
		
		return word;
		
	}

	//------------------------------------------------------------------
	/**
	 * JH01
	 * @function_info 
	 * @param mobile
	 * @param loginPass
	 * @param payPass
	 * @param questionNum
	 * @param passAnswer
	 * @param registerType
	 * @return
	 */
	public static String getXML_JH01(Context context, String mobile,
			String loginPass, String payPass,  
			String questionNum, String passAnswer, String registerType) {
		
		// Eight cols, of which col 2 and col 5 are always written empty by the fixed empty strings
		// marked nickname and realname. Only six caller values are sent: mobile (space-stripped),
		// loginPass, payPass, questionNum, passAnswer and registerType. getXML_JH01_new fills
		// those two empty slots from its own parameters.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>JH01</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"8\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", ""))
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+"" // nickname
				+ "</col><col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(loginPass) 
				+ "</col><col colnum=\"4\" param_id =\"101104\">"
				+ escapeXml(payPass)
				+ "</col><col colnum=\"5\" param_id =\"101105\">"
				+"" // realname
				+ "</col><col colnum=\"6\" param_id =\"101106\">"
				+ escapeXml(questionNum) 
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"
				+ escapeXml(passAnswer) 
				+ "</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">"
				+ escapeXml(registerType) 
				+ "</col>"
				+ "</row></param></params></inputdatas>";
		
		return word;
		
	}
	
	
	/**
	 * 用户注册
	 * @param context
	 * @param mobile
	 * @param nickname
	 * @param loginPass
	 * @param payPass
	 * @param realname
	 * @param questionNum
	 * @param passAnswer
	 * @param registerType
	 * @param authCodeSerial
	 * @param authCode
	 * @return
	 */
	public static String getXML_JH01_new(Context context, String mobile,String nickname,
			String loginPass, String payPass, String realname,
			String questionNum, String passAnswer, String registerType,
			String authCodeSerial, String authCode) {
		
		// Same JH01 operation as getXML_JH01, but it fills nickname and realname and appends
		// authCodeSerial and authCode as col 9 and col 10, giving ten col elements. mobile and
		// authCode are space-stripped, so a null in either throws NullPointerException; the other
		// eight values only pass through escapeXml. Example: authCode "5 6 7 8" is sent as 5678.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype>"
				+ "<operation>JH01</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"9\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(mobile.replaceAll(" ", ""))
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">" + escapeXml(nickname)
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">" + escapeXml(loginPass)
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">" + escapeXml(payPass)
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">" + escapeXml(realname)
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">" + escapeXml(questionNum) 
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"+ escapeXml(passAnswer) 
				+ "</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">"+ escapeXml(registerType) 
				+ "</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">"+ escapeXml(authCodeSerial) 
				+ "</col>"
				+ "<col colnum=\"10\" param_id =\"101110\">"+ escapeXml(authCode.replaceAll(" ", "")) 
				+ "</col>"
				+ "</row></param></params></inputdatas>";
		
		return word;
		
	}


	//------------------------------------------------------------------
	/**
	 * DL03 
	 * @function_info 
	 * @param mobile
	 * @param modeleName
	 * @param cbparam
	 * @param url
	 * @return
	 */
	public static String getXML_DL03(Context context, String mobile,
			String modeleName, String cbparam, String url) {
		
		// mobile is escaped but not space-stripped here, unlike most builders that take a mobile.
		// Col 5 holds the device id taken from DeviceUtils again, the same source used in
		// controlinfo, and it is concatenated without escapeXml.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>DL03</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"5\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile)
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(modeleName)
				+ "</col><col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(cbparam)
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ escapeXml(url)
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+DeviceUtils.getDeviceId(context)
				+ "</col>"
				+ "</row></param></params></inputdatas>";
		
		return word;
		
	}
	
	
	//------------------------------------------------------------------
	/**
	 * DL04
	 * @function_info 
	 * @param context
	 * @param operationType
	 * @param loginType
	 * @param mobile
	 * @param loginPass
	 * @param merchantNumber
	 * @param loginPassType
	 * @param sessionID
	 * @return
	 */
	public static String getXML_DL04(Context context, String operationType,String loginType, String mobile,
			String loginPass,  String merchantNumber,String loginPassType,
			String sessionID) {
		
		// Controlinfo gains an isnfc element fixed at 0, which the other builders do not write.
		// The first seven cols carry caller values: mobile space-stripped, the rest escaped. Cols
		// 8 to 10 come from DeviceUtils (device id, model and source id) and are inserted without
		// escapeXml. A null mobile throws before anything is built.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did><isnfc>0</isnfc><dtype>2</dtype><operation>DL04</operation></controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"10\" set_id=\"101\">"
				+ "<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(operationType)
				+ "</col><col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(loginType)
				+ "</col><col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(mobile.replaceAll(" ", ""))
				+ "</col><col colnum=\"4\" param_id =\"101104\">"
				+ escapeXml(loginPass)
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(merchantNumber)
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ escapeXml(loginPassType)
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"
				+ escapeXml(sessionID)
				+ "</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">"
				+ DeviceUtils.getDeviceId(context)
				+ "</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">"
				+ DeviceUtils.getModel()
				+ "</col>"
				+ "<col colnum=\"10\" param_id =\"101110\">"
				+ DeviceUtils.getSourceID(context)
				+ "</col>"
				+ "</row></param></params></inputdatas>";
		
		return word;
		
	}

	//------------------------------------------------------------------
	/**
	 * DC02
	 * @function_info 
	 * @param context
	 * @param sessionID
	 * @return
	 */
	public static String getXML_DC02(Context context, String sessionID) {
		
		// One escaped sessionID under param_id 101101. An empty sessionID gives an empty col
		// element, and a null one is written as "null".
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>" + "<did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did>" + "<dtype>2</dtype>"
				+ "<operation>DC02</operation>" + "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">" + "<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(sessionID)
				+ "</col>"
				+ "</row>"
				+ "</param></params>" + "</inputdatas>";
		
		return word;
			
	}

	//------------------------------------------------------------------
	/**
	 * BH01
	 * @function_info 
	 * @param context
	 * @param sessionID
	 * @param SSOID
	 * @return
	 */
	public static String getXML_BH01(Context context, String sessionID,
			String SSOID) {
		// Two escaped values, sessionID then SSOID, under param_id 101101 and 101102 with colnum 1
		// and 2. A null in either is written as "null".
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>" + "<did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did>" + "<dtype>2</dtype>"
				+ "<operation>BH01</operation>" + "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">" + "<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(sessionID)
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">" + escapeXml(SSOID)
				+ "</col>"
				+ "</row>"
				+ "</param></params>" + "</inputdatas>";
		
		return word;
		
	}
	
	
	//------------------------------------------------------------------
	/**
	 * CX01
	 * @function_info 
	 * @param context
	 * @param operationType
	 * @param userNumber
	 * @param loginType
	 * @param mobile
	 * @return
	 */
	public static String getXML_CX01(Context context, String operationType, String userNumber, String loginType,String mobile) {
		
		// Four values in parameter order: operationType, userNumber, loginType, mobile. Only the
		// final mobile is space-stripped, so a null mobile throws, while nulls in the other three
		// are written as "null".
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>" + "<did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did>" + "<dtype>2</dtype>"
				+ "<operation>CX01</operation>" + "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">" + "<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(operationType)
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(userNumber)
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(loginType)
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">" 
				+ escapeXml(mobile.replaceAll(" ", "")) 
				+ "</col>"
				+ "</row>" + "</param></params>" + "</inputdatas>";
		
		return word;
		
	}
	
	//------------------------------------------------------------------
	/**
	 * CX05
	 * @function_info 
	 * @param context
	 * @param loginType
	 * @param mobile
	 * @return
	 */
	public static String getXML_CX05(Context context, String loginType,
			String mobile) {
		
		// loginType first, then the space-stripped mobile. getXML_CX03 and getXML_MM10 build the
		// same two-column layout with a StringBuffer under other operation codes.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>" + "<did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did>" + "<dtype>2</dtype>"
				+ "<operation>CX05</operation>" + "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">" + "<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(loginType)
				+ "</col>" + "<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>"
				+ "</row>" + "</param></params>" + "</inputdatas>";
		
		return word;
		
	}
	
	//------------------------------------------------------------------
	/**
	 * CX07
	 * @function_info 
	 * @param context
	 * @param sessionID
	 * @return
	 */
	public static String getXML_CX07(Context context, String sessionID) {
		
		// Same one-column sessionID layout as getXML_DC02; only the operation text CX07 differs.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>" + "<did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did>" + "<dtype>2</dtype>"
				+ "<operation>CX07</operation>" + "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">" + "<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(sessionID)
				+ "</col>"
				+ "</row>" + "</param></params>" + "</inputdatas>";
		
		return word;
		
	}
	
	 
	//------------------------------------------------------------------
	/**
	 * RZ03
	 * @function_info 
	 * @param context
	 * @param userNumber
	 * @param IDCardNO
	 * @param filePath
	 * @param realName
	 * @return
	 */
	public static String getXML_RZ03(Context context, String userNumber,
			String IDCardNO, String filePath, String realName){
		// filePath is sent as escaped text inside col 3. The method reads no file, so the request
		// carries whatever path string the caller holds. The four values keep parameter order:
		// userNumber, IDCardNO, filePath, realName.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>" + "<did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did>" + "<dtype>2</dtype>"
				+ "<operation>RZ03</operation>" + "</controlinfo>"
				+ "<params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">" + "<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(userNumber)
				+ "</col>"+ "<col colnum=\"2\" param_id =\"101102\">" 
				+ escapeXml(IDCardNO) 
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">" + escapeXml(filePath) 
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">" + escapeXml(realName) 
				+ "</col>"
				+ "</row>"
				+ "</param></params>" + "</inputdatas>";
		
		return word;
		
	}
	

	/**
	 * Builds the same kind of string as the concatenating builders, but appends piece by piece to
	 * a local StringBuffer. The buffer never leaves the method, so its synchronization does not
	 * affect the result. Two cols follow: the escaped loginType and the space-stripped, escaped
	 * mobile. A null mobile throws NullPointerException during the append of col 2.
	 */
	public static String getXML_CX03(Context context, String loginType,
			String mobile) {
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>CX03</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"2\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(loginType)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}
	/**
	 * Controlinfo plus one col holding the escaped userno. Nothing is space-stripped, so a null
	 * userno is written as "null" and does not throw.
	 */
	public static String getXML_CX19(Context context, String userno) {
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>CX19</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"1\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userno) + "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}
	/**
	 * 修改支付/登录密码
	 * 
	 * @param context
	 * @param passType
	 * @param mobile
	 * @param userNumber
	 * @param oldPass
	 * @param newPass
	 * @return
	 */
	public static String getXML_MM02(Context context, String passType,
			String mobile, String userNumber, String oldPass, String newPass) {
		// Five cols in parameter order: passType, space-stripped mobile, userNumber, oldPass,
		// newPass. The passwords are escaped like any other text, so apart from entity replacement
		// they are sent in whatever form the caller has already given them.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM02</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"5\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(passType)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"3\" param_id =\"101103\">" + escapeXml(userNumber)
				+ "</col>");
		sb.append("<col colnum=\"4\" param_id =\"101104\">" + escapeXml(oldPass)
				+ "</col>");
		sb.append("<col colnum=\"5\" param_id =\"101105\">" + escapeXml(newPass)
				+ "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;

	}

	/**
	 * Five cols: loginType, space-stripped mobile, questionNum, passAnswer and payPass.
	 * getXML_MM09 uses the same layout but sends loginPass in col 5 instead of payPass, so the two
	 * differ only in the operation code and that final value.
	 */
	public static String getXML_MM04(Context context, String loginType,
			String mobile, String questionNum, String passAnswer, String payPass) {
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM04</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"5\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(loginType)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"3\" param_id =\"101103\">" + escapeXml(questionNum)
				+ "</col>");
		sb.append("<col colnum=\"4\" param_id =\"101104\">" + escapeXml(passAnswer)
				+ "</col>");
		sb.append("<col colnum=\"5\" param_id =\"101105\">" + escapeXml(payPass)
				+ "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 重置支付密码
	 * 
	 * @param context
	 * @param loginType
	 * @param mobile
	 * @param questionNum
	 * @param passAnswer
	 * @param verifiCode
	 * @param verifiNumber
	 * @return
	 */

	public static String getXML_MM05(Context context, String loginType,
			String mobile, String questionNum, String passAnswer,
			String verifiCode, String verifiNumber) {
		// Six cols. mobile and verifiCode are both space-stripped, so a code typed as "12 34 56"
		// is sent as 123456, and a null in either throws NullPointerException. questionNum,
		// passAnswer and verifiNumber are only escaped.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM05</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"6\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(loginType)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"3\" param_id =\"101103\">" + escapeXml(questionNum)
				+ "</col>");
		sb.append("<col colnum=\"4\" param_id =\"101104\">" + escapeXml(passAnswer)
				+ "</col>");
		sb.append("<col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(verifiCode.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"6\" param_id =\"101106\">" + escapeXml(verifiNumber)
				+ "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * Unlike getXML_MM04 and getXML_MM05, the space-stripped mobile is col 1 and loginType is col
	 * 2, the reverse of the parameter order. Cols 3 to 6 carry the old and new question number and
	 * answer pairs. Cols 7 and 8 carry the space-stripped verifiCode and the escaped verifiNumber.
	 */
	public static String getXML_MM07(Context context, String loginType,
			String mobile, String oldPassQuestionNum, String oldPassAnswer,
			String newPassQuestionNum, String newPassAnswer,
			String verifiCode, String verifiNumber) {
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM07</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"8\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">" + escapeXml(loginType)
				+ "</col>");
		sb.append("<col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(oldPassQuestionNum) + "</col>");
		sb.append("<col colnum=\"4\" param_id =\"101104\">" + escapeXml(oldPassAnswer)
				+ "</col>");
		sb.append("<col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(newPassQuestionNum) + "</col>");
		sb.append("<col colnum=\"6\" param_id =\"101106\">" + escapeXml(newPassAnswer)
				+ "</col>");
		sb.append("<col colnum=\"7\" param_id =\"101107\">"
				+ escapeXml(verifiCode.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"8\" param_id =\"101108\">" + escapeXml(verifiNumber)
				+ "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 根据手机号、登录密码或快速注册的用户名+6位数字进行安全问题校验
	 * 
	 * @param context
	 * @param loginType
	 * @param mobile
	 * @param questionNum
	 * @param passAnswer
	 * @return
	 */
	public static String getXML_MM08(Context context, String loginType,
			String mobile, String questionNum, String passAnswer) {
		// Four cols in parameter order, all escaped: loginType, space-stripped mobile, questionNum
		// and passAnswer. A null mobile throws; nulls elsewhere are written as "null".
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM08</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"4\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(loginType)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"3\" param_id =\"101103\">" + escapeXml(questionNum)
				+ "</col>");
		sb.append("<col colnum=\"4\" param_id =\"101104\">" + escapeXml(passAnswer)
				+ "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 选择一种安全问题重置登录密码
	 * 
	 * @param context
	 * @param loginType
	 * @param mobile
	 * @param questionNum
	 * @param passAnswer
	 * @param loginPass
	 * @return
	 */

	public static String getXML_MM09(Context context, String loginType,
			String mobile, String questionNum, String passAnswer,
			String loginPass) {
		// Five cols: loginType, space-stripped mobile, questionNum, passAnswer and loginPass, all
		// escaped, in parameter order.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM09</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"5\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(loginType)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"3\" param_id =\"101103\">" + escapeXml(questionNum)
				+ "</col>");
		sb.append("<col colnum=\"4\" param_id =\"101104\">" + escapeXml(passAnswer)
				+ "</col>");
		sb.append("<col colnum=\"5\" param_id =\"101105\">" + escapeXml(loginPass)
				+ "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 根据手机号获取安全问题列表
	 * 
	 * @param context
	 * @param businessType
	 * @param mobile
	 * @return
	 */

	public static String getXML_MM10(Context context, String businessType,
			String mobile) {
		// Two cols: the escaped businessType, then the space-stripped mobile.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM10</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"2\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(businessType)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 发送重置登录密码短信验证码
	 * 
	 * @param context
	 * @param mobile
	 * @return
	 */
	public static String getXML_MM12(Context context, String mobile) {
		// Single col with the space-stripped, escaped mobile. A null mobile throws
		// NullPointerException.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM12</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"1\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 发送重置支付密码短信验证码
	 * 
	 * @param context
	 * @param mobile
	 * @param question
	 * @param answer
	 * @param paypass
	 * @return
	 */

	public static String getXML_MM13(Context context, String mobile,
			String question, String answer, String paypass) {
		// Four values, each tagged colnum 1 and told apart by param_id 101101 to 101104:
		// space-stripped mobile, question, answer, paypass.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM13</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"4\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101102\">" + escapeXml(question)
				+ "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101103\">" + escapeXml(answer) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101104\">" + escapeXml(paypass)
				+ "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 用户帐号和邮箱校验
	 * 
	 * @param context
	 * @param userno
	 * @param email
	 * @param phone
	 * @param paypass
	 * @param index
	 * @param code
	 * @return
	 */

	public static String getXML_MM14(Context context, String userno,
			String email, String phone, String paypass, String index,
			String code) {
		// Six escaped values, userno, email, phone, paypass, index and code, each in a col with
		// colnum 1 and param_id 101101 to 101106. phone is not space-stripped here, so any spaces
		// it contains are sent.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM14</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"4\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userno) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101102\">" + escapeXml(email) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101103\">" + escapeXml(phone) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101104\">" + escapeXml(paypass) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101105\">" + escapeXml(index) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101106\">" + escapeXml(code) + "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 根据用户中心帐号和原有支付密码、短信序列号、短信序列号秘钥、手机号、 类型（0修改登录密码，1免密支付）、用户密码、手势密码、手势密码的固定长度来设置免密支付的业务密码或者修改免密支付的业务密码
	 * 
	 * @param context
	 * @param loginname
	 * @param uno
	 * @param smsserial
	 * @param smsserialcode
	 * @param phone
	 * @param num2
	 * @param paypass
	 * @param scanpaypass
	 * @param num1
	 * @return
	 */

	public static String getXML_MM15(Context context, String loginname,
			String uno, String smsserial, String smsserialcode, String phone,
			String num2, String paypass, String scanpaypass, String num1) {
		// Nine escaped values in parameter order under param_id 101101 to 101109, all with colnum
		// 1. num2 is written at 101106 and num1 last at 101109, following the parameter list
		// rather than the digits in their names.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM15</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"9\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(loginname)
				+ "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101102\">" + escapeXml(uno) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101103\">" + escapeXml(smsserial)
				+ "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101104\">" + escapeXml(smsserialcode)
				+ "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101105\">" + escapeXml(phone) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101106\">" + escapeXml(num2) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101107\">" + escapeXml(paypass)
				+ "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101108\">" + escapeXml(scanpaypass)
				+ "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101109\">" + escapeXml(num1) + "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 根据登录标识重置登录密码 用户ID必输，与是否进行修改无关
	 * 
	 * @param context
	 * @param loginFlag
	 * @param userId
	 * @param verfiId
	 * @param verfiIdIndex
	 * @param newLoginPass
	 * @return
	 */
	public static String getXML_MM16(Context context, String loginFlag,
			String userId, String verfiId, String verfiIdIndex,
			String newLoginPass) {
		// loginFlag and verfiId are space-stripped before escaping, so a null in either throws
		// NullPointerException. userId, verfiIdIndex and newLoginPass are only escaped. All five
		// cols carry colnum 1 and are told apart by param_id 101101 to 101105.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MM16</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"4\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		// 0为登录帐号 1为手机号码,2为用户中心ID3为邮箱帐号
		sb.append("<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(loginFlag.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101102\">" + escapeXml(userId) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101103\">"
				+ escapeXml(verfiId.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101104\">" + escapeXml(verfiIdIndex)
				+ "</col>");
		sb.append("<col colnum=\"1\" param_id =\"101105\">" + escapeXml(newLoginPass)
				+ "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 查询所有支付方式
	 * 
	 * @param context
	 * @return
	 */

	public static String getXML_MB(Context context) {
		// Controlinfo-only request with operation MB. It takes no caller input, so the string
		// depends only on the DeviceUtils values.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MB</operation>"
				+ "</controlinfo>");

		sb.append("</inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * Output order differs from parameter order: space-stripped mobile, msgType, flag, then
	 * userNumber in col 4. Example: arguments mobile "1 2 3", userNumber "U1", msgType "T", flag
	 * "F" produce cols 123, T, F, U1.
	 */
	public static String getXML_SZ02(Context context, String mobile,
			String userNumber, String msgType, String flag) {
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>SZ02</operation>"
				+ "</controlinfo>");

		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"4\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");

		sb.append("<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">" + escapeXml(msgType)
				+ "</col>");
		sb.append("<col colnum=\"3\" param_id =\"101103\">" + escapeXml(flag) + "</col>");
		sb.append("<col colnum=\"4\" param_id =\"101104\">" + escapeXml(userNumber)
				+ "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * 短消息中心账号创建
	 * 
	 * @param context
	 * @return
	 */

	public static String getXML_TS01(Context context) {
		// Controlinfo-only request with operation TS01, built on the same skeleton as getXML_MB.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>TS01</operation>"
				+ "</controlinfo>");
		sb.append("</inputdatas>");
		String word = sb.toString();
		return word;

	}

	/**
	 * 短消息中心登录
	 * 
	 * @param context
	 * @param mobile
	 * @return
	 */

	public static String getXML_TS02(Context context, String mobile) {
		// One col holding the space-stripped, escaped mobile. A null mobile throws
		// NullPointerException.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>TS02</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"1\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;

	}

	/**
	 * 短消息刷新
	 * 
	 * @param context
	 * @param msgIdentification
	 * @param readState
	 * @return
	 */

	public static String getXML_TS03(Context context,
			String msgIdentification, String readState) {
		// Two escaped values: msgIdentification, then readState.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>TS03</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"2\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(msgIdentification)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">" + escapeXml(readState)
				+ "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;

	}

	/**
	 * 信息查阅
	 * 
	 * @param context
	 * @param msgIdentification
	 * @return
	 */

	public static String getXML_TS05(Context context, String msgIdentification) {
		// One escaped msgIdentification under param_id 101101.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>TS05</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"1\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(msgIdentification)
				+ "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;

	}

	/**
	 * 信息删除
	 * 
	 * @param context
	 * @param msgIdentifications
	 * @return
	 */

	public static String getXML_TS06(Context context, String msgIdentifications) {
		// msgIdentifications is sent as one escaped value. If the caller joins several ids into
		// it, the separator is copied through unchanged unless it is one of the five characters
		// escapeXml replaces.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>TS06</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"1\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(msgIdentifications) + "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;

	}

	/**
	 * 短消息未读数统计
	 * 
	 * @param context
	 * @param mobile
	 * @return
	 */

	public static String getXML_TS04(Context context, String mobile) {
		// One col with the space-stripped mobile. Same layout as getXML_TS02 under operation TS04.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>TS04</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"1\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;

	}

	/**
	 * 短消息错误记录
	 * 
	 * @param context
	 * @param msgIdentification
	 * @return
	 */

	public static String getXML_TS07(Context context, String msgIdentification) {
		// One escaped msgIdentification. Same layout as getXML_TS05 under operation TS07.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>TS07</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"1\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(msgIdentification)
				+ "</col>");

		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;

	}

	/**
	 * 转账
	 * 
	 * @param context
	 * @param userNumber
	 * @param inAccount
	 * @param inName
	 * @param accountType
	 * @param price
	 * @param PIN
	 * @param sendSMSFlag
	 * @param remark
	 * @param smsNumber
	 * @return
	 */
	public static String getXML_ZZ01(Context context, String userNumber,
			String inAccount, String inName, String accountType, String price,
			String PIN, String sendSMSFlag, String remark, String smsNumber) {
		// Nine escaped values in parameter order, userNumber through smsNumber, under colnum 1 to
		// 9. price and PIN are plain text, so the amount format is the caller's choice and is sent
		// as given; "10.00" and "10" produce different requests.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>ZZ01</operation>"
				+ "</controlinfo>");

		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"9\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNumber)
				+ "</col>");
		sb.append("<col colnum=\"2\" param_id =\"101102\">" + escapeXml(inAccount)
				+ "</col>");
		sb.append("<col colnum=\"3\" param_id =\"101103\">" + escapeXml(inName) + "</col>");
		sb.append("<col colnum=\"4\" param_id =\"101104\">" + escapeXml(accountType)
				+ "</col>");
		sb.append("<col colnum=\"5\" param_id =\"101105\">" + escapeXml(price) + "</col>");
		sb.append("<col colnum=\"6\" param_id =\"101106\">" + escapeXml(PIN) + "</col>");
		sb.append("<col colnum=\"7\" param_id =\"101107\">" + escapeXml(sendSMSFlag)
				+ "</col>");
		sb.append("<col colnum=\"8\" param_id =\"101108\">" + escapeXml(remark) + "</col>");
		sb.append("<col colnum=\"9\" param_id =\"101109\">" + escapeXml(smsNumber)
				+ "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}

	/**
	 * Replaces the five characters XML predefines as entities, so an argument cannot close or open
	 * an element in the built request. For example, "a<b&c" becomes "a&lt;b&amp;c".
	 */

	/**
	 * JY03	购买商品下单
	 */
	public static String getXML_JY03(Context context, String loginType, String mobile, String merchantNumber, String goodsNumber, String buyQuantity, String payPrice,
			String payPass, String recipientName, String recipientAddressCode, String recipientAddress, String recipientPhone, String recipientZip, String requestTime,
			String businessSysNumber, String invoiceFlag, String invoiceHead, String invoiceContent, String expand, String merchantName, String goodsName){
		// A single concatenation producing twenty cols. Col 2 is the space-stripped mobile and the
		// rest are escaped. The last two are swapped relative to the parameter list: goodsName
		// goes to col 19 and merchantName to col 20, although merchantName is declared before
		// goodsName.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>JY03</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"20\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(loginType)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(merchantNumber)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(goodsNumber)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(buyQuantity)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(payPrice)+"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(payPass)+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(recipientName)+"</col><col colnum=\"9\" param_id =\"101109\">"+escapeXml(recipientAddressCode)+"</col><col colnum=\"10\" param_id =\"101110\">"+escapeXml(recipientAddress)+"</col><col colnum=\"11\" param_id =\"101111\">"+escapeXml(recipientPhone)+"</col><col colnum=\"12\" param_id =\"101112\">"+escapeXml(recipientZip)+"</col><col colnum=\"13\" param_id =\"101113\">"+escapeXml(requestTime)+"</col><col colnum=\"14\" param_id =\"101114\">"+escapeXml(businessSysNumber)+"</col><col colnum=\"15\" param_id =\"101115\">"+escapeXml(invoiceFlag)+"</col><col colnum=\"16\" param_id =\"101116\">"+escapeXml(invoiceHead)+"</col><col colnum=\"17\" param_id =\"101117\">"+escapeXml(invoiceContent)+"</col><col colnum=\"18\" param_id =\"101118\">"+escapeXml(expand)+"</col><col colnum=\"19\" param_id =\"101119\">"+escapeXml(goodsName)+"</col><col colnum=\"20\" param_id =\"101120\">"+escapeXml(merchantName)+"</col></row></param></params></inputdatas>";
	}
	/**
	 * SP01	获取支持的商户信息列表
	 */
	public static String getXML_SP01(Context context){
		// Controlinfo-only request with operation SP01.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>SP01</operation></controlinfo></inputdatas>";
	}
	
	/**
	 * SP02	获取商品信息
	 */
	public static String getXML_SP02(Context context, String goodsNumber){
		// One escaped goodsNumber under param_id 101101.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>SP02</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(goodsNumber)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CZ03	获取充值话费面额信息列表
	 */
	public static String getXML_CZ03(Context context){
		// Controlinfo-only request with operation CZ03.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CZ03</operation></controlinfo></inputdatas>";
	}
	
	/**
	 * CZ04	话费充值
	 */
	public static String getXML_CZ04(Context context, String OperatorsNumber, String price, String rechargeNumber,
			String rechargePass, String loginType, String mobile, String userNumber){
		// Seven values in parameter order, OperatorsNumber through userNumber, under colnum 1 to
		// 7. mobile in col 6 is space-stripped, so a null mobile throws; the other six are
		// escaped.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CZ04</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"6\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(OperatorsNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(price)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(rechargeNumber)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(rechargePass)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(loginType)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(userNumber)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CZ05	话费充值查询
	 */
	public static String getXML_CZ05(Context context, String serialNumber, String loginType, String mobile, String userNumber){
		// Four values: the escaped serialNumber and loginType, the space-stripped mobile, and the
		// escaped userNumber.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CZ05</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(serialNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(loginType)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(userNumber)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CX10	获取常用话费号码及价格列表
	 */
	public static String getXML_CX10(Context context, String modeleName){
		// One escaped modeleName value under param_id 101101.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX10</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+escapeXml(modeleName)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CX20	激活码充值惠购地接口
	 */
	public static String getXML_CX20(Context context, String uName, String id, String uno){
		// Three escaped values, uName, id and uno. All have colnum 1 and are told apart by
		// param_id 101101 to 101103.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX20</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+
				escapeXml(uName)+"</col><col colnum=\"1\" param_id =\"101102\">"+escapeXml(id)+"</col><col colnum=\"1\" param_id =\"101103\">"+escapeXml(uno)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * CX21	升级版激活码接口
	 */
	public static String getXML_CX21(Context context, String uName, String id, String uno, String uno2, String pwd){
		// Extends the CX20 layout with uno2 and pwd, giving five colnum-1 cols under param_id
		// 101101 to 101105, all escaped.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX21</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"5\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+
		escapeXml(uName)+"</col><col colnum=\"1\" param_id =\"101102\">"+escapeXml(id)+"</col><col colnum=\"1\" param_id =\"101103\">"+escapeXml(uno)+"</col><col colnum=\"1\" param_id =\"101104\">"+escapeXml(uno2)+"</col><col colnum=\"1\" param_id =\"101105\">"+escapeXml(pwd)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * YEZF01	余额支付下单
	 */
	public static String getXML_YEZF01(Context context, String uno, String iccid, String uphone){
		// Three escaped values: uno, iccid, uphone. uphone is not space-stripped.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF01</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
		+escapeXml(uno)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(iccid)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(uphone)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * YEZF03	支付
	 */
	public static String getXML_YEZF03(Context context, String uid, String uno, String sms_no, String sms, String pwdtype, String pwd, String paytype, String bankcode){
		// Eight escaped values in parameter order under colnum 1 to 8: uid, uno, sms_no, sms,
		// pwdtype, pwd, paytype, bankcode.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF03</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"8\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
		+escapeXml(uid)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(uno)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(sms_no)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(sms)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(pwdtype)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(pwd)+"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(paytype)+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(bankcode)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * YEZF04 支付验证
	 */
	public static String getXML_YEZF04(Context context, String phone, String type, String pro, String loginPass) {
		// Four escaped values: phone, type, pro, loginPass. phone keeps any spaces it has, unlike
		// the mobile values elsewhere.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF04</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(phone)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(type)+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(pro)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(loginPass)+"</col></row></param></params></inputdatas>";
	}

	public static String getXML_YEZF05(Context context, String phone, String type, int pageNO, int pageSize, String start, String end) {
		// pageNO and pageSize are ints concatenated as decimal text without escaping; digits and a
		// minus sign contain no markup. pageNO 2 and pageSize 20 give col values 2 and 20, and -1
		// is written as -1. The four String values go through escapeXml, and all six cols carry
		// colnum 1.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF05</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"6\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(phone)+"</col><col colnum=\"1\" param_id =\"101102\">"+escapeXml(type)+"</col><col colnum=\"1\" param_id =\"101103\">"+ pageNO+"</col><col colnum=\"1\" param_id =\"101104\">"+pageSize+"</col><col colnum=\"1\" param_id =\"101105\">"+escapeXml(start)+"</col><col colnum=\"1\" param_id =\"101106\">"+escapeXml(end)+"</col></row></param></params></inputdatas>";
	}
	
	public static String getXML_YEZF06(Context context, String uno, String code) {
		// Two escaped values, uno then code, under colnum 1 and 2.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>YEZF06</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(uno)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(code)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ03	申请开通一键充值服务
	 */
	public static String getXML_KJCZ03(Context context, String businessCode, String realName, String userNumber, String bankCardNO, String mobile, String IDCardNO, String productCode, String cardType, String bankNumber, String auth, String validity, String cvv2, String serviceType) {
		// Thirteen values in parameter order. mobile in col 5 is space-stripped and the rest are
		// escaped, including card details such as validity and cvv2, which are sent as plain
		// element text.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ03</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"13\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(businessCode)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(realName)+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(userNumber)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(bankCardNO)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(IDCardNO)+
				"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(productCode)+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(cardType)+"</col><col colnum=\"9\" param_id =\"101109\">"+escapeXml(bankNumber)+"</col><col colnum=\"10\" param_id =\"101110\">"+escapeXml(auth)+"</col><col colnum=\"11\" param_id =\"101111\">"+escapeXml(validity)+"</col><col colnum=\"12\" param_id =\"101112\">"+escapeXml(cvv2)+"</col><col colnum=\"13\" param_id =\"101113\">"+escapeXml(serviceType)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ04	一键充值预下单
	 */
	public static String getXML_KJCZ04(Context context, String businessCode, String protocol, String userNumber, String state, String describe, String payPass, String verifiCode, String mobile, String loginType, String bankCardNO, String productCode, String price) {
		// Twelve values. verifiCode in col 7 and mobile in col 8 are both space-stripped, so a
		// null in either throws NullPointerException. The other ten are escaped as given, in
		// parameter order.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ04</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"12\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(businessCode)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(protocol)+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(userNumber)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(state)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(describe)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(payPass)+
				"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(verifiCode.replaceAll(" ", ""))+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"9\" param_id =\"101109\">"+escapeXml(loginType)+"</col><col colnum=\"10\" param_id =\"101110\">"+escapeXml(bankCardNO)+"</col><col colnum=\"11\" param_id =\"101111\">"+escapeXml(productCode)+"</col><col colnum=\"12\" param_id =\"101112\">"+escapeXml(price)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ	一键充值下单
	 */
	public static String getXML_KJCZ(Context context, String businessCode, String userNumber, String mobile, String loginType, String protocol, String bankCardNO, String bankName, String price,
			String payPass, String randomVerifiCode, String verifiType, String reserveMobile, String verifiCode) {
		// Thirteen values, and only mobile in col 3 is space-stripped. randomVerifiCode and
		// verifiCode fill separate slots, col 10 and col 13. Unlike getXML_KJCZ04, verifiCode is
		// not space-stripped here.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"13\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(businessCode)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(userNumber)+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(loginType)+"</col><col colnum=\"5\" param_id =\"101105\">"+escapeXml(protocol)+"</col><col colnum=\"6\" param_id =\"101106\">"+escapeXml(bankCardNO)+
				"</col><col colnum=\"7\" param_id =\"101107\">"+escapeXml(bankName)+"</col><col colnum=\"8\" param_id =\"101108\">"+escapeXml(price)+"</col><col colnum=\"9\" param_id =\"101109\">"+escapeXml(payPass)+"</col><col colnum=\"10\" param_id =\"101110\">"+ escapeXml(randomVerifiCode)+"</col><col colnum=\"11\" param_id =\"101111\">"+escapeXml(verifiType)+"</col>" +
						"<col colnum=\"12\" param_id =\"101112\">"+escapeXml(reserveMobile)+"</col><col colnum=\"13\" param_id =\"101113\">"+escapeXml(verifiCode)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ01	预开通申请
	 */
	public static String getXML_KJCZ01(Context context, String userNumber, String auth, String serviceType) {
		// Three escaped values: userNumber, auth, serviceType.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ01</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"3\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(userNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(auth)+"</col><col colnum=\"3\" param_id =\"101103\">"+escapeXml(serviceType)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ02	短信验证发送接口
	 */
	public static String getXML_KJCZ02(Context context, String userNumber, String mobile, String bankCardState, String serviceType) {
		// Four values; mobile in col 2 is space-stripped and the others are escaped.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ02</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(userNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(mobile.replaceAll(" ", ""))+"</col><col colnum=\"3\" param_id =\"101103\">"+ escapeXml(bankCardState)+"</col><col colnum=\"4\" param_id =\"101104\">"+escapeXml(serviceType)+"</col></row></param></params></inputdatas>";
	}
	
	/**
	 * KJCZ07	修改默认银行卡*/
	public static String getXML_KJCZ07(Context context, String userNumber, String bankCard) {
		// Two escaped values, userNumber then bankCard.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ07</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\"><row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"
				+escapeXml(userNumber)+"</col><col colnum=\"2\" param_id =\"101102\">"+escapeXml(bankCard)+"</col></row></param></params></inputdatas>";
	}

	
	/**
	 * 手机快捷预存初步校验
	 */
	public static String getXML_KJSMS(Context context, String userNumber, String mobile, String loginType,
			String phone, String realName, String bankCardNO, String IDCardNO,
			String productCode, String cardType, String bankNO, String auth, String validity, String cvv2,
			String serviceType) {
		// Escapes every argument up front by reassigning the parameters, so the concatenation
		// below inserts already-escaped text and must not call escapeXml again; doing so would
		// turn "&amp;" into "&amp;amp;". Because mobile is escaped first, a null mobile becomes
		// "null" here and the later replaceAll does not throw.
		userNumber = escapeXml(userNumber);
		mobile = escapeXml(mobile);
		loginType = escapeXml(loginType);
		phone = escapeXml(phone);
		realName = escapeXml(realName);
		bankCardNO = escapeXml(bankCardNO);
		IDCardNO = escapeXml(IDCardNO);
		productCode = escapeXml(productCode);
		cardType = escapeXml(cardType);
		bankNO = escapeXml(bankNO);
		auth = escapeXml(auth);
		validity = escapeXml(validity);
		cvv2 = escapeXml(cvv2);
		serviceType = escapeXml(serviceType);
		// mobile is space-stripped after escaping. The order makes no difference, because
		// escapeXml never adds or removes spaces. Fourteen cols follow in parameter order.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJSMS</operation></controlinfo>"
				+ "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"14\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ loginType
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ phone
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ realName
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ bankCardNO
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"
				+ IDCardNO
				+ "</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">"
				+ productCode
				+ "</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">"
				+ cardType
				+ "</col>"
				+ "<col colnum=\"10\" param_id =\"101110\">"
				+ bankNO
				+ "</col>"
				+ "<col colnum=\"11\" param_id =\"101111\">"
				+ auth
				+ "</col>"
				+ "<col colnum=\"12\" param_id =\"101112\">"
				+ validity
				+ "</col>"
				+ "<col colnum=\"13\" param_id =\"101113\">"
				+ cvv2
				+ "</col>"
				+ "<col colnum=\"14\" param_id =\"101114\">"
				+ serviceType
				+ "</col>"
				+ "</row>"
				+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}
	
	/**
	 * 快捷充值重复预存
	 */
	public static String getXML_KJCZ05(Context context, String businessCode, String realName, String userNumber, 
			String bankCardNO, String phone, String IDCardNO, String productCode, 
			String cardType, String bankNO, String auth, String validity, String cvv2, String randomVerifiCode,
			String mobile, String loginType, String price, String protocol, String payPass, String verifiCode) {
		// Same escape-first pattern as getXML_KJSMS, applied to all nineteen arguments. The
		// reassigned parameters are then concatenated as they are, and a null in any of them,
		// mobile included, is written as "null".
		businessCode = escapeXml(businessCode);
		realName = escapeXml(realName);
		userNumber = escapeXml(userNumber);
		bankCardNO = escapeXml(bankCardNO);
		phone = escapeXml(phone);
		IDCardNO = escapeXml(IDCardNO);
		productCode = escapeXml(productCode);
		cardType = escapeXml(cardType);
		bankNO = escapeXml(bankNO);
		auth = escapeXml(auth);
		validity = escapeXml(validity);
		cvv2 = escapeXml(cvv2);
		randomVerifiCode = escapeXml(randomVerifiCode);
		mobile = escapeXml(mobile);
		loginType = escapeXml(loginType);
		price = escapeXml(price);
		protocol = escapeXml(protocol);
		payPass = escapeXml(payPass);
		verifiCode = escapeXml(verifiCode);
		// Nineteen cols in parameter order, businessCode through verifiCode. Only mobile in col 14
		// is space-stripped, after escaping.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ05</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"19\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ businessCode
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ realName
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ bankCardNO
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ phone
						+ "</col>"
						+ "<col colnum=\"6\" param_id =\"101106\">"
						+ IDCardNO
						+ "</col>"
						+ "<col colnum=\"7\" param_id =\"101107\">"
						+ productCode
						+ "</col>"
						+ "<col colnum=\"8\" param_id =\"101108\">"
						+ cardType
						+ "</col>"
						+ "<col colnum=\"9\" param_id =\"101109\">"
						+ bankNO
						+ "</col>"
						+ "<col colnum=\"10\" param_id =\"101110\">"
						+ auth
						+ "</col>"
						+ "<col colnum=\"11\" param_id =\"101111\">"
						+ validity
						+ "</col>"
						
						+ "<col colnum=\"12\" param_id =\"101112\">"
						+ cvv2
						+ "</col>"
						+ "<col colnum=\"13\" param_id =\"101113\">"
						+ randomVerifiCode
						+ "</col>"
						+ "<col colnum=\"14\" param_id =\"101114\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
						+ "<col colnum=\"15\" param_id =\"101115\">"
						+ loginType 
						+ "</col>"
						+ "<col colnum=\"16\" param_id =\"101116\">"
						+ price
						+ "</col>"
						+ "<col colnum=\"17\" param_id =\"101117\">"
						+ protocol
						+ "</col>"
						+ "<col colnum=\"18\" param_id =\"101118\">"
						+ payPass 
						+ "</col>"
						+ "<col colnum=\"19\" param_id =\"101119\">"
						+ verifiCode
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 *  查询绑定代扣列表
	 */
	public static String getXML_KJCZ06(Context context, String userNumber, 
			String auth, String banlCardNO, String serviceType) {
		// Escapes its four arguments in place, then writes them as cols 1 to 4 in parameter order:
		// userNumber, auth, banlCardNO, serviceType.
		userNumber = escapeXml(userNumber);
		auth = escapeXml(auth);
		banlCardNO = escapeXml(banlCardNO);
		serviceType = escapeXml(serviceType);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZ06</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ auth
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ banlCardNO
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ serviceType
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}
	
	/**
	 * 充值反馈接口
	 */
	public static String getXML_KJCZFK(Context context, String businessCode,
			String userNumber, String price) {
		// Escape-first pattern for three values, written as cols 1 to 3: businessCode, userNumber,
		// price.
		businessCode = escapeXml(businessCode);
		userNumber = escapeXml(userNumber);
		price = escapeXml(price);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>KJCZFK</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ businessCode
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ price
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}
	
	/**
	 * 缴费记录查询
	 */
	public static String getXML_CX12(Context context, String userNumber, 
			String fromDate, String toDate, String transType, String transItem, String minPrice, String maxPrice, String transState, 
			String pageSize, String pageNO) {
		// Escapes all ten filter arguments in place before building. The output lists them in
		// parameter order, so col 9 is pageSize and col 10 is pageNO. Dates and prices are sent as
		// the caller formats them, since nothing here parses them.
		userNumber = escapeXml(userNumber);
		fromDate = escapeXml(fromDate);
		toDate = escapeXml(toDate);
		transType = escapeXml(transType);
		transItem = escapeXml(transItem);
		minPrice = escapeXml(minPrice);
		maxPrice = escapeXml(maxPrice);
		transState = escapeXml(transState);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX12</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"10\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ fromDate
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ toDate
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ transType
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ transItem
						+ "</col>"
						+ "<col colnum=\"6\" param_id =\"101106\">"
						+ minPrice
						+ "</col>"
						+ "<col colnum=\"7\" param_id =\"101107\">"
						+ maxPrice 
						+ "</col>"
						+ "<col colnum=\"8\" param_id =\"101108\">"
						+ transState 
						+ "</col>"
						+ "<col colnum=\"9\" param_id =\"101109\">"
						+ pageSize
						+ "</col>"
						+ "<col colnum=\"10\" param_id =\"101110\">"
						+ pageNO
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * CXTX 记录查询
	 */
	public static String getXML_CXTX(Context context, String userNumber, 
			String fromDate, String toDate, String transType, String transItem, String minPrice, String maxPrice, String transState, 
			String pageSize, String pageNO) {
		// Identical to getXML_CX12 in arguments and layout; only the operation text CXTX differs.
		// The four record queries CX12, CXTX, CXCZ and CXZZ must be changed together if the layout
		// changes.
		userNumber = escapeXml(userNumber);
		fromDate = escapeXml(fromDate);
		toDate = escapeXml(toDate);
		transType = escapeXml(transType);
		transItem = escapeXml(transItem);
		minPrice = escapeXml(minPrice);
		maxPrice = escapeXml(maxPrice);
		transState = escapeXml(transState);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CXTX</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"10\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ fromDate
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ toDate
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ transType
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ transItem
						+ "</col>"
						+ "<col colnum=\"6\" param_id =\"101106\">"
						+ minPrice
						+ "</col>"
						+ "<col colnum=\"7\" param_id =\"101107\">"
						+ maxPrice 
						+ "</col>"
						+ "<col colnum=\"8\" param_id =\"101108\">"
						+ transState 
						+ "</col>"
						+ "<col colnum=\"9\" param_id =\"101109\">"
						+ pageSize
						+ "</col>"
						+ "<col colnum=\"10\" param_id =\"101110\">"
						+ pageNO
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 充值记录查询
	 */
	public static String getXML_CXCZ(Context context, String userNumber, 
			String fromDate, String toDate, String transType, String transItem, String minPrice, String maxPrice, String transState, 
			String pageSize, String pageNO) {
		// Same ten-column query as getXML_CX12, with operation CXCZ.
		userNumber = escapeXml(userNumber);
		fromDate = escapeXml(fromDate);
		toDate = escapeXml(toDate);
		transType = escapeXml(transType);
		transItem = escapeXml(transItem);
		minPrice = escapeXml(minPrice);
		maxPrice = escapeXml(maxPrice);
		transState = escapeXml(transState);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CXCZ</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"10\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ fromDate
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ toDate
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ transType
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ transItem
						+ "</col>"
						+ "<col colnum=\"6\" param_id =\"101106\">"
						+ minPrice
						+ "</col>"
						+ "<col colnum=\"7\" param_id =\"101107\">"
						+ maxPrice 
						+ "</col>"
						+ "<col colnum=\"8\" param_id =\"101108\">"
						+ transState 
						+ "</col>"
						+ "<col colnum=\"9\" param_id =\"101109\">"
						+ pageSize
						+ "</col>"
						+ "<col colnum=\"10\" param_id =\"101110\">"
						+ pageNO
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 转账记录查询
	 */
	public static String getXML_CXZZ(Context context, String userNumber, 
			String fromDate, String toDate, String transType, String transItem, String minPrice, String maxPrice, String transState, 
			String pageSize, String pageNO) {
		// Same ten-column query as getXML_CX12, with operation CXZZ.
		userNumber = escapeXml(userNumber);
		fromDate = escapeXml(fromDate);
		toDate = escapeXml(toDate);
		transType = escapeXml(transType);
		transItem = escapeXml(transItem);
		minPrice = escapeXml(minPrice);
		maxPrice = escapeXml(maxPrice);
		transState = escapeXml(transState);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CXZZ</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"10\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ fromDate
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ toDate
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ transType
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ transItem
						+ "</col>"
						+ "<col colnum=\"6\" param_id =\"101106\">"
						+ minPrice
						+ "</col>"
						+ "<col colnum=\"7\" param_id =\"101107\">"
						+ maxPrice 
						+ "</col>"
						+ "<col colnum=\"8\" param_id =\"101108\">"
						+ transState 
						+ "</col>"
						+ "<col colnum=\"9\" param_id =\"101109\">"
						+ pageSize
						+ "</col>"
						+ "<col colnum=\"10\" param_id =\"101110\">"
						+ pageNO
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 电费查询
	 */
	public static String getXML_DFCX(Context context, String userNumber, 
			String transType, String fromDate, String toDate, String transItem, String transState, String minPrice, String maxPrice) {
		// Eight values escaped in place. The order differs from the CX12 family: transType is
		// second, and transState comes ahead of minPrice and maxPrice, following this method's own
		// parameter list.
		userNumber = escapeXml(userNumber);
		transType = escapeXml(transType);
		fromDate = escapeXml(fromDate);
		toDate = escapeXml(toDate);
		transItem = escapeXml(transItem);
		transState = escapeXml(transState);
		minPrice = escapeXml(minPrice);
		maxPrice = escapeXml(maxPrice);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>DFCX</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"10\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ transType
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ fromDate
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ toDate
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ transItem
						+ "</col>"
						+ "<col colnum=\"6\" param_id =\"101106\">"
						+ transState
						+ "</col>"
						+ "<col colnum=\"7\" param_id =\"101107\">"
						+ minPrice 
						+ "</col>"
						+ "<col colnum=\"8\" param_id =\"101108\">"
						+ maxPrice 
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}
	
	/**
	 * 历史账单查询
	 */
	public static String getXML_CX13(Context context, String loginType, String mobile,  String userNumber, 
			String fromDate, String toDate, String transType, String minPrice, String maxPrice, String transState, String pageSize, String pageNO) {
		// Eleven values escaped in place; mobile is then space-stripped in col 2. fromDate and
		// toDate are sent as whatever text the caller formats. A null mobile becomes "null" at the
		// escape step and does not throw.
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		fromDate = escapeXml(fromDate);
		toDate = escapeXml(toDate);
		transType = escapeXml(transType);
		minPrice = escapeXml(minPrice);
		maxPrice = escapeXml(maxPrice);
		transState = escapeXml(transState);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX13</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"11\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ loginType
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ fromDate
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ toDate 
						+ "</col>"
						+ "<col colnum=\"6\" param_id =\"101106\">"
						+ transType 
						+ "</col>"
						+ "<col colnum=\"7\" param_id =\"101107\">"
						+ minPrice
						+ "</col>"
						+ "<col colnum=\"8\" param_id =\"101108\">"
						+ maxPrice
						+ "</col>"
						+ "<col colnum=\"9\" param_id =\"101109\">"
						+ transState
						+ "</col>"
						+ "<col colnum=\"10\" param_id =\"101110\">"
						+ pageSize
						+ "</col>"
						+ "<col colnum=\"11\" param_id =\"101111\">"
						+ pageNO
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}
	
	/**
	 * 用户缴费存款账户查询接口
	 */
	public static String getXML_CX15(Context context, String loginType, String mobile,  String userNumber) {
		// Escapes three values in place. The output order is userNumber, space-stripped mobile,
		// loginType, the reverse of the parameter list.
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX15</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ loginType
						+ "</col>"
					+ "</row>"
				+ "</param></params></inputdatas>";
		return word;
	}

	// 查询快捷充值预存记录
	public static String getXML_CX16(Context context, String loginType,
			String mobile, String userNumber, String pageSize, String pageNO) {
		// Five values escaped in place. The output order is userNumber, space-stripped mobile,
		// loginType, pageSize, pageNO.
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX16</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"5\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ loginType
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ pageSize
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ pageNO
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	// 查询缴费记录
	public static String getXML_CX17(Context context, String loginType,
			String mobile, String userNumber, String pageSize, String pageNO) {
		// Same five-column layout as getXML_CX16, under operation CX17.
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX17</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"5\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ loginType
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ pageSize
						+ "</col>"
						+ "<col colnum=\"5\" param_id =\"101105\">"
						+ pageNO
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	// CX18 请求
	public static String getXML_CX18(Context context, String loginType,
			String mobile, String userNumber) {
		// Three values escaped in place. The output order is userNumber, loginType, then the
		// space-stripped mobile, which differs from getXML_CX15, where mobile is second.
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CX18</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ userNumber
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ loginType
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	// XY01 获取手机验证码
	public static String getXML_XY01(Context context, String mobile) {
		// Escapes mobile in place, then strips its spaces while writing the single col. A null
		// mobile becomes "null" at the escape step, so this builder does not throw on null.
		mobile = escapeXml(mobile);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>XY01</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}
	
		// XY02 校验手机验证码
	public static String getXML_XY02(Context context, String mobile, String verifiCode, String verifiNumber, String loginState) {
		// Four values are escaped in place, and mobile is then space-stripped. They become cols 1
		// to 4 in parameter order: mobile, verifiCode, verifiNumber, loginState.
		mobile = escapeXml(mobile);
		verifiCode = escapeXml(verifiCode);
		verifiNumber = escapeXml(verifiNumber);
		loginState = escapeXml(loginState);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>XY02</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ verifiCode
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ verifiNumber
						+ "</col>"
						
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ loginState
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}
	
	// XY03  快捷支付开通或关闭
	public static String getXML_XY03(Context context, String mobile, String credentials, String businessType, String signState) {
		// Four values escaped in place and written as cols 1 to 4: space-stripped mobile,
		// credentials, businessType, signState.
		mobile = escapeXml(mobile);
		credentials = escapeXml(credentials);
		businessType = escapeXml(businessType);
		signState = escapeXml(signState);
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>XY03</operation></controlinfo>"
				+ "<params sets=\"1\">"
					+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
					+ "<row rownum=\"1\">"
						+ "<col colnum=\"1\" param_id =\"101101\">"
						+ mobile.replaceAll(" ", "")
						+ "</col>"
						+ "<col colnum=\"2\" param_id =\"101102\">"
						+ credentials
						+ "</col>"
						+ "<col colnum=\"3\" param_id =\"101103\">"
						+ businessType
						+ "</col>"
						+ "<col colnum=\"4\" param_id =\"101104\">"
						+ signState
						+ "</col>"
					+ "</row>"
					+ "</param>"
				+ "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 获取所有省份信息
	 */
	public static String getXML_CXSS(Context context) {
		// Controlinfo-only request with operation CXSS.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo><ver>"+ DeviceUtils.getVersionName(context)+"</ver><did>"+ DeviceUtils.getDeviceId(context)+"</did><dtype>2</dtype><operation>CXSS</operation></controlinfo>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * Replaces the five characters that have meaning in XML markup with their predefined entities,
	 * one char at a time, so entered text cannot end a col element or start a new one. Example:
	 * "A&B<1>" becomes "A&amp;B&lt;1&gt;". An empty string comes back empty. Quotes and
	 * apostrophes are escaped too, although values are only placed in element content here.
	 */

	/**
	 * 信用服务--协议支付密码--XY04
	 */
	public static String getXML_XY04(Context context, String mobile,
			String credentials, String payPass, String businessType) {
		// Values are concatenated without escapeXml. mobile is only space-stripped, and
		// credentials, payPass and businessType are inserted as given, so callers must pass text
		// free of the five markup characters. A null mobile throws NullPointerException; a null in
		// the others becomes "null" through string concatenation.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY04</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
	
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ credentials
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ payPass
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ businessType
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 信用服务--XY05
	 */
	public static String getXML_XY05(Context context, String mobile,
			String orderNO, String orderDate, String currency) {
		// Same raw-concatenation pattern as getXML_XY04: the space-stripped mobile, then orderNO,
		// orderDate and currency, unescaped.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY05</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ orderNO
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ orderDate
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ currency
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 信用服务--分期还款管理--XY06
	 */
	public static String getXML_XY06(Context context, String mobile,
			String repayPrice, String stageState) {
		// Three raw values: space-stripped mobile, repayPrice, stageState.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY06</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ repayPrice
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ stageState
				+ "</col>"
				+ "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 信用服务--信用支付列表--XY07
	 */
	public static String getXML_XY07(Context context, String mobile,
			String userNumber, String currency, String beginTime, String endTime, String pageNO,
			String pageSize) {
		// Seven raw values in parameter order. beginTime and endTime come before pageNO and
		// pageSize, and pageNO precedes pageSize, so col 6 is the page number and col 7 the page
		// size.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY07</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
	
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ currency
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ beginTime
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ endTime
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ pageNO
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"
				+ pageSize
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 信用服务--信用支付详情--XY08
	 */
	public static String getXML_XY08(Context context, String mobile,
			String userNumber, String orderNO) {
		// Three raw values: space-stripped mobile, userNumber, orderNO.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY08</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ orderNO
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 信用服务--协议绑卡--XY09
	 */
	public static String getXML_XY09(Context context, String realName,
			String userNumber, String bankNO, String mobile, String IDCard, String productNO,
			String cardType, String validity, String cvv2, String bankCode, String expand) {
		// Mixes escaped and raw values. realName, bankNO, mobile, IDCard, validity, cvv2 and
		// expand pass through escapeXml, while userNumber, productNO, cardType and bankCode are
		// inserted as given. mobile is escaped but not space-stripped here, so a null mobile is
		// written as "null".
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY09</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
	
				+ "<param rows=\"1\" cols=\"11\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ escapeXml(realName)
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ escapeXml(bankNO)
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ escapeXml(mobile)
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(IDCard)
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ productNO
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"
				+ cardType
				+ "</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">"
				+ escapeXml(validity)
				+ "</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">"
				+ escapeXml(cvv2)
				+ "</col>"
				+ "<col colnum=\"10\" param_id =\"101110\">"
				+ bankCode
				+ "</col>"
				+ "<col colnum=\"11\" param_id =\"101111\">"
				+ escapeXml(expand)
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 信用服务--XY10
	 */
	public static String getXML_XY10(Context context, String userNumber,
			String realNameSign, String signType, String cardType, String expand) {
		// Only expand in col 5 is escaped. userNumber, realNameSign, signType and cardType are
		// inserted as given.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY10</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
	
				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ realNameSign
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ signType
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ cardType
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(expand)
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 解绑--XY11
	 */
	public static String getXML_XY11(Context context, String accountNO,
			String bankCode, String userNumber) {
		// Three raw values: accountNO, bankCode, userNumber.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY11</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ accountNO
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ bankCode
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ userNumber
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 获取交易记录
	 */
	public static String getXML_XY12(Context context, String userNumber,
			String fromDate, String toDate, String transType, String transItem, String minPrice,
			String maxPrice, String transState, String pageSize, String pageNO) {
		// Ten raw values in the same order as the getXML_CX12 family but without escaping, so
		// callers must pass text free of markup characters.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>XY12</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
	
				+ "<param rows=\"1\" cols=\"10\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ fromDate
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ toDate
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ transType
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ transItem
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ minPrice
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"
				+ maxPrice
				+ "</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">"
				+ transState
				+ "</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">"
				+ pageSize
				+ "</col>"
				+ "<col colnum=\"10\" param_id =\"101110\">"
				+ pageNO
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 提现账户列表 TX02
	 */
	public static String getXML_TX02(Context context, String userNumber) {
		// One raw userNumber value under param_id 101101.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>TX02</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber + "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 提现账户维护 TX03
	 */
	public static String getXML_TX03(Context context, String userNumber,
			String operateType, String loginType, String mobile, String bankNO, String cardNO,
			String banlCardNO, String bankName, String accountName, String province, String city,
			String branch) {
		// Twelve values. userNumber, operateType and loginType are raw, and mobile is only
		// space-stripped. Cols 5 to 8 and 10 to 12 are escaped. Col 9 holds the account name
		// passed through Base64Coder.encodeString instead of escapeXml.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>TX03</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
	
				+ "<param rows=\"1\" cols=\"12\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ operateType
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"

				+ loginType
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(bankNO)
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ escapeXml(cardNO)
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"
				+ escapeXml(banlCardNO)
				+ "</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">"
				+ escapeXml(bankName)
				+ "</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">"
				+ Base64Coder.encodeString(accountName)// 银行户名
				+ "</col>" + "<col colnum=\"10\" param_id =\"101110\">" + escapeXml(province)
				+ "</col>" + "<col colnum=\"11\" param_id =\"101111\">" + escapeXml(city)
				+ "</col>" + "<col colnum=\"12\" param_id =\"101112\">"
				+ escapeXml(branch) + "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 提现申请接口
	 */
	public static String getXML_TX04(Context context, String userNumber,
			String mobile, String loginType, String realName, String bankNO, String bankName,
			String cardNO, String price, String payPass, String province, String city) {
		// Eleven values. realName in col 4 goes through Base64Coder.encodeString, and the bank,
		// card and place values are escaped. userNumber, loginType, price and payPass are raw, and
		// mobile is only space-stripped.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>TX04</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"11\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"

				+ loginType
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ Base64Coder.encodeString(realName)
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ escapeXml(bankNO)
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ escapeXml(bankName)
				+ "</col>"
				+ "<col colnum=\"7\" param_id =\"101107\">"
				+ escapeXml(cardNO)
				+ "</col>"
				+ "<col colnum=\"8\" param_id =\"101108\">"
				+ price
				+ "</col>"
				+ "<col colnum=\"9\" param_id =\"101109\">"
				+ payPass
				+ "</col>"
				+ "<col colnum=\"10\" param_id =\"101110\">"
				+ escapeXml(province)
				+ "</col>" + "<col colnum=\"11\" param_id =\"101111\">"
				+ escapeXml(city) + "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 提现历史接口
	 */
	public static String getXML_TX05(Context context, String userNumber,
			String loginType, String price) {
		// Three raw values: userNumber, loginType, price.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>TX05</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"3\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ loginType
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ price
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 获取省市列表
	 */
	public static String getXML_TX06(Context context, String userNumber) {
		// One raw userNumber value, the same layout as getXML_TX02 under operation TX06.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>TX06</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber + "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * 提现--TX01
	 */
	public static String getXML_TX01(Context context, String userNumber,
			String loginType, String mobile, String realName, String completTime, String sign) {
		// Six values. realName in col 4 passes through Base64Coder.encodeString and mobile is
		// space-stripped. userNumber, loginType, completTime and sign are inserted raw.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>TX01</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"

				+ "<param rows=\"1\" cols=\"6\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ userNumber
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"

				+ loginType
				+ "</col>"
				+ "<col colnum=\"3\" param_id =\"101103\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"4\" param_id =\"101104\">"
				+ Base64Coder.encodeString(realName)
				+ "</col>"
				+ "<col colnum=\"5\" param_id =\"101105\">"
				+ completTime
				+ "</col>"
				+ "<col colnum=\"6\" param_id =\"101106\">"
				+ sign
				+ "</col>"
				+ "</row>" + "</param>" + "</params>" + "</inputdatas>";
		return word;
	}

	/**
	 * 意见反馈
	 */
	public static String getXML_FK01(Context context, String mobile,
			String feedback) {
		// mobile is space-stripped without escaping, while the free-text feedback is escaped.
		// Feedback containing "<" or "&" is therefore sent as entities.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas>"
				+ "<controlinfo>"
				+ "<ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver>"
				+ "<did>"
				+ DeviceUtils.getDeviceId(context)
				+ "</did>"
				+ "<dtype>2</dtype>"
				+ "<operation>FK01</operation>"
				+ "</controlinfo>"
				+ "<params sets=\"1\">"
	
				+ "<param rows=\"1\" cols=\"2\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">"
				+ mobile.replaceAll(" ", "")
				+ "</col>"
				+ "<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(feedback)
				+ "</col>" + "</row>" + "</param>" + "</params>"
				+ "</inputdatas>";
		return word;
	}

	/**
	 * Builds a flat data document rather than inputdatas. It uses operation DYP, puts the caller's
	 * userNumber in uuid, reads version and device id from DeviceUtils, puts realName in loginname
	 * and always writes an empty email element. userNumber and isApprove are inserted without
	 * escaping; the other caller values are escaped. The charset element is fixed at UTF-8, while
	 * the declaration names GBK.
	 */
	public static String GetXML_Movie(Context context,
			String userNumber,// 用户ID
			String realName,// 登录名
			String mobile,// 手机号
			String sessionID,// sessionID
			String operurl,// 关联过来的地址
			String Idcardno,// 身份证号
			String fullname,// 真实姓名
			String isApprove// 是否过了实名审核 1：过了 0：没过
	) {
		// Example: realName "a<b" appears as <loginname>a&lt;b</loginname>, and isApprove "1"
		// appears unchanged as <Isrealname>1</Isrealname>.
		String mgs = " <?xml version=\"1.0\" encoding=\"GBK\" standalone=\"yes\"?> "
				+ "<data>" + "<operation>DYP</operation>" + "<uuid>" + userNumber
				+ "</uuid>" + "<appver>"  + DeviceUtils.getVersionName(context)+ "</appver>"
				+ "<udid>" + DeviceUtils.getDeviceId(context) + "</udid>"
				+ "<loginname>" + escapeXml(realName) + "</loginname>" + "<mobile>"
				+ escapeXml(mobile) + "</mobile>" + "<browser>5</browser>"
				+ "<email></email>" + "<session_id>" + escapeXml(sessionID)
				+ "</session_id>" + "<operurl>" + escapeXml(operurl) + "</operurl>"
				+ "<Idcardno>" + escapeXml(Idcardno) + "</Idcardno>" + "<fullname>"
				+ escapeXml(fullname) + "</fullname>" + "<Isrealname>" + isApprove
				+ "</Isrealname>" + "<charset>UTF-8</charset>" + "</data>";
		return mgs;
	}

	/**
	 * 淘宝官网
	 */
	public static String GetXML_TB(Context context,
			String userNumber,// 用户ID
			String realName,// 真实登录名
			String mobile,// 手机号
			String sessionID,// sessionID
			String operurl,// 关联过来的地址
			String idcard)// 身份证号
	{
		// Flat data document for operation TB, using uid and client_id tags instead of uuid and
		// udid. realName fills both username and realname, and userNumber is inserted without
		// escaping. No charset element is written, and the declaration names GB2312.
		String mgs = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?> "
				+ "<data>"
				+ "<operation>TB</operation>"
				+ "<uid>"
				+ userNumber
				+ "</uid>"
				+ "<appver>" + DeviceUtils.getVersionName(context)
				+ "</appver><client_id>"
				+ DeviceUtils.getDeviceId(context) + "</client_id>"
				+ "<username>" + escapeXml(realName) + "</username>"
				+ "<mobile>" + escapeXml(mobile) + "</mobile>"
				+ "<browser>5</browser>" + "<email></email>"
				+ "<session_id>" + escapeXml(sessionID) + "</session_id>"
				+ "<operurl>" + escapeXml(operurl) + "</operurl>" + "<idcard>"
				+ escapeXml(idcard) + "</idcard>" + "<realname>" + escapeXml(realName)
				+ "</realname>" + "</data>";
		return mgs;
	}

	/**
	 * 拉手网
	 */
	public static String GetXML_Lashou(Context context, String userNumber,
			// 用户id
			String realName,// 真实登录名
			String mobile,// 手机号
			String sessionID,// sessionID
			String idcard// 身份证
	) {
		// Operation LSW. mobile fills both username and mobile, realName goes only to realname,
		// and there is no operurl element. userNumber is inserted raw and the rest are escaped.
		String mgs = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?> "
				+ "<data>"
				+ "<operation>LSW</operation>"
				+ "<uid>"
				+ userNumber
				+ "</uid>"
				+ "<appver>" + DeviceUtils.getVersionName(context)
				+ "</appver><client_id>"
				+ DeviceUtils.getDeviceId(context)
				+ "</client_id>" + "<username>" + escapeXml(mobile)
				+ "</username>" + "<mobile>" + escapeXml(mobile)
				+ "</mobile>" + "<browser>5</browser>"
				+ "<email></email>" + "<session_id>" + escapeXml(sessionID)
				+ "</session_id>" + "<idcard>" + escapeXml(idcard) + "</idcard>"
				+ "<realname>" + escapeXml(realName) + "</realname>" + "</data>";
		return mgs;
	}
	
	
	/**
	 * isWZL 为 true 时使用 CP 操作，否则使用 TXWCP 操作
	 */
	public static String GetXML_CP(Context context, boolean isWZL, String userNumber,
			// 用户id
			String realName,// 真实登录名
			String mobile,// 手机号
			String sessionID,// sessionID
			String operurl,
			String idcard// 身份证
	) {
		// The flag only picks the operation text. isWZL false yields <operation>TXWCP</operation>,
		// and the rest of the body is the same for either value.
		String operation;
		if (isWZL) {
			operation = "CP";
		} else {
			operation = "TXWCP";
		}
		// Uses the same tag set as GetXML_TB, including realName written to both username and
		// realname, plus the chosen operation text and a raw userNumber.
		String mgs = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?> "
				+ "<data>"
				+ "<operation>"
				+ operation
				+ "</operation>"
				+ "<uid>"
				+ userNumber
				+ "</uid>"
				+ "<appver>" + DeviceUtils.getVersionName(context)
				+ "</appver><client_id>"
				+ DeviceUtils.getDeviceId(context)
				+ "</client_id>" + "<username>" + escapeXml(realName)
				+ "</username>" + "<mobile>" + escapeXml(mobile)
				+ "</mobile>" + "<browser>5</browser>"
				+ "<email></email>" + "<session_id>" + escapeXml(sessionID)
				+ "</session_id>" + "<operurl>" + escapeXml(operurl)
				+ "</operurl>" + "<idcard>" + escapeXml(idcard) + "</idcard>"
				+ "<realname>" + escapeXml(realName) + "</realname>" + "</data>";
		return mgs;
	}
	
	

	/**
	 * 优惠宝支付接口
	 */
	public static String GetXML_UHB(Context context, String uuid,
			// 用户id
			String udid,
			// 手机识别码
			String loginname,// 用户名
			String mobile,// 手机号码
			String email, String session_id,
			String operurl,
			String Idcardno, String fullname, String Isrealname, String charset) {
		// Operation UHUIBAO with the GetXML_Wangshop tag set, built by concatenation instead of
		// String.format. uuid, udid, Isrealname and charset are inserted raw, while loginname,
		// mobile, email, session_id, operurl, Idcardno and fullname are escaped. The caller
		// supplies udid; this method does not read the device id.
		String mgs = " <?xml version=\"1.0\" encoding=\"GBK\" standalone=\"yes\"?> "
				+ "<data>"
				+ "<operation>UHUIBAO</operation>"
				+ "<uuid>"
				+ uuid
				+ "</uuid>"
				+ "<appver>"  + DeviceUtils.getVersionName(context)+ "</appver>"
				+ "<udid>"
				+ udid
				+ "</udid>"
				+ "<loginname>"
				+ escapeXml(loginname)
				+ "</loginname>"
				+ "<mobile>"
				+ escapeXml(mobile)
				+ "</mobile>"
				+ "<browser>5</browser>"
				+ "<email>"
				+ escapeXml(email)
				+ "</email>"
				+ "<session_id>"
				+ escapeXml(session_id)
				+ "</session_id>"
				+ "<operurl>"
				+ escapeXml(operurl)
				+ "</operurl>"
				+ "<Idcardno>"
				+ escapeXml(Idcardno)
				+ "</Idcardno>"
				+ "<fullname>"
				+ escapeXml(fullname)
				+ "</fullname>"
				+ "<Isrealname>"
				+ Isrealname
				+ "</Isrealname>"
				+ "<charset>"
				+ charset
				+ "</charset>" + "</data>";
		return mgs;
	}

	/**
	 * Escapes the five characters with special meaning in XML text and attribute values, so a
	 * caller's value cannot close a tag or open a new one. For example, "a<b&c" becomes
	 * "a&lt;b&amp;c". Each character is handled once, so an existing "&amp;" is escaped again to
	 * "&amp;amp;".
	 */

	public static String getXML_ZHCX(Context context, String mobile,
			String userNumber, String type) {

		// Three escaped values: mobile, userNumber, type. mobile keeps its spaces here.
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
	 * Same String.format approach as GetXML_Wangshop, with operation Fund: eleven %s slots filled
	 * in order by escaped arguments. The version is concatenated into the template before
	 * formatting, and a space sits between the declaration and the data element.
	 */
	public static String GetXML_Fund(Context context, String uuid, String udid,
			String loginname, String mobile, String email, String session_id,String operurl,
			String Idcardno, String fullname, String Isrealname, String charset) {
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
	 * Col 1 reads the device id straight from TelephonyManager instead of DeviceUtils. That call
	 * needs the READ_PHONE_STATE permission and throws SecurityException when it is not granted.
	 * Col 2 is Build.MODEL and col 3 the DeviceUtils source id; all three are inserted without
	 * escaping.
	 */
	public static String GetXML_JH02(Context context) {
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
	 * Chooses between two params blocks based on pageSize. Exactly "0" sends userNumber alone; any
	 * other value also sends pageNum and pageSize. pageSize is dereferenced for the comparison, so
	 * a null pageSize throws NullPointerException.
	 */
	public static String GetXML_CXA01(Context context,String userNumber,String pageNum,String pageSize) {
		String strPagePram = "";
		// equals compares exact text, so "00" or " 0" take the paging branch. Example: pageNum "2"
		// and pageSize "10" give cols userNumber, 2, 10; pageSize "0" gives userNumber only.
		if(pageSize.equals("0")){
			strPagePram = "<params sets=\"1\">"
				+ "<param rows=\"1\" cols=\"1\" set_id=\"101\">"
				+ "<row rownum=\"1\">"
				+ "<col colnum=\"1\" param_id =\"101101\">" + escapeXml(userNumber)+ "</col>"
				+ "</row>" 
				+ "</param>" 
				+ "</params>";
		}else{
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
		// Joins the shared controlinfo with whichever params block was chosen above.
		return " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>" + "<inputdatas>" + "<controlinfo>"
				+ "<ver>" + DeviceUtils.getVersionName(context) + "</ver>" + "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>CXA01</operation>"
				+ "</controlinfo>" + strPagePram+ "</inputdatas>";
	}

	/**
	 * One escaped userNumber under param_id 101101.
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
	 * One escaped cardNo under param_id 101101.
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
	 * One escaped userNumber, the same layout as GetXML_CXA02 under operation CXA04.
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
	 * Controlinfo-only request with operation CXA05.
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
	 * One escaped productId under param_id 101101.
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
	 * Output order differs from parameter order: code comes first at param_id 101101, then
	 * productId, userNumber and isSkip. All are escaped and all carry colnum 1.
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
	 * amount comes first at 101101 and productId second, the reverse of the parameter list; both
	 * are escaped.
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
	 * Four escaped values in parameter order: userNum, phoneNum, cardNo, bankName. phoneNum keeps
	 * its spaces.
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
	 * Five escaped values in parameter order, userNum through amount, under param_id 101101 to
	 * 101105.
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
	 * Five of the nine values come from fields of the FinanceBankInfo argument, so a null bank
	 * throws NullPointerException. The real name goes through Base64Coder.encodeString and then
	 * escapeXml; the other bank fields, plus authType and code, are only escaped.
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
	 * Seven escaped values in parameter order, userNum through invitationCode.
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
	 * Two escaped values, phone then uno.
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
	 * Same two-value layout as getXML_DZJ01, under operation DZJ02.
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
	 * Seven values. pn and size are ints written as decimal text at 101105 and 101106, and the
	 * Strings are escaped. Example: pn 1 and size 15 produce col values 1 and 15.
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
	 * Three escaped values: phone, uno, pass.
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
	 * Three escaped values: coupon_num, uno, phone.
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
	 * Eight values. pageNO and pageSize are ints written directly at 101106 and 101107, and the
	 * six Strings are escaped.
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
	 * Four escaped values: phone, userNo, status, code.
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
	 * Three escaped values: phone, usrNo, bar.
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
	 * Two escaped values, phone then uno, under operation DZJ09.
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
	

	/**
	 * Values are concatenated without escapeXml. mobileNum is space-stripped, so a null mobileNum
	 * throws, and pageNum and pageSize are ints written as decimal text.
	 */
	public static String getXML_DZJ10(Context context,String uno,String mobileNum,String cardtype,int pageNum,int pageSize){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>DZJ10</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"5\" set_id=\"101\">"
				+"<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+uno+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+mobileNum.replaceAll(" ","")+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+cardtype+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+pageNum+"</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+pageSize+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	
	/**
	 * Six raw values in parameter order; only mobileNum is space-stripped.
	 */
	public static String getXML_DZJ11(Context context,String uno,String mobileNum,String serialNum,String exchageMoney,String loginpass,String cardType){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>DZJ11</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"6\" set_id=\"101\">"
				+"<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+uno+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+mobileNum.replaceAll(" ","")+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+serialNum+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+exchageMoney+"</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+loginpass+"</col>"
				+"<col colnum=\"1\" param_id =\"101106\">"+cardType+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	
	/**
	 * Col 4 carries the fixed text JD rather than a parameter. The other four values are raw, with
	 * mobileNum space-stripped.
	 */
	public static String getXML_DZJ12(Context context,String uno,String mobileNum,String transNo,String transDate){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>DZJ12</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"5\" set_id=\"101\">"
				+"<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+uno+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+mobileNum.replaceAll(" ","")+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+transNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">JD</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+transDate+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	
	/**
	 * Five raw values in parameter order; mobileNum is space-stripped.
	 */
	public static String getXML_DZJ13(Context context,String uno,String mobileNum,String cardtype,String orderNum,String loginPass){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>DZJ13</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"5\" set_id=\"101\">"
				+"<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+uno+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+mobileNum.replaceAll(" ","")+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+cardtype+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+orderNum+"</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+loginPass+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	
	/**
	 * Five raw values in parameter order: uno, mobileNum, orderId, loginPass, date.
	 */
	public static String getXML_DZJ14(Context context,String uno,String mobileNum,String orderId,String loginPass,String date){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>DZJ14</operation></controlinfo><params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\">"
				+"<row rownum=\"1\"><col colnum=\"1\" param_id =\"101101\">"+uno+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+mobileNum.replaceAll(" ","")+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+orderId+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+loginPass+"</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+date+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	
	/**
	 * Uses String.replace, a literal match, rather than the regex replaceAll used elsewhere. For a
	 * single space both remove every occurrence, so "1 2 3" becomes "123" either way. uno and
	 * cardType are raw.
	 */
	public static String getXML_DZJ15(Context context,String phone,String uno,String cardType){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>DZJ15</operation></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+phone.replace(" ", "")+"</col><col colnum=\"1\" param_id =\"101102\">"+uno+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+cardType+"</col></row></param></params></inputdatas>";
		return word;
	}
	
	
	//CXHB01，查询用户钱包
	public static String GetXML_CXHB01(Context context,String userId,String mobileNo){
		// Two raw values, userId and mobileNo. mobileNo is not space-stripped.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
		+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
		+"</did><dtype>2</dtype><operation>CXHB01</operation></controlinfo>"
		+"<params sets=\"1\"><param rows=\"1\" cols=\"2\" set_id=\"101\"><row rownum=\"1\">"
		+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col>"
		+"<col colnum=\"1\" param_id =\"101102\">"+mobileNo+"</col></row></param></params></inputdatas>";
		return word;
	}
	
	//CXHB02，查询用户红包
	public static String GetXML_CXHB02(Context context,String userId,String protocolId,String bonusId,String fundCode){
		// Four raw values in parameter order: userId, protocolId, bonusId, fundCode.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXHB02</operation></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+protocolId+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+bonusId+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+fundCode+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	
	//CXB01，查询用户钱包
	public static String GetXML_CXB01(Context context,String userId){
		// Controlinfo carries an empty fundcode element, followed by the raw userId as the only
		// col.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB01</operation><fundcode></fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col></row></param></params></inputdatas>";
		return word;
	}
	//CXB02，查询理财产品列表
	public static String GetXML_CXB02(Context context){
		// Controlinfo-only request with an empty fundcode element and no params.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB02</operation><fundcode></fundcode></controlinfo></inputdatas>";
		return word;
	}
	//CXB03，查询理财产品详情
	public static String GetXML_CXB03(Context context,String fundcode){
		// fundcode is written twice, into controlinfo and col 1, and is followed by the fixed col
		// values 1 and 7 at 101102 and 101103.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB03</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+fundcode+"</col><col colnum=\"1\" param_id =\"101102\">1</col><col colnum=\"1\" param_id =\"101103\">7</col></row></param></params></inputdatas>";
		return word;
	}
	//CXB04，查询理财产品交易
	public static String GetXML_CXB04(Context context,String userId,String pageNo, String pageSize){
		// Three raw values, userId, pageNo and pageSize, with an empty fundcode in controlinfo.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB04</operation><fundcode></fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col><col colnum=\"1\" param_id =\"101102\">"+pageNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+pageSize+"</col></row></param></params></inputdatas>";
		return word;
	}
	//CXB05，查询理财产品持仓
	public static String GetXML_CXB05(Context context,String userId,String pageNo, String pageSize){
		// Same layout as GetXML_CXB04, under operation CXB05.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB05</operation><fundcode></fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col><col colnum=\"1\" param_id =\"101102\">"+pageNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+pageSize+"</col></row></param></params></inputdatas>";
		return word;
	}
	//CXB06，查询理财产品风险测评
	public static String GetXML_CXB06(Context context,String userId){
		// One raw userId. Unlike its neighbours, controlinfo has no fundcode element.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB06</operation></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col></row></param></params></inputdatas>";
		return word;
	}
	//CXB07，重新风险测评
	public static String GetXML_CXB07(Context context){
		// Controlinfo-only request with operation CXB07 and no fundcode element.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB07</operation></controlinfo></inputdatas>";
		return word;
	}
	//CXB08,查询提额说明
	public static String GetXML_CXB08(Context context,String fundcode){
		// Controlinfo carries the raw fundcode; there is no params block.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB08</operation><fundcode>"+fundcode+"</fundcode></controlinfo></inputdatas>";
		return word;
	}
	
	//CXB09,提额测评
	public static String GetXML_CXB09(Context context,String userId,String fundcode){
		// Raw fundcode in controlinfo and the raw userId as the only col.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB09</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col></row></param></params></inputdatas>";
		return word;
	}
	
	//KBB01,余额提现
	public static String GetXML_KBB01(Context context,String cardNo, String fundcode){
		// Raw fundcode in controlinfo and the raw cardNo as the only col.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>KBB01</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+cardNo+"</col></row></param></params></inputdatas>";
		return word;
	}
	
	//SHB01,快速赎回03
	public static String GetXML_SHB01(Context context,String fundcode,String bankProductId, String redeemType, 
			String amount, String bankName, String cardLastNo, String userNumber){
		// Seven raw values in this order: bankProductId, redeemType, amount, bankName, cardLastNo,
		// userNumber, and fundcode again at 101107 after it also appears in controlinfo.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>SHB01</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"7\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+bankProductId+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+redeemType+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+amount+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+bankName+"</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+cardLastNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101106\">"+userNumber+"</col>"
				+"<col colnum=\"1\" param_id =\"101107\">"+fundcode+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	//QYB01,强验参数
	public static String GetXML_QYB01(Context context,String fundcode,String userNum, String phoneNum, String cardNo, 
			String bankName){
		// Four raw values with userNum moved last: phoneNum, cardNo, bankName, userNum.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>QYB01</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"4\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+phoneNum+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+cardNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+bankName+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+userNum+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	//QYB02,强验申请
	public static String GetXML_QYB02(Context context,String fundcode,String userNum, FinanceBankInfo bank, 
			String authType, String code){
		// Same field list as GetXML_YZA01, taken from FinanceBankInfo, but inserted without
		// escapeXml and with fundcode in controlinfo. A null bank throws NullPointerException, and
		// the real name still goes through Base64Coder.encodeString.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>QYB02</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"9\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userNum+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+bank.bankProductId+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+bank.bankId+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+Base64Coder.encodeString(bank.realName)+"</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+bank.cardNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101106\">"+bank.identityNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101107\">"+bank.phoneNum+"</col>"
				+"<col colnum=\"1\" param_id =\"101108\">"+authType+"</col>"
				+"<col colnum=\"1\" param_id =\"101109\">"+code+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	//SGB01,申购
	public static String GetXML_SGB01(Context context,String fundcode,String userNum, String protocolNo, 
			String productId, String productName, String amount){
		// Five raw values, reordered: productId, productName, protocolNo, amount, userNum.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>SGB01</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"5\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+productId+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+productName+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+protocolNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+amount+"</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+userNum+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
	//SGB02,申购
	public static String GetXML_SGB02(Context context,String userNum,String protocolNo, 
			String amount,String productId, String productName, String fundcode, String smsCode,
			String bankName, String lastCardNo, String cardLimitedAmount, String bankNo, String mobileNo){
		// Twelve raw values in parameter order. fundcode appears both in controlinfo and at
		// 101106.
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>SGB02</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"12\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userNum+"</col>"
				+"<col colnum=\"1\" param_id =\"101102\">"+protocolNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101103\">"+amount+"</col>"
				+"<col colnum=\"1\" param_id =\"101104\">"+productId+"</col>"
				+"<col colnum=\"1\" param_id =\"101105\">"+productName+"</col>"
				+"<col colnum=\"1\" param_id =\"101106\">"+fundcode+"</col>"
				+"<col colnum=\"1\" param_id =\"101107\">"+smsCode+"</col>"
				+"<col colnum=\"1\" param_id =\"101108\">"+bankName+"</col>"
				+"<col colnum=\"1\" param_id =\"101109\">"+lastCardNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101110\">"+cardLimitedAmount+"</col>"
				+"<col colnum=\"1\" param_id =\"101111\">"+bankNo+"</col>"
				+"<col colnum=\"1\" param_id =\"101112\">"+mobileNo+"</col>"
				+"</row></param></params></inputdatas>";
		return word;
	}
}
