/*
 * Hosts a JavaScript-enabled WebView under a title bar that shows the card detail title. The back
 * button closes the screen, and the other title bar events do nothing.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.view.TitleBarView;

/**
 * Shows the card inquiry page whose address arrives in the "URL" extra.
 */
public class ZJHTSearchManagerHtmlActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zjht_searchmanager);
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		WebView webView = (WebView) findViewById(R.id.zjht_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		// The page is loaded once, when the activity is created, from the intent that started it.
		webView.loadUrl(getIntent().getStringExtra("URL"));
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
