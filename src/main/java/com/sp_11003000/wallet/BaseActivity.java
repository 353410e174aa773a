/*
 * Base for the wallet screens. Subclasses override initViews, validateInput and handleMessage, and
 * messageHandler delivers posted messages to handleMessage. On creation the default display size
 * is stored in ScreenSize if either dimension is still zero.
 */
package com.sp_11003000.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sp_11003000.common.ScreenSize;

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
		if(ScreenSize.width == 0 || ScreenSize.height == 0){
			ScreenSize.width = getWindowManager().getDefaultDisplay().getWidth();
			ScreenSize.height = getWindowManager().getDefaultDisplay().getHeight();
		}
	}

}
