/*
 * A single-line EditText that shows its right-hand clear icon only while it is focused and holds
 * text, and clears itself on a tap over that icon. It can also draw a grey underline along its
 * bottom edge. When setRule picks a rule from 1 to 10, each edit is regrouped by getRuleText into
 * space-separated blocks and capped by a length filter, and the watcher then places the cursor
 * again. Every text change ends with a MyBroadcast broadcast.
 */
package com.unicom.wopay.utils.diy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyEditText extends EditText {
	private static final String TAG = MyEditText.class.getSimpleName();
	private Paint mPaint;
	private boolean isLine = false;// 是否加下划线样式
	private Drawable mRightDrawable;
	private boolean isReadOnly;
	/**
	 * Formatting rule set through setRule; the default 0 turns off both the grouping and the
	 * length cap.
	 */
	private int rule;

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyEditText(Context context) {
		super(context);
		init();
	}

	private void init() {
		isReadOnly = false;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#eeeeee"));
		mPaint.setStrokeWidth(3.0f);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_DONE);

		// 去除长按复制功能
		setLongClickable(false);
		// The super constructor has already applied any compound drawables (for example from XML),
		// so the right one is saved here before setClearDrawableVisible(false) removes it; it
		// stays null if none was given.
		Drawable[] drawables = getCompoundDrawables();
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
			// True when the finger lifts between the left edge of the right compound-drawable area
			// and the right padding edge; while the icon is hidden these two edges coincide, so
			// nothing is cleared.
			boolean isInnerWidth = (event.getX() > (this.getWidth() - this
					.getTotalPaddingRight()))
					&& (event.getX() < (this.getWidth() - this
							.getPaddingRight()));

			if (isInnerWidth) {
				this.setText("");
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 设置格式的类型（1-10），并按类型限制最大输入长度；0为不需设置
	 */
	public void setRule(int ru) {
		this.rule = ru;
		// Each cap includes the separating spaces: rule 1 groups 3+4+4 characters, so 11
		// characters plus 2 spaces gives 13, and rule 10 groups 3+3, giving 7.
		int length = 0;
		if (rule == 1) {
			length = 13;
		} else if (rule == 2) {
			length = 20;
		} else if (rule == 3) {
			length = 23;
		} else if (rule == 4) {
			length = 18;
		} else if (rule == 5) {
			length = 23;
		} else if (rule == 6) {
			length = 20;
		} else if (rule == 7) {
			length = 22;
		} else if (rule == 8) {
			length = 23;
		} else if (rule == 9) {
			length = 22;
		} else if (rule == 10) {
			length = 7;
		}
		InputFilter[] filterss = new InputFilter[1];
		filterss[0] = new InputFilter.LengthFilter(length);
		if (length > 0) {
			this.setFilters(filterss);
		}
	}

	/**
	 * 获取规则之后的字符
	 */
	public String getRuleText(String trim) {
		// Each group first tries its full width and otherwise takes the shorter remainder, and the
		// non-empty groups are then joined with single spaces. Under rule 1, "13812" yields "138",
		// "12" and "" and becomes "138 12". Text longer than all groups combined fails matches()
		// and is returned unchanged, as is any text under rule 0 or an unknown rule.
		String temp[] = null;
		Matcher m = null;
		Pattern p = null;
		if (rule == 1) {
			p = Pattern.compile("(.{3}|.{0,3})(.{4}|.{0,4})(.{4}|.{0,4})");
		} else if (rule == 2) {
			p = Pattern.compile("(.{6}|.{0,6})(.{8}|.{0,8})(.{4}|.{0,4})");
		} else if (rule == 3) {
			p = Pattern
					.compile("(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})");
		} else if (rule == 4) {
			p = Pattern
					.compile("(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{3}|.{0,3})");
		} else if (rule == 5) {
			p = Pattern
					.compile("(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{3}|.{0,3})");
		} else if (rule == 6) {
			p = Pattern
					.compile("(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{5}|.{0,5})");
		} else if (rule == 7) {
			p = Pattern
					.compile("(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{2}|.{0,2})");
		} else if (rule == 8) {
			p = Pattern
					.compile("(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{3}|.{0,3})");
		} else if (rule == 9) {
			p = Pattern
					.compile("(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{4}|.{0,4})(.{2}|.{0,2})");
		} else if (rule == 10) {
			p = Pattern.compile("(.{3}|.{0,3})(.{3}|.{0,3})");
		}
		int i;
		if (p != null) {
			m = p.matcher(trim);
			if (m.matches()) {
				int len = m.groupCount();
				temp = new String[len];
				for (i = 1; i <= len; i++) {
					temp[i - 1] = m.group(i);
				}
			}
		}
		if (temp != null && temp.length > 0) {
			String strb = "";
			for (i = 0; i < temp.length; i++) {
				// Empty trailing groups are skipped so partial input gets no dangling separators,
				// and the trim below drops the space after the last group.
				if (!temp[i].equals("")) {
					strb = new StringBuilder(strb).append(temp[i])
							.append(" ").toString();
				}
			}
			trim = strb.trim();
		}
		return trim;
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 */
	protected void setClearDrawableVisible(boolean isVisible) {
		Drawable rightDrawable;
		if (isVisible && !isReadOnly) {
			rightDrawable = mRightDrawable;
		} else {
			rightDrawable = null;
		}
		this.setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], rightDrawable,
				getCompoundDrawables()[3]);
	}

	public void setShakeAnimation() {
		this.setAnimation(shakeAnimation(5));
	}

	/**
	 * 晃动动画
	 */
	public Animation shakeAnimation(int CycleTimes) {
		// The CycleInterpolator swings the offset back and forth between -10 and +10 pixels on
		// both axes CycleTimes times within the 1000 ms, so setShakeAnimation gives five shakes.
		Animation translateAnimation = new TranslateAnimation(0.f, 10.f, 0.f,
				10.f);
		translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		this.setEnabled(!isReadOnly);
	}

	public void setBackgroudLine(boolean isLine) {
		this.isLine = isLine;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 在底部绘制下划线
		if (isLine) {
			canvas.drawLine(0.0f, getHeight() - 1, getWidth() - 1,
					getHeight() - 1, mPaint);
		}
	}

	private class FocusChangeListenerImpl implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				boolean isVisible = MyEditText.this.getText().toString()
						.length() < 1 ? false : true;
				setClearDrawableVisible(isVisible);
			} else {
				setClearDrawableVisible(false);
			}
		}

	}

	private class TextWatcherImpl implements TextWatcher {
		int selectionStart = 0;// 光标位置
		String strintStart = "";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			strintStart = s.toString();
			selectionStart = MyEditText.this.getSelectionStart();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			final boolean isVisible = MyEditText.this.getText().toString().length() > 0 ? true
					: false;
			setClearDrawableVisible(isVisible);

			if (rule > 0) {

				final String str = getRuleText(getText().toString().replaceAll(" ", ""));

				// setText re-enters this watcher, but on that nested pass the text already equals
				// its formatted form, so this branch is skipped and the recursion stops.
				if (!getText().toString().equals(str)) {
					setText(str);
					// Text that grew, as when typing, moves the cursor to the end; otherwise the
					// earlier position is restored, clamped to the new length. Deleting the "1"
					// from "138 1" leaves "138 ", which formats to "138", so the saved position 5
					// becomes 3.
					if (str.length() > strintStart.length()) {
						Editable etable = MyEditText.this.getText();
						Selection.setSelection(etable, str.length());
					} else {
						Editable etable = MyEditText.this.getText();
						Selection.setSelection(etable,
								selectionStart < str.length() ? selectionStart: str.length());
					}
				}
				MyLog.e(TAG, "getSelectionEnd()="+ MyEditText.this.getSelectionEnd());
				// A cursor resting just after a separator space is stepped back one place.
				if (MyEditText.this.getSelectionEnd() > 0) {
					if (MyEditText
							.this
							.getText()
							.toString()
							.substring(
									MyEditText.this.getSelectionEnd() - 1,
									MyEditText.this.getSelectionEnd()).equals(
									" ")) {
						Editable etable = MyEditText.this.getText();
						Selection.setSelection(etable, MyEditText.this.getSelectionEnd()- 1);
					}
				}
			}
			// This is also reached by the nested pass triggered by setText, so one edit can send
			// two broadcasts.
			MyBroadcast.sendTextChangeBroadcast(getContext());
		}
	}

}
