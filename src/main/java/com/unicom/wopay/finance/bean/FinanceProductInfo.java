package com.unicom.wopay.finance.bean;

import java.io.Serializable;

/**
 * Serializable holder for one finance product. Amounts, yield and dates stay as strings, exactly
 * as received.
 */
public class FinanceProductInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String productId;//产品编号
	/**
	 * The status fields default to these codes until overwritten.
	 */
	public String productStatus="1";//产品状态
	public String productSaleStatus="01";//产品销售状态
	public String productIsNeedCode="1";//是否需要邀请码
	
	public String productName;//产品名称
	public String productYeild;//预期年化收益
	public String productDueTime;//产品期限/周期
	public String productAvailableAmount;//剩余额度
	public String productLeastAmount;//起购额度
	public String productStepAmount;//递增额度
	public String productTotalAmount;//产品总额度
	public String productType;
	
	public String productStartDate;//产品推介开始日期
	public String productEndDate;//产品推介结束日期
	public String productBeginDate;//产品成立开始日期
	public String productFinishDate;//产品成立结束日期
	public String productInvitationCode;//产品邀请码
	
	public String productRevenue;
	public String productDetail;//产品详情
	public String productFastProtocol;//快捷支付协议
	public String productProtocol;//产品协议
	public String productProtocol2;//产品协议2
	/**
	 * Off unless set.
	 */
	public boolean isTop=false;//是否置顶
    	
}
