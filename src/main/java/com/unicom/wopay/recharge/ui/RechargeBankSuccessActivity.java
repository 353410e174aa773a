/*
 * Shows the outcome of a bank-card recharge, using the amount, bank name and card number from the
 * launching intent's "bundle" extra. One handler, shared by the whole activity, opens the balance
 * account screen five seconds after creation. Every button click, the back key and onDestroy first
 * clear that pending callback, so the screen never navigates twice. The back route depends on
 * MyApplication.rechargeBankParent: it either opens a main activity loaded by class name or
 * restarts the parent screen by its name.
 */
package com.unicom.wopay.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.wallet.view.WalletMainActivity;
import com.unicom.wopay.wallet.view.WochangeAcountActivity;

public class RechargeBankSuccessActivity extends BaseActivity {
    private static final String TAG = RechargeBankSuccessActivity.class.getSimpleName();
    private MySharedPreferences prefs;
    private TextView bankInfoEdt;
    private TextView rechargeAmountEdt;
    private Button backBtn;
    private Button shoppingBtn; // 逛一逛
    private Button searchBalanceBtn; // 查看余额
    
    private int TIME = 5 * 1000; // 延迟5秒
    
    Handler handler = new Handler();
    /**
     * Auto-redirect run by the handler after TIME milliseconds; it opens the balance account
     * screen and closes this one.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(RechargeBankSuccessActivity.this, WochangeAcountActivity.class);
            startActivity(intent);
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_recharge_bank_success);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(RechargeBankSuccessActivity.this);
        backBtn = (Button)findViewById(R.id.wopay_recharge_bank_success_backBtn);
        bankInfoEdt = (TextView)findViewById(R.id.wopay_recharge_bank_success_bankInfoEdt);
        rechargeAmountEdt = (TextView)findViewById(R.id.wopay_recharge_bank_success_rechargeAmountEdt);
        
        backBtn = (Button)findViewById(R.id.wopay_recharge_bank_success_backBtn);
        shoppingBtn = (Button)findViewById(R.id.wopay_recharge_bank_success_shoppingBtn);
        searchBalanceBtn = (Button)findViewById(R.id.wopay_recharge_bank_success_searchBalanceBtn);
        
        backBtn.setOnClickListener(this);
        shoppingBtn.setOnClickListener(this);
        searchBalanceBtn.setOnClickListener(this);
        
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String rechargeAmount = bundle.getString("rechargeAmount"); // 充值金额
        String bankName = bundle.getString("bankName"); // 银行名称
        String cardNo = bundle.getString("cardNo"); // 银行卡号
        // Keeps only the last four characters, for example "6222021234567890" becomes
        // substring(12, 16), which is "7890". This follows the bank name, the mask and the card
        // label.
        cardNo = cardNo.substring(cardNo.length() - 4, cardNo.length());
        String cardNoStr = bankName + "****" + getString(R.string.wopay_recharge_bank_success_cardNo) + cardNo;
        
        bankInfoEdt.setText(cardNoStr);
        // The amount string is parsed as a double and formatted by Tools.getDecimal2Bit before the
        // label and currency unit are added around it.
        rechargeAmountEdt.setText(getString(R.string.wopay_recharge_bank_success_rechargeAmount) + Tools.getDecimal2Bit(Double.valueOf(rechargeAmount)) + getString(R.string.wopay_comm_yuan));
        
        // Each exit path below removes this callback before leaving.
        handler.postDelayed(runnable, TIME);
    }
    
    @Override
    public void onClick(View v) {
    	// Drops a click that ContinuationClickUtils judges too close to the previous one, so a
    	// double tap cannot start two screens.
    	if (ContinuationClickUtils.isFastDoubleClick()) {
			return;
		}
        // Cancels the pending auto-redirect before any navigation, so the timer cannot open a
        // second screen after the user has chosen one.
        handler.removeCallbacksAndMessages(null);
        // The launching intent is reused for the balance screen, so its extras, including the
        // recharge bundle, go along with it.
        Intent intent = getIntent();
        if (v.getId() == R.id.wopay_recharge_bank_success_backBtn) {// 返回按钮
            goBack();
        }
        if (v.getId() == R.id.wopay_recharge_bank_success_shoppingBtn) { // 逛一逛按钮
        	try {
				// Resolves the main activity by name at run time. If the class cannot be found,
				// the exception is printed and this screen stays open.
				Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
				if (className == null) return;
	            Intent itt2 = new Intent(this, className);
	            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and drops the
	            // activities above it, instead of stacking a new copy.
	            itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(itt2);
	            MyBroadcast.sendMainSelectBroadcast(this, 2);
	            finish();
            } catch (ClassNotFoundException e) {
	            e.printStackTrace();
            }
        }
        if (v.getId() == R.id.wopay_recharge_bank_success_searchBalanceBtn) { // 查看余额按钮
            intent.setClass(this, WochangeAcountActivity.class);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels the timer and takes the same route as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 表示按返回键
            handler.removeCallbacksAndMessages(null);
            goBack();
        }
        // Only the back key is consumed here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true; // 屏蔽返回事件
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void goBack() {
        Intent intent = getIntent();
        // Entry from the wallet main screen returns to the main activity loaded by class name
        // rather than to that wallet screen.
        if (MyApplication.rechargeBankParent.equals(WalletMainActivity.class.getName())) {
        	try {
				Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
				if (className == null) return;
                Intent itt2 = new Intent(this, className);
                itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(itt2);
                finish();
            } catch (ClassNotFoundException e) {
	            e.printStackTrace();
            }
        } else {
            // Restarts the parent by class name with the original intent and its extras; with no
            // parent (entered by link or banner) the screen just closes.
            if (!TextUtils.isEmpty(MyApplication.rechargeBankParent)) {
                intent.setClassName(this, MyApplication.rechargeBankParent);
                startActivity(intent);
            }
            finish();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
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
        // Removes any pending redirect so the runnable cannot start an activity after this one is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
