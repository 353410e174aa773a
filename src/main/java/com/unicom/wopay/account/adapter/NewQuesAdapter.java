/*
 * Shows a list of questions in menu-item rows, each with its id and text. The adapter keeps the
 * list it is given rather than copying it, so changes the caller makes to that list show up on the
 * next refresh. Each row's views are looked up once and cached in a holder stored as the row's
 * tag.
 */
package com.unicom.wopay.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.QuestionBean;

import java.util.ArrayList;

/**
 * 密保问题适配器
 */
public class NewQuesAdapter extends BaseAdapter {

	private ArrayList<QuestionBean> list;
	private LayoutInflater inflater;
	private Context ctx;

	public NewQuesAdapter(Context context, ArrayList<QuestionBean> datas) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);

		list = new ArrayList<QuestionBean>();
		// Keeps the caller's list itself; a null list makes getCount throw.
		list = datas;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates only when there is no recycled row; otherwise the holder from the tag supplies
		// the cached views.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.wopay_dialog_menu_item, null);
			holder = new ViewHolder();

			holder.menuid = (TextView) convertView
					.findViewById(R.id.menuItemidTv);
			holder.menuItemTv = (TextView) convertView
					.findViewById(R.id.menuItemTv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionBean question = (QuestionBean) getItem(position);
		holder.menuid.setText(question.getQuesid());
		holder.menuItemTv.setText(question.getQuesContent());
		
		
		return convertView;
	}

	private static class ViewHolder {
		public TextView menuid;
		public TextView menuItemTv;
	}
}
