/*
 * Builds a form screen, wires its back icon, clause link, buttons and a reusable message dialog to
 * separate listener classes, and starts DeleteProvisionInitTask while a progress dialog is shown.
 * AppID and AID come from the launching intent. The AID is hex-decoded to open a secure element
 * channel on demand, which is cached in seChannel and reused by balance reads until closeSeChannel
 * clears it. Every message goes through the single dialog by setting dialogInfoText after show().
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;

import com.sp_11004000.Wallet.headoffice.common.security.CBHex;
import com.sp_11004000.Wallet.headoffice.manager.LanveLixManager;
import com.sp_11004000.Wallet.headoffice.manager.CiticWalletManager;
import com.sp_11004000.Wallet.util.LayerMask_ProgressDialog;

public class DeleteProvisionActivity extends Activity {
	// 控件声明块
	EditText nameEdit;
	EditText idTypeEdit;
	EditText idNumberEdit;
	EditText phoneEdit;
	EditText cardNumberEdit;
	EditText balanceEdit;
	EditText cvv2Edit;
	CheckBox agreeCheck;
	private ImageView backIcon;
	private TextView clauseText;

	private Button submitButton;
	private Button cancelButton;
	LayerMask_ProgressDialog progressDialog;
	private RelativeLayout dialogLayout;
	TextView dialogInfoText;
	Dialog dialog;
	
	// 业务逻辑变量声明块
	
	Boolean initFailed = false;

	private Intent intent;
	private View dialogView;
	private LayoutInflater inflater;

	// 全局变量声明块
	CiticWalletManager walletManager;
	LanveLixManager bankManager;
	SpAppGateWay gateway;

	/**
	 * Created during field initialization, before onCreate runs, and holds a reference to this
	 * activity.
	 */
	Handler handler = new DeleteProvisionHandler(DeleteProvisionActivity.this);
	Intent pendingIntent;
	/**
	 * Null means no channel is cached; openSeChannel fills it and closeSeChannel resets it.
	 */
	byte[] seChannel;
	String aid;
	String appId;
	String pendingCode;
	String pendingText;
	String pendingNumber;
	String pendingName;
	String pendingPhone;
	String pendingCardNo;
	String pendingBalance;
	String pendingExpiry;

	@Override
	protected void onCreate(Bundle s) {
		super.onCreate(s);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sp_11004000_deleteprovision_activity);

		nameEdit = (EditText) findViewById(R.id.sp_11004000_xz_name);
		idTypeEdit = (EditText) findViewById(R.id.sp_11004000_xz_IDType);
		idNumberEdit = (EditText) findViewById(R.id.sp_11004000_xz_IDNumber);
		phoneEdit = (EditText) findViewById(R.id.sp_11004000_xz_phoneNumer);
		cardNumberEdit = (EditText) findViewById(R.id.sp_11004000_xz_cardNumer);
		balanceEdit = (EditText) findViewById(R.id.sp_11004000_xz_balance);
		cvv2Edit = (EditText) findViewById(R.id.sp_11004000_xz_cvv2);
		findViewById(R.id.sp_11004000_xz_scroll);
		agreeCheck = (CheckBox) findViewById(R.id.sp_11004000_xz_check);
		clauseText = (TextView) findViewById(R.id.sp_11004000_xz_clause);
		String textValue = getResources().getString(R.string.sp_11004000_provisioning_userinfo);
		// Wrapping the resource text in u tags makes it render underlined.
		clauseText.setText(Html.fromHtml("<u>" + textValue + "</u>"));
		clauseText.setMovementMethod(LinkMovementMethod.getInstance());

		backIcon = (ImageView) findViewById(R.id.sp_11004000_xz_BackIv);

		submitButton = (Button) findViewById(R.id.sp_11004000_xz_SubmitBtn);
		cancelButton = (Button) findViewById(R.id.sp_11004000_xz_cancelBtn);

		inflater = getLayoutInflater();

		dialogView = inflater.inflate(R.layout.sp_11004000_dialog, (ViewGroup) findViewById(R.id.sp_11004000_dialog_ll));

		dialog = new Dialog(this, R.style.sp_11004000_DialogTheme);
		dialog.setContentView(dialogView);
		// A tap outside the dialog cancels it, which runs the DeleteProvisionCancelListener set
		// below.
		dialog.setCanceledOnTouchOutside(true);
		dialogLayout = (RelativeLayout) dialogView.findViewById(R.id.sp_11004000_dialog_ll);
		dialogInfoText = (TextView) dialogView.findViewById(R.id.sp_11004000_dialog_infoTv);

		progressDialog = new LayerMask_ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		backIcon.setOnClickListener(new DeleteProvisionCloseListener(DeleteProvisionActivity.this));
		clauseText.setOnClickListener(new DeleteProvisionClauseListener(DeleteProvisionActivity.this));
		
		dialogLayout.setOnClickListener(new DeleteProvisionDialogCancelListener(DeleteProvisionActivity.this));
		dialog.setOnCancelListener(new DeleteProvisionCancelListener(DeleteProvisionActivity.this));
		submitButton.setOnClickListener(new DeleteProvisionSubmitListener(DeleteProvisionActivity.this));
		cancelButton.setOnClickListener(new DeleteProvisionExitListener(DeleteProvisionActivity.this));

		try {

			// Shown before setup starts; the catch block cancels it if setup throws.
			progressDialog.show();

			intent = getIntent();
			appId = intent.getStringExtra("AppID");
			aid = intent.getStringExtra("AID");
			walletManager = new CiticWalletManager(this);
			bankManager = new LanveLixManager(walletManager.getApplication());
			// The init task runs in the background, and the progress dialog is left showing here.
			new DeleteProvisionInitTask(DeleteProvisionActivity.this).execute("");

		} catch (Exception e) {
			// Any exception while reading the intent or building the managers leads to the error
			// dialog instead of a crash.
			progressDialog.cancel();
			dialog.show();
			dialogInfoText.setText("初始化数据失败，\n请退出后再次尝试");
			initFailed = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The switch is on resultCode, not requestCode, so any launched activity that returns 1
		// ticks the agreement box, and other codes leave it unchanged.
		switch (resultCode) {
		case 1:
			agreeCheck.setChecked(true);
			break;
		default:
			break;
		}

	}

	/**
	 * Returns true at once when a channel is cached. Otherwise it opens one from the hex-decoded
	 * aid, and a null result leaves seChannel null so the next call tries again.
	 */
	final boolean openSeChannel() {
		if (this.seChannel == null) {
			this.seChannel = walletManager.getMseManager().openSEChannel(CBHex.hex2byte(this.aid));
			if (this.seChannel == null)
				return false;
		}
		return true;
	}

	void closeSeChannel() {
		// The close call is made only when the manager, its secure element manager and a cached
		// channel all exist. The field is cleared either way, so the next open starts fresh.
		if (walletManager != null && walletManager.getMseManager() != null && seChannel != null) {
			walletManager.getMseManager().closeSEChannel();
		}
		seChannel = null;
	}

	String readCardBalance() {
		// Returns an empty string when no channel can be opened; otherwise the balance comes from
		// bankManager.
		return openSeChannel() ? bankManager.getCardBalance() : "";
	}

	// 提交前检查是否已同意条款以及网络是否可用
	Boolean checkSubmit() {
		if (!agreeCheck.isChecked()) {
			dialog.show();
			dialogInfoText.setText("请先同意用户条款");
			initFailed = false;
			return false;
		}
		// The agreement check runs first, so only its message shows when both checks would fail.
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null result means there is no active network at all.
		if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
			dialog.show();
			dialogInfoText.setText("无法联网，请检查您的网络状态");
			initFailed = false;
			return false;
		}
		return true;
	}

}
