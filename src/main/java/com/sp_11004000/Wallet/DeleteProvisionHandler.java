/*
 * Turns the result codes of a deletion request into UI on the main thread: each case hides the
 * progress dialog, puts a message in the notice dialog and shows it. Codes 200 to 203 are the ones
 * DeleteProvisionSubmitListener passes to DataTransfer, and any other code is ignored. The
 * initFailed flag set here decides whether cancelling the notice later finishes the activity.
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class DeleteProvisionHandler extends Handler {
	 private DeleteProvisionActivity activity;

	DeleteProvisionHandler(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	 @Override
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {

		//删除电子现金成功
		case 200:

			
			// On success msg.obj carries the server result and must be non-null here; it goes back
			// to the caller in the "result" extra of the intent that the submit listener created.
			activity.pendingIntent.putExtra("result",msg.obj.toString());
			activity.setResult(Activity.RESULT_OK, activity.pendingIntent);
			
			activity.dialogInfoText.setText("删除成功");
			activity.progressDialog.cancel();
			activity.dialog.show();
			// Set true so that cancelling the success notice finishes the screen; the failure
			// cases set it false so the screen stays open for a retry.
			activity.initFailed=true;
			break;
		//删除电子现金失败

		case 201:
			   // A missing or empty message falls back to a generic text; any other text is shown
			   // as sent.
			   if(msg.obj == null || "".equals(msg.obj.toString())){
				   activity.dialogInfoText.setText("删除失败，请稍候再试");
			   }else{
			    activity.dialogInfoText.setText(msg.obj.toString());
			   }
			    
			    activity.progressDialog.cancel();
			 	activity.dialog.show();
			 	activity.initFailed=false;
			break;

		case 202:

			activity.dialogInfoText.setText("删除失败，请稍候再试");
			activity.progressDialog.cancel();
			activity.dialog.show();
			activity.initFailed=false;
			break;

		//无法联网
		case 203:
			activity.dialogInfoText.setText("无法联网，请检查您的网络状态");
			activity.progressDialog.cancel();
			activity.dialog.show();
			activity.initFailed=false;
			break;
		}
	}
}
