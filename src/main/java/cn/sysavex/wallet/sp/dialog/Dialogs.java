/*
 * Builds AlertDialogs with a title and message whose buttons forward clicks to a caller-supplied
 * listener. The two-button version calls onPositiveClick or onNegativeClick; the one-button
 * version calls only onPositiveClick. The dialogs are created but not shown, so the caller must
 * call show().
 */
package cn.sysavex.wallet.sp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogs {

	/**
	 * The listener must be non-null because it is dereferenced on each click. It is final so the
	 * anonymous click handlers can capture it.
	 */
	public static Dialog getTwoBtnAlertDialog(Context context,final TwoBtnDialogListener listener,String title,String content) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(content)
				.setPositiveButton("\u7ead\ue1bc\u757e", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveClick();
					}
				}).setNegativeButton("\u9359\u6828\u79f7", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeClick();
					}
				});
		return builder.create();

	}
	
	public static Dialog getOneBtnAlertDialog(Context context,final OneBtnDialogListener listener,String title,String content) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(content)
				.setPositiveButton("\u7ead\ue1bc\u757e", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveClick();
					}
				});
		return builder.create();

	}
}
