/*
 * Callback for the single button of NoticeWMAOneBtnDialog, fired on click.
 */
package cn.sysavex.wallet.home.sp.membership;

public interface NoticeOneBtnDialogListener {
	public void onPositiveClick();
}
