/*
 * Drives the UI through the load flow on the main thread according to message codes. Code 102
 * passes the decrypted reply to handleLoadResponse and 103 starts a reversal. Codes 100, 101, 104
 * and 106 end the flow by closing the channel, hiding progress and showing the notice dialog;
 * loadFailed is set true only by 100 and false by the other three.
 */
package com.sp_11004000.Wallet;

import android.os.Handler;
import android.os.Message;

/**
 * Handles the load flow's results. 101, 103, 104 and 106 are sent by
 * LoadApplyRunnable.
 */
final class MainActivityHandler extends Handler {
	private MainActivity activity;

	MainActivityHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		// 充值电子现金成功
		case 100:
			// 关闭se与webserver连接管道
			activity.closeChannel();
			activity.infoText.setText("充值成功");
			activity.progressDialog.cancel();
			activity.noticeDialog.show();
			activity.loadFailed = true;
			break;

		// 充值电子现金失败
		case 101: {
			// 关闭se与webserver连接管道
			activity.closeChannel();
			// A remark left by the flow is shown instead of the generic text, then cleared so it
			// cannot appear in a later failure.
			if (activity.remark == null || activity.remark.equals("")) {
				activity.infoText.setText("充值失败，请稍候再试");
			} else {
				activity.infoText.setText(activity.remark.trim());
			}
			activity.progressDialog.cancel();
			activity.noticeDialog.show();
			activity.remark = "";
			activity.loadFailed = false;
		}
			break;

		// 圈存申请返回成功，处理解密后的返回数据
		case 102: {
			
			// msg.obj must be the decrypted reply as a String; the channel stays open because the
			// flow continues.
			String recv = (String) msg.obj;
			MainActivity.handleLoadResponse(activity, recv);
		}
			break;

		// 充值电子现金失败并冲正失败
		case 104:
			// 关闭se与webserver连接管道
			activity.closeChannel();
			activity.infoText.setText("充值失败，\n请联系客服4000000000");
			activity.progressDialog.cancel();
			activity.noticeDialog.show();
			activity.loadFailed = false;
			break;

		// 圈存申请返回为空或返回数据解密失败
		case 103:
			// Only the reversal is started here, and the progress dialog stays up.
			MainActivity.sendReversal(activity);
			break;

		case 106:
			// 关闭se与webserver连接管道
			activity.closeChannel();
			activity.infoText.setText("无法联网，请检查您的网络状态");
			activity.progressDialog.cancel();
			activity.noticeDialog.show();
			activity.loadFailed = false;
			break;

		}
	}
}
