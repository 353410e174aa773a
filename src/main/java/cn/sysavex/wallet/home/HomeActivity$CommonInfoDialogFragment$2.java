/*
 * Click listener that forwards a click to the host HomeActivity's infoDialogPositiveClick, passing
 * the int flag fixed when the listener was built.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$CommonInfoDialogFragment$2 implements
		android.view.View.OnClickListener {

	HomeActivity$CommonInfoDialogFragment$2(
			HomeActivity.CommonInfoDialogFragment paramCommonInfoDialogFragment,
			int paramInt) {
		fragment = paramCommonInfoDialogFragment;
		flag = paramInt;
	}

	public void onClick(View v) {
		((HomeActivity) fragment.getActivity()).infoDialogPositiveClick(flag);
	}

	final HomeActivity.CommonInfoDialogFragment fragment;
	private final int flag;
}
