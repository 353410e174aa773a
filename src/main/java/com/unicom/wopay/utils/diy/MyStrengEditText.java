/*
 * A password field built on LTPassGuardEdit that accepts only letters, digits and the symbols
 * `~!@#$%^. It calls the library's clear() when tapped over the right compound-drawable area and
 * broadcasts through MyBroadcast after each text change. Its listeners are attached in init, which
 * runs only after the library's own initPassGuardKeyBoard.
 */
package com.unicom.wopay.utils.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.ltzf.passguard.LTPassGuardEdit;

import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

/**
 * 自定义密码键盘：包含清除图标、字符监听
 */
public class MyStrengEditText extends LTPassGuardEdit {
	private static final String TAG = MyStrengEditText.class.getSimpleName();
	private Drawable mRightDrawable;

	public MyStrengEditText(Context acitivty,AttributeSet attrs) {
		super(acitivty,attrs);
		// The anchors make the whole input match: one or more characters, each from the listed
		// class.
		String digitsString = "^[A-Za-z0-9`~!@#$%^]+$";
		this.setInputRegex(digitsString);
	}

	/** 内部使用方法，您无须关心，也无须调用 */
	@Override
	public void initPassGuardKeyBoard() {
		// Placed before the super call, so this option is set before the library sets up its
		// keyboard, while init runs only after that setup.
		this.setButtonPress(false);
		super.initPassGuardKeyBoard();
		init();
	}
	
	@SuppressLint("NewApi")
	private void init() {
		Drawable[] drawables = this.getCompoundDrawables();
		this.setLongClickable(false);
		// 取得右边的DrawableRight，即删除图标
		mRightDrawable = drawables[2];
		setOnFocusChangeListener(new FocusChangeListenerImpl());
		addTextChangedListener(new TextWatcherImpl());
		// 默认隐藏删除图标
		setClearDrawableVisible(false);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// With no right drawable the two edges coincide and the band is empty, so clear() runs
			// only while a right drawable occupies that area.
			boolean isInnerWidth = (event.getX() > (this.getWidth() - this.getTotalPaddingRight()))
					&& (event.getX() < (this.getWidth() - this.getPaddingRight()));

			if (isInnerWidth) {
				super.clear();
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 调用setCompoundDrawables为EditText重新绘制图标；清除图标始终不显示
	 */
	protected void setClearDrawableVisible(boolean isVisible) {
		MyLog.e(TAG, "setClearDrawableVisible");
		Drawable rightDrawable;
		if (false) {
			rightDrawable = mRightDrawable;
		} else {
			rightDrawable = null;
		}
		// The other three slots are read back and reapplied, so only the right slot is changed.
		this.setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], rightDrawable,
				getCompoundDrawables()[3]);
	}

	private class FocusChangeListenerImpl implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				boolean isVisible = MyStrengEditText.this.getText().toString()
						.length() < 1 ? false : true;
				setClearDrawableVisible(isVisible);
			} else {
				setClearDrawableVisible(false);
			}
		}

	}

	private class TextWatcherImpl implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			MyLog.i(TAG, "beforeTextChanged.");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			MyLog.i(TAG, "onTextChanged.");
		}

		@Override
		public void afterTextChanged(Editable s) {
			MyLog.i(TAG, "afterTextChanged." + this);
			final boolean isVisible = MyStrengEditText.this.getText().toString()
					.length() > 0 ? true : false;
			setClearDrawableVisible(isVisible);
			MyBroadcast.sendTextChangeBroadcast(getContext());
		}
	}

}
