/*
 * Click listener that calls doReIssueServiceClick on the HomeActivity hosting the
 * ReIssueServiceDialogFragment it was built with.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$ReIssueServiceDialogFragment$1 implements
		android.view.View.OnClickListener {

	HomeActivity$ReIssueServiceDialogFragment$1(
			HomeActivity.ReIssueServiceDialogFragment paramReIssueServiceDialogFragment) {
		fragment = paramReIssueServiceDialogFragment;
	}

	public void onClick(View v) {
		((HomeActivity) fragment.getActivity()).doReIssueServiceClick();
	}

	final HomeActivity.ReIssueServiceDialogFragment fragment;
}
