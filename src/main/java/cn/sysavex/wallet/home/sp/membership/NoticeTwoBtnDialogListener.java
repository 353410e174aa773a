/*
 * Callbacks for the positive and negative buttons of a two-button notice dialog.
 */
package cn.sysavex.wallet.home.sp.membership;

public interface NoticeTwoBtnDialogListener {
	public void onPositiveClick();
	public void onNegativeClick();
}
