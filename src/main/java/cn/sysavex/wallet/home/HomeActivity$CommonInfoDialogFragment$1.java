/*
 * Click listener that closes the host HomeActivity's infoWithCheckNFCDialog when that field is
 * set, reaching the activity through the fragment given to its constructor.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$CommonInfoDialogFragment$1 implements
		android.view.View.OnClickListener {

	HomeActivity$CommonInfoDialogFragment$1(
			HomeActivity.CommonInfoDialogFragment paramCommonInfoDialogFragment) {
		fragment = paramCommonInfoDialogFragment;
	}

	public void onClick(View v) {
		if (((HomeActivity) fragment.getActivity()).infoWithCheckNFCDialog != null) {
			((HomeActivity) fragment.getActivity()).infoWithCheckNFCDialog.dismiss();
		}
	}

	final HomeActivity.CommonInfoDialogFragment fragment;
}
