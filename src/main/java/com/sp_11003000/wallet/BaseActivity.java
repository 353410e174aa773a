package com.sp_11003000.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sp_11003000.common.CommonCounters;

/**
 * Subclasses override initViews, validateInput and handleMessage; messageHandler passes its
 * messages to handleMessage.
 */
public class BaseActivity extends Activity implements Handler.Callback {

	protected Handler messageHandler = new Handler(this);

	protected void initViews() {

	}

	protected boolean validateInput() {
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen size is recorded once and skipped while both values are nonzero.
		if(CommonCounters.firstCounter == 0 || CommonCounters.secondCounter == 0){
			CommonCounters.firstCounter = getWindowManager().getDefaultDisplay().getWidth();
			CommonCounters.secondCounter = getWindowManager().getDefaultDisplay().getHeight();
		}
	}

}
