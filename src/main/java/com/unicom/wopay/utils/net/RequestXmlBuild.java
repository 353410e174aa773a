package com.unicom.wopay.utils.net;

import android.content.Context;
import com.unicom.wopay.utils.DeviceUtils;

// Static helpers that build the XML request strings for the various operations.
public class RequestXmlBuild {

	/**
	 * Escapes the five XML special characters so a value cannot open or close a tag inside its
	 * element. A null value comes back as null, and both string concatenation and String.format
	 * then write it as the text "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first. Otherwise the ampersands of entities made by the
		// later replacements would be escaped again, so "<" would end up as "&amp;lt;" instead of
		// "&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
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
		// The eleven %s placeholders are filled in order by the eleven escaped arguments below.
		// Adding, removing or moving an element means moving its argument to the same position.
		// Because the values are substituted through %s, a percent sign inside an argument is
		// copied as is. The browser element is fixed at 5, and the version name comes from the app
		// rather than from a parameter.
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
		
		// This is the control header shared by every builder in this class. ver holds the app's
		// version name, did holds the device id, dtype is fixed at 2, and operation holds the
		// request code. This BB01 form sends nothing else.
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
		
		// Unlike getXML_BB01, ver and dtype come from the caller instead of from the app version
		// name and the fixed 2. Only the device id is still read from the device.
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
		
		// This is the parameter layout the later builders share: one set with set_id 101, holding
		// a single row. Each param_id is 101 followed by the value's position in three digits, so
		// the fifth value here, menuVer, has param_id 101105. Null coordinates are written as the
		// text "null".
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
				+ "</col><col colnum=\"4\" param_id =\"101105\">"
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
		
		// BB03 carries only the control header, with no params block.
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
		
		// Column 1 carries latitude and column 2 longitude, which is the opposite of the parameter
		// order, where longitude comes first. Swapping the arguments at a call site swaps the
		// values on the wire.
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
		
		// mobile must not be null, because replaceAll is called on it before escaping and would
		// throw a NullPointerException. Every space is removed, so "138 0013 8000" is sent as
		// "13800138000". Tabs and other whitespace are kept. The other three values are only
		// escaped.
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
	 * This is the same YZ04 request without the fourth column, for calls that have no card number,
	 * and the cols attribute is 3 to match. mobile must not be null here either.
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
		
		// Only the mobile number, with its spaces removed, is sent. mobile must not be null.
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
		
		// mobile must not be null, since its spaces are stripped before escaping. type is only
		// escaped.
		String word = " <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+ "<inputdatas><controlinfo><ver>"
				+ DeviceUtils.getVersionName(context)
				+ "</ver><did>"
				+DeviceUtils.getDeviceId(context)
				+ "</did><dtype>2</dtype><operation>YZ06</operation></controlinfo>"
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
		
		// num is sent exactly as given apart from escaping. Unlike the mobile arguments of other
		// builders, its spaces are not stripped.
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
		// The seven values fill positions 1 to 7, with param_id 101101 to 101107, in parameter
		// order. Both password values are only escaped, so any spaces in them are kept.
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
		
		// mobile and verifiCode both have all spaces removed before escaping, so neither may be
		// null. userType and verifiNumber are only escaped.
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
		
		// Columns 2 and 5 are always sent as empty elements in this form. getXML_JH01_new fills
		// the same positions from its nickname and realname arguments. mobile must not be null.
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
		
		// mobile and authCode must not be null, because spaces are stripped from both before
		// escaping. The other values, including nickname and realname, may be null and then appear
		// as the text "null".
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
		
		// The device id is sent twice, once in did and again as column 5. It is read from the
		// device rather than passed in. mobile is only escaped here, without stripping spaces, so
		// it may be null in this request.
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
		
		// isnfc is fixed at 0 and appears in the control header of this request only. Columns 8 to
		// 10 are filled from the device (id, model and source id) rather than by the caller, so
		// the tenth value has param_id 101110. mobile must not be null, since its spaces are
		// stripped.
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
		
		// DC02 sends the session id as its single parameter column.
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
		// BH01 sends the session id in column 1 and SSOID in column 2.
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
		
		// The four values go out in parameter order. Only mobile is stripped of spaces, so it must
		// not be null.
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
		
		// loginType goes in column 1 and the space-stripped mobile in column 2. mobile must not be
		// null.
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
		
		// CX07 sends the session id as its single parameter column, with the same layout as DC02.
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
		// filePath is sent as an escaped string inside the XML, so the request carries the path
		// itself and not the file's contents.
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
	
}
