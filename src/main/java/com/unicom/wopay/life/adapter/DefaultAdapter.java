/*
 * Fills a grid of twelve fixed cells, each an icon from darr and a label from names at the same
 * index, recycling item views through ViewHolder.
 */
package com.unicom.wopay.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;

public class DefaultAdapter extends BaseAdapter{
	/**
	 * Parallel to names: index i of each array forms one cell, so both must keep the same order.
	 */
	int darr[] = { 
			R.drawable.wopay_life_grid_riches_normal, 
			R.drawable.wopay_life_grid_recharge_normal,
			R.drawable.wopay_life_grid_withdraw_normal ,
			R.drawable.wopay_life_grid_transfer_normal ,
			R.drawable.wopay_life_grid_purchase_normal ,
			R.drawable.wopay_life_grid_fees_normal,
			R.drawable.wopay_life_grid_qbi_normal,
			R.drawable.wopay_life_grid_game_normal,
			R.drawable.wopay_life_grid_market_normal,
			R.drawable.wopay_life_grid_wangshop_normal,
			R.drawable.wopay_life_grid_lottery_normal,
			R.drawable.wopay_life_grid_agency_normal};
	
	String names[]={"理财超市","话费卡转让","提现","账户转账","限时抢购","水电煤","Q币","点卡","商城","旺铺","彩票","代理商充值"};
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private Context ctx;

	public DefaultAdapter(Context cxt) {
		ctx = cxt;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// The count comes from darr alone, so names needs an entry for every position.
		return darr.length;
	}

	@Override
	public Object getItem(int position) {
		// Both the item and its id are the drawable resource id; position 0 gives the riches
		// icon's id.
		return darr[position];
	}

	@Override
	public long getItemId(int position) {
		return darr[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder myholder;
		// The layout is inflated and its two views looked up only for a new row; recycled rows
		// reuse the holder stored in the tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.wopay_life_main_grid_item, null);

			myholder = new ViewHolder();
			myholder.lifeGridItemImg = (ImageView) convertView
					.findViewById(R.id.lifeGridItemImg);
			myholder.lifeGridItemTv = (TextView) convertView
					.findViewById(R.id.lifeGridItemTv);

			convertView.setTag(myholder);
		} else
			myholder = (ViewHolder) convertView.getTag();
		// The icon is applied as the background, not as the image source.
		myholder.lifeGridItemImg.setBackgroundResource(darr[position]);
		myholder.lifeGridItemTv.setText(names[position]);

		return convertView;
	}

	private static class ViewHolder {
		public ImageView lifeGridItemImg;
		public TextView lifeGridItemTv;
	}

}
