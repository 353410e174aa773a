/*
 * Loads the data the deletion form needs. doInBackground reads the card through the secure element
 * and looks up the gateway off the UI thread. onPostExecute then runs on the UI thread and either
 * blocks deletion while a balance remains or fills the form. Results are passed through fields on
 * the activity, which DeleteProvisionSubmitListener later sends; success is the only state the
 * task itself keeps.
 */
package com.sp_11004000.Wallet;

import android.os.AsyncTask;

import com.sp_11004000.Wallet.util.ParseByteHex;

import java.util.HashMap;
import java.util.Map;

final class DeleteProvisionInitTask extends AsyncTask<Object, Object, Object> {
	private DeleteProvisionActivity activity;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private boolean success = false;

	DeleteProvisionInitTask(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	private Object loadInitData() {

		try {

				// SE通道打开后获取卡数据
				if (activity.openSeChannel()) {
					// The card is read only when the channel opens; if it does not, pendingCode
					// and pendingBalance keep their earlier values and the task can still succeed.
					activity.pendingCode = activity.readCardBalance();
					byte[] b = activity.walletManager.getMseManager()
							.transceiveAPDU(ParseByteHex.parseHexStr2Byte("00B2014C00"));
					if (b != null) {
						String recv = ParseByteHex.parseByte2HexStr(b);
						// Keeps the three hex digits that end four digits before the end of the
						// response; for a 20-digit response this is substring(13, 16), and a
						// response shorter than 7 digits throws and fails the whole load.
						activity.pendingBalance=recv.substring(recv
										.length() - 7, recv.length() - 4);

					}

				}

				activity.gateway = activity.walletManager
						.getApplication().getNetworkManager()
						.getSpAppGateWay();
				success = true;
				return null;
		} catch (Exception e) {
			success = false;
			return null;
		} finally {
			// The channel is closed on every path, even when it never opened, and errors from
			// closing are swallowed so they cannot change the outcome.
			try {
				activity.closeSeChannel();
			} catch (Exception e) {
			}
		}
	}

	protected final Object doInBackground(Object... params) {
		return loadInitData();
	}

	protected final void onPostExecute(Object result) {

     // Any balance other than the exact string "0.00" blocks deletion, and initFailed is set so
     // that cancelling the notice finishes the screen; a null pendingCode, left when the channel
     // did not open, falls through to the normal path.
     if(activity.pendingCode!=null && !activity.pendingCode.equals("0.00")){
    	 activity.progressDialog.cancel();
    	 activity.dialogInfoText.setText("当前余额"
    	 	+ activity.pendingCode+"元\n请消费后再进行删除");
    	 activity.dialog.show();
       	 activity.initFailed = true;
     }else{

		if (success) {
			
			// Maps ID-type codes from the user info to display labels; "01" and "02" give the same
			// label, and an unlisted code leaves idTypeEdit empty.
			Map<String, String> DocType = new HashMap<String, String>();
			DocType.put("01", "身份证");
			DocType.put("02", "身份证");
			DocType.put("05", "教师证");
			DocType.put("06", "学生证");
			DocType.put("08", "护照");
			DocType.put("09", "武警身份证");
			DocType.put("10", "港澳居民来往内地通行证");
			DocType.put("11", "台湾居民来往大陆通行证");
			DocType.put("12", "户口本");
			DocType.put("13", "组织机构代码证");
			DocType.put("153", "其他");
			
			
			
			// All four user-info keys must be present, because toString is called on each lookup.
			// Note the targets: pendingNumber gets Name, pendingPhone gets IDType, pendingCardNo
			// gets IDValue and pendingName gets PhoneNO.
			activity.pendingNumber = activity.walletManager.getUserInfo().get("Name").toString().trim();
			activity.pendingPhone = activity.walletManager.getUserInfo().get("IDType").toString().trim();
			activity.pendingCardNo = activity.walletManager.getUserInfo().get("IDValue").toString().trim();
			activity.pendingName = activity.walletManager.getUserInfo().get("PhoneNO").toString().trim();
			// pendingExpiry receives the card number and pendingText the expiration date, both
			// read for activity.aid; the submit listener sends them as CardNo and CardExpireDate.
			activity.pendingExpiry = activity.walletManager.getMseManager().getCardNumber( (short)2,  activity.aid);
			activity.pendingText = activity.walletManager.getMseManager().getExpirationDate( (short)2,  activity.aid);
			
			
			
			
			
			((activity.nameEdit)).setText(activity.pendingNumber);
			((activity.idTypeEdit)).setText(DocType.get(activity.pendingPhone));
			((activity.idNumberEdit)).setText(activity.pendingCardNo);
			((activity.phoneEdit)).setText(activity.pendingName);
			((activity.cardNumberEdit)).setText(activity.pendingExpiry);
			((activity.balanceEdit)).setText(activity.pendingCode);
			((activity.cvv2Edit)).setText(activity.pendingBalance);

			// On success only the progress dialog closes, and the filled form stays on screen for
			// the user to submit.
			activity.progressDialog.cancel();

		} else {
		    activity.progressDialog.cancel();
			activity.dialogInfoText.setText("初始化数据失败，\n请退出后再次尝试");
			activity.dialog.show();
			activity.initFailed = true;
		}
    }

	}
}
