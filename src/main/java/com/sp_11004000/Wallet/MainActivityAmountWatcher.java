/*
 * Normalizes the load amount as it is typed: each edit is checked after it lands and, where
 * needed, rewritten in amountEdit. The activity's ready flag is the shared guard. It is cleared
 * around every setText, because setText fires this watcher again, and restored afterwards so that
 * the next user edit is processed.
 */
package com.sp_11004000.Wallet;

import android.text.Editable;
import android.text.TextWatcher;

import com.sp_11004000.Wallet.util.LoggerUtil;

final class MainActivityAmountWatcher implements TextWatcher {
	private MainActivity activity;

	MainActivityAmountWatcher(MainActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable arg0) {
		if (activity.ready) {
			try {
				String inputAmount = activity.amountEdit.getText().toString()
						.trim();

				// A lone "." becomes "0." with the cursor placed at the end; substring(0) is
				// simply the whole string.
				if (inputAmount.substring(0).equals(".")) {
					activity.ready = false;
					activity.amountEdit.setText("0.");
					activity.amountEdit
							.setSelection("0.".toString().length());
					activity.ready = true;
					return;
				}

				// "00" collapses to "0".
				if (inputAmount.substring(0).equals("00")) {
					activity.ready = false;
					activity.amountEdit.setText("0");
					activity.amountEdit.setSelection("0".toString().length());
					activity.ready = true;
					return;
				}

				// A leading zero that is not followed by a dot is dropped, so "05" becomes "5";
				// the checks below still use the string read before this rewrite.
				if (inputAmount.length() >= 2
						&& inputAmount.substring(0, 1).equals("0") && !inputAmount.substring(1,2).equals(".")) {
					activity.ready = false;
					activity.amountEdit.setText(inputAmount.substring(1));
					activity.amountEdit.setSelection(activity.amountEdit
							.getText().toString().trim().length());
					activity.ready = true;
				}

				// More than two digits after the dot removes the last character. For "1.234" the
				// dot is at 1 and 5 - 1 - 1 = 3 > 2, so the text becomes "1.23"; a dot in first
				// place is skipped because indexOf must be above 0.
				if (inputAmount.indexOf('.') > 0
						&& inputAmount.length() - inputAmount.indexOf('.') - 1 > 2) {// 小数位超过2位时去掉最后一位
					LoggerUtil.debug("进入判断小数");
					activity.ready = false;
					activity.amountEdit.setText(inputAmount.substring(0,
							inputAmount.length() - 1));
					activity.amountEdit.setSelection(activity.amountEdit
							.getText().toString().trim().length());
					activity.ready = true;
				}

				// An empty field or any other non-number throws here and is caught below, leaving
				// the text as typed.
				double tempAmount = Double.parseDouble(inputAmount);
				LoggerUtil.debug("tempAmount:" + tempAmount);
				// An amount above availableAmount is replaced by the String.valueOf text of
				// availableAmount, which caps the input at the available amount.
				if (activity.availableAmount < tempAmount) {
					LoggerUtil.debug("进入");
					activity.ready = false;
					activity.amountEdit.setText(String
							.valueOf(activity.availableAmount));
					activity.amountEdit.setSelection(String.valueOf(
							activity.availableAmount).length());
					activity.ready = true;
				}
			} catch (Exception e) {
				activity.ready = true;
				LoggerUtil.debug("圈存金额输入时转换为double失败");
				LoggerUtil.debug(e.toString());
			}
			// Restores the guard after the normal and exception paths; each early return restores
			// it itself.
			activity.ready = true;
		}

	}

	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void onTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}
}
