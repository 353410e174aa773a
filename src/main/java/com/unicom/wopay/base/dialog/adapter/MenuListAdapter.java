/*
 * Adapter for a menu list of RounteBean entries. Each row shows an icon and a label chosen by the
 * module name that get_201108 returns. setData must be called before the ListView asks for a
 * count, because getCount and getItem read the list directly. Rows are recycled through a
 * ViewHolder stored as the view's tag, and row backgrounds alternate by position.
 */
package com.unicom.wopay.base.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.database.bean.RounteBean;

import java.util.List;

/**
 * 自定义菜单的适配器
 * 
 */
public class MenuListAdapter extends BaseAdapter {
	private static final String TAG = MenuListAdapter.class.getSimpleName();
	private Context ctx;
	private LayoutInflater inflater;
	private List<RounteBean> list;

	public MenuListAdapter(Context mContext) {
		this.ctx = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * @param datas
	 *            菜单项数据
	 */
	public void setData(List<RounteBean> datas) {
		// The adapter keeps the caller's own list, so remove and any outside changes act on the
		// same list; the caller still has to call notifyDataSetChanged.
		this.list = datas;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RounteBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after remove.
		return position;
	}

	/**
	 * This removes from the shared list without refreshing the view.
	 */
	public void remove(int position) {
		list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a new row is inflated and looked up; a recycled row reuses the holder found in its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_dialog_menu_item, null);
			holder = new ViewHolder();
			holder.menuItemImg = (ImageView) convertView.findViewById(R.id.menuItemImg);
			holder.menuItemTv = (TextView) convertView.findViewById(R.id.menuItemTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final RounteBean o = getItem(position);
		String modeleName = o.get_201108();
		// Bill_Recharge and Quick_Recharge show an icon with text, while the two lottery names
		// hide the icon and show text only. For any other name, the row keeps the image and text a
		// recycled view last had.
		if(modeleName.equals("Bill_Recharge")){
			//显示电话 话费卡充值
			holder.menuItemImg.setBackgroundResource(R.drawable.wopay_menu_icon_recharge_phone);
			holder.menuItemImg.setVisibility(View.VISIBLE);
			holder.menuItemTv.setText("话费卡充值");
		}else if(modeleName.equals("Quick_Recharge")){
			//显示银行卡图 标 银行卡充值
			holder.menuItemImg.setBackgroundResource(R.drawable.wopay_menu_icon_recharge_card);
			holder.menuItemImg.setVisibility(View.VISIBLE);
			holder.menuItemTv.setText("银行卡充值");
		}else if(modeleName.equals("lottery")){
			//只显示文字 我中啦彩票
			holder.menuItemImg.setVisibility(View.GONE);
			holder.menuItemTv.setText("我中啦彩票");
		}else if(modeleName.equals("TXWlottery")){
			//只显示文字 中彩手彩票
			holder.menuItemImg.setVisibility(View.GONE);
			holder.menuItemTv.setText("中彩手彩票");
		}
		

		// Even positions get #eaeaea and odd ones #f7f7f7, so rows 0, 1 and 2 come out darker,
		// lighter, darker, giving a striped list.
		if(position%2==0){
			convertView.setBackgroundColor(Color.parseColor("#eaeaea"));
		}else {
			convertView.setBackgroundColor(Color.parseColor("#f7f7f7"));
		}
		
		
		return convertView;
	}

	private static class ViewHolder {
		public ImageView menuItemImg;
		public TextView menuItemTv;

	}
}
