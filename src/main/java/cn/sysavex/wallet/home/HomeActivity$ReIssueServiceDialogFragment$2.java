/*
 * Click listener that dismisses the host HomeActivity's reIssueServiceDialog, reached through the
 * fragment's activity; when that field is null the click does nothing.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$ReIssueServiceDialogFragment$2 implements
		android.view.View.OnClickListener {

	HomeActivity$ReIssueServiceDialogFragment$2(
			HomeActivity.ReIssueServiceDialogFragment paramReIssueServiceDialogFragment) {
		fragment = paramReIssueServiceDialogFragment;
	}

	public void onClick(View v) {
		if (((HomeActivity) fragment.getActivity()).reIssueServiceDialog != null) {
			((HomeActivity) fragment.getActivity()).reIssueServiceDialog.dismiss();
		}
	}

	final HomeActivity.ReIssueServiceDialogFragment fragment;
}
