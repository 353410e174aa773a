package com.unicom.wopay.utils.net;

import android.content.Context;
import com.unicom.wopay.utils.DeviceUtils;

/**
 * Builds the request bodies as XML strings. Every builder has the same shape. A controlinfo block
 * carries the app version, the device id, the fixed dtype 2 and the operation code. It is followed
 * by one params set with set_id 101 and a single row, whose col elements carry param_id 101101,
 * 101102 and so on in column order. The columns are positional, so moving one concatenation
 * changes which field a value is sent as, even when the Java parameter names stay the same.
 */
public class RequestXmlBuild {

	
	/**
	 * 手机快捷预存初步校验
	 */
	public static String getXML_KJSMS(Context context, String userNumber, String mobile, String loginType,
			String phone, String realName, String bankCardNO, String IDCardNO,
			String productCode, String cardType, String bankNO, String auth, String validity, String cvv2,
			String serviceType) {
		// Every argument is escaped before it goes into the body. mobile must not be null, because
		// escapeXml returns null unchanged and mobile.replaceAll in column 2 would then throw
		// NullPointerException. Any other null argument ends up as the text null inside its col
		// element.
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
		// The spaces are stripped from mobile after escaping. No entity contains a space, so the
		// order does not change the result. replaceAll treats its first argument as a regex; here
		// it matches a single space only, so tabs and other whitespace are kept.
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
				+ "<col colnum=\"13\" param_id =\"101113\">"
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
		// mobile is the only argument that must be non-null here, because of the replaceAll in
		// column 14. Every other null becomes the text null.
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
		// There are nineteen columns, and the argument order matches the column order, from
		// businessCode in column 1 to verifiCode in column 19.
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
		userNumber = escapeXml(userNumber);
		auth = escapeXml(auth);
		banlCardNO = escapeXml(banlCardNO);
		serviceType = escapeXml(serviceType);
		// There is no replaceAll in this builder, so a null argument only yields the text null and
		// does not throw.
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
		businessCode = escapeXml(businessCode);
		userNumber = escapeXml(userNumber);
		price = escapeXml(price);
		// All three values are placed as given after escaping. price is sent as text, so any
		// formatting of the amount has to be done by the caller.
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
		// CX12, CXTX, CXCZ and CXZZ share this ten-column layout and differ only in the operation
		// code. Keep their column order in step when one of them changes.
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
		userNumber = escapeXml(userNumber);
		transType = escapeXml(transType);
		fromDate = escapeXml(fromDate);
		toDate = escapeXml(toDate);
		transItem = escapeXml(transItem);
		transState = escapeXml(transState);
		minPrice = escapeXml(minPrice);
		maxPrice = escapeXml(maxPrice);
		// The order differs from CX12: transType is column 2, before the dates, and transState
		// comes before the price bounds. Each caller must follow this method's own parameter
		// order.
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
		// Column order follows the parameter order: loginType first, then mobile without spaces,
		// then userNumber. Unlike CX12, there is no transItem column.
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
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		// The columns run userNumber, mobile, loginType, which is the reverse of the parameter
		// list. The server reads columns by position and param_id, so the parameter order does not
		// tell which column a value lands in.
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
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		// The first three columns use the same order as CX15, userNumber, mobile, loginType,
		// followed by the two paging values.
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
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		pageSize = escapeXml(pageSize);
		pageNO = escapeXml(pageNO);
		// This builds the same five-column body as CX16; only the operation code differs.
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
		loginType = escapeXml(loginType);
		mobile = escapeXml(mobile);
		userNumber = escapeXml(userNumber);
		// Here loginType is column 2 and mobile is column 3. In CX15, CX16 and CX17, mobile is
		// column 2, so values cannot be copied over between these builders by position.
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
		mobile = escapeXml(mobile);
		// The only column is the mobile number with spaces removed, so a null mobile throws
		// NullPointerException here.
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
		mobile = escapeXml(mobile);
		verifiCode = escapeXml(verifiCode);
		verifiNumber = escapeXml(verifiNumber);
		loginState = escapeXml(loginState);
		// The columns follow the parameter order. verifiCode and verifiNumber are sent as two
		// separate columns, 2 and 3.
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
		// This takes no caller input, so nothing is escaped. The body has only the controlinfo
		// block and no params element.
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
	private static String escapeXml(String value) {
		// A null value is returned as null, not as an empty string. String concatenation then
		// writes the four letters null into the column, and any later replaceAll on the result
		// throws NullPointerException.
		if (value == null) {
			return null;
		}
		// The builder is sized for the unescaped length. Each escape adds three to five chars ("<"
		// becomes the four chars "&lt;"), so the builder grows whenever a value needs escaping.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			// All other characters, including non-ASCII text such as Chinese names, pass through
			// unchanged. This method does no byte conversion. The GB2312 named in each declaration
			// only matches if the string is later encoded with that charset.
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
