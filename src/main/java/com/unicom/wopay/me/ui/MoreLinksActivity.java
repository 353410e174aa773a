/*
 * Shows a back button and four link buttons. Each link button opens MoreLinkWebActivity with a
 * title and URL taken from string resources, and back finishes the screen.
 */
package com.unicom.wopay.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;

/**
 * 使用链接界面
 *
 */
public class MoreLinksActivity extends BaseActivity{
	private Button backBtn;
	private Button link1Btn;
	private Button link2Btn;
	private Button link3Btn;
	private Button link4Btn;
	
	/**
	 * Tag for the lifecycle log lines.
	 */
	private static final String TAG = MoreLinksActivity.class.getSimpleName();
	/**
	 * The activity itself is the click listener for all five buttons, so onClick tells them apart
	 * by view id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_me_more_links);
		super.onCreate(savedInstanceState);
		backBtn = (Button) findViewById(R.id.wopay_me_more_links_backBtn);
		link1Btn = (Button) findViewById(R.id.wopay_me_more_links_link1Btn);
		link2Btn = (Button) findViewById(R.id.wopay_me_more_links_link2Btn);
		link3Btn = (Button) findViewById(R.id.wopay_me_more_links_link3Btn);
		link4Btn = (Button) findViewById(R.id.wopay_me_more_links_link4Btn);
		
		backBtn.setOnClickListener(this);
		link1Btn.setOnClickListener(this);
		link2Btn.setOnClickListener(this);
		link3Btn.setOnClickListener(this);
		link4Btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Clicks that come too quickly after the previous one are ignored, which keeps a double
		// tap from opening the web page twice.
		if(!ContinuationClickUtils.isFastDoubleClick()){
			// Reuses the intent that launched this activity. Any extras it already carried are
			// forwarded, and putExtra overwrites "title" and "homeUrl" on each click. setClass
			// then retargets the intent to MoreLinkWebActivity.
			Intent intent = getIntent();
			// The ids are distinct, so at most one of these separate checks matches a given click.
			if(v.getId() == R.id.wopay_me_more_links_backBtn){
				finish();
			}
			if(v.getId() == R.id.wopay_me_more_links_link1Btn){
				String homeUrl = getString(R.string.wopay_me_more_links_linkUrl1);
				String title = getString(R.string.wopay_me_more_links_link1);
				intent.putExtra("title", title);
				intent.putExtra("homeUrl", homeUrl);
				intent.setClass(MoreLinksActivity.this, MoreLinkWebActivity.class);
				// All four links use request code 0.
				startActivityForResult(intent, 0);
			}
			if(v.getId() == R.id.wopay_me_more_links_link2Btn){
				String homeUrl = getString(R.string.wopay_me_more_links_linkUrl2);
				String title = getString(R.string.wopay_me_more_links_link2);
				intent.putExtra("title", title);
				intent.putExtra("homeUrl", homeUrl);
				intent.setClass(MoreLinksActivity.this, MoreLinkWebActivity.class);
				startActivityForResult(intent, 0);
			}
			if(v.getId() == R.id.wopay_me_more_links_link3Btn){
				String homeUrl = getString(R.string.wopay_me_more_links_linkUrl3);
				String title = getString(R.string.wopay_me_more_links_link3);
				intent.putExtra("title", title);
				intent.putExtra("homeUrl", homeUrl);
				intent.setClass(MoreLinksActivity.this, MoreLinkWebActivity.class);
				startActivityForResult(intent, 0);
			}
			if(v.getId() == R.id.wopay_me_more_links_link4Btn){
				String homeUrl = getString(R.string.wopay_me_more_links_linkUrl4);
				String title = getString(R.string.wopay_me_more_links_link4);
				intent.putExtra("title", title);
				intent.putExtra("homeUrl", homeUrl);
				intent.setClass(MoreLinksActivity.this, MoreLinkWebActivity.class);
				startActivityForResult(intent, 0);
			}
			
		}
		
		
	}
	/**
	 * Each lifecycle override only logs and delegates to super.
	 */
	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}
	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
	}
	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}
	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		super.onDestroy();
		
	}
}
