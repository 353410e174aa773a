/*
 * Opens the URL from the "linkurl" extra in a WebView with default settings, with a back button
 * that finishes the activity.
 */
package com.unicom.wopay.creditpay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;

public class CreditWebProtocol extends Activity {
	
	WebView webView;
	private Button mBackBtn;
	String credit_link;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = this.getIntent().getStringExtra("linkurl");
		// Layout and views are set only for a non-empty URL; otherwise the activity has no
		// content.
		if(url.length()>0)
		{
			MyLog.e("protocol", "url is "+this.getIntent().getStringExtra("linkurl"));
			setContentView(R.layout.wopay_life_webview);
			webView = (WebView)findViewById(R.id.webView);
			webView.loadUrl(this.getIntent().getStringExtra("linkurl"));
			mBackBtn = (Button) findViewById(R.id.backBtn);
			mBackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CreditWebProtocol.this.finish();
				}
			});
		}
		
		
	}
}
