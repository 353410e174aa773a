package com.unicom.wopay.utils.net;

import android.content.Context;

import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.aes.Base64Coder;

public class RequestXmlBuild {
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
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB01</operation><fundcode></fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col></row></param></params></inputdatas>";
		return word;
	}
	//CXB02，查询理财产品列表
	public static String GetXML_CXB02(Context context){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB02</operation><fundcode></fundcode></controlinfo></inputdatas>";
		return word;
	}
	//CXB03，查询理财产品详情
	public static String GetXML_CXB03(Context context,String fundcode){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB03</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+fundcode+"</col><col colnum=\"1\" param_id =\"101102\">1</col><col colnum=\"1\" param_id =\"101103\">7</col></row></param></params></inputdatas>";
		return word;
	}
	//CXB04，查询理财产品交易
	public static String GetXML_CXB04(Context context,String userId,String pageNo, String pageSize){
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
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB06</operation></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col></row></param></params></inputdatas>";
		return word;
	}
	//CXB07，重新风险测评
	public static String GetXML_CXB07(Context context){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB07</operation></controlinfo></inputdatas>";
		return word;
	}
	//CXB08,查询提额说明
	public static String GetXML_CXB08(Context context,String fundcode){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB08</operation><fundcode>"+fundcode+"</fundcode></controlinfo></inputdatas>";
		return word;
	}
	
	//CXB09,提额测评
	public static String GetXML_CXB09(Context context,String userId,String fundcode){
		String word=" <?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>"
				+"<inputdatas><controlinfo><ver>"+DeviceUtils.getVersionName(context)+"</ver><did>"+DeviceUtils.getDeviceId(context)
				+"</did><dtype>2</dtype><operation>CXB09</operation><fundcode>"+fundcode+"</fundcode></controlinfo>"
				+"<params sets=\"1\"><param rows=\"1\" cols=\"1\" set_id=\"101\"><row rownum=\"1\">"
				+"<col colnum=\"1\" param_id =\"101101\">"+userId+"</col></row></param></params></inputdatas>";
		return word;
	}
	
	//KBB01,余额提现
	public static String GetXML_KBB01(Context context,String cardNo, String fundcode){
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
