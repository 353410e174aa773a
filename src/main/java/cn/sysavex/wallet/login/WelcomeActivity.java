/*
 * Shows the welcome bitmap the application holds, with a single start button. Pressing it always
 * finishes this screen, so back never returns to it. Only when the incoming intent asks for
 * activation does it first open the activation screen, copying the two customer extras across
 * unchanged.
 */
package cn.sysavex.wallet.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;

/**
 * Shown once, on the first activation: the welcome picture, then (with extra
 * move_to_activation_page) on to WoActivationActivity with the customer id and
 * customerInfoExistYN it was given.
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		application.addActivity(this);
		((ImageView) findViewById(R.id.img)).setImageBitmap(application.welcomeBitmap);
		Button start = (Button) findViewById(R.id.btn_ok);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent from = getIntent();
				// A missing flag reads as false, which skips activation and just closes the
				// screen.
				if (from.getBooleanExtra(PreLoginActivity.MOVE_TO_ACTIVATION_PAGE, false)) {
					Intent intent = new Intent(WelcomeActivity.this, WoActivationActivity.class);
					intent.putExtra(PreLoginActivity.CUSTOMER_ID, from.getStringExtra(PreLoginActivity.CUSTOMER_ID));
					intent.putExtra(PreLoginActivity.CUSTOMERINFOEXISTYN,
							from.getStringExtra(PreLoginActivity.CUSTOMERINFOEXISTYN));
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
