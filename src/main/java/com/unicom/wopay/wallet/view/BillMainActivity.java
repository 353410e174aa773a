/*
 * Shows one bill list fragment under a title bar, where the title text names the tab currently
 * shown. onCreate maps the intent's "type" extra to a start tab: "transfer" gives 3, "withdraw"
 * gives 1, and anything else gives 0. Tapping the title button opens a drop-down whose item
 * positions go straight into setTabSelection. The back key and the back button both finish the
 * activity. Button clicks pass through a fast-double-click check first.
 */
package com.unicom.wopay.wallet.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.BillMenuSpinerPopWindow;
import com.unicom.wopay.base.interfaces.IBillMenuSelect;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;

/**
 * Hosts one bill list at a time in billContainer; the tab index (0-7) comes from the intent's
 * "type" extra on start and from the drop-down menu afterwards.
 */
public class BillMainActivity extends BaseActivity {
	
	private static final String TAG = BillMainActivity.class.getSimpleName();
	
	MySharedPreferences prefs;
	
	LinearLayout titleLay;
	Button backBtn;
	TextView billTitleTv;
	Button billTitleBtn;
	
	BillMenuSpinerPopWindow menuPop;
	
	/**
	 * Last tab index chosen. It is read only when the drop-down popup is first built, so it sets
	 * that popup's starting selection.
	 */
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so views already exist during
		// it.
		setContentView(R.layout.wopay_money_bill);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);

		// Must be assigned before any setTabSelection call, since that call begins a transaction
		// on this manager.
		fragmentManager = getSupportFragmentManager();
		
		// Views must be found before a tab is selected, because setTabSelection writes to
		// billTitleTv.
		initViews();
		// 根据type选中对应的tab,默认第0个
		String type = getIntent().getStringExtra("type");
		// A missing or unrecognised extra falls back to tab 0. For example, "withdraw" selects
		// index 1 and shows the 提现 list.
		if(type == null){
			setTabSelection(0);
		}else if(type.equals("transfer")){
			setTabSelection(3);
		}else if(type.equals("withdraw")){
			setTabSelection(1);
		}else{
			setTabSelection(0);
		}
	}
	
	private void initViews(){
		titleLay = (LinearLayout) findViewById(R.id.titleLay);
		backBtn = (Button) findViewById(R.id.backBtn);
		billTitleTv = (TextView) findViewById(R.id.billTitleTv);
		billTitleBtn = (Button) findViewById(R.id.billTitleBtn);
		
		backBtn.setOnClickListener(listener);
		billTitleBtn.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// Only back is consumed; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private void goBack(){
		finish();
	}
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			// Clicks that isFastDoubleClick flags are dropped without any action.
			if(!ContinuationClickUtils.isFastDoubleClick()){
				if(view.getId() == R.id.backBtn){
					goBack();
				}else if(view.getId() == R.id.billTitleBtn){
					showMenuPop();
				}
			}
		}
	};
	

	/**
	 * Each call builds a new fragment and replace()s the container, so the previous list and its
	 * loaded pages are discarded. An index outside 0-7 leaves the title set by clearSelection and
	 * adds no fragment.
	 */
	private void setTabSelection(int index) {
		ContinuationClickUtils.initLastClickTime();
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Only the account and cash fragments are hidden here, and only once they exist; replace()
		// then swaps whatever the container holds.
		hideFragments(transaction);
		this.index = index;
		switch (index) {
		case 0:
			billTitleTv.setText("沃账户交易");
			accountFragment = new BillAccountFragment();
			transaction.replace(R.id.billContainer, accountFragment);
			break;
		case 1:
			billTitleTv.setText("提现");
			withdrawFragment = new BillWithdrawFragment();
			transaction.replace(R.id.billContainer, withdrawFragment);
			break;
		case 2:
			billTitleTv.setText("充值");
			rechargeFragment = new BillRechargeFragment();
			transaction.replace(R.id.billContainer, rechargeFragment);
			break;
		case 3:
			billTitleTv.setText("转账");
			transferFragment = new BillTransferFragment();
			transaction.replace(R.id.billContainer, transferFragment);
			break;
		case 4:
			billTitleTv.setText("代发沃账户");
			distrFragment = new BillDistrbuteFragment();
			transaction.replace(R.id.billContainer, distrFragment);
			break;
		case 5:
			billTitleTv.setText("电子现金");
			cashFragment = new BillCashFragment();
			transaction.replace(R.id.billContainer, cashFragment);
			break;
		case 6:
			billTitleTv.setText("基金");
			funFragment = new BillFundFragment();
			transaction.replace(R.id.billContainer, funFragment);
			break;
		case 7:
			billTitleTv.setText("信用支付");
			creditFragment = new BillCreditFragment();
			transaction.replace(R.id.billContainer, creditFragment);
			break;
		}
		// Allowing state loss lets a tab switch commit even after the activity state was saved, at
		// the cost of that switch not being restored.
		transaction.commitAllowingStateLoss();
	}
	
	private void clearSelection(){
		billTitleTv.setText("沃的账单");
	}
	
	/**
	 * Each field holds the newest fragment made for its tab and is overwritten on every selection.
	 * Within this class, only accountFragment and cashFragment are read again, by hideFragments.
	 */
	private BillAccountFragment accountFragment;
	private BillWithdrawFragment withdrawFragment;
	private BillRechargeFragment rechargeFragment;
	private BillTransferFragment transferFragment;
	private BillDistrbuteFragment distrFragment;
	private BillCashFragment cashFragment;
	private BillFundFragment funFragment;
	private BillCreditFragment creditFragment;

	
	private FragmentManager fragmentManager;
	
	
	private void hideFragments(FragmentTransaction transaction) {
		if (accountFragment != null) {
			transaction.hide(accountFragment);
		}
		if (cashFragment != null) {
			transaction.hide(cashFragment);
		}
	}
	
	/**
	 * A menu position is used directly as a tab index, so the menu order must match switch cases
	 * 0-7.
	 */
	IBillMenuSelect menuItemListener = new IBillMenuSelect() {
		@Override
		public void onItemClick(int position) {
			setTabSelection(position);
		}
	};
	
	 /**
     * 显示菜单弹出框
     */
    private void showMenuPop() {
        // The popup is built once and reused. Its width is the title bar's width at the first tap,
        // since the bar is laid out by then.
        if (menuPop == null) {            
        	menuPop = new BillMenuSpinerPopWindow(this, index);
        	menuPop.setWidth(titleLay.getWidth());
            menuPop.setItemListener(menuItemListener);
        }
        menuPop.showAsDropDown(titleLay, 0, 0);
    }
		
	@Override
	public void onStart() {
		// The lifecycle overrides only log and then defer to the base class.
		MyLog.e(TAG, "onStart");
		super.onStart();
	}
	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
	}
	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}
	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		super.onDestroy();
	}
	
}
