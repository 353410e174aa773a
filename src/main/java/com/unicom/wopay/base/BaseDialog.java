/*
 * Base for full-width dialogs. Each subclass supplies its content view from initView, which
 * onCreate calls. Constructor arguments set the theme, window animation, gravity, vertical offset,
 * and whether back or an outside touch cancels the dialog. onCreate applies these to the window
 * with a 0.5 dim. A tap on the wopay_main_layout view, when present, hides the keyboard.
 */
package com.unicom.wopay.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MySharedPreferences;

public abstract class BaseDialog extends Dialog  implements View.OnClickListener {
	protected Context context;

	/** 窗口出现方式限制 **/
	private int animation;	//用于设定Dialog窗口出现时候的出现方式
	private int gravity;	//设置windows的gravity值
	/**
	 * Stays 0 when the five-argument constructor is used.
	 */
	private int heightOffset;

	/** 触摸屏幕外是否让dialog消失 **/
	private boolean isTouchCancle = true;
	private LinearLayout mainLayout;	//dialog主界面

	protected MySharedPreferences prefs;

	public BaseDialog(Context context, int theme, int animation, int gravity, int heightOffset, boolean cancle) {
		super(context, theme);
		this.context = context;
		this.animation = animation;
		this.gravity = gravity;
		this.isTouchCancle = cancle;
		this.heightOffset = heightOffset;
		this.prefs = new MySharedPreferences(context);
	}

	public BaseDialog(Context context, int theme, int animation, int gravity, boolean cancle) {
		super(context, theme);
		this.context = context;
		this.animation = animation;
		this.gravity = gravity;
		this.isTouchCancle = cancle;
		this.prefs = new MySharedPreferences(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs on first show, not in the constructor, so state it needs must be set
		// before then.
		View view = initView();
		setDialogParam(view);
	}

	/***
	 * 进行Dialog基本设置
	 * 
	 * @param view
	 *            Dialog的视图
	 */
	private void setDialogParam(View view) {
		setContentView(view);
		setBackgroundLayout(view);
		
		setCanceledOnTouchOutside(isTouchCancle);
		// One flag drives both outside-touch and back cancelling.
		setCancelable(isTouchCancle);
		// 设置窗口弹出样式属性，获取窗口对象、设置窗口属性、设置窗口动画属性
		Window dialogWindow = getWindow();
		
		//设置动画：动画资源（值为-1时，没有动画效果）
		if (-1 != animation)
			dialogWindow.setWindowAnimations(animation);
		
		// These attributes take effect only when setAttributes is called below.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(gravity);
		//设置dialog显示高度
		if (!TextUtils.isEmpty( heightOffset + "")) {
			// lp.y always takes heightOffset, which is 0 from the shorter constructor.
			lp.y = heightOffset;
		}
		//底部遮罩透明度
		lp.dimAmount = 0.5f;
		// 宽度取屏幕宽度
		lp.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(lp);
		
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
	}

	private void setBackgroundLayout(View view) {
		mainLayout = (LinearLayout) view.findViewById(R.id.wopay_main_layout);
		if (mainLayout != null) {
			mainLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			});
		}
	}

	/**
	 * Must return a fresh view; it becomes the content view and is searched for wopay_main_layout.
	 */
	protected abstract View initView();
}
