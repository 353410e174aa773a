package com.unicom.wopay.utils.net;

import android.content.Context;
import com.unicom.wopay.utils.DeviceUtils;

/**
 * Static helpers that assemble the XML request strings for the service
 * operations.
 */
public class RequestXmlBuild {
	/**
	 * Every builder here emits the same envelope. It holds a control block with the app version,
	 * the device id, the fixed dtype 2 and the operation code, then one params set with a single
	 * row whose columns carry the call's arguments. CX03 sends the login type, then the mobile
	 * number with every space removed.
	 */
	public static String getXML_CX03(Context context, String loginType,
			String mobile) {
		StringBuffer sb = new StringBuffer();
		// The declaration names GB2312, but this method returns a Java string. The bytes put on
		// the wire have to be encoded as GB2312 for the declaration to hold.
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>CX03</operation>"
				+ "</controlinfo>");
		sb.append("<params sets=\"1\">");
		sb.append("<param rows=\"1\" cols=\"2\" set_id=\"101\">");
		sb.append("<row rownum=\"1\">");
		// param_id is set_id followed by a two-digit column position: set 101, column 1 gives
		// 101101, and column 2 gives 101102.
		sb.append("<col colnum=\"1\" param_id =\"101101\">" + escapeXml(loginType)
				+ "</col>");
		// replaceAll takes a regular expression, and a single space matches only literal spaces.
		// So "138 0013 8000" becomes "13800138000", while tabs and full-width spaces stay. mobile
		// must not be null, because replaceAll runs before escapeXml gets the value.
		sb.append("<col colnum=\"2\" param_id =\"101102\">"
				+ escapeXml(mobile.replaceAll(" ", "")) + "</col>");
		sb.append("</row>");
		sb.append("</param>");
		sb.append("</params></inputdatas>");
		String word = sb.toString();
		return word;
	}
	/**
	 * CX19 carries only the user number, in one column, and no spaces are stripped from it.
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
		// MM02 column order is password type, mobile, user number, old password, new password.
		// Only the mobile has spaces stripped; the password strings are escaped and otherwise sent
		// as given.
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
	 * MM04 column order is login type, mobile, question number, answer, payment password. mobile
	 * must be non-null.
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
		// In MM05, verifiCode has its spaces stripped like mobile, so both must be non-null. The
		// other four values are only escaped.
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
	 * MM07 puts the mobile in column 1 and the login type in column 2. This is the reverse of
	 * MM02, MM04, MM05, MM08 and MM09, and the receiver reads by param_id, so the two must not be
	 * swapped to match the other builders. mobile and verifiCode must be non-null.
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
		// MM08 sends four columns: login type, mobile, question number, answer.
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
		// MM09 uses the same first four columns as MM08 and adds the new login password as column
		// 5.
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
		// MM10 sends the business type, then the mobile with spaces removed.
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
		// MM12 sends the space-stripped mobile as its only column.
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
		// The values are told apart by param_id 101101 to 101104, in the order mobile, question,
		// answer, payment password. Only the mobile has spaces stripped.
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
		// The six values go in argument order under param_id 101101 to 101106. phone is not
		// space-stripped here, unlike mobile in the other builders, so a null phone passes through
		// escapeXml without an exception.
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
		// The nine values follow the argument order exactly, under param_id 101101 to 101109. None
		// of them is space-stripped.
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
		// MB sends the control block alone, with no params element, because the operation takes no
		// arguments.
		StringBuffer sb = new StringBuffer();
		sb.append(" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
		sb.append("<inputdatas>");
		sb.append("<controlinfo>" + "<ver>" + DeviceUtils.getVersionName(context) + "</ver>"
				+ "<did>" + DeviceUtils.getDeviceId(context) + "</did>"
				+ "<dtype>2</dtype>" + "<operation>MB</operation>"
				+ "</controlinfo>");

		// The envelope closes straight after controlinfo, so inputdatas holds one child here.
		sb.append("</inputdatas>");
		String word = sb.toString();
		return word;
	}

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

		// The argument order differs from the column order. userNumber is the second argument but
		// lands in column 4, after msgType and flag. Callers pass values by position, so swapping
		// arguments changes which param_id each value is sent under.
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
		// TS01, like MB, has no arguments and sends only the control block.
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
		// TS02 sends the space-stripped mobile as its only column.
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
		// TS03 sends the message identification in column 1 and the read state in column 2, both
		// only escaped.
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
		// TS05 sends one message identification, escaped but otherwise unchanged.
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
		// The identifiers arrive as one string and go into a single column unchanged apart from
		// escaping. Any list separator inside it is up to the caller.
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
		// TS04 sends the space-stripped mobile as its only column, so mobile must be non-null.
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
		// TS07 sends one message identification in a single column, escaped but otherwise
		// unchanged.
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
		// The nine ZZ01 columns follow the argument order, under param_id 101101 to 101109. price
		// is sent as the string supplied, with no number formatting, so the caller fixes its
		// format. No value here is space-stripped.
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
	private static String escapeXml(String value) {
		// Null input returns null rather than an empty string.
		if (value == null) {
			return null;
		}
		// The initial capacity is the input length, which is the exact output size when nothing
		// needs escaping. Each escaped character grows the output, for example '&' becomes five
		// characters.
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each input character is examined once, so the '&' inside a produced entity is never
			// escaped again. Input that already holds "&amp;" comes out as "&amp;amp;", so callers
			// pass raw text, not pre-escaped text.
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			// Escaping both quote kinds makes the output usable inside a quoted attribute as well
			// as in element text.
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			// Every other character passes unchanged, including control characters and characters
			// GB2312 cannot represent.
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

}
