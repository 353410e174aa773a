package com.unicom.wopay.utils.net;

import android.content.Context;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.aes.Base64Coder;

/**
 * Static helpers that build the XML request bodies for the XY, TX, FK and partner
 * operations, each wrapping the supplied values in the control and parameter envelope.
 */
public class RequestXmlBuild {

	/**
	 * 信用服务--协议支付密码--XY04
	 */
	public static String getXML_XY04(Context context, String mobile,
			String credentials, String payPass, String businessType) {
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
		String operation;
		if (isWZL) {
			operation = "CP";
		} else {
			operation = "TXWCP";
		}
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

	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
