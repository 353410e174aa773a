/*
 * Declares a screen that accepts the title bar's callbacks but ignores all five of them, and sets
 * no layout or other behaviour of its own.
 */
package cn.sysavex.wallet.home.event;

import android.view.View;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.view.TitleBarView;

public class EventMapActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener{
	
	@Override
	public void onBackClicked() {

	}

	@Override
	public void onInboxClicked() {

	}

	@Override
	public void onMoreClicked(View view) {

	}

	@Override
	public void onRegionClicked(View view) {

	}

	@Override
	public void onRefreshClicked(View view) {

	}


}
