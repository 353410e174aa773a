/*
 * Static helpers for screens: null-tolerant visibility switches, resource id lookup, screen
 * scaling values, bitmap decoding, and a set of modal dialogs built entirely in code. The
 * hand-built message boxes share one recipe: a vertical root 300 scaled units wide holds a 45-unit
 * title band and a body with the message and a button row. Each is made non-cancelable, shown, and
 * then has its window resized. The buttons report back by dismissing the dialog and, depending on
 * the variant, finishing the Activity, sending a Handler message or writing the shared delFlag.
 * The public scale and screen fields keep their zero defaults until caculateScreenSize has run.
 */
package com.sp_11002001.wallet.client.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp_11002001.wallet.client.framework.ui.R;

/**
 * @ClassName: ViewUtils
 * @Description: 提供各种View展示效果及动画，和页面显示相关的辅助类
 */
public class ViewUtils {
	
	private static boolean flag = false;
	
	/**
	 * Shared by every showDelDialog call. Each call sets it back to -1; a button of that dialog
	 * then sets 1 after confirm and 0 after cancel.
	 */
	private static int delFlag = -1;

	/**
	 * Null-tolerant visibility switch: a null view is ignored, otherwise the view becomes visible
	 * and takes part in layout again.
	 */
	public static void visible(View v) {
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	private static Dialog dlg = null;

	/**
	 * Hides v but keeps the space it occupies in its parent, so sibling views do not move; null is
	 * ignored.
	 */
	public static void invisible(View v) {
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides v and removes it from layout so siblings close the gap it leaves; null is ignored.
	 */
	public static void gone(View v) {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
	/**
	 * View组件的资源id
	 * @param context Context
	 * @param name 组件名
	 * @param defType 组件类型
	 * @param defPackage 默认包名
	 */
	public static int getViewId(Context context, String name, String defType,
			String defPackage) {
		// A missing context yields -1, while getIdentifier itself returns 0 when nothing matches,
		// so a caller can meet two different not-found values: no context gives -1, an unknown
		// name such as "nosuch" of type "id" gives 0.
		if (context == null) {
			return -1;
		}
		return context.getResources().getIdentifier(name, defType, defPackage);
	}
	
	/**
	 * Single-button message box whose confirm button dismisses the dialog and then finishes the
	 * Activity passed in. Because the dialog is non-cancelable, the back key cannot close it, so
	 * the button is the user's way out and it takes the page down with it.
	 */
	public static void showProFailDialog4Finish(final Activity context, String title, String msg)
	{
		final Dialog dialog=new Dialog(context,R.style.myDialogTheme);
		
		LinearLayout ll=new LinearLayout(context);
		// Root column, 300 scaled units wide; the same width is forced on the window after show()
		// so content and window agree.
		ll.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(300), LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		
		
		// Title band, a fixed 45 scaled units high with its own background, that later receives
		// the centred title from titleView.
		LinearLayout layout10 = new LinearLayout(context);
		layout10.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);

		
		// Body block with a fixed height of 120 scaled units, whatever the message length, holding
		// the message text above the button row.
		LinearLayout layout20 = new LinearLayout(context);
		layout20.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(120)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);

		TextView textView = new TextView(context);
		// At least two lines tall, so a one-line message still takes the same height and the
		// button row stays in place.
		textView.setMinLines(2);
		textView.setText(msg);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
		textView.setGravity(Gravity.CENTER);
		
		LinearLayout layout21 = new LinearLayout(context);
		layout21.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		layout21.setGravity(Gravity.CENTER);
		// Top padding of 15 scaled units separates the button row from the message text.
		layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

		Button button= new Button(context);
		// One 250-unit confirm button, centred in its row by layout21's gravity.
		button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils.getSystemScaledValue(40)));
		button.setBackgroundResource(R.drawable.button_bg_long_selector);
		button.setText("确认");
		button.setTextColor(Color.WHITE);
		
		layout21.addView(button);
		
		layout20.addView(textView);
		layout20.addView(layout21);
		
		layout10.addView(titleView(context, title));
		ll.addView(layout10);
		ll.addView(layout20);
		dialog.setContentView(ll);
		// Non-cancelable: back key and outside touches do not close the box, so the confirm
		// handler below is what runs the close-and-finish step.
		dialog.setCancelable(false);
		dialog.show();
		
		// Applied after show(): the window is set to 300 scaled units wide and as tall as its
		// content, matching the root column.
		dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);

		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog!= null) {		/* 确认之后，让Dialog消失 */
					dialog.dismiss();
				} 
				// The Activity is finished after the dismiss, so the page closes together with the
				// dialog.
				if (context != null) {
					context.finish();
				}
			}
		});	
	}
	
	/**
	 * 消息提示框
	 * @param context Activity
	 * @param title 标题文字
	 * @param msg 消息
	 */
	public static boolean showProFailDialog(final Activity context, String title, String msg)
	{
		// Delegates to the plain single-button box; the return value is always false, whatever the
		// user chooses.
		showDialog(context, title, msg);
		return false;
	}
	/**
	 * 超时提示框
	 * @param context Activity
	 * @param title 标题文字
	 * @param msg 消息
	 */
	public static void showTimeOutDialog(final Activity context, String title, String msg)
	{
		// Same box as the plain showDialog; confirming only dismisses it.
		showDialog(context, title, msg);
	}
	/**
	 * 消息提示框，确认后关闭当前页面
	 * @param context Activity
	 * @param title 标题文字
	 * @param msg 消息
	 */
	public static void showEndDialog(final Activity context, String title, String msg)
	{
		// Delegates to the finishing variant, so confirming the box also closes the page.
		showProFailDialog4Finish(context, title, msg);
	}
	/**
	 * 消息提示框
	 * @param context Activity
	 * @param title 标题文字
	 * @param msg 消息
	 */
	public static void showDialog(final Activity context, String title, String msg)
	{
		// Plain single-button box: confirming only dismisses it, the Activity stays open and no
		// caller is notified.
		final Dialog dialog=new Dialog(context,R.style.myDialogTheme);
		
		LinearLayout ll=new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(300),LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		
		
		LinearLayout layout10 = new LinearLayout(context);
		layout10.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);

		
		LinearLayout layout20 = new LinearLayout(context);
		layout20.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(120)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);

		TextView textView = new TextView(context);
		textView.setMinLines(2);
		textView.setText(msg);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
		textView.setGravity(Gravity.CENTER);
		
		LinearLayout layout21 = new LinearLayout(context);
		layout21.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		layout21.setGravity(Gravity.CENTER);
		layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

		Button button= new Button(context);
		button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils.getSystemScaledValue(40)));
		button.setBackgroundResource(R.drawable.button_bg_long_selector);
		button.setText("确认");
		button.setTextColor(Color.WHITE);
		
		layout21.addView(button);
		
		layout20.addView(textView);
		layout20.addView(layout21);
		
		layout10.addView(titleView(context, title));
		
		ll.addView(layout10);
		ll.addView(layout20);
		dialog.setCancelable(false);
		dialog.setContentView(ll);
		dialog.show();
		
		// Resizes the already shown window to 300 scaled units wide and content height.
		dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);

		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog!= null) {		/* 确认之后，让Dialog消失 */
					dialog.dismiss();
				} 
			}
		});	
	}
	/**
	 * 消息提示框
	 * @param context Activity
	 * @param title 标题文字
	 * @param msg 消息
	 */
	public static void showDialog(Handler handler,final Activity context, String title, String msg)
	{
		// Same layout as the plain showDialog, but confirming also sends a message with what = 1
		// to handler, so the caller can go on once the user has acknowledged. With a null handler
		// it behaves exactly like the plain box.
		final Dialog dialog=new Dialog(context,R.style.myDialogTheme);
		
		LinearLayout ll=new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(300),LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		
		
		LinearLayout layout10 = new LinearLayout(context);
		layout10.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);

		
		LinearLayout layout20 = new LinearLayout(context);
		layout20.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(120)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);

		TextView textView = new TextView(context);
		textView.setMinLines(2);
		textView.setText(msg);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
		textView.setGravity(Gravity.CENTER);
		
		LinearLayout layout21 = new LinearLayout(context);
		layout21.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		layout21.setGravity(Gravity.CENTER);
		layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

		Button button= new Button(context);
		button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils.getSystemScaledValue(40)));
		button.setBackgroundResource(R.drawable.button_bg_long_selector);
		button.setText("确认");
		button.setTextColor(Color.WHITE);
		
		layout21.addView(button);
		
		layout20.addView(textView);
		layout20.addView(layout21);
		
		layout10.addView(titleView(context, title));
		ll.addView(layout10);
		ll.addView(layout20);
		dialog.setContentView(ll);
		dialog.setCancelable(false);
		dialog.show();
		
		dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);

		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog!= null) {		/* 确认之后，让Dialog消失 */
					dialog.dismiss();
				} 
				if (handler != null) {
					// obtainMessage binds the message to this handler, so sendMessage delivers it
					// on the handler's own thread after the dialog has been dismissed.
					Message nMsg = handler.obtainMessage();
					nMsg.what = 1;
					handler.sendMessage(nMsg);
				}
			}
		});	
	}
	
	/**
	 * 获取卡列表时，获取失败，一直重试的弹框
	 * @param context Activity
	 * @param title 标题文字
	 * @param msg 消息
	 */
	public static void showDialog4Card(Handler handler,final Activity context, String title, String msg)
	{
		// Retry box with two buttons: confirm dismisses and sends what = 0 to handler so the
		// caller can query again; cancel dismisses and finishes the Activity without sending
		// anything.
		final Dialog dialog=new Dialog(context,R.style.myDialogTheme);
		dialog.setCancelable(false);
		dialog.setTitle(title);
		
		LinearLayout ll=new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(300),CEBUtils.getSystemScaledValue(250)));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		int llWidth = ll.getWidth();
		
		
		
		LinearLayout layout10 = new LinearLayout(context);
		layout10.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);

		
		LinearLayout layout20 = new LinearLayout(context);
		layout20.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(120)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);

		TextView textView = new TextView(context);
		textView.setMinLines(2);
		textView.setText("获取卡信息失败，点击确认继续查询，取消退出此页。");
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
		textView.setGravity(Gravity.CENTER);
		
		LinearLayout layout21 = new LinearLayout(context);
		layout21.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		// Button row holding confirm, a spacer and cancel side by side.
		layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

		Button button= new Button(context);
		button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils.getSystemScaledValue(40)));
		button.setBackgroundResource(R.drawable.button_bg_long_selector);
		button.setText("确认");
		button.setTextColor(Color.WHITE);
		
		// Empty 40 by 40 unit TextView that only spaces the two 120-unit buttons apart.
		TextView tv = new TextView(context);
		tv.setMinLines(2);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(40), CEBUtils.getSystemScaledValue(40)));

		Button button2= new Button(context);
		button2.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils.getSystemScaledValue(40)));
		button2.setBackgroundResource(R.drawable.button_bg_long_selector);
		button2.setText("取消");
		button2.setTextColor(Color.WHITE);
		
		layout21.addView(button);
		layout21.addView(tv);
		layout21.addView(button2);
		
		layout20.addView(textView);
		layout20.addView(layout21);
		
		layout10.addView(titleView(context, title));
		ll.addView(layout10);
		ll.addView(layout20);
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width  = CEBUtils.getSystemScaledValue(200);
		params.height = llWidth;
		dialog.getWindow().setAttributes(params);
		
		dialog.setContentView(ll);
		dialog.setCancelable(false);
		dialog.show();
		
		int width = ll.getWidth();
		
		// Runs after show() and replaces the width and height written into params above with 300
		// scaled units and the content height.
		dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);

		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// what = 0 here, while the other handler variants send 1, so a handler shared with
				// them can tell a retry request apart; the message goes out only after the
				// dismiss.
				if (dialog != null && context != null) {		/* 确认之后，让Dialog消失 */
					dialog.dismiss();
		            if (handler != null) {
		            	Message nMsg = handler.obtainMessage();
		            	nMsg.what = 0;
						handler.sendMessage(nMsg);
		            }
				}
			}
		});	
		
		
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog != null && context != null) {		/* 取消之后，让Dialog消失并关闭页面 */
					dialog.dismiss();
					context.finish();
				}
			}
		});	
	}
	/**
	 * 处理进度框
	 * @param context Activity
	 * @return Dialog
	 */     
    public static Dialog showProcessDlg(Activity context) {
    	// Busy box with no button; being non-cancelable, it stays until code dismisses the
    	// returned Dialog, for example through dismissProcessDialog. No title view is added, so
    	// the title band stays empty.
    	final Dialog dialog=new Dialog(context,R.style.myDialogTheme);
       	
       	LinearLayout ll=new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(300),LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		
		
		LinearLayout layout10 = new LinearLayout(context);
		layout10.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);

		// Body is 100 scaled units high here, shorter than the 120 of the message boxes, since it
		// holds only text and the image.
		LinearLayout layout20 = new LinearLayout(context);
		layout20.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,CEBUtils.getSystemScaledValue(100)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);

		TextView textView = new TextView(context);
		textView.setMinLines(2);
		textView.setText("请稍候...");
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
		textView.setGravity(Gravity.CENTER);
		
		LinearLayout layout21 = new LinearLayout(context);
		layout21.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		layout21.setGravity(Gravity.CENTER);
		layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.sp_11001000_progress);
		// Loads the cycle animation and sets a linear interpolator so it runs at a constant rate
		// without easing in or out, then starts it on the image before the dialog is shown.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.cycle);
		animation.setInterpolator(new LinearInterpolator());
		iv.startAnimation(animation);
		layout21.addView(iv);
		
		layout20.addView(textView);
		layout20.addView(layout21);
		
		ll.addView(layout10);
		ll.addView(layout20);
		dialog.setContentView(ll);
		
		dialog.setCancelable(false);
		dialog.show();
		// Same post-show resize as the message boxes: 300 scaled units wide, content height.
		dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
		return dialog;
	}   
    
	/**
	 * Builds a spinner ProgressDialog that is not shown yet; the caller shows it, for example with
	 * showDialog(Context, Dialog), and must dismiss it in code because the user cannot cancel it.
	 */
	public static Dialog getDialog(Context context) {
		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.setTitle("提示框");
		dlg.setMessage("请等待");
		dlg.setCancelable(false);
		return dlg;
	}

	/**
	 * 关闭进度框
	 * @param dlg Dialog
	 */
	public static void dismissProcessDialog(Dialog dlg) {
		// The isShowing check makes repeated calls harmless: a null dialog or one already closed
		// is skipped.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		} 
	}
	
	public static void showDialog(Context context, Dialog dlg) {
		// Shows dlg only when it is not already on screen, so a second call does not show it
		// again; null is ignored.
		if (dlg != null && !dlg.isShowing()) {
			dlg.show();
		} 
	}
	/**
	 * 隐藏
	 * @param view View
	 */
	public static void dismissView(View view) {
		// Same effect as invisible: the view is hidden but still occupies its space.
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 影藏
	 * @param view View
	 */
	public static void goneView(View view) {
		// Same effect as gone: the view is hidden and removed from layout.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * 关闭对话框
	 * @param dlg Dialog
	 */
	public static void dimissDlg(Dialog dlg) {
		// Dismisses without the isShowing check that dismissProcessDialog makes; only null is
		// skipped.
		if (dlg != null) {
			dlg.dismiss();
		} 
	}
	
	/**
	 * Scale factors, screen size in pixels and density, all written by caculateScreenSize through
	 * setScaledParams; until then they hold 0.
	 */
	public static float SCALEDATE_W;
	public static float SCALEDATE_H;
	public static int   screenWidth_  = 0;
	public static int   screenHeight_ = 0;
	public static float DM_DENSITY;
	
	/**
	 * 计算屏幕尺寸
	 * @param ac Activity
	 */
	public static void caculateScreenSize(Activity ac)
	{
		// Reads the default display's metrics in pixels and passes on scaledDensity, which also
		// reflects the user's font size setting, rather than plain density.
		DisplayMetrics dm = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth_  = dm.widthPixels;
		screenHeight_ = dm.heightPixels;
		setScaledParams(screenWidth_,screenHeight_,dm.scaledDensity);
	}
	/**
	 * 设置缩放比参数
	 * @param screenWidth 屏幕宽度
	 * @param screenHeight 屏幕高度
	 * @param density 屏幕密度
	 */
	private static void setScaledParams(final float screenWidth,
			final float screenHeight, final float density) {
		// Widths above 320 pixels get a factor against a 320-unit baseline multiplied by density:
		// 720 px at density 2.0 gives 720 / (320 * 2.0) = 1.125. Widths of 320 or less set both
		// factors and DM_DENSITY to 1.
		if (screenWidth > 320) {
			SCALEDATE_W = screenWidth / (320 * density);
			// Height reuses the width factor, so both axes scale by the same ratio and proportions
			// are kept.
			SCALEDATE_H = SCALEDATE_W;
			DM_DENSITY = density;
		} else {
			SCALEDATE_W = 1;
			SCALEDATE_H = 1;
			DM_DENSITY = 1;
		}
	}
	
	/**
	 * 解析一张图片，不会因为这张图片大小而造成内存溢出
	 * @param rs Resources
	 * @param resId 资源id
	 * @return Bitmap
	 */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public static Bitmap decodeBitmap(Resources rs, int resId) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inPurgeable is set through reflection; if the field cannot be found or set, the
		// exception is printed and decoding goes on with default options.
		try {
			Class clazz = BitmapFactory.Options.class;
			clazz.getField("inPurgeable").set(opts, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception from decoding is printed and swallowed, leaving bitmap null, so callers
		// must be ready for a null result.
		try {
			bitmap = getBitmap(rs, resId, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}
	/**
	 * 按给定选项解析资源图片
	 * @param rs Resources
	 * @param resId 资源id
	 * @param opts BitmapFactory.Options
	 * @return Bitmap
	 */
	public static Bitmap getBitmap(Resources rs, int resId,
			BitmapFactory.Options opts) {
		// BitmapFactory returns null when the resource cannot be decoded; exceptions are not
		// caught here and reach the caller.
		Bitmap bitmap = BitmapFactory.decodeResource(rs, resId, opts);
		return bitmap;
	}
	/**
	 * 消息提示框；两个按钮："确认"，"取消"
	 * @param context Activity
	 * @param title 标题文字
	 * @param msg 消息
	 */
	public static int showDelDialog(final Activity context, String title, String msg) {
		// Same two-button box without a handler, so delFlag is the only place the choice is
		// recorded.
		return showDelDialog(context,title,msg,null);
	}
	/**
	 * 消息提示框；两个按钮："确认"，"取消"
	 * @param context Activity
	 * @param title 标题文字
	 * @param msg 消息
	 * @param handler 确认后接收通知的Handler
	 */
	public static int showDelDialog(final Activity context, String title, String msg,final Handler handler) {
		// Reset before anything else, so a value left by an earlier dialog's button does not carry
		// over into this one.
		delFlag = -1;
		final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
		dialog.setTitle(title);

		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(300), CEBUtils.getSystemScaledValue(250)));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		int llWidth = ll.getWidth();

		LinearLayout layout10 = new LinearLayout(context);
		layout10.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);

		LinearLayout layout20 = new LinearLayout(context);
		layout20.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(120)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);

		TextView textView = new TextView(context);
		textView.setMinLines(2);
		textView.setText(msg);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10),
				CEBUtils.getSystemScaledValue(10), 0);
		textView.setGravity(Gravity.CENTER);

		LinearLayout layout21 = new LinearLayout(context);
		layout21.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		// No gravity is set on this row, so confirm, spacer and cancel line up from the left
		// padding.
		layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15),
				CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

		Button button = new Button(context);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				CEBUtils.getSystemScaledValue(120), CEBUtils.getSystemScaledValue(40)));
		button.setBackgroundResource(R.drawable.button_bg_long_selector);
		button.setText("确认");
		button.setTextColor(Color.WHITE);

		TextView tv = new TextView(context);
		tv.setMinLines(2);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				CEBUtils.getSystemScaledValue(40), CEBUtils.getSystemScaledValue(40)));

		Button button2 = new Button(context);
		button2.setLayoutParams(new LinearLayout.LayoutParams(
				CEBUtils.getSystemScaledValue(120), CEBUtils.getSystemScaledValue(40)));
		button2.setBackgroundResource(R.drawable.button_bg_long_selector);
		button2.setText("取消");
		button2.setTextColor(Color.WHITE);

		layout21.addView(button);
		layout21.addView(tv);
		layout21.addView(button2);

		layout20.addView(textView);
		layout20.addView(layout21);

		layout10.addView(titleView(context, title));
		ll.addView(layout10);
		ll.addView(layout20);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = CEBUtils.getSystemScaledValue(200);
		params.height = llWidth;
		dialog.getWindow().setAttributes(params);

		dialog.setContentView(ll);
		dialog.setCancelable(false);
		dialog.show();

		int width = ll.getWidth();

		dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300),LayoutParams.WRAP_CONTENT);

		// Confirm: dismiss, store 1 in delFlag, then send what = 1 to handler when one was given.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && context != null) {
					dialog.dismiss();
					delFlag = 1;
		            if (handler != null) {
		            	Message nMsg = handler.obtainMessage();
		            	nMsg.what = 1;
						handler.sendMessage(nMsg);
		            }
				}
			}
		});

		// Cancel: dismiss and store 0 in delFlag; no handler message is sent and the Activity
		// stays open.
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && context != null) {
					dialog.dismiss();
					delFlag = 0;
				}
			}
		});

		return delFlag;
	}

	/** The centred title line of a message box. */
	private static TextView titleView(Context context, String title) {
		// No text size or color is set, so the title uses the TextView defaults under the dialog's
		// theme.
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		return titleView;
	}
}
