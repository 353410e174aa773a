/*
 * Static helpers for mobile top-up cards. They compute the fee for each fee type, derive the
 * amount left after the fee, map supplier codes to carrier names, filter and sort cards by
 * supplier, and pick a default face value.
 */
package com.unicom.wopay.recharge.bean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RechargeMobileBean {
	/**
	 * Fee type "1" charges the fixed price, "2" charges the fixed price plus a ratio of cardPrice,
	 * and "3" charges the ratio alone. The ratio is in ten-thousandths, so price 100 with ratio 50
	 * gives 0.5. Any other type yields 0. Null Integer fields throw when unboxed.
	 */
	public static String getFeesAmount(RechargeMobileInfo rechargeCardInfo){
		Double feesAmount =0.00;
		DecimalFormat df = new DecimalFormat("##.00");
		if("1".equals(rechargeCardInfo.getFeesType())){
			feesAmount = rechargeCardInfo.getFeesSinglePrice().doubleValue();
		}else if("2".equals(rechargeCardInfo.getFeesType())){
			Double ratio = rechargeCardInfo.getCardPrice()*(rechargeCardInfo.getFeesSingleRatio().doubleValue()/10000);
			feesAmount = rechargeCardInfo.getFeesSinglePrice().doubleValue()+ratio;
		}else if("3".equals(rechargeCardInfo.getFeesType())){
			feesAmount = rechargeCardInfo.getCardPrice()*(rechargeCardInfo.getFeesSingleRatio().doubleValue()/10000);
		}
		String fees = df.format(feesAmount);
		// The "##.00" pattern drops the leading zero, so 0.5 formats as ".50" and this step turns
		// it into "0.50".
		if(fees.startsWith(".")){
			fees = "0"+fees;
		}
		return fees;
	}
	
	/**
	 * feesAmount is parsed as a double and subtracted from the price: price 100 with fee "0.50"
	 * gives "99.50".
	 */
	public static String getRechargeAmount(Integer cardPrice,String feesAmount){
		DecimalFormat df = new DecimalFormat("####.00");
		Double rechargeAmount = cardPrice.doubleValue()-new Double(feesAmount);
		return df.format(rechargeAmount);
	}
	
	/**
	 * Codes other than "1", "2" and "3" give an empty name.
	 */
	public static String getSupplierName(String supplierType){
		String supplierName ="";
		if("1".equals(supplierType)){
			supplierName = "联通";
		}else if("2".equals(supplierType)){
			supplierName = "电信";
		}else if("3".equals(supplierType)){
			supplierName = "移动";
		}
		return supplierName;
	}
	
	public static ArrayList<RechargeMobileInfo> getCardListByType(String supplierType,ArrayList<RechargeMobileInfo> cardList){
		ArrayList<RechargeMobileInfo> suppliyCardList = new ArrayList<RechargeMobileInfo>();
		for(int i =0;i<cardList.size();i++){
			RechargeMobileInfo rechargeCardInfo = cardList.get(i);			
			if(supplierType.equals(rechargeCardInfo.getSupplierType())){
				suppliyCardList.add(rechargeCardInfo);
			}
		}
		// Comparing arg1 to arg0 sorts prices in descending order: 30, 100, 50 becomes 100, 50,
		// 30.
		Collections.sort(suppliyCardList, new Comparator<RechargeMobileInfo>(){  
			  
            /* 
             * int compare(Rechargemobile o1, Rechargemobile o2) 返回一个基本类型的整型， 
             * 返回负数表示：o1 小于o2， 
             * 返回0 表示：o1和o2相等， 
             * 返回正数表示：o1大于o2。 
             */  
            public int compare(RechargeMobileInfo arg0, RechargeMobileInfo arg1) {  
                return arg1.getCardPrice().compareTo(arg0.getCardPrice());  
            }  
        }); 
		return suppliyCardList;
	}
	
	//取默认选择面值
	public static int getDefultCardPrice(ArrayList<RechargeMobileInfo> cardList){
		RechargeMobileInfo rechargeCardInfo = cardList.get(0);
		int defultCardPrice=rechargeCardInfo.getCardPrice();			
		for(int i =0;i<cardList.size();i++){
			RechargeMobileInfo rechargeCardInfo1 = cardList.get(i);		
			if(rechargeCardInfo1.getCardPrice()==100){
				defultCardPrice = 100;
				break;
			}else if(rechargeCardInfo1.getCardPrice()==50){
				defultCardPrice = 50;
				break;
			}
		}
		return defultCardPrice;
	}
}
