/*
 * Click listener that calls doDeleteSubscriptionPositiveClick on the HomeActivity hosting the
 * DeleteSubscriptionInfoDialogFragment it was built with.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$DeleteSubscriptionInfoDialogFragment$1 implements
		android.view.View.OnClickListener {

	HomeActivity$DeleteSubscriptionInfoDialogFragment$1(
			HomeActivity.DeleteSubscriptionInfoDialogFragment paramDeleteSubscriptionInfoDialogFragment) {
		fragment = paramDeleteSubscriptionInfoDialogFragment;
	}

	public void onClick(View v) {
		((HomeActivity) fragment.getActivity()).doDeleteSubscriptionPositiveClick();
	}

	final HomeActivity.DeleteSubscriptionInfoDialogFragment fragment;
}
