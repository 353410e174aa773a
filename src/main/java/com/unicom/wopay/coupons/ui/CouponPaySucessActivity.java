/*
 * Shows the details of one coupon transaction, passed in as the serialized CouponBean extra
 * "couponbean". Codes in the bean are turned into Chinese labels by two lookup helpers, and the
 * status line is always shown as successful.
 */
package com.unicom.wopay.coupons.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.coupons.bean.CouponBean;
import com.unicom.wopay.utils.Tools;

public class CouponPaySucessActivity extends ExtBaseActivity {

	private TextView mMoneyTv, mTypeTv, mMethodTv,mNumTv, mShopTv, mStateTv, mDateTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_coupon_pay_sucess);
		initView();
		initData();
	}

	private void initView() {
		initView("交易详情");
		mMoneyTv = (TextView) findViewById(R.id.wopay_coupon_pay_sucess_moneyTv);
		mTypeTv = (TextView) findViewById(R.id.wopay_coupon_pay_sucess_typeTv);
		mMethodTv = (TextView) findViewById(R.id.wopay_coupon_pay_sucess_methodTv);
		mNumTv = (TextView) findViewById(R.id.wopay_coupon_pay_sucess_numTv);
		mShopTv = (TextView) findViewById(R.id.wopay_coupon_pay_sucess_shopTv);
		mStateTv = (TextView) findViewById(R.id.wopay_coupon_pay_sucess_stateTv);
		mDateTv = (TextView) findViewById(R.id.wopay_coupon_pay_sucess_dateTv);
	}

	private void initData() {
		// The extra must be present and must be a CouponBean, and field 201109 must parse as a
		// float.
		CouponBean couponBean = (CouponBean) getIntent().getExtras().getSerializable("couponbean");
		// 金额以分为单位，转换为元
		mMoneyTv.setText("￥" + Tools.toTwoPointNum(Float.parseFloat(couponBean.get_201109())/100.00f+""));
		mTypeTv.setText(tradeType(couponBean.get_201107()));
		mMethodTv.setText(payType(couponBean.get_201108()));
		mNumTv.setText(couponBean.get_201103());
		mShopTv.setText(couponBean.get_201110());
		mStateTv.setText("交易成功");
		mDateTv.setText(couponBean.get_201105());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Codes 1 and DZQ both read as consumption, 2 as reversal and 3 as refund. Any other code,
	 * null included, gives an empty label because the literals are compared first.
	 */
	private String tradeType(String FromString) {
		return "1".equals(FromString) ? "消费" : 
			   "2".equals(FromString) ? "撤销" : 
			   "3".equals(FromString) ? "退款" :
		       "DZQ".equals(FromString) ? "消费" : "";
	}

	/**
	 * Maps the two-digit pay code to a label; unknown codes or null give an empty string.
	 */
	private String payType(String FromString) {
		return "00".equals(FromString) ? "短信随机码支付" : 
			   "01".equals(FromString) ? "联通电子券" :
			   "02".equals(FromString) ? "NFC刷卡支付" :
			   "03".equals(FromString) ? "电子券兑换" : "";
	}
}
