/*
 * Shows the app name followed by the version name that SysavexApplication returns, under a title
 * bar. The back button closes the page, and the other title bar events do nothing.
 */
package cn.sysavex.wallet.home.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.view.TitleBarView;

/**
 * Settings page "wallet info": the installed wallet's version.
 */
public class WalletInfoActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_wallet_info);
		application.addActivity(this);
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getString(R.string.setting_wallet_info));
		TextView version = (TextView) findViewById(R.id.wallet_version_txt);
		// The two parts are joined with a single space; for example, name "Wallet" and version
		// "2.1" give "Wallet 2.1".
		version.setText(getString(R.string.app_name) + " " + SysavexApplication.getVersionName(this));
		setSessionOutListener();
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onMoreClicked(View v) {
	}

	@Override
	public void onInboxClicked() {
	}

	@Override
	public void onRegionClicked(View v) {
	}

	@Override
	public void onRefreshClicked(View v) {
	}
}
