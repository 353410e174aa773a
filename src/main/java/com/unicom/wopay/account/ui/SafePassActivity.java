/*
 * Presents a menu of password and security actions and opens the screen that matches each button.
 * Every click first hides the soft keyboard, drops rapid repeat taps, and, for all buttons except
 * back, requires a network connection. The gesture-password item does not open its screen
 * directly: it shows a login verification dialog, and the gesture update screen is started only
 * when a local broadcast with the pass-verify-success action reaches the receiver registered in
 * onCreate. The receiver and the dialog are released in onDestroy, which pairs teardown with the
 * setup done at creation.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoginVerifyDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;

public class SafePassActivity extends BaseActivity{
	private static final String TAG = SafePassActivity.class.getSimpleName();
	
    /**
     * All of these buttons are looked up in onCreate and send their clicks to this activity's
     * onClick.
     */
    Button backBtn,safeUpdateLoginPassBtn,safeFindLoginPassBtn,safeFindPayPassBtn,safeUpdateGestureBtn,safeUpdatePayPassBtn,safeUpdateSecretBtn;
    MySharedPreferences prefs;
    /**
     * Holds the most recently created verification dialog, or null before the first one is
     * created; it is kept so it can be dismissed before a replacement is made and when the
     * activity is destroyed.
     */
    LoginVerifyDialog loginVerifyDialog = null;
    /**
     * Activity创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_account_safe_pass);
        super.onCreate(savedInstanceState);
        
        prefs = new MySharedPreferences(this);
        
        backBtn = (Button) findViewById(R.id.backBtn);
        safeUpdateLoginPassBtn = (Button) findViewById(R.id.safeUpdateLoginPassBtn);
        safeUpdatePayPassBtn = (Button) findViewById(R.id.safeUpdatePayPassBtn);
        safeFindLoginPassBtn = (Button) findViewById(R.id.safeFindLoginPassBtn);
        safeFindPayPassBtn = (Button) findViewById(R.id.safeFindPayPassBtn);
        safeUpdateGestureBtn = (Button) findViewById(R.id.safeUpdateGestureBtn);
        safeUpdateSecretBtn = (Button) findViewById(R.id.safeUpdateSecretBtn);
        
        backBtn.setOnClickListener(this);
        safeUpdateLoginPassBtn.setOnClickListener(this);
        safeUpdatePayPassBtn.setOnClickListener(this);
        safeFindLoginPassBtn.setOnClickListener(this);
        safeFindPayPassBtn.setOnClickListener(this);
        safeUpdateGestureBtn.setOnClickListener(this);
        safeUpdateSecretBtn.setOnClickListener(this);
        
        //注册广播
        registerBroadcastReciver();
    }
    
    /**
     * 管理点击功能
     */
    @Override
    public void onClick(View v) {
        //关闭软键盘
    	AndroidTools.keyBoxGone(this, v);
    	
    	// This check runs after the keyboard is hidden, so a double tap still hides the keyboard
    	// but cannot open two screens.
    	if(ContinuationClickUtils.isFastDoubleClick()){
            return;
        }
        
        //返回
        if(v.getId() == R.id.backBtn){
            // Back is handled before the connectivity check, so it works offline; every other item
            // is blocked with a toast when there is no network.
            finish();
        }else{
        	if(!AndroidTools.isNetworkConnected(this)){
        		showToast(getString(R.string.wopay_comm_network_not_connected));
        		return;
        	}
        	
        	//当前功能
        	if(v.getId() == R.id.safeUpdateLoginPassBtn){ //修改登录密码
        		startActivity(new Intent(this, SafeUpdateLoginPassActivity.class));
	        }else if(v.getId() == R.id.safeUpdatePayPassBtn) { //修改支付密码
	        	startActivity(new Intent(this, SafeUpdatePayPassActivity.class));
	        }else if(v.getId() == R.id.safeFindLoginPassBtn) { //找回登录密码
	        	// Stores the SafeAccountActivity class name in a static application field before
	        	// the find-login-password flow starts.
	        	MyApplication.findLogPassParent = SafeAccountActivity.class.getName();
	        	Intent itt = new Intent(this, SafeFindLoginPass1Activity.class);
	        	// The stored mobile number is passed to the first step as the "mobile" extra.
	        	itt.putExtra("mobile", prefs.getMobile());
	        	startActivity(itt);
	        }else if(v.getId() == R.id.safeFindPayPassBtn) { //找回支付密码
	        	startActivity(new Intent(this, SafeFindPayPass1Activity.class));
	        }else if(v.getId() == R.id.safeUpdateGestureBtn) { //修改手势密码
            	// The gesture update screen is opened later by myBR, not here.
            	showLoginVerifyDialog();
            }else if(v.getId() == R.id.safeUpdateSecretBtn) { //修改密保问题
	        	startActivity(new Intent(this, SafeUpdateSecretPass1Activity.class));
	        }
        }
    }
    
    /**
     * 显示修改、设置手势密码是否登录验证吗
     */
    private void showLoginVerifyDialog(){
    	// Dismisses any earlier dialog before the reference is replaced, so this activity never
    	// leaves an older one showing.
    	closeLoginVerifyDialog();
        loginVerifyDialog = new LoginVerifyDialog(this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP, true, "");
        loginVerifyDialog.show();
    }
    
    /**
     * 关闭修改、设置手势密码是否登录验证吗
     */
    private void closeLoginVerifyDialog(){
    	if(loginVerifyDialog!=null){
    		loginVerifyDialog.dismiss();
    	}
    }
    
    /**
     * Toast提示
     */
    private void showToast(String str){
        // Long-duration toast with a custom animation style, used for the no-network message.
        MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }
    
    /**
     * 监听密码验证成功广播
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The filter registered below admits only this action, so this comparison repeats that
        	// restriction inside the receiver.
        	if(intent.getAction().equals("com.unicom.wopay.utils.broadcast.passVerifySuccess")){//密码验证成功时，进入更新手势
        		startActivity(new Intent(SafePassActivity.this, GesturePassUpdateActivity.class));
        	}
       }
    };
    
    /**
     * 注册广播
     */
    private void registerBroadcastReciver(){
        MyLog.e(TAG, "registerBroadcastReciver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.passVerifySuccess");
        // Because LocalBroadcastManager is used, only broadcasts sent through it inside this app
        // process are delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBR, intentFilter);  
    }

	/**
	 * 取消注册广播
	 */
    private void unRegisterBroadcastReciver(){
    	MyLog.e(TAG, "unRegisterBroadcastReciver");
    	// Any exception from unregistering is caught and ignored, so onDestroy still goes on to
    	// close the dialog and call super.
    	try{
    		LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
        }catch (Exception e) {
		}
    }
    
    /**
     * Activity启动 
     */
    @Override
    public void onStart(){
        // This override and the other lifecycle overrides below only log and then defer to the
        // base class.
        MyLog.e(TAG, "onStart");
        super.onStart();
    }
    
    /**
     * Activity重新运行 
     */
    @Override
    protected void onResume(){
        MyLog.e(TAG, "onResume");
        super.onResume();
    }
    
    /**
     * Activity暂停
     */
    @Override
    protected void onPause(){
        MyLog.e(TAG, "onPause");
        super.onPause();
    }
    
    /**
     * Activity停止中
     */
    @Override
    public void onStop(){
        MyLog.e(TAG, "onStop");
        super.onStop();
    }
    
    /**
     * Activity销毁
     */
    @Override
    protected void onDestroy(){
        MyLog.e(TAG, "onDestroy");
        // Unregistering here balances the registration in onCreate; without it the receiver would
        // keep a reference to this destroyed activity and could still start screens from it.
        unRegisterBroadcastReciver();
        closeLoginVerifyDialog();
        super.onDestroy();
    }
}
