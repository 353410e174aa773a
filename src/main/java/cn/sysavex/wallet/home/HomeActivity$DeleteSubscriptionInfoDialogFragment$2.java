/*
 * Click listener that dismisses the host HomeActivity's deleteSubscriptionInfoDialog, reached
 * through the fragment's activity; when that field is null the click does nothing, so no
 * NullPointerException is thrown.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$DeleteSubscriptionInfoDialogFragment$2 implements
		android.view.View.OnClickListener {

	HomeActivity$DeleteSubscriptionInfoDialogFragment$2(
			HomeActivity.DeleteSubscriptionInfoDialogFragment paramDeleteSubscriptionInfoDialogFragment) {
		fragment = paramDeleteSubscriptionInfoDialogFragment;
	}

	public void onClick(View v) {
		if (((HomeActivity) fragment.getActivity()).deleteSubscriptionInfoDialog != null) {
			((HomeActivity) fragment.getActivity()).deleteSubscriptionInfoDialog.dismiss();
		}
	}

	final HomeActivity.DeleteSubscriptionInfoDialogFragment fragment;
}
