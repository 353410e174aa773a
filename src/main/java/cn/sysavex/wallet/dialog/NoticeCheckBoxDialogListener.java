/*
 * Callbacks for a two-button notice dialog, plus the checkbox's new state on each change.
 */
package cn.sysavex.wallet.dialog;

/**
 * 系统弹出窗口回调函数接口
 * 
 */
public interface NoticeCheckBoxDialogListener {
	/**
	 * "是"按钮回调接口
	 */
	public void onPositiveClick();

	/**
	 * "否"按钮的回调接口
	 */
	public void onNegativeClick();
	
	public void onCheckboxClick(boolean isChecked);
}
