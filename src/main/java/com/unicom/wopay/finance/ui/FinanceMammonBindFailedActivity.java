package com.unicom.wopay.finance.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;

/**
 *
 * 绑定银行卡失败
 */
public class FinanceMammonBindFailedActivity extends BaseExActivity {
	/**
	 * Screen shown after a card binding fails. It only offers a way to close.
	 */
	private static final String TAG = FinanceMammonBindFailedActivity.class.getSimpleName();
	
    private Button iknowBtn;
    private TextView reasonTv;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_bankcard_bind_failed);
		
		super.onCreate(savedInstanceState);
		
		// set the top bar
		initView(0);
		
		iknowBtn = (Button) findViewById(R.id.wopay_finance_iknowBtn);
		iknowBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Every click that reaches this handler closes the screen, after the base class has handled
	 * it.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}
	
    @Override  
    public void onStart() {  
    	MyLog.e(TAG, "onStart");
        super.onStart();  
        // The activity is about to become visible.  
    }  
    @Override  
    protected void onResume() {  
    	MyLog.e(TAG, "onResume");
        super.onResume();  
        // The activity has become visible (it is now "resumed").  
    }  
    @Override  
    protected void onPause() {  
    	MyLog.e(TAG, "onPause");
        super.onPause();  
        // Another activity is taking focus (this activity is about to be "paused").  
    }  
    @Override  
    public void onStop() {  
    	MyLog.e(TAG, "onStop");
        super.onStop();  
        // The activity is no longer visible (it is now "stopped")  
    }  
  
    @Override  
    protected void onDestroy() {  
    	MyLog.e(TAG, "onDestroy");
    	// Dismisses any loading dialog before the activity is torn down.
    	closeLoadingDialog();
        super.onDestroy();  
        // The activity is about to be destroyed.  
    }  
}
