/*
 * Click listener that dismisses the host HomeActivity's getAppletFromCRSDialog, reached through
 * the fragment's activity; when the field is null the click does nothing.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$GetAppletFromCRSDialogFragment$1 implements
		android.view.View.OnClickListener {

	HomeActivity$GetAppletFromCRSDialogFragment$1(
			HomeActivity.GetAppletFromCRSDialogFragment paramGetAppletFromCRSDialogFragment) {
		fragment = paramGetAppletFromCRSDialogFragment;
	}

	public void onClick(View v) {
		if (((HomeActivity) fragment.getActivity()).getAppletFromCRSDialog != null) {
			((HomeActivity) fragment.getActivity()).getAppletFromCRSDialog.dismiss();
		}
	}

	final HomeActivity.GetAppletFromCRSDialogFragment fragment;
}
