/*
 * Click listener that dismisses the host HomeActivity's deleteInfoDialog; when that field is null
 * the click does nothing, and the null check is what prevents a NullPointerException.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$DeleteInfoDialogFragment$2 implements
		android.view.View.OnClickListener {

	HomeActivity$DeleteInfoDialogFragment$2(
			HomeActivity.DeleteInfoDialogFragment paramDeleteInfoDialogFragment) {
		fragment = paramDeleteInfoDialogFragment;
	}

	public void onClick(View v) {
		if (((HomeActivity) fragment.getActivity()).deleteInfoDialog != null) {
			((HomeActivity) fragment.getActivity()).deleteInfoDialog.dismiss();
		}
	}

	final HomeActivity.DeleteInfoDialogFragment fragment;
}
