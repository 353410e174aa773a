/*
 * Shows the clause screen for provisioning or uninstalling, choosing the title from the "type"
 * extra. Back, cancel and submit are each handled by a listener given this activity.
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * 条款页: extra "type" 为 provisioning(申请) 或 uninstall(注销); 同意返回1, 取消或返回为0
 */
public class ClauseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sp_11004000_clause_activity);
		TextView title = (TextView) findViewById(R.id.sp_11004000_clause_TitleTv);
		// Any type other than "uninstall", including a missing extra, shows the provisioning
		// title.
		title.setText("uninstall".equals(getIntent().getStringExtra("type")) ? R.string.sp_11004000_delete_title
				: R.string.sp_11004000_provisioning_title);
		findViewById(R.id.sp_11004000_clause_BackIv).setOnClickListener(new ClauseBackListener(this));
		findViewById(R.id.sp_11004000_clause_cancelBtn).setOnClickListener(new ClauseCancelListener(this));
		findViewById(R.id.sp_11004000_clause_SubmitBtn).setOnClickListener(new ClauseConfirmListener(this));
	}
}
