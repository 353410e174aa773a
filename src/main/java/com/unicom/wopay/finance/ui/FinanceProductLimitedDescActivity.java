/*
 * Shows bank card limit entries handed over by the launching screen. onCreate sets the layout
 * before the base onCreate and the title, reads the list from the intent, and binds it to the
 * ListView through the adapter. The other lifecycle callbacks only log, and onDestroy also closes
 * the loading dialog.
 */
package com.unicom.wopay.finance.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.adapter.FinanceBankCardLimitedAdapter;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.utils.MyLog;

import java.util.ArrayList;

/**
 * 银行卡限额说明页面
 *
 */
public class FinanceProductLimitedDescActivity extends BaseExActivity{
    private static final String TAG = FinanceProductLimitedDescActivity.class.getSimpleName();

    ListView bankLimitedDescLv;
    ArrayList<FinanceBankInfo> dataList;
    FinanceBankCardLimitedAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_finance_limited_desc);
        super.onCreate(savedInstanceState);
        initView(R.string.wopay_finance_limited_desc);
        //获取数据信息
        dataList = (ArrayList<FinanceBankInfo>) getIntent().getExtras().getSerializable("banks");
        bankLimitedDescLv = (ListView) findViewById(R.id.wopay_finance_limited_descLv);
        // The adapter receives this list directly, and the rows are built from it.
        adapter = new FinanceBankCardLimitedAdapter(this,dataList);
        bankLimitedDescLv.setAdapter(adapter);
    }
    @Override
    public void onStart() {
        MyLog.e(TAG, "onStart");
        super.onStart();
    }
    @Override
    protected void onResume() {// 可见，可交互
        MyLog.e(TAG, "onResume");
        super.onResume();
    }
    @Override
    protected void onPause() {
        MyLog.e(TAG, "onPause");
        super.onPause();
    }
    @Override
    public void onStop() {// 停滞
        MyLog.e(TAG, "onStop");
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        MyLog.e(TAG, "onDestroy");
        // Closed before super.onDestroy so the dialog is dismissed while the activity is still
        // being torn down.
        closeLoadingDialog();
        super.onDestroy();
    }
}
