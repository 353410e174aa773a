/*
 * Runs the delete request: it builds parameters with process code "92" through the activity, sends
 * them with seManager.transmit, and posts exactly one of three result messages to the activity's
 * messageHandler.
 */
package com.sp_11003000.wallet;

import android.os.Message;

import com.sp_11003000.common.util.LoggerUtil;

import java.util.Map;

final class DeleteAppRunnable implements Runnable {
	final DeleteProvisionActivity activity;
	private final String processData;
	private final String transactionId;

	DeleteAppRunnable(DeleteProvisionActivity activity,
			String processData, String transactionId) {
		this.activity = activity;
		this.processData = processData;
		this.transactionId = transactionId;
	}


	public final void run() {
		Map map;
		com.sp_11003000.cardload.ResultInfo resultinfo;
		Message message;
		map = activity.buildParams("92",
				processData, transactionId);
		LoggerUtil.log("应用删除");
		resultinfo = activity.seManager.transmit(map);
		
		// Success needs a non-null, successful result whose data is exactly "01"; a successful
		// result with any other data is reported as msgError, carrying the result message.
		if (resultinfo != null && resultinfo.isSuccess()) {
			if ("01".equals(resultinfo.getResultData())) {
				LoggerUtil.log("应用删除成功");
				message = activity.messageHandler.obtainMessage();
				message.what = activity.msgSuccess;
				message.obj = resultinfo.getResultData();
				activity.messageHandler.sendMessage(message);
			} else {
				LoggerUtil.log("应用删除失败");
				message = activity.messageHandler.obtainMessage();
				message.what = activity.msgError;
				message.obj = resultinfo.getResultMessage();
				activity.messageHandler.sendMessage(message);
			}
		} else {
			LoggerUtil.log("网络异常");
			message = activity.messageHandler.obtainMessage();
			message.what = activity.msgFail;
			// When the result is null, message.obj stays null, so the handler receives no text.
			if (resultinfo != null)
				message.obj = resultinfo.getResultMessage();
			activity.messageHandler.sendMessage(message);
		}
	}
}
