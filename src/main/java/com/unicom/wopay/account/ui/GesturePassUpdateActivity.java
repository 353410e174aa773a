/*
 * Runs a two-pass setup of a new unlock pattern on the lock view. The first drawing of at least 4
 * cells is copied into mChosenPattern and marked on the 3x3 preview grid. The next drawing must
 * equal it; on a match the pattern is saved through the application's lock-pattern utilities and
 * the screen closes. Short or mismatched drawings show a message, lock input and clear the view
 * 1.5 s later through one shared runnable.
 */
package com.unicom.wopay.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: GesturePassUpdateActivity
 * @Description: 手势识别gesture密码界面
 *
 */
public class GesturePassUpdateActivity extends Activity {
	// UI elements
	protected TextView mHeaderText;
	private LockPatternView mLockPatternView;
	/**
	 * 3x3 grid of preview views indexed [row][column], matching the cell coordinates of the lock
	 * view.
	 */
	private View[][] mPreviewViews = (View[][]) Array.newInstance(View.class, new int[] { 3, 3 });

	// em: 用来记录输入的密码
	protected List<LockPatternView.Cell> mChosenPattern = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);

		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		// Drawing events go to the listener below, which holds all of the confirm logic.
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeaderText.setText("为了保护您的账户安全,请绘制手势密码");
		initPreviewViews();

	}

	/**
	 * em: 把方块点阵赋值给mPreviewViews
	 * */
	private void initPreviewViews() {

		// Preview ids 0..8 fill the grid row by row, so id n sits at row n / 3, column n % 3.
		mPreviewViews = (View[][]) Array.newInstance(View.class, new int[] { 3, 3 });
		mPreviewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
		mPreviewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
		mPreviewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
		mPreviewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
		mPreviewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
		mPreviewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
		mPreviewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
		mPreviewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
		mPreviewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);

	}

	private void updatePreviewViews() {

		// Cells are only switched to the selected background here, so the preview keeps showing
		// the first pattern.
		if (mChosenPattern != null) {
			for (LockPatternView.Cell cell : mChosenPattern) {
				mPreviewViews[cell.getRow()][cell.getColumn()]
						.setBackgroundResource(R.drawable.wopay_gesture_create_grid_selected);
			}
		}
	}

	// this is a listener when user has finished pressing his choosing pattern
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// A new drawing cancels any pending delayed clear so it cannot wipe the stroke in
			// progress.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				// Fewer than 4 cells is rejected in either pass and leaves mChosenPattern
				// unchanged.
				if (pattern.size() < 4) {
					mHeaderText.setText("最少连接4个点,请重新输入");
					postClearPatternRunnable();
				} else {
					// the second input must match the first one
					if (mChosenPattern == null) {
						// The listener's list is copied so that later drawings cannot change the
						// stored first pattern.
						mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
						mHeaderText.setText("请再次输入手势密码");
						postClearPatternRunnable();
						updatePreviewViews();
					} else if (mChosenPattern.equals(pattern)) {
						// Reached only when both drawings have the same cells in the same order.
						showToast("密码设置成功");
						MyApplication.getInstance().getLockPatternUtils()
								.saveLockPattern(mChosenPattern);
						GesturePassUpdateActivity.this.finish();
					} else {
						// mChosenPattern is kept, so the next drawing is compared with the same
						// first pattern.
						mHeaderText.setText("两次手势密码不一致");
						postClearPatternRunnable();
					}
				}

			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		private void patternInProgress() {
			mHeaderText.setText("完成后松开手指");
		}
	};

	private void postClearPatternRunnable() {
		// Input stays off until the runnable clears the view, so nothing can be drawn over the
		// rejected pattern.
		mLockPatternView.disableInput();
		// Removing any pending clear first leaves only one clear queued, due 1500 ms from now.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.postDelayed(mClearPatternRunnable, 1500);
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.enableInput();
		}
	};

	private void showToast(String string) {

		MyToastHelper
				.makeText(GesturePassUpdateActivity.this, string, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();

	}

}
