/*
 * Click listener that calls doGetAppletFromCRSPositiveClick on the host HomeActivity, passing the
 * position fixed when the listener was built so the activity knows which entry was chosen.
 */
package cn.sysavex.wallet.home;

import android.view.View;

class HomeActivity$GetAppletFromCRSDialogFragment$2 implements
		android.view.View.OnClickListener {

	HomeActivity$GetAppletFromCRSDialogFragment$2(
			HomeActivity.GetAppletFromCRSDialogFragment paramGetAppletFromCRSDialogFragment,
			int paramInt) {
		fragment = paramGetAppletFromCRSDialogFragment;
		position = paramInt;
	}

	public void onClick(View v) {
		((HomeActivity) fragment.getActivity()).doGetAppletFromCRSPositiveClick(position);
	}

	final HomeActivity.GetAppletFromCRSDialogFragment fragment;
	private final int position;
}
