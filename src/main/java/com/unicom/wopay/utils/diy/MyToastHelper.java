/*
 * Shows short messages in two separate ways. An instance from makeText adds its own toast-typed
 * view straight to the WindowManager in show, and timerRunnable removes it after the chosen number
 * of milliseconds. The static showToast instead reuses one shared system Toast, updating its text
 * and rescheduling cancelRunnable on each call. Both paths post through the one static Handler.
 */
package com.unicom.wopay.utils.diy;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;

/**
 * 自定义Toast，在onPause时Toast依然显示
 */
public class MyToastHelper {
	private Context mContext;
	private String mToastContent = "";
	public static final int LENGTH_SHORT = 2000;
	public static final int LENGTH_LONG = 4000;
	/**
	 * Display time in milliseconds, passed straight to postDelayed; LENGTH_SHORT and LENGTH_LONG
	 * here mean 2000 and 4000 ms, not the Toast constants.
	 */
	private int duration = 0;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private int animStyleId = android.R.style.Animation_Toast;
	private View toastView;
	boolean isShow = false;
	private static Toast mToast;
	/**
	 * Created during class initialisation, so it binds to that thread's Looper; the class must
	 * first be used on a thread with a Looper, normally the main thread.
	 */
	private static Handler mHandler = new Handler();
	private static Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
		} 
	};

	private MyToastHelper(Context context) {
		// The application context keeps the window and inflated views from holding an Activity;
		// the given context is used only when it has none.
		Context appCtx = context.getApplicationContext();
		mContext = appCtx == null ? context : appCtx;
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		init();
	}

	private void init() {
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mWindowParams.alpha = 1.0f;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mWindowParams.setTitle("MyToastHelper");
		mWindowParams.packageName = mContext.getPackageName();
		mWindowParams.windowAnimations = animStyleId;
		// The vertical offset is a fifth of the screen width, for example 216 px on a 1080 px wide
		// display.
		mWindowParams.y = mContext.getResources().getDisplayMetrics().widthPixels / 5;
	}

	private View getDefaultToastView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.wopay_toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.myToastText);
		textView.setText(mToastContent);
		return layout;
	}

	/**
	 * 显示Toast
	 */
	public void show() {
		// A view from an earlier show is taken off first; removeView acts only while isShow is
		// set, so a view given through setView but never shown is left alone.
		if (isShow || toastView != null) {
			removeView();
		}
		if (toastView == null) {
			toastView = getDefaultToastView();
			toastView.setVisibility(View.VISIBLE);
		}
		// Replaces the BOTTOM|CENTER set in init, so the toast is centred for the view's layout
		// direction, with the y offset still applied.
		mWindowParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.CENTER, ViewCompat.getLayoutDirection(toastView));
		// Dropping any pending removal first keeps a timer from an earlier show from taking down
		// the view added next.
		mHandler.removeCallbacks(timerRunnable);
		mWindowManager.addView(toastView, mWindowParams);
		isShow = true;
		mHandler.postDelayed(timerRunnable, duration);
	}

	/** 定时移除Toast */
	private final Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			removeView();
		}
	};

	/**
	 * 移除已经显示的Toast
	 */
	public void removeView() {
		if (isShow && toastView != null) {
			mWindowManager.removeViewImmediate(toastView);
			isShow = false;
		}
	}

	/**
	 * 根据传入的参数，生成MyToastHelper实例，并初始化参数
	 * 
	 * 通过MyToastHelper实例可以设置各种值来显示Toast：如调用setAnimation来设置状态显示的动画样式
	 * 
	 * 
	 * <pre>
	 * <b>使用范例：</b> 
	 * 默认的传入一个string方法来显示Toast，如果需要自定义布局的Toast
	 * 
	 * MyToastHelper.makeText(context, msg, MyToastHelper.LENGTH_SHORT).setView(view).show();
	 * </pre>
	 * 
	 * @return 返回MyToastHelper实例，可以继续设置该实例的其他属性
	 */
	public static MyToastHelper makeText(Context context, String msg, int duration) {
		MyToastHelper windowToast = new MyToastHelper(context);
		windowToast.setDuration(duration);
		windowToast.setContent(msg);
		return windowToast;
	}

	public static MyToastHelper makeText(Context context, int resId, int duration) {
		MyToastHelper windowToast = new MyToastHelper(context);
		windowToast.setDuration(duration);
		windowToast.setContent(context.getString(resId));
		return windowToast;
	}
	
	/**
	 * @param msg
	 *            设置即将显示的内容
	 * @return 返回MyToastHelper实例
	 */
	public MyToastHelper setContent(String msg) {
		this.mToastContent = msg;
		// Before the first show there is no view, and the stored text is used when the default
		// layout is inflated; a custom view without myToastText keeps its own text.
		if (toastView != null) {
			View textView = toastView.findViewById(R.id.myToastText);
			if (textView instanceof TextView) {
				((TextView) textView).setText(msg);
			}
		}
		return this;
	}

	/**
	 * @param duration
	 *            设置即将显示的时长
	 * @return 返回MyToastHelper实例
	 */
	public MyToastHelper setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * @param animStyleId
	 *            设置即将显示出现、消失的动画样式
	 * @return 返回MyToastHelper实例
	 */
	public MyToastHelper setAnimation(int animStyleId) {
		this.animStyleId = animStyleId;
		mWindowParams.windowAnimations = this.animStyleId;
		return this;
	}

	/**
	 * @param view
	 *            自定义的Toast布局
	 * @return 返回MyToastHelper实例
	 */
	public MyToastHelper setView(View view) {
		this.toastView = view;
		return this;
	}
	
	public static void showToast(Context mContext, String text, int duration) {
		// Restarting the timer and reusing the one Toast with new text makes rapid calls replace
		// the message instead of queuing toasts; the Toast is made with LENGTH_SHORT, and duration
		// only sets when cancelRunnable hides it.
		mHandler.removeCallbacks(cancelRunnable);
		if (mToast != null)
			mToast.setText(text);
		else
			mToast = Toast.makeText(mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext, text, Toast.LENGTH_SHORT);
		mHandler.postDelayed(cancelRunnable, duration);
		mToast.show();
	}

	public static void showToast(Context mContext, int resId, int duration) {
		showToast(mContext, mContext.getResources().getString(resId), duration);
	}

}
