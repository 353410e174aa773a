/*
 * Callbacks for a two-button dialog, one for each button.
 */
package cn.sysavex.wallet.sp.dialog;

public interface TwoBtnDialogListener {
	public void onPositiveClick();

	public void onNegativeClick();
}
