package cn.sysavex.wallet.home.servicedetail;

/** A detail screen that shows EticketDetailActivity.DeleteInfoDialogFragment; its OK starts the deletion. */
interface DeleteInfoHost {
	void onActivityResultOK();
}
