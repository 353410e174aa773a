/*
 * Groups shop records into an expandable list of parent shops and their branches. setData splits
 * the flat list. A record with an empty get_201108 is a parent, keyed in childShop by its
 * get_201101. A record with a non-empty get_201108 is a child, filed under that key. All group and
 * child lookups go from a position in parentShop to its key in childShop, so setData must run
 * before the list is shown. Group and child rows are inflated fresh on every call, without reusing
 * convertView.
 */
package com.unicom.wopay.coupons.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.coupons.bean.ShopBean;
import com.unicom.wopay.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopAdapter extends BaseExpandableListAdapter {
	List<ShopBean> list = new ArrayList<ShopBean>();
	List<ShopBean> parentShop = null;
	HashMap<String, ArrayList<ShopBean>> childShop = null;
	Context context;
	LayoutInflater inflater;

	public ShopAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
	}

	/**
	 * Only a non-empty list replaces parentShop and childShop. With an empty list the loop adds
	 * nothing and the earlier grouping stays.
	 */
	public void setData(List<ShopBean> datas) {
		list = datas;
		if (list.size() > 0) {
			parentShop = new ArrayList<ShopBean>();
			childShop = new HashMap<String, ArrayList<ShopBean>>();
		}
		for (ShopBean shop : list) {
			if (TextUtils.isEmpty(shop.get_201108())) {
				MyLog.e("shop", "parent add___" + shop.get_201103());
				parentShop.add(shop);
				// A parent goes to the front of its own child list, so it ends up first whether it
				// comes before or after its children in the input. For example, input [child A
				// with get_201108 = K, parent P with get_201101 = K] gives childShop K = [P, A],
				// which is one group with two children.
				if (childShop.containsKey(shop.get_201101())) {
					MyLog.e("shop", "child add___" + shop.get_201103());
					childShop.get(shop.get_201101()).add(0, shop);
				} else {
					MyLog.e("shop", "child init add___" + shop.get_201103());
					ArrayList<ShopBean> tmplist = new ArrayList<ShopBean>();
					tmplist.add(shop);
					childShop.put(shop.get_201101(), tmplist);
				}
			} else {
				// A child whose key matches no parent's get_201101 is stored but never reached,
				// since every lookup starts from parentShop.
				if (childShop.containsKey(shop.get_201108())) {
					MyLog.e("shop", "else child add___" + shop.get_201103());
					childShop.get(shop.get_201108()).add(shop);
				} else {
					MyLog.e("shop", "else child init add___"
							+ shop.get_201103());
					ArrayList<ShopBean> tmplist = new ArrayList<ShopBean>();
					tmplist.add(shop);
					childShop.put(shop.get_201108(), tmplist);
				}
			}
		}
	}

	@Override
	public int getGroupCount() {
		return parentShop == null ? 0 : parentShop.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (childShop == null) {
			return 0;
		}
		if (childShop.get(parentShop.get(groupPosition).get_201101()) == null) {
			MyLog.e("shop", "child count 000");
			return 0;
		}
		MyLog.e("shop", "child count=="
				+ childShop.get(parentShop.get(groupPosition).get_201101())
						.size());
		return childShop.get(parentShop.get(groupPosition).get_201101()).size();
	}

	@Override
	public ShopBean getGroup(int groupPosition) {

		return parentShop == null ? null : parentShop
				.get(groupPosition);
	}

	@Override
	public ShopBean getChild(int groupPosition, int childPosition) {

		return childShop.get(parentShop.get(groupPosition).get_201101()).get(
				childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Ids are just positions, which matches hasStableIds returning false.
		return parentShop == null ? 0 : groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childShop == null ? 0 : childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.wopay_coupon_shop_list_parent,
				null);
		holder.shopname = (TextView) view
				.findViewById(R.id.wopay_coupon_shop_parent_tv);
		holder.iv = (ImageView) view.findViewById(R.id.arrow_iv);
		holder.split = (ImageView) view.findViewById(R.id.imageView1);
		holder.shopname.setText(parentShop.get(groupPosition).get_201102());
		// The arrow and the divider follow the expanded state. Expanded shows the bottom arrow and
		// hides the divider, while collapsed shows the right arrow and the divider.
		if (isExpanded) {
			holder.iv.setBackgroundResource(R.drawable.wopay_arrow_black_bottom);
			holder.split.setVisibility(View.INVISIBLE);
		} else {
			holder.iv.setBackgroundResource(R.drawable.wopay_arrow_black_right);
			holder.split.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder2 holder = new ViewHolder2();
		View view = inflater.inflate(R.layout.wopay_coupon_shop_list_child,
				null);
		holder.shopname = (TextView) view
				.findViewById(R.id.wopay_coupon_shop_child_tv);
		holder.address = (TextView) view
				.findViewById(R.id.wopay_coupon_shop_address_tv);
		holder.phone = (TextView) view
				.findViewById(R.id.wopay_coupon_shop_phone_tv);
		// A child row shows the name, get_201106 and get_201107 of the entry found under the
		// group's get_201101 key.
		holder.shopname
				.setText(childShop.get(parentShop.get(groupPosition).get_201101())
						.get(childPosition).get_201102());
		holder.address
				.setText(childShop.get(parentShop.get(groupPosition).get_201101())
						.get(childPosition).get_201106());
		holder.phone
				.setText(childShop.get(parentShop.get(groupPosition).get_201101())
						.get(childPosition).get_201107());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	static class ViewHolder {
		TextView shopname;
		ImageView iv;
		ImageView split;
	}

	static class ViewHolder2 {
		TextView shopname;
		TextView address;
		TextView phone;
	}
}
