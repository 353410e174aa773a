/*
 * Click listener that calls doDeletePositiveClick on the HomeActivity hosting the
 * DeleteInfoDialogFragment it was built with.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$DeleteInfoDialogFragment$1 implements
		android.view.View.OnClickListener {

	HomeActivity$DeleteInfoDialogFragment$1(
			HomeActivity.DeleteInfoDialogFragment paramDeleteInfoDialogFragment) {
		fragment = paramDeleteInfoDialogFragment;
	}

	public void onClick(View v) {
		((HomeActivity) fragment.getActivity()).doDeletePositiveClick();
	}

	final HomeActivity.DeleteInfoDialogFragment fragment;
}
