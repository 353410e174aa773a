/*
 * Writes an e-ticket into a secure element applet using data from intent extras. onCreate shows a
 * progress dialog, parses the extras and asks the CRS manager whether the applet exists. If it
 * does, the APDU is sent over a channel opened on that AID, the outcome is reported to the server,
 * and a one-button dialog shows the success or failure text; confirming it finishes the activity.
 * If the applet is missing, the user may go on to add the service; without a secure element an
 * error dialog is shown instead.
 */
package cn.sysavex.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.CRSManager;
import cn.sysavex.wallet.client.framework.api.RecordCustomerSpOrderListener;
import cn.sysavex.wallet.client.framework.api.getApplicationListener;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.sp.AddServiceActivity;

import com.zenrevan.wallet.core.se.util.HexString;

/**
 * 透明Activity,用于对电子票的写入
 * 
 */
public class ETicketDialogActivity extends BaseActivity {

	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	/**
	 * Filled by parseIntent; any extra the intent lacks stays null.
	 */
	private String aid, serviceId, apdu, successMsg, failMsg, orderId;
	/**
	 * These two flags are set when a one-button dialog is shown and read when it is confirmed;
	 * killing the process takes precedence over finishing.
	 */
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;
	private static final String TAG = "TransparentActivity";
	/**
	 * Set by showNoticeTwoBtnDialog so its positive button knows which action to take.
	 */
	private int currentDialgFlag = 0;
	private static final int FLAG_APPLET_NOT_EXIST = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transparent);
		application.addActivity(ETicketDialogActivity.this);
		Log.d(TAG, "onCreate>>>>>>>>>");
		showProgressDialog(ETicketDialogActivity.this, "去哪儿网");
		// This must run before existInCRS, which is passed the parsed AID, APDU and service id.
		parseIntent(getIntent());
		existInCRS(aid, apdu, serviceId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>>>>");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause>>>>>>>>>");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy>>>>>>>>>");
	}

	// 解析intent
	private void parseIntent(Intent intent) {
		// 获取SE应用的AID
		aid = intent.getStringExtra("AID");
		// 服务ID
		serviceId = intent.getStringExtra("SERVICEID");
		// 写入数据的apdu
		apdu = intent.getStringExtra("APDU");
		// 成功提示信息
		successMsg = intent.getStringExtra("SUCCESS_MSG");
		// 失败提示信息
		failMsg = intent.getStringExtra("FAIL_MSG");
		// 订单id
		orderId = intent.getStringExtra("ORDERID");

		Log.d(TAG, ">>>>AID:" + aid + ">>serviceID:" + serviceId + ">>apdu:"
				+ apdu + ">>成功信息：" + successMsg + ">>失败信息" + failMsg
				+ ">>orderId:" + orderId);
	}

	/**
	 * 对数据进行写入
	 * 
	 * @param aid
	 * @param apdu
	 * @param serviceId
	 */
	private void writeDate(String aid, String apdu, String serviceId) {
		WApplication app = (WApplication) ETicketDialogActivity.this
				.getApplicationContext();
		// The service must already be in the local database; otherwise no write is attempted and
		// the failure text is shown.
		SpService spService = app.getSpServiceManager().getDatabase()
				.getSpAppById(serviceId);
		if (spService == null) {
			Log.d(TAG, "spService is null>>>>");
			showNoticeOneBtnDialog(failMsg, true, false);
		} else {
			Log.d(TAG, "aid>>>>>>>>>>>>>>" + spService.getAppletAid());
			// The application stores the service's recorded applet AID, while the channel below is
			// opened on the AID from the intent.
			application.setAid(HexString.hexStringToBytes(spService
					.getAppletAid()));
			application.getSEManager().openSEChannel(
					HexString.hexStringToBytes(aid));
			byte[] response = null;

			// On an exception the channel is closed and the failure text shown; no order result is
			// reported.
			try {
				response = application.getSEManager().transceiveAPDU(
						HexString.hexStringToBytes(apdu));
			} catch (Exception e) {
				e.printStackTrace();
				application.getSEManager().closeSEChannel();
				showNoticeOneBtnDialog(failMsg, true, false);
				return;
			}
			Log.d(TAG, "write response>>>"
					+ HexString.bytesToHexString(response));
			// Success is judged by the ISO 7816 status word 9000 at the end of the response; a
			// response ending in 6A82, for example, counts as failure. Both branches close the
			// channel before recording the order.
			if (HexString.bytesToHexString(response).endsWith("9000")) {
				Log.d(TAG, "write success>>>>");
				application.getSEManager().closeSEChannel();
				recordCustomerSpOrder("Y");
				showNoticeOneBtnDialog(successMsg, true, false);
			} else {
				Log.d(TAG, "write fail>>>>");
				application.getSEManager().closeSEChannel();
				recordCustomerSpOrder("N");
				showNoticeOneBtnDialog(failMsg, true, false);
			}
		}

	}

	// 写入记录
	private void recordCustomerSpOrder(String writeResult) {
		Log.d(TAG, "customerId>>>" + application.getWoAccountId());
		// Reports Y or N for this order asynchronously; every callback only logs, so the dialog
		// appears whatever the report's outcome.
		application.getSpServiceManager().recordCustomerSpOrder(
				application.getWoAccountId(), serviceId, orderId, writeResult,
				new RecordCustomerSpOrderListener() {

					@Override
					public void recordSuccess() {
						Log.d(TAG, "recordSuccess>>>>>>");
					}

					@Override
					public void recordFailed() {
						Log.d(TAG, "recordFailed>>>>>>");
					}

					@Override
					public void onNoNetwork() {
						Log.d(TAG, "onNoNetwork>>>>>>");
					}

					@Override
					public void onNoResponse() {
						Log.d(TAG, "onNoResponse>>>>>>");
					}

					@Override
					public void onSessionTimeOut() {

					}

					@Override
					public void onNoAuthorized() {
						Log.d(TAG, "onNoResponse>>>>>>");
					}
				});
	}

	/**
	 * 判断应用是否存在于CRS中，不存在时提示添加服务
	 */
	private void existInCRS(final String aid, final String apdu,
			final String serviceId) {
		Log.d(TAG, "aid是>>>>>>: " + aid);
		CRSManager crsManager = application.getSEManager().getCrsManager();
		// Each outcome first dismisses the progress dialog shown in onCreate.
		crsManager.existInCRS(new getApplicationListener() {

			@Override
			public void onExist() {
				dismissProgressDialog();
				Log.d(TAG, "onExist>>>>>>>");
				writeDate(aid, apdu, serviceId);
			}

			@Override
			public void notExist() {
				dismissProgressDialog();
				// Confirm leads to the add-service screen; the second button closes this activity.
				showNoticeTwoBtnDialog(
						getString(R.string.dialog_button_name_confirm),
						getString(R.string.dialog_button_name_remove),
						"",
						getString(R.string.dialog_content_6),
						FLAG_APPLET_NOT_EXIST);
			}

			@Override
			public void noSE() {
				Log.d(TAG, "noSE>>>>>>>>>>>>>>>>");
				dismissProgressDialog();
				showNoticeOneBtnDialog(getString(R.string.no_usim), true, false);
			}
		}, aid);
	}

	private void showNoticeOneBtnDialog(final String msg,
			final boolean isFinsh, final boolean isKillProcess) {
		// Skipped while finishing, so a late callback adds no dialog to a closing activity.
		// commitAllowingStateLoss lets the dialog be added even after instance state was saved.
		if (!isFinishing()) {
			isNeedFinish = isFinsh;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * @param btnName1
	 * @param btnName2
	 * @param title
	 * @param msg
	 * @param flag
	 *            : 100.应用不存在
	 * 
	 */
	private void showNoticeTwoBtnDialog(final String btnName1,
			final String btnName2, final String title, final String msg,
			final int flag) {
		// Both dialog kinds are added under the same fragment tag.
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(
					btnName1, btnName2, title, msg);
			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			ft.commitAllowingStateLoss();
		}
	}

	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			// After acting, the flag is reset so a second confirm does nothing.
			if (isNeedKillProcess) {
				isNeedKillProcess = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (isNeedFinish) {
				isNeedFinish = false;
				ETicketDialogActivity.this.finish();
			}
		}

		@Override
		public void onNegativeClick() {
		}
	};

	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
		/**
		 * 确定按钮 currentDialgFlag 100.跳转到添加服务页面
		 */
		@Override
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			Intent intent;
			// Only the applet-not-exist flag has an action beyond dismissing; any other value just
			// closes the dialog.
			switch (currentDialgFlag) {
			case FLAG_APPLET_NOT_EXIST:
				intent = new Intent(
						ETicketDialogActivity.this, 
						AddServiceActivity.class);
				ETicketDialogActivity.this.startActivity(intent);
				ETicketDialogActivity.this.finish();
				break;
			}
		}

		/**
		 * 取消按钮：关闭页面
		 */
		@Override
		public void onNegativeClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			ETicketDialogActivity.this.finish();
		}
	};
	
}
