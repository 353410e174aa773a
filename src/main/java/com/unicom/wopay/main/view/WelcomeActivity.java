/*
 * Splash screen that decides where the app goes after launch. On the first launch it resets stored
 * login, barcode and location preferences, sends a POST request whose response is ignored, and
 * after 2000 ms swaps in tap-through guide images. On later launches onResume schedules entry into
 * MainActivity after 2000 ms, and onPause or onDestroy removes that pending entry. onResume also
 * turns message extras on the launch intent into a pending intent saved in MyApplication. It may
 * divert to gesture-pattern creation instead.
 */
package com.unicom.wopay.main.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.unicom.wopay.R;
import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.MessageActivity;
import com.unicom.wopay.me.ui.MessageContentActivity;
import com.unicom.wopay.me.ui.MessageWebActivity;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.model.bean.TS02Bean;

import org.xmlpull.v1.XmlPullParser;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends Activity{

	private static final String TAG = WelcomeActivity.class
			.getSimpleName();
	
	LinearLayout bgll;
	
	LinearLayout guidell;
	
	ViewPager vPage;
	
	Handler handler;
	/**
	 * Counts taps on the guide. At 0 the first tap shows the second image, and any later tap
	 * enters MainActivity.
	 */
	int i = 0;
	MySharedPreferences prefs;
	
	/**
	 * True on the first launch, so onResume skips the automatic 2000 ms entry and the user taps
	 * through the guide instead.
	 */
	boolean bfirst = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.isStart = true;
		
		setContentView(R.layout.wopay_welcome);
		
		bgll = (LinearLayout) findViewById(R.id.wopay_bg_ll);
		guidell = (LinearLayout) findViewById(R.id.wopay_guide_ll);
		
		prefs = new MySharedPreferences(this);
		handler = new Handler();
		
		if(prefs.getFirstEnter()){
			//第一次进入
			prefs.setFirstEnter(false);
			//第一次进入清除登录状态
			prefs.clearFirstLogin();
			//第一次进入清除条码进入状态
			prefs.clearFirstBarcode();
			//第一次进入，清除保存的地址
			prefs.clearConfirmLocation();
			bfirst = true;
			
			// Posted on its own Handler rather than handler, so removeRun does not cancel this
			// guide-display runnable.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					bgll.setVisibility(View.GONE);
					guidell.setVisibility(View.VISIBLE);
					guidell.setBackgroundResource(R.drawable.wopay_guide_1);
					guidell.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(i == 0)
							{
								MyLog.e("welcome", "equal.................");
								i ++;
								guidell.setBackgroundResource(R.drawable.wopay_guide_2);
							}else
							{
								MyLog.e("welcome", "un...equal.................");

								enter();
							}
						}
					});
				
				}
			}, 2000);
			MyLog.e("firstenter", "run jh02....................");
			String url = RequestUrlBuild.ASK_JH02(this);
			String word = RequestXmlBuild.GetXML_JH02(this);
			MyLog.e("firstenter", "word is "+word);
			
			
				// Both listeners are empty, so the outcome of this request is ignored.
				XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
						url, word, new Response.Listener<XmlPullParser>() {
							@Override
							public void onResponse(XmlPullParser response) {
								
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								
							}
						});
	     // Tagged with "WelcomeActivity" rather than the default application tag.
	     MyApplication.getInstance().addToRequestQueue(req, TAG);
		}else{
			guidell.setVisibility(View.GONE);
			bgll.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void removeRun() {
		// Removes only runnableEnter from handler, so leaving the screen does not launch
		// MainActivity later. onResume posts it again.
		handler.removeCallbacks(runnableEnter);
	}
	
	Runnable runnableEnter = new Runnable() {
		
		@Override
		public void run() {
			
			enter();
		}
	};
	
	Intent msg_main_intent = null;
	
	private void enter()
	{
		Intent itt = new Intent(WelcomeActivity.this,
				MainActivity.class);
		// If MainActivity is already in the task, the activities above it are cleared and the
		// existing instance is reused instead of a new one being stacked.
		itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(itt);
		finish();
	}
	
	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
		// getIntent() returns the launching intent, so these extras are read again on every
		// resume.
		Intent msgintent = getIntent();
		if(msgintent != null)
		{
			boolean needlogin = msgintent.getBooleanExtra("message_need_login", false);
			if(needlogin)
			{
				boolean isweb = msgintent.getBooleanExtra("message_is_web", false);
				msg_main_intent = new Intent();
				msg_main_intent.putExtra("message_need_login", true);
				msg_main_intent.putExtra("message_is_web", isweb);
				// The bean picks the target: a bean with isweb false goes to
				// MessageContentActivity, a bean with isweb true goes to MessageWebActivity, and
				// no bean goes to MessageActivity. The intent is only saved here, not started.
				TS02Bean bean = (TS02Bean) msgintent.getSerializableExtra("bean");
				if(bean != null)
				{
					msg_main_intent.putExtra("bean", msgintent.getSerializableExtra("bean"));
					if(!isweb)
					{
						msg_main_intent.setClass(this, MessageContentActivity.class);
					}else
					{
						msg_main_intent.setClass(this, MessageWebActivity.class);
					}
				}else
				{
					msg_main_intent.setClass(this, MessageActivity.class);
				}
				MyApplication.saveMsgIntent(msg_main_intent);

			}
		}
		// A logged-in user with gesture enabled but no saved pattern is sent to pattern creation.
		// The return skips scheduling the automatic entry.
		if(prefs.getIsLogin())
		{
			//判断是否已登录,若登陆并且开启了手势图案
			if(prefs.getIsOpenGesture() && !MyApplication.getInstance().getLockPatternUtils().savedPatternExists()){
				MyLog.e(TAG, "=============================");
				startActivity(new Intent(WelcomeActivity.this,GesturePassCreateActivity.class));
				finish();
				return;
			}else{
				prefs.setIsPressHome(true);
			}
		}
		// Because onPause removes the runnable, each resume leaves at most one pending entry on
		// handler.
		if(!bfirst)
		handler.postDelayed(runnableEnter, 2000);
	}

	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		removeRun();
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
		removeRun();
		super.onDestroy();
	}

}
