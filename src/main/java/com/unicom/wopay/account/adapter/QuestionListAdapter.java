package com.unicom.wopay.account.adapter;

import android.content.Context;

import com.unicom.wopay.account.bean.QuestionBean;

import java.util.ArrayList;

/** The security-question list of QuestionSpinerPopWindow: NewQuesAdapter over a list it can replace. */
public class QuestionListAdapter extends NewQuesAdapter {
	private final ArrayList<QuestionBean> data;

	public QuestionListAdapter(Context context) {
		this(context, new ArrayList<QuestionBean>());
	}

	private QuestionListAdapter(Context context, ArrayList<QuestionBean> data) {
		super(context, data);
		this.data = data;
	}

	public void setList(ArrayList<QuestionBean> list) {
		data.clear();
		if (list != null) data.addAll(list);
	}

	@Override
	public QuestionBean getItem(int position) {
		return (QuestionBean) super.getItem(position);
	}
}
