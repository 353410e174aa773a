/*
 * Shows why a card recharge failed and offers retrying, returning to the recharge screen or
 * opening the account screen. The message comes from the "errorMsg" extra and is read in onResume,
 * which also starts PollingService every time the screen resumes. When the intent carries
 * "rechargeResult", that text replaces the message, the button row is hidden and the back button
 * only closes the screen. If MyApplication.topActivity is null in that case, the gesture password
 * setup screen is opened as well.
 */
package com.unicom.wopay.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.wallet.view.WochangeAcountActivity;

/**
 * 
 * 充值卡充值失败提示界面
 * <p/>
 */

public class RechargeCardFailActivity extends BaseActivity {

	/** 用于log */
	private static final String TAG = RechargeCardFailActivity.class.getSimpleName();
	
	/** 返回 */
	private Button backBtn;
	/** 重新充值 */
	private Button card2mobileBtn;
	/** 查看账户 */
	private Button balanceBtn;
	/** 充值提示 */
	private TextView msgTv;
	private LinearLayout ll;
	private LinearLayout btnll;
	private TextView status;
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_recharge_card_fail);
		super.onCreate(savedInstanceState);

		ll = (LinearLayout) findViewById(R.id.recharge_fail_result_ll);
		backBtn = (Button) findViewById(R.id.wopay_recharge_card_fail_backBtn);
		btnll = (LinearLayout) findViewById(R.id.recharge_fail_result_btn_ll);
		msgTv = (TextView) findViewById(R.id.wopay_recharge_card_fail_msgTv);
		card2mobileBtn = (Button) findViewById(R.id.wopay_recharge_card_fail_rechargeBtn);
		balanceBtn = (Button) findViewById(R.id.wopay_recharge_card_fail_balanceBtn);

		// 按钮监听
		backBtn.setOnClickListener(this);
		card2mobileBtn.setOnClickListener(this);
		balanceBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (!ContinuationClickUtils.isFastDoubleClick()) {
			// A copy of the screen's own intent is retargeted, so errorMsg and
			// the other incoming extras travel on. An added "redo" extra stays on that copy only
			// and not on this screen's intent.
			Intent intent = new Intent(getIntent());
			// Back and retry both open RechargeCardActivity; only retry marks it with "redo".
			if (v.getId() == R.id.wopay_recharge_card_fail_backBtn) {
				// 跳转到充值页面(RechargeCardActivity)
				intent.setClass(this, RechargeCardActivity.class);
				// This screen is not finished here, so it remains beneath the screen it opens.
				startActivityForResult(intent, 0);
			}
			if (v.getId() == R.id.wopay_recharge_card_fail_rechargeBtn) {
				// 跳转到充值页面(RechargeCardActivity)
				intent.setClass(this, RechargeCardActivity.class);
				intent.putExtra("redo", "1");
				startActivityForResult(intent, 0);
			}
			if (v.getId() == R.id.wopay_recharge_card_fail_balanceBtn) {
				// 跳转到账户页面(WochangeAcountActivity)
				intent.setClass(this, WochangeAcountActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}

    /**
    * <p>
     * 按下返回键.
     * <p>
     * 
     * @param keyCode
     * @param event
     * @return
     */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and is consumed; other keys get the default handling.
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag =   super.onKeyDown(keyCode, event);
		}
		
		return flag;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the extra here refreshes the text on each resume, and a missing extra leaves the
		// view empty.
		String errorMsg = getIntent().getStringExtra("errorMsg");
		msgTv.setText(errorMsg);
		
		//进入后台轮询开启
		Intent pollingIntent = new Intent(this, PollingService.class);
		pollingIntent.putExtra("isSys", false);
		// Each resume starts the service with isSys false; starting a service that is already
		// running delivers the intent to it again rather than creating a second instance.
		startService(pollingIntent);
		
		Intent resintent = getIntent();
		if(resintent.getStringExtra("rechargeResult")!=null){
			msgTv.setText(resintent.getStringExtra("rechargeResult"));
			btnll.setVisibility(View.INVISIBLE);
			// This listener replaces the one set in onCreate, so in this mode back no longer opens
			// the recharge screen.
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			if(MyApplication.topActivity == null){
				startActivity(new Intent(this,GesturePassCreateActivity.class));
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
