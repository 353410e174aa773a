/*
 * Shows a paging banner built from a list of CX10Bean items, with one indicator dot per item and
 * timed auto-advance. The list-taking constructor inflates the layout, builds the dots and the
 * adapter, selects page 0 and starts the timer. A Handler posts delayed messages that move the
 * ViewPager one page forward, wrapping to the first page. Page changes go through the listener
 * into setFaceCurPage, which restyles the dots. Touch handling pauses the timer while the banner
 * is pressed and restarts it after release.
 */
package com.unicom.wopay.wallet.view.diy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.wallet.model.adapter.BannerPagerListAdapter;
import com.unicom.wopay.wallet.model.bean.CX10Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 *
 */
public class BannerView extends LinearLayout{
	//初始化成员变量
	private static final String TAG = BannerView.class.getSimpleName();
	private LinearLayout layout_point;//显示里面的小圆点
	private ViewPager banner_vwp;//轮播翻页组件
	private BannerPagerListAdapter adapter;//轮播图的适配器
	private MyPageChangeListener myPageChangeListener;
	/**
	 * Delay in milliseconds between automatic advances, used each time a message reschedules
	 * itself.
	 */
	private int sleepTime = 3000;//切换图片的时间
	/**
	 * A message reschedules itself only while isRun is true and isDown is false, so both flags
	 * together decide whether the advance chain continues.
	 */
	public boolean isRun = false;//判断是否自动轮播
	public boolean isDown = false;//判断是否触碰屏幕
	/**
	 * Holds one dot per data item in list order, so a page index is also a dot index.
	 */
	private List<ImageView> points = new ArrayList<ImageView>();//存放轮播图的小圆点容器
	/**
	 * Index of the dot last styled as current; setFaceCurPage reads it before overwriting it.
	 */
	private int oldPosition = 0;//之前所在的小点位置
	private ArrayList<CX10Bean> datas;//存放轮播图的容器
	Context ctx;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 advances one page and then queues the next; what 1 only queues, so it starts
			// a chain without moving the page.
			switch (msg.what) {
				case 0:

					// Wraps after the last page: with 3 items, current item 2 gives 3, which is
					// reset to 0.
					int curPos = banner_vwp.getCurrentItem()+1;
					if(curPos>= datas.size()){
						curPos=0;
					}
					banner_vwp.setCurrentItem(curPos);
					if(isRun && !isDown){
						sendEmptyMessageDelayed(0, sleepTime);
					}
					break;
				case 1:
					if(isRun && !isDown){
						sendEmptyMessageDelayed(0, sleepTime);
					}
					break;
			}
		};
	};

	/**
	 * The inflation constructor only calls super and does not run initView, so datas, dots and the
	 * pager stay unset on this path.
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list must be non-empty, because initView styles dot 0 through points.get(0), which
	 * throws on an empty list.
	 */
	public BannerView(Context context, ArrayList<CX10Bean> dataUrl) {
		super(context);
		MyLog.e(TAG, "BannerView");
		ctx = context;
		points.clear();
		datas = dataUrl;
		initView();
	}

	public void initView(){
		MyLog.e(TAG, "initView");
		LayoutInflater.from(getContext()).inflate(R.layout.wopay_money_banner, this);// 关联布局文件
		banner_vwp = (ViewPager) findViewById(R.id.banner_vwp);
		layout_point = (LinearLayout) findViewById(R.id.layout_point);

		banner_vwp.removeAllViews();
		layout_point.removeAllViews();

		//循环把点添加到布局中
		for (int i = 0; i < datas.size(); i++) {
			//循环创建点
			ImageView ivPoint = new ImageView(ctx);
			// Every dot starts as banner_dot_focused; setFaceCurPage later gives only the current
			// page's dot banner_dot_normal.
			ivPoint.setBackgroundResource(R.drawable.banner_dot_focused);
			// Dot size and margins are raw pixel values, not scaled by screen density.
			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(15, 15);
			pointParams.setMargins(5, 5, 5, 5);
			ivPoint.setLayoutParams(pointParams);
			//把点添加到点锁在的容器当中
			points.add(ivPoint);
			//添加到布局当中
			layout_point.addView(ivPoint);
		}
		adapter = new BannerPagerListAdapter(ctx);
		adapter.setData(datas);
		banner_vwp.setAdapter(adapter);
		myPageChangeListener = new MyPageChangeListener();
		banner_vwp.setOnPageChangeListener(myPageChangeListener);
		// Selecting page 0 styles its dot before the timer starts; onStart then queues the first
		// advance sleepTime later.
		setFaceCurPage(0);
		onStart();
	}

	/**
	 * 设置显示第几页
	 */
	public void setFaceCurPage(int position){
		//把之前的点成为焦点状态
		points.get(oldPosition).setBackgroundResource(R.drawable.banner_dot_focused);
		//把当前点设为没有焦点的图片
		points.get(position).setBackgroundResource(R.drawable.banner_dot_normal);
		//赋值
		oldPosition = position;
		// position must be a valid dot index; the previous dot is restyled before oldPosition is
		// overwritten, so the two styling calls must stay in this order.
		banner_vwp.setCurrentItem(position);
	}

	/**
	 * 用户启动,启动事件处理
	 */
	public void onStart(){
		MyLog.e(TAG, "onStart");
		/**标记开始 */
		isRun = true;
		// Queued messages are not cleared here, so each extra call adds another independent
		// advance chain.
		handler.sendEmptyMessageDelayed(0, sleepTime);
	}

	/**
	 * 用户停止,停止事件处理
	 */
	public void onStop(){
		// With isRun false, a message already being handled will not reschedule, and removing
		// callbacks drops any advance still queued.
		MyLog.e(TAG, "onStop");
		/**标记停止轮播*/
		isRun = false;
		//handler移除消息
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only logs the action; the intercept decision is left to LinearLayout.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			System.out.println("InfiniteLoopViewPager onInterceptTouchEvent =====>>> ACTION_DOWN");
		}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			System.out.println("InfiniteLoopViewPager onInterceptTouchEvent =====>>> ACTION_MOVE");
		}else if(ev.getAction() == MotionEvent.ACTION_UP){
			System.out.println("InfiniteLoopViewPager onInterceptTouchEvent =====>>> ACTION_UP");
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before children see the event, so a press anywhere on the banner, the pager
		// included, pauses auto-play; removing messages cancels the advance already queued.
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// 按住Banner的时候，停止自动轮播
			isRun = false;
			isDown = true;
			handler.removeCallbacksAndMessages(null);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			isDown = true;
			isRun = false;
			handler.removeCallbacksAndMessages(null);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 开始自动轮播
			isRun = true;
			isDown = false;
			// Clearing first keeps an older pending chain from running beside the restarted one.
			handler.removeCallbacksAndMessages(null);
			// The chain restarts after release or cancel, so the next advance comes 500 + sleepTime ms
			// later, 3500 ms by default. Other actions leave auto-play as the
			// last down or move set it.
			handler.sendEmptyMessageDelayed(1, 500);
		}
		// The event is still passed on unchanged, so the ViewPager keeps handling swipes.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only logs the action; handling is left to LinearLayout.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			System.out.println("InfiniteLoopViewPager onTouchEvent =====>>> ACTION_DOWN");
		}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
		}else if(ev.getAction() == MotionEvent.ACTION_UP){
			System.out.println("InfiniteLoopViewPager onTouchEvent =====>>> ACTION_UP");
		}
		return super.onTouchEvent(ev);
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			// Both swipes and timed advances arrive here, which keeps the dots in step with the
			// visible page.
			setFaceCurPage(position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
