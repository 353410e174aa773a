/*
 * Shows a list of messages with a bold title for unflagged items, a formatted time, and either a
 * navigation arrow or a checkbox for picking messages to delete. setData and setMap must both be
 * called before the list is shown: getCount reads the list, and getView reads and writes the check
 * map for every row. The check map is keyed by each message's get_201114 value and shared with the
 * caller, so a toggle in a row changes the caller's map directly. getCheckMap then collects the
 * keys marked true, and setVisibility switches every row between checkbox mode and arrow mode.
 */
package com.unicom.wopay.me.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.wallet.model.bean.TS02Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
	/**
	 * log 标识
	 */
	private static final String TAG = MessageAdapter.class.getSimpleName();

	private static class ViewHolder {
		TextView mTypeTV, mDateTV;
		ImageView arrowIMG;
		CheckBox checkID;
	}

	private List<TS02Bean> list;
	private Context ctx;
	private int visibility;
	private LayoutInflater inflater;
	private HashMap<String, Boolean> checkMap;

	public MessageAdapter(Context context) {
		ctx = context;
		inflater = LayoutInflater.from(context);
		// Checkboxes start hidden, which also makes each row's arrow visible.
		visibility = View.GONE;
	}

	public void setData(ArrayList<TS02Bean> datas) {
		list = datas;
	}

	public void setMap(HashMap<String, Boolean> hm) {
		checkMap = hm;
	}

	public void setVisibility(int visi) {
		visibility = visi;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the backing list changes; the check map keeps the entry, and the view updates only
	 * after notifyDataSetChanged.
	 */
	public void remove(int position) {
		list.remove(position);
	}

	/**
	 * Returns the keys whose value is true, in HashMap order rather than list order, and an empty
	 * list when no map was set.
	 */
	public ArrayList<String> getCheckMap() {
		ArrayList<String> ids = new ArrayList<String>();
		if (checkMap != null) {
			Iterator<Map.Entry<String, Boolean>> iter = checkMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Boolean> entry = iter.next();
				String key = entry.getKey();
				// A null Boolean value would throw here on unboxing.
				boolean val = (boolean) entry.getValue();
				if (val)
					ids.add(key);
			}
		}
		return ids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_message_listview_item, null);
			holder = new ViewHolder();
			holder.mTypeTV = (TextView) convertView.findViewById(R.id.mTypeTV);
			holder.mDateTV = (TextView) convertView.findViewById(R.id.mDateTV);
			holder.arrowIMG = (ImageView) convertView.findViewById(R.id.arrowIMG);
			holder.checkID = (CheckBox) convertView.findViewById(R.id.checkID);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TS02Bean bean = list.get(position);
		if (bean.get_201105().equals("100")) {
		} else if (bean.get_201105().equals("200")) {
		} else if (bean.get_201105().equals("300")) {
		} else if (bean.get_201105().equals("400")) {
		} else if (bean.get_201105().equals("500")) {
		} else if (bean.get_201105().equals("600")) {
		}
		holder.mTypeTV.setText(bean.get_201103());
		// "N" rows get bold text at width_24; every other value gets normal text at width_22,
		// which also resets a recycled row.
		if (bean.get_201116().equals("N")) {
			holder.mTypeTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			holder.mTypeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.width_24));
		} else {
			holder.mTypeTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			holder.mTypeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.width_22));
		}
		// The compact 14-digit yyyyMMddHHmmss stamp is turned into the dashed form with colons.
		holder.mDateTV.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm:ss",
				DateTool.strToDate("yyyyMMddHHmmss", bean.get_201109())));

		holder.checkID.setVisibility(visibility);

		// Type "300" rows are always unchecked, and their map entry is forced to false so
		// getCheckMap never returns them.
		if (bean.get_201105().equals("300")) {
			holder.checkID.setChecked(false);
			checkMap.put(bean.get_201114(), false);
		} else {
			// Each other key must already be in the map, since a missing one unboxes null and
			// throws.
			holder.checkID.setChecked(checkMap.get(bean.get_201114()));
		}

		// The listener is replaced on each bind so that it captures this row's bean; a click
		// listener is used, so the setChecked calls above do not trigger it.
		holder.checkID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.e(TAG, "checkID.onClick");
				if (bean.get_201105().equals("300")) {
					Toast.makeText(ctx, "系统消息不支持删除", Toast.LENGTH_SHORT).show();
					((CheckBox) v).setChecked(false);
				} else {
					MyLog.e("adapter", "checked is " + !checkMap.get(bean.get_201114()));
					// The click has already toggled the box, so flipping the stored value keeps
					// box and map in step, provided they matched before.
					checkMap.put(bean.get_201114(), !checkMap.get(bean.get_201114()));
				}
			}
		});
		// The arrow shows only while checkboxes are GONE; VISIBLE or INVISIBLE checkboxes both
		// hide it.
		holder.arrowIMG.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
