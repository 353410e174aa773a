/*
 * Shows a transparent guide screen without a title bar that closes itself when its navigate button
 * is pressed; it also registers with the application and the session-out listener.
 */
package cn.sysavex.wallet.home;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;

public class HomeGuideActivity extends BaseActivity {
	
	Button mainNavigate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_transparent);
		application.addActivity(this);
		
		mainNavigate = (Button)findViewById(R.id.button_main_navigate);
		mainNavigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setSessionOutListener();
		
	}
	
	
}
