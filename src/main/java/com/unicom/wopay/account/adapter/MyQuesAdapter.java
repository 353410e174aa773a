/*
 * Lists security questions, showing each one's id and text in a row. When quesT is non-empty, a
 * row whose id appears in quesT gets a visible icon. That row's slot in the static points array is
 * set to 1, so it stays marked on later binds, and showTip is called on the owning context. The
 * context must implement OnTipChange, because the constructor casts it.
 */
package com.unicom.wopay.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.QuestionBean;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 密保问题适配器
 */
public class MyQuesAdapter extends BaseAdapter {

	ArrayList<QuestionBean> list;
	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * Static, so one value is shared by all instances and is set only through setPrefs.
	 */
	static MySharedPreferences prefs = null;
	/**
	 * One slot per row; grown when a row past its end is bound.
	 */
	private static int[] points = new int[3];
	/**
	 * Matched with String.contains, so any id that occurs as a substring counts: with quesT "12",
	 * ids "1" and "2" both match.
	 */
	String quesT;
	OnTipChange onTipChange = null;

	public MyQuesAdapter(Context context, String quesTag) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);
		quesT = quesTag;
		// Throws ClassCastException if the context does not implement OnTipChange.
		onTipChange = (OnTipChange) context;
		MyLog.e("points", "run....................");
	}

	public static MySharedPreferences getPrefs() {
		return prefs;
	}

	public static void setPrefs(MySharedPreferences prefs) {
		MyQuesAdapter.prefs = prefs;
	}

	public void setData(ArrayList<QuestionBean> data) {
		list = data;
	}

	@Override
	public int getCount() {
		// A list that was never set gives zero rows rather than throwing.
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates only for new rows; recycled rows reuse the views cached in the holder tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.wopay_security_question_item, null);
			holder = new ViewHolder();

			holder.quesid = (TextView) convertView
					.findViewById(R.id.quesid_tv);
			holder.quescontent = (TextView) convertView.findViewById(R.id.ques_content_tv);
			holder.tipImg = (ImageView) convertView.findViewById(R.id.security_level_tip_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QuestionBean question = (QuestionBean) getItem(position);
		holder.quesid.setText(question.getQuesid());
		holder.quescontent.setText(question.getQuesContent());
		
		//当前问题已标记时显示图标，否则隐藏
		MyLog.e("point", " .........points are "+quesT);
		if(!TextUtils.isEmpty(quesT)){

			MyLog.e("point", "points are "+quesT);
			if (position >= points.length) {
				// Example: binding position 5 with length 3 copies to length 6; new slots start at
				// 0 (unmarked).
				points = Arrays.copyOf(points, position + 1);
			}
			// Because points is static, a mark made by one adapter instance or data set still
			// shows for the same position later.
			if(quesT.contains(question.getQuesid()) || points[position] ==1 ){
				holder.tipImg.setVisibility(View.VISIBLE);
				points[position] = 1;
				// Runs on every bind of a marked row, so scrolling can call it many times.
				onTipChange.showTip();
			}else{
				holder.tipImg.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView quesid;
		public TextView quescontent;
		public ImageView tipImg;
	}
	public interface OnTipChange{
		void showTip();
	}
}
