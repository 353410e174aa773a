package com.unicom.wopay.coupons.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.coupons.bean.CouponECardBean;

/**
 * Shows one exchanged e-card, passed in as a CouponECardBean under "CouponECardBean".
 */
public class CouponECardDetailActivity extends ExtBaseActivity {

	private TextView mOrderNumTv, mCardTypeTv, mMoneyTv, mDateTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_coupon_ecard_detail);
		initView("E卡详情");
		mOrderNumTv = (TextView) findViewById(R.id.wopay_coupon_ecard_detail_orderNumTv);
		mCardTypeTv = (TextView) findViewById(R.id.wopay_coupon_ecard_detail_cardTypeTv);
		mMoneyTv = (TextView) findViewById(R.id.wopay_coupon_ecard_detail_moneyTv);
		mDateTv = (TextView) findViewById(R.id.wopay_coupon_ecard_detail_dateTv);
		CouponECardBean bean = (CouponECardBean) getIntent().getSerializableExtra("CouponECardBean");
		mOrderNumTv.setText(bean.getOrderNum());
		mCardTypeTv.setText("JD".equals(bean.getCardType()) ? "京东E卡" : bean.getCardType());
		mMoneyTv.setText(bean.getExchageMoney() + getString(R.string.wopay_comm_yuan));
		mDateTv.setText(bean.getExchangeDate() + " " + (bean.getTime() == null ? "" : bean.getTime()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
