/*
 * Called when the single button of a dialog is pressed.
 */
package cn.sysavex.wallet.sp.dialog;

public interface OneBtnDialogListener {
	public void onPositiveClick();
}
