/*
 * Shows a two-page image guide in a ViewPager. Tapping the first image moves to the second page,
 * and tapping the second starts MainActivity and closes the guide. The screen registers itself in
 * MyApplication's activity list so exitActManager can finish it. Back finishes it on the first
 * key-down.
 */
package com.unicom.wopay.main.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面-引导页
 *
 */
public class GuideActivity extends Activity {
	
	private static final String TAG = GuideActivity.class.getSimpleName();
	
	/**
	 * Index 0 is the first page and index 1 the second. initImages reads exactly these two
	 * entries.
	 */
	private static final int[] pics = { R.drawable.wopay_guide1, R.drawable.wopay_guide2};
	
	private List<View> mListViews;
	
	private ViewPager vPager;
	
	private MyPagerAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_guide);
		MyApplication.myApp.addActManager(this);
		mListViews = new ArrayList<View>();
		// Must run before the adapter is attached, because getCount reads mListViews.size(), which
		// is 2 after this call.
		initImages();
		adapter = new MyPagerAdapter();
		vPager = (ViewPager) findViewById(R.id.guideVp);
		vPager.setAdapter(adapter);
	}
	
	private void initImages(){
		// One WRAP_CONTENT params object is shared by both image views.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(mParams);
		iv.setImageResource(pics[0]);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Page index 1 is the second guide image.
				vPager.setCurrentItem(1);
			}
		});
		mListViews.add(iv);
		iv = new ImageView(this);
		iv.setLayoutParams(mParams);
		iv.setImageResource(pics[1]);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				enterMain();
			}
		});
		mListViews.add(iv);
	}
	
	private void enterMain(){
		Intent itt = new Intent(GuideActivity.this,
				MainActivity.class);
		startActivity(itt);
		finish();
	}
	
	private class MyPagerAdapter extends PagerAdapter{
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			
			return mListViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and pages are rebuilt from mListViews.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}
	}
	
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {  
        boolean ret = false;     
        // Only the first ACTION_DOWN of Back (repeat count 0) is consumed, and it finishes without
        // opening MainActivity. Key-up and repeated events fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {  
            case KeyEvent.ACTION_DOWN:   
               if (event.getRepeatCount() == 0) {  
            	   finish();
                   ret = true;  
               }  
            }     
        }  
        if (!ret) {  
            ret = super.dispatchKeyEvent(event);  
        }  
        return ret;  
    }  
}
