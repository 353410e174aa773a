/*
 * Shows a grid of service entries, each with a label and an icon. setData adopts the caller's list
 * of RounteBean, and remove deletes from that same list. getView builds or reuses a row through
 * ViewHolder. It then picks one of a fixed set of keys, matched against get_201108 and gated by
 * get_201116, to choose the label and the fallback icon. A non-empty get_201115 is loaded as an
 * image URL through the shared AQuery instance.
 */
package com.unicom.wopay.life.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.database.bean.RounteBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class LifeGridAdapter extends BaseAdapter {

	private static final String TAG = LifeGridAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	/**
	 * Starts as an empty synchronized list, so getCount is 0 before setData. After setData it is
	 * the caller's own list object, and that list is not wrapped.
	 */
	private List<RounteBean> list = Collections.synchronizedList(new ArrayList<RounteBean>());

	/**
	 * Caches the two child views on each inflated row, so findViewById runs once per row rather
	 * than on every bind.
	 */
	private static class ViewHolder {

		public ImageView lifeGridItemImg;
		public TextView lifeGridItemTv;
	}

	private Context ctx;

	/**
	 * Assigns aq, which is declared further down. The inflater and AQuery both use this context.
	 */
	public LifeGridAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		aq = new AQuery(ctx);
	}

	/**
	 * Clears the current list unless the caller passes it again, then adopts the caller's list, so
	 * later remove calls change that list. Neither method notifies observers, so callers call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<RounteBean> topModeleDatas) {
		// Because the old list is held by reference, clearing it also empties the object the
		// previous caller passed in.
		if (list != null && list != topModeleDatas) {
			list.clear();
		}
		this.list = topModeleDatas;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RounteBean getItem(int position) {
		// Throws IndexOutOfBoundsException for any position outside 0 to size minus 1, as List.get
		// does.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so after remove every later item gets an id one smaller.
		return position;
	}

	public void remove(int position) {
		// Calls the index overload of List.remove, which shifts all later items down by one. For
		// example, removing 2 from five items moves the old item 3 to position 2.
		list.remove(position);
	}

	AQuery aq;
	
	/**
	 * Uses the memory cache, skips the file cache, and passes 0 as the target width. It also
	 * passes -1 as the fallback id, no preset bitmap, a fade-in animation and a ratio of 1.0f.
	 */
	public void aqLoad(ImageView iv, String url){
		aq.id(iv).image(url, true, false, 0, -1, null, AQuery.FADE_IN,
				1.0f);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {

			// Inflating with a null parent drops the layout root's XML layout params.
			convertView = inflater.inflate(R.layout.wopay_life_main_grid_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.lifeGridItemImg = (ImageView) convertView
					.findViewById(R.id.lifeGridItemImg);
			// size the icon like the default drawable
			Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.wopay_life_grid_recharge_normal);
			// These pixel sizes become the fixed box for every icon, URL images included. If the
			// drawable decodes to 96 by 96, each row's image view is 96 by 96. The bitmap is
			// decoded again for each newly inflated row.
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// The cast needs the image view's parent in the item layout to be a LinearLayout, or a
			// ClassCastException follows.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.lifeGridItemImg.getLayoutParams();
			lp.width = w;
			lp.height = h;
			viewHolder.lifeGridItemImg.setLayoutParams(lp);
			viewHolder.lifeGridItemTv = (TextView) convertView
					.findViewById(R.id.lifeGridItemTv);
			// Stores the holder so the reuse branch below can get it back from a recycled view.
			convertView.setTag(viewHolder);
		} else {
			// A recycled view still shows its previous item's label and icon until one of the
			// branches below overwrites them.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RounteBean item = getItem(position);

		// Only exact, case-sensitive matches against the keys below select a branch.
		String modeleName = item.get_201108();
		boolean isEnable = false;
		// Only the exact string "1" enables the item. Values such as "0", "true" or " 1" all leave
		// isEnable false and lead to the cleared row.
		if (item.get_201116().equals("1")) {
			isEnable = true;
		} else {
			isEnable = false;
		}

		// Logs at error level on every bind, so each scroll that rebinds a row writes a line.
		MyLog.e("grid...", "grid item === " + modeleName + ",and enable  == "
				+ isEnable);

		// Each branch needs both a matching name and isEnable. When no branch runs, the text and
		// image are cleared.
		if (modeleName.equals("TOP_Recharge") && isEnable) {// 话费充值
			viewHolder.lifeGridItemTv.setText("话费卡转让");
			// Only an exact empty string chooses the bundled drawable. Any other value, whitespace
			// included, goes to AQuery as a URL.
			if(!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			}else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_recharge_normal);
			}
		} else if (modeleName.equals("agentsRecharge") && isEnable) {// 代理商充值
			viewHolder.lifeGridItemTv.setText("代理商充值");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_agency_normal);
			}
		} else if (modeleName.equals("limitSale") && isEnable) {// 限时抢购
			viewHolder.lifeGridItemTv.setText("限时抢购");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_purchase_normal);
			}
		} else if (modeleName.equals("Zhuanzhang") && isEnable) {// 账户转账
			viewHolder.lifeGridItemTv.setText("账户转账");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_transfer_normal);
			}
		} else if (modeleName.equals("Credit") && isEnable) {// 手机白条
			viewHolder.lifeGridItemTv.setText("手机白条");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_credit_normal);
			}
		} else if (modeleName.equals("Withdrawals") && isEnable) {// 提现
			viewHolder.lifeGridItemTv.setText("提现");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_withdraw_normal);
			}
		} else if (modeleName.equals("Fund") && isEnable) {// 理财超市
			viewHolder.lifeGridItemTv.setText("理财超市");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_riches_normal);
			}
		} else if (modeleName.equals("TOPlottery") && isEnable) {// 彩票
			viewHolder.lifeGridItemTv.setText("彩票");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_lottery_normal);
			}
		} else if (modeleName.equals("handpayGame") && isEnable) {// 点卡
			viewHolder.lifeGridItemTv.setText("点卡");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_game_normal);
			}
		} else if (modeleName.equals("handpayMarket") && isEnable) {// 商城
			viewHolder.lifeGridItemTv.setText("商城");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_market_normal);
			}
		} else if (modeleName.equals("DYP") && isEnable) {// 电影票
			viewHolder.lifeGridItemTv.setText("电影票");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_move_normal);
			}
		} else if (modeleName.equals("Tuangou") && isEnable) {// 团购
			viewHolder.lifeGridItemTv.setText("团购");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_group_normal);
			}
		} else if (modeleName.equals("payWater") && isEnable) {// 水电煤
			viewHolder.lifeGridItemTv.setText("水电煤");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_fees_normal);
			}
		} else if (modeleName.equals("TBURL") && isEnable) {// 保险
			viewHolder.lifeGridItemTv.setText("保险");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_insurance_normal);
			}
		} else if (modeleName.equals("qBi") && isEnable) {// Q币
			viewHolder.lifeGridItemTv.setText("Q币");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_qbi_normal);
			}
		} else if (modeleName.equals("WANGSHOP") && isEnable) {// 旺铺
			viewHolder.lifeGridItemTv.setText("旺铺");
			if (!item.get_201115().equals("")) {
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_wangshop_normal);
			}
		} else if (modeleName.equals("REMENHUODONG") && isEnable) {// 热门活动
			viewHolder.lifeGridItemTv.setText("热门活动");
			if (!item.get_201115().equals("")) {
				// This key falls back to the same wangshop drawable as the previous branch.
				aqLoad(viewHolder.lifeGridItemImg, item.get_201115());
			} else {
				viewHolder.lifeGridItemImg
						.setImageResource(R.drawable.wopay_life_grid_wangshop_normal);
			}
		} else {
			// Clearing here stops a recycled row from keeping another item's label and icon.
			viewHolder.lifeGridItemTv.setText("");
			viewHolder.lifeGridItemImg.setImageDrawable(null);
		}

		return convertView;
	}

}
