/*
 * Shows a dropdown popup listing QuestionBean items. When the user taps a row, the popup closes
 * and the chosen question's id and content are sent through
 * MyBroadcast.sendQuestionChoiceBroadcast rather than to a callback. The constructor inflates the
 * list layout and attaches the adapter, so setData can be called at any point afterwards to
 * replace the rows.
 */
package com.unicom.wopay.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.unicom.wopay.R;
import com.unicom.wopay.account.adapter.QuestionListAdapter;
import com.unicom.wopay.account.bean.QuestionBean;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

import java.util.ArrayList;

/**
 * 问题列表
 */
public class QuestionSpinerPopWindow extends PopupWindow {
	private Context mContext;
	private ListView mListView;
	private ArrayList<QuestionBean> datas;
	private QuestionListAdapter mAdapter;

	public QuestionSpinerPopWindow(Context context) {
		super(context);

		mContext = context;
		datas = new ArrayList<QuestionBean>();
		init();
	}

	private void init() {

		View view = LayoutInflater.from(mContext).inflate(R.layout.wopay_account_safe_question_listview, null);
		setContentView(view);
		// Wrap-content sizing lets the popup take the list's measured size instead of filling the
		// screen.
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A focusable PopupWindow needs a background drawable, even a transparent one, to close on
		// outside touches and the back key.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		mListView = (ListView) view.findViewById(R.id.listView);

		mAdapter = new QuestionListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The popup closes before the broadcast goes out, and the adapter can still be
				// read after dismiss.
				dismiss();
				QuestionBean vo = mAdapter.getItem(position);
				// id and content
				MyBroadcast.sendQuestionChoiceBroadcast(mContext, vo.getQuesid(), vo.getQuesContent() );
				
			}
		});
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setData(ArrayList<QuestionBean> list) {
		// notifyDataSetChanged makes the ListView rebuild its rows from the list just given to the
		// adapter.
		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();
	}

}
