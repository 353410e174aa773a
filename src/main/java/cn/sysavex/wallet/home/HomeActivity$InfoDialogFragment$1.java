/*
 * Click listener that calls doPositiveClick on the host HomeActivity with the isFinish flag and
 * int flag captured at construction, so one dialog class can serve several outcomes.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$InfoDialogFragment$1 implements
		android.view.View.OnClickListener {

	HomeActivity$InfoDialogFragment$1(
			HomeActivity.InfoDialogFragment paramInfoDialogFragment,
			boolean paramFlag, int paramInt) {
		fragment = paramInfoDialogFragment;
		isFinish = paramFlag;
		flag = paramInt;
	}

	public void onClick(View v) {
		((HomeActivity) fragment.getActivity()).doPositiveClick(isFinish, flag);
	}

	final HomeActivity.InfoDialogFragment fragment;
	private final boolean isFinish;
	private final int flag;

}
