/*
 * Builds the finance supermarket home screen. onCreate inflates the layout, and initView finds the
 * header views inside the included title bar, finds the list and sets the title and "my finance"
 * texts. The list gets a FinanceMainAdapter over a list of lists that is created empty here, so it
 * shows only what the adapter makes of empty data. The back button and the experience-money view
 * both route their clicks to this activity's onClick.
 */
package com.unicom.wopay.finance.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.adapter.FinanceMainAdapter;
import com.unicom.wopay.finance.bean.FinanceMainInfo;

import java.util.ArrayList;

/**
 * 理财超市首页
 * 
 */

public class FinanceMainActivity extends Activity implements View.OnClickListener {

	/**
	 * 体验金按钮
	 */
	private View mExperienceMoney = null;
	/**
	 * 标题栏
	 */
	private Button mBackBtn = null;
	private Button mMyFinance = null;
	private TextView mTitle = null;
	/**
	 * 理财超市列表
	 */
	private ListView mListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_finance_main_enter);
		initView();
	}

	private void initView() {
		Resources resources = getResources();
		mExperienceMoney = findViewById(R.id.wopay_finance_main_enter_experience);
		View titleBar = findViewById(R.id.wopay_finance_main_enter_titltBar);
		// Header views are looked up inside titleBar, not the whole window, so the shared header
		// IDs resolve within this page's own title bar.
		mBackBtn = (Button) titleBar.findViewById(R.id.wopay_header_backBtn);
		mMyFinance = (Button) titleBar
				.findViewById(R.id.wopay_header_moneyBillBtn);
		mTitle = (TextView) titleBar.findViewById(R.id.wopay_header_titleTv);
		mListView = (ListView) findViewById(R.id.wopay_finance_main_listv);
		ArrayList<FinanceMainInfo> data = new ArrayList<FinanceMainInfo>();
		// 理财超市数据
		ArrayList<ArrayList<FinanceMainInfo>> mdata = new ArrayList<ArrayList<FinanceMainInfo>>();
		// The adapter receives mdata, where each inner list is one group of items; nothing is
		// added to it in this method.
		FinanceMainAdapter adapter = new FinanceMainAdapter(this, mdata);
		mListView.setAdapter(adapter);
		mTitle.setText(resources.getString(R.string.wopay_finance_title_supermarket));
		mMyFinance.setText(resources.getString(R.string.wopay_finance_title_myfinance));
		mBackBtn.setOnClickListener(this);
		mExperienceMoney.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
}
