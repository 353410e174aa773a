/*
 * Contract for screens that show or dismiss a wait dialog and reminder dialogs.
 */
package com.unicom.wopay.sys.engine;

public interface WaitDialogIFace {
	public void showWaitDialog(boolean canCancel);
	public void dismissWaitDialog();
	public void showDialogRemind(String title, String info, boolean finish,boolean isNetWork);
}
