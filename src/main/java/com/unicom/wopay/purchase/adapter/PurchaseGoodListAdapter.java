/*
 * Shows timed-sale goods as list rows, each with prices, a network image and a live countdown to
 * the sale's start or end. The caller fills the adapter through setData. getView picks each row's
 * state by comparing the server time with the begin and end times, and starts one countdown timer
 * per goods number, kept in mcs. Remaining time is the server-side gap minus the local time
 * elapsed since enterTime, so rows drawn later still count toward the same moment. When a
 * countdown finishes it calls back the hosting context, which must implement TimeDoneRefresh;
 * removeMyCount cancels every running timer before the rows are replaced.
 */
package com.unicom.wopay.purchase.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.unicom.wopay.R;
import com.unicom.wopay.purchase.bean.PurchaseGoodListBean;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PurchaseGoodListAdapter extends BaseAdapter {
	private static final String TAG = PurchaseGoodListAdapter.class
			.getSimpleName();

	private Context act;
	private LayoutInflater inflater;
	private ArrayList<PurchaseGoodListBean> list;
	/**
	 * Running countdown per goods number. There is at most one per goods, because getView cancels
	 * the old entry before adding a new one.
	 */
	private HashMap<String, MyCount> mcs;
	AQuery aq;

	TimeDoneRefresh timedownRefresh = null;

	public PurchaseGoodListAdapter(Context context) {
		act = context;
		// The constructing context is cast to the callback, so a context that does not implement
		// TimeDoneRefresh makes the constructor throw ClassCastException.
		timedownRefresh = (TimeDoneRefresh) context;
		inflater = LayoutInflater.from(context);
		mcs = new HashMap<String, MyCount>();
		enterTime = System.currentTimeMillis();
		aq = new AQuery(context);
	}

	public void setData(ArrayList<PurchaseGoodListBean> datas) {
		this.list = datas;
		// Restarted only by rows of a new load (a new server time), not by a tab's refilter.
		if (!datas.isEmpty() && !datas.get(0).getSysTime().equals(sysTime)) {
			sysTime = datas.get(0).getSysTime();
			enterTime = System.currentTimeMillis();
		}
	}

	/**
	 * Cancels each stored timer so none keeps writing into views of replaced rows, then starts an
	 * empty map.
	 */
	public void removeMyCount() {
		if (mcs != null && mcs.isEmpty() == false) {
			Iterator<Map.Entry<String, MyCount>> iter = mcs.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, MyCount> entry = iter.next();
				entry.getValue().cancel();
			}
		}
		mcs = new HashMap<String, MyCount>();
	}

	@Override
	public int getCount() {
		// setData must have run first; with no list set this throws.
		return list.size();
	}

	@Override
	public PurchaseGoodListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		list.remove(position);
	}

	/**
	 * Local clock reading taken when the current server time was first seen; countdowns subtract
	 * the time passed since then.
	 */
	long enterTime = 0;
	String sysTime;

	/**
	 * Returns the milliseconds from startTime to endTime, both in yyyyMMddHHmmss form. Two stamps
	 * 90 seconds apart give 90000, an end before the start gives a negative value, and an
	 * unparsable string gives 0.
	 */
	private long getDiff(String startTime, String endTime) {
		// 按照传入的格式生成一个simpledateformate对象
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");

		long d1 = 0;
		long d2 = 0;
		try {
			// 获得两个时间的毫秒时间差异
			Date da1 = sd.parse(startTime);
			d1 = da1.getTime();

			Date da2 = sd.parse(endTime);
			d2 = da2.getTime();

			long diff = d2 - d1;

			return diff;

		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}

	}

	private class CountdownBean {
		TextView timeView;
		Long seconds;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so a timer only ever writes to the row view it
		// was created with.
		convertView = inflater.inflate(R.layout.wopay_purchase_goods_item, null);

		ImageView goodsPic = (ImageView) convertView
				.findViewById(R.id.goodsPic);
		TextView goodsName = (TextView) convertView
				.findViewById(R.id.goodsName);
		TextView mPrice = (TextView) convertView.findViewById(R.id.mPrice);
		TextView bPrice = (TextView) convertView.findViewById(R.id.bPrice);
		TextView surplusTime = (TextView) convertView
				.findViewById(R.id.surplusTime);
		TextView buyBtn = (TextView) convertView.findViewById(R.id.buyBtn);

		final PurchaseGoodListBean o = getItem(position);

		long beginT = Tools.convertStringToLong(o.getBeginTime());
		long endT = Tools.convertStringToLong(o.getEndTime());
		long sysT = Tools.convertStringToLong(o.getSysTime());

		goodsName.setText(o.getGoodName());
		mPrice.setText("市场价:" + Tools.getYuanByFen(o.getmPrice()) + "元");
		mPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		String buyPrive = "抢购价:<font color=\"#ff4e00\">"
				+ Tools.getYuanByFen(o.getbPrice()) + "</font>元";
		bPrice.setText(Html.fromHtml(buyPrive));

		MyLog.e(TAG, "o.getGoodImg()=" + o.getGoodImg());
		aq.id(goodsPic).image(o.getGoodImg(), true, true, 0, 0, null,
				AQuery.FADE_IN_NETWORK, 1);

		// A begin or end time equal to the server time matches none of the first three branches
		// and falls to the last one, which leaves blank text and a disabled button.
		if (endT < sysT) {
			surplusTime.setText("已经结束啦");
			buyBtn.setEnabled(false);
		} else if (beginT < sysT && sysT < endT) {
			MyLog.e(TAG,
					"mcs.containsKey(o.getGoodNO())="
							+ mcs.containsKey(o.getGoodNO()));
			if (mcs.containsKey(o.getGoodNO())) {
				mcs.get(o.getGoodNO()).cancel();
				mcs.remove(o.getGoodNO());
			}

			// Example: the server reports 600000 ms to the end and 30000 ms have passed locally
			// since enterTime, so the timer runs for 570000 ms.
			long diff = getDiff(o.getSysTime(), o.getEndTime())
					- (System.currentTimeMillis() - enterTime);
			MyCount mc = new MyCount(act, surplusTime, diff, 1000, false);

			mc.start();

			mcs.put(o.getGoodNO(), mc);

			buyBtn.setEnabled(true);
		} else if (sysT < beginT) {
			if (mcs.containsKey(o.getGoodNO())) {
				mcs.get(o.getGoodNO()).cancel();
				mcs.remove(o.getGoodNO());
			}

			long diff = getDiff(o.getSysTime(), o.getBeginTime())
					- (System.currentTimeMillis() - enterTime);

			// isStart true marks a countdown to the sale start; the button stays disabled until a
			// reload moves the goods into the ongoing state.
			MyCount mc = new MyCount(act, surplusTime, diff, 1000, true);
			mc.start();
			mcs.put(o.getGoodNO(), mc);

			buyBtn.setEnabled(false);
		} else {
			surplusTime.setText("");
			buyBtn.setEnabled(false);
		}

		return convertView;
	}

	class MyCount extends CountDownTimer {
		TextView timeView;
		Context context;
		boolean isStart;
		long futureMillis;

		public MyCount(Context ctx, TextView v, long millisInFuture,
				long countDownInterval, boolean isStart) {
			// millisInFuture can be zero or negative when the sale time has already passed
			// locally; CountDownTimer then goes straight to onFinish once started.
			super(millisInFuture, countDownInterval);
			context = ctx;
			timeView = v;
			this.isStart = isStart;
			futureMillis = millisInFuture;
		}

		@Override
		public void onFinish() {
			// Type 1 reports that a sale has started, and type 0 that it has ended.
			if (this.isStart) {
				timeView.setText("立即抢购");
				if (timedownRefresh != null) {
					timedownRefresh.onRefresh(1);
				}
			} else {
				timeView.setText("已经结束");
				if (timedownRefresh != null) {
					timedownRefresh.onRefresh(0);
				}
			}
			this.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The whole seconds left go to DateTool, whose four parts fill the day, hour, minute
			// and second slots below.
			String[] ds = DateTool.convertDurationToString(millisUntilFinished / 1000);
			String html = "";
			if (this.isStart) {
				html = "还剩<font color=\"#ff4e00\">" + ds[0]
						+ "</font>天<font color=\"#ff4e00\">" + ds[1]
						+ "</font>小时<font color=\"#ff4e00\">" + ds[2]
						+ "</font>分钟<font color=\"#ff4e00\">" + ds[3]
						+ "</font>秒开始";
			} else {
				html = "还剩<font color=\"#ff4e00\">" + ds[0]
						+ "</font>天<font color=\"#ff4e00\">" + ds[1]
						+ "</font>小时<font color=\"#ff4e00\">" + ds[2]
						+ "</font>分钟<font color=\"#ff4e00\">" + ds[3]
						+ "</font>秒结束";
			}
			timeView.setText(Html.fromHtml(html));
		}
	}

	public interface TimeDoneRefresh {
		public void onRefresh(int type);
	}
}
