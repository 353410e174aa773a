/*
 * Shows three buttons and gives each one a click listener built with this activity: one for
 * provisioning, one for main and one for delete provisioning.
 */
package com.sp_11003000.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class TestEntranceActivity extends Activity {
	Button provisioningButton;
	Button mainButton;
	Button deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or the three lookups below would not find
		// their buttons.
		setContentView(R.layout.test_entrance_activity);

		provisioningButton = (Button) findViewById(R.id.id_test_entrance_provisioning);
		mainButton = (Button) findViewById(R.id.id_test_entrance_main);
		deleteButton = (Button) findViewById(R.id.id_test_entrance_delete);
		provisioningButton
				.setOnClickListener(new OpenProvisioningClickListener(this));
		mainButton.setOnClickListener(new OpenMainClickListener(this));
		deleteButton
				.setOnClickListener(new OpenDeleteProvisionClickListener(this));
	}

}
