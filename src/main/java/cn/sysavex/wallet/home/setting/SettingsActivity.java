/*
 * Drives the wallet's settings screen, whose rows open other screens, share a recommendation,
 * check for an app update or log out. Clicks go through one shared listener that ignores rapid
 * repeats and picks the action by view id. The update check shows a progress dialog, and every
 * WalletUpdateListener callback dismisses it before showing a result dialog or leaving the screen.
 * The result dialogs are static nested DialogFragments that read their content from arguments and
 * call back into the host activity through getActivity(), so they must be hosted by a
 * SettingsActivity. The static infoDialog and updateInfoDialog fields hold the latest shown
 * fragments so the click handlers can dismiss them. Each onResume refreshes the inbox badge and
 * the bottom bar's event dot from application-wide counters.
 */
package cn.sysavex.wallet.home.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.WalletUpdateListener;
import cn.sysavex.wallet.home.event.EventFragmentActivity;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.login.LoginActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.BadgeView;
import cn.sysavex.wallet.view.BottomBarView;
import cn.sysavex.wallet.view.TitleBarView;

public class SettingsActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener, BottomBarView.OnBottomBarEventListener {
	private static final String TAG = "SettingsActivity";
	/**
	 * Argument keys shared by both dialog fragments' newInstance and onCreateDialog, so each key
	 * must match between the writer and the reader.
	 */
	private static final String DIALOG_TITLE = "title";
	private static final String DIALOG_MSG = "msg";
	private static final String DIALOG_BUTTON_VISIBLE_FLAG = "button_visible_flag";
	private static final String DIALOG_URL = "url";
	private TitleBarView titleBarView;
	private BottomBarView bottomBarView;
	private RelativeLayout alterLogsinPassword;/**修改登陆密码按钮*/
	private RelativeLayout moveToNfc;/**移动至NFC界面*/
	private RelativeLayout moveToFeedBack;/**移动至用户反馈界面*/
	private RelativeLayout moveToWalletInfo;/**移动至钱包信息界面*/
	private RelativeLayout moveToHelp;/**移动至帮助界面*/
	private RelativeLayout updateInfo;/**检查更新按钮*/
	private RelativeLayout moveToInbox;
	private Button settingFinish;/**退出登录按钮*/
	private RelativeLayout sendSns;
	/**
	 * Static so the static nested fragments can assign themselves here in onCreateDialog, which
	 * keeps the reference current after a fragment is rebuilt.
	 */
	private static DialogFragment infoDialog = null;
	private static DialogFragment updateInfoDialog = null;
	private WalletManager walletManager;
	/**
	 * These strings equal the values of Intent.EXTRA_SUBJECT and Intent.EXTRA_TEXT, so share
	 * targets read them as the standard subject and text.
	 */
	private final String SNS_EXTRA_SUBJECT = "android.intent.extra.SUBJECT";
	private final String SNS_EXTRA_TEXT = "android.intent.extra.TEXT";
	private String settingsShare;	
	private BadgeView badgeView;
	private ImageView newImageView;
	/**
	 * Start out in dp and are overwritten with pixel values in init, so init must run exactly once
	 * or the values get converted twice.
	 */
	private int PADDING_LEFT = 3;
	private int PADDING_RIGHT = 3;
	private int PADDING_TOP = 3;
	private int PADDING_BOTTOM = 3;
	/**
	 * TEXTSIZE1 is the smaller size, used only for the "99+" label; TEXTSIZE2 is used for one and
	 * two digit counts.
	 */
	private int TEXTSIZE1 = 3;
	private int TEXTSIZE2 = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, " in onCreate >>>>>");
		setContentView(R.layout.activity_settings);
		// Registers this screen with the application, which keeps its own list of open activities.
		application.addActivity(this);	
		walletManager = application.getWalletManager();
		settingsShare = getResources().getString(R.string.setting_page_share);
		init();/**初始化按钮*/
		// Called after init, so every view and the badge already exist when session handling
		// starts.
		setSessionOutListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, " in onResume >>>>>");
		// Marks the settings tab as the current one in the bottom bar by giving the other two tabs
		// their "off" backgrounds.
		bottomBarView.serviceButton.setBackgroundResource(R.drawable.selector_bottom_main_off);
		bottomBarView.eventButton.setBackgroundResource(R.drawable.selector_bottom_event_off);
		bottomBarView.settingButton.setBackgroundResource(R.drawable.selector_bottom_setting);
		// Recomputed on every resume so a count changed on another screen, such as the inbox,
		// shows on return.
		int unReadMsg = application.getUnReadMessage();
		if(unReadMsg > 0)
		{
			showNewDot(true, unReadMsg);
			moveToInbox.invalidate();
		}
		else
		{
			showNewDot(false, 0);
			moveToInbox.invalidate();
		}
		// A zero or negative event count hides the dot rather than showing 0.
		if(application.newEventCount > 0)
		{
			bottomBarView.showNewEventDot(true, application.newEventCount);	
			bottomBarView.invalidate();
		}
		else 
		{	
			bottomBarView.showNewEventDot(false, 0);
			bottomBarView.invalidate();
		}

	}		

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, " in onPause >>>>>");
		// Closes any progress dialog still open from an update check or download when the screen
		// goes to the background.
		dismissProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, " in onDestroy >>>>>");
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
	}

	@Override
	public void onMoreClicked(View v) {

	}
	/**初始化按钮事件*/
	private void init(){
		//自定义顶端布局
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		// Looks up every row and registers the same onClick listener on each, then sets up the
		// inbox badge on the red-dot image; it must run before onResume, which uses moveToInbox
		// and badgeView.
		bottomBarView = (BottomBarView) findViewById(R.id.bottombar_view);
		titleBarView.setEventListener(this);
		bottomBarView.setEventListener(this);
		titleBarView.setTitle(getResources().getString(R.string.setting_setting));
		//获取自定义按钮
		moveToInbox = (RelativeLayout) findViewById(R.id.button_settings_moveto_inbox);
		alterLogsinPassword = (RelativeLayout) findViewById(R.id.button_settings_alterloginpassword);
		moveToNfc = (RelativeLayout) findViewById(R.id.button_settings_moveto_nfc);
		moveToFeedBack = (RelativeLayout) findViewById(R.id.button_settings_moveto_feedback);
		moveToWalletInfo = (RelativeLayout) findViewById(R.id.button_settings_moveto_walletinfo);
		moveToHelp = (RelativeLayout) findViewById(R.id.button_settings_moveto_help);
		sendSns = (RelativeLayout) findViewById(R.id.button_settings_send_sns);
		updateInfo = (RelativeLayout) findViewById(R.id.button_settings_update_info);
		settingFinish = (Button) findViewById(R.id.button_settings_finish);

		moveToInbox.setOnClickListener(onClick);
		alterLogsinPassword.setOnClickListener(onClick);
		moveToNfc.setOnClickListener(onClick);
		moveToFeedBack.setOnClickListener(onClick);
		moveToWalletInfo.setOnClickListener(onClick);
		moveToHelp.setOnClickListener(onClick);
		sendSns.setOnClickListener(onClick);
		updateInfo.setOnClickListener(onClick);
		settingFinish.setOnClickListener(onClick);
		newImageView = (ImageView)findViewById(R.id.setting_inbox_message_reddot);
        // Each field is replaced by its own converted value, which is why these fields are not
        // final.
        PADDING_LEFT = Utils.dip2px(getApplicationContext(), PADDING_LEFT);
        PADDING_RIGHT = Utils.dip2px(getApplicationContext(), PADDING_RIGHT);
        PADDING_TOP = Utils.dip2px(getApplicationContext(), PADDING_TOP);
        PADDING_BOTTOM = Utils.dip2px(getApplicationContext(), PADDING_BOTTOM);		
        TEXTSIZE1 = Utils.dip2px(getApplicationContext(), TEXTSIZE1);
        TEXTSIZE2 = Utils.dip2px(getApplicationContext(), TEXTSIZE2);
        // The badge is anchored to the inbox red-dot image and stays hidden until showNewDot(true,
        // n) is called.
        badgeView = new BadgeView(getApplicationContext(), newImageView);
		badgeView.setBackgroundResource(R.drawable.badge_image);
		badgeView.toggle(false);
		badgeView.setVisibility(View.GONE);
		badgeView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);

	}
	/**按钮监听事件*/
	View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {
			// A click that Utils.isFastDoubleClick reports as a quick repeat is dropped, so one
			// tap cannot open a screen twice or start two update checks.
			if(Utils.isFastDoubleClick())
			{
				return;
			}else{
				// The checks are separate ifs rather than else-ifs; each compares against a
				// different id, so at most one branch runs per click.
				if (v.getId() == R.id.button_settings_alterloginpassword) {
					Intent intent = new Intent(SettingsActivity.this,
							ChangePasswordActivity.class);
					startActivity(intent);
				}
				if (v.getId() == R.id.button_settings_send_sns) {
					snsApplication();
				}
				if (v.getId() == R.id.button_settings_update_info) {//点击检查钱包更新
					// The progress dialog opens before the request and is dismissed first thing in
					// every callback below.
					showProgressDialog(SettingsActivity.this, getResources().getString(R.string.setting_page_updating));
					// The eight callbacks split into error dialogs, a forced exit, a no-update
					// notice and the two update dialogs.
					walletManager.checkWalletUpdate(new WalletUpdateListener() {
						@Override
						public void onSessionTimeOut() {
							dismissProgressDialog();
							showInfoDialog(getString(R.string.error_connect_timeout));
						}

						@Override
						public void onNoResponse() {
							dismissProgressDialog();
							showInfoDialog(getString(R.string.error_no_server_response));
						}

						@Override
						public void onNoNetwork() {
							dismissProgressDialog();
							showInfoDialog(getString(R.string.error_no_available_network));
						}

						@Override
						public void onNoAuthorized() {
							dismissProgressDialog();
							// Without authorization the user is sent to the SIM configuration
							// screen and this screen is closed.
							skipConfigureSimActivity(SettingsActivity.this);
							finish();
						}

						@Override
						public void onOptionalUpdate(String updateUrl,
								String appversionDesc,String appVersionName) {
							dismissProgressDialog();
							// Flag 2 picks the optional layout, which has both an update button
							// and a cancel button.
							showInfoWithUpdateDialog( appVersionName,appversionDesc,updateUrl,2);
						}

						@Override
						public void onNoUpdate() {
							dismissProgressDialog();
							showInfoDialog(getString(R.string.setting_page_no_update));
						}

						@Override
						public void onMandatoryUpdate(String updateUrl,
								String appversionDesc,String appVersionName) {
							dismissProgressDialog();
							// Flag 1 picks the single-button layout; since the dialog cannot be
							// cancelled, its only button starts the update.
							showInfoWithUpdateDialog(appVersionName,appversionDesc,updateUrl,1);							
						}

						@Override
						public void onFailed(int errorCode, String errorMsg) {
							dismissProgressDialog();
							// The text is the server message, then a label, the code and a closing
							// label; for code 12 it reads errorMsg, label, "12", label.
							showInfoDialog(errorMsg
									+ getString(R.string.fail_error_code)
									+ errorCode + getString(R.string.fail_error_code_2));
						}
					});

				}
				if (v.getId() == R.id.button_settings_moveto_nfc) {
					Intent nfcintent = new Intent(SettingsActivity.this,
							NfcSettingActivity.class);
					startActivity(nfcintent);
				}
				if (v.getId() == R.id.button_settings_moveto_feedback) {
					Intent feedbackintent = new Intent(SettingsActivity.this,
							FeedbackActivity.class);
					startActivity(feedbackintent);
				}
				if (v.getId() == R.id.button_settings_moveto_walletinfo) {
					Intent walletintent = new Intent(SettingsActivity.this,
							WalletInfoActivity.class);
					startActivity(walletintent);
				}
				if (v.getId() == R.id.button_settings_moveto_help) {
					Intent helpintent = new Intent(SettingsActivity.this,
							HelpActivity.class);
					startActivity(helpintent);
				}
				if (v.getId() == R.id.button_settings_finish) {
					Intent logoutIntent = new Intent(SettingsActivity.this, LoginActivity.class);
					// CLEAR_TOP with SINGLE_TOP returns to an existing LoginActivity in the task
					// and removes the activities above it.
					logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(logoutIntent);
					// The login flag is cleared and the session timer cancelled after the login
					// screen is requested, then this screen finishes.
					application.setLoginFlag(false);
					application.getSessionTimer().cancelSessionTimer();
					finish();
				}
				if (v.getId() == R.id.button_settings_moveto_inbox) {
					Intent inboxIntent = new Intent(SettingsActivity.this,
							InboxActivity.class);
					startActivity(inboxIntent);
				}

			}
		}
	};
	/**消息0：打开系统应用设置界面*/
	Handler settingH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is the only case acted on; it opens the system application settings
			// component through an explicit ComponentName.
			switch (msg.what) {
			case 0:
				Intent in = new Intent("/");
				ComponentName cm = new ComponentName("com.android.settings",
						"com.android.settings.ApplicationSettings");
				in.setComponent(cm);
				in.setAction("android.intent.action.VIEW");
				startActivity(in);
				break;
			default:
				break;
			}
		}
	};
	/**点击界面自动更新或下载最新钱包客户端*/
	final void doUpdatePositiveClick(String url) {
		// The update dialog is dismissed before the progress dialog is shown, so the two never
		// stack.
		if (updateInfoDialog != null) {
			updateInfoDialog.dismiss();
		}

		// If requestUpdateWallet throws DiskNotReadyException, the progress dialog is closed again
		// and the no-storage message is shown instead.
		try {
			showProgressDialog(this, this.getResources().getString(R.string.setting_page_download));
			walletManager.requestUpdateWallet(this, url);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showInfoDialog(getString(R.string.no_sdkard));
		}
	}
	/**显示提示信息弹出框(无更新按钮)*/
	private void showInfoDialog(String msg) {
		// Each call builds a new fragment and overwrites the static reference, so doPositiveClick
		// dismisses only the most recent info dialog.
		infoDialog = InfoDialogFragment.newInstance(msg);
		infoDialog.setCancelable(false);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// commitAllowingStateLoss lets a callback add the dialog even after the activity state is
		// saved, where commit would throw.
		fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();
	}
	/**显示版本更新弹出框(带更新按钮)*/
	private void showInfoWithUpdateDialog(String title,String msg,String url,int flag) {
		// The flag picks the layout in onCreateDialog: 1 for a forced update and 2 for an optional
		// one.
		updateInfoDialog = UpdateInfoDialogFragment.newInstance(title,msg,
				url, flag);
		updateInfoDialog.setCancelable(false);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(updateInfoDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();
	}
	//是否显示盒子小红点
    public void showNewDot(boolean flag, int Num)
    {
    	// The badge text depends on the count: 150 shows "99+" with full padding and TEXTSIZE1; 42
    	// shows "42" with TEXTSIZE2 and no vertical padding; 7 shows " 7 ", padded with spaces so
    	// a single digit is not too narrow.
    	if(flag)
    	{
    		newImageView.setVisibility(View.VISIBLE);
    		badgeView.setVisibility(View.VISIBLE);    	
    		if(Num > 99)
    		{
    			badgeView.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
    			badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE1);
    			badgeView.setText("99+");    			
    		}
    		else if(Num > 9)
    		{
    			badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE2);
    			badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
    			badgeView.setText(Num + "");  			
    		}
    		else
    		{
    			badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE2);
    			badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
    			badgeView.setText(" " + Num + " ");
    		}
    	}
    	else
    	{
    		// Only the badge is hidden here; newImageView keeps the visibility it had before.
    		badgeView.setVisibility(View.GONE);	
    	}
    	
    }
	final void doPositiveClick() {
		// Called from the info dialog's OK button through the activity cast.
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
	}
	final void doUpdateNegativeClick() {
		// Used by the optional dialog's cancel button; the mandatory dialog has no path to this
		// method.
		if (updateInfoDialog != null) {
			updateInfoDialog.dismiss();
		}
	}
	@Override
	public LayoutInflater getInflater() {
		// Dialog fragments inflate their layouts with this application-wide inflater instead of
		// their own.
		return application.getInflater();
	}

	/**
	 * Shows one message with an OK button; it cannot be cancelled, so OK is the only way to close
	 * it.
	 */
	public static class InfoDialogFragment extends DialogFragment {

		/**
		 * The message travels in the arguments Bundle rather than a field, so it survives when the
		 * fragment is rebuilt.
		 */
		public static InfoDialogFragment newInstance(String msg) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putString(DIALOG_MSG, msg);
			frag.setArguments(args);
			return frag;
		}

		public InfoDialogFragment() {
		}

		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String msg = getArguments().getString(DIALOG_MSG);
			// The fragment registers itself, so a dialog rebuilt after a configuration change is
			// still the one doPositiveClick dismisses.
			infoDialog = this;
			View view = ((SettingsActivity) getActivity()).getInflater().inflate( 
					R.layout.dialog_notice_with_one_button,null);
			TextView dialogContent = (TextView) view.	
					findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.		
					findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((SettingsActivity) getActivity()).doPositiveClick();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// The content view is set after show because AlertDialog installs its own layout when
			// first shown, which would replace a view set earlier.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * Builds the mandatory or optional update dialog from its arguments; the OK or update button
	 * passes the stored URL to doUpdatePositiveClick.
	 */
	public static class UpdateInfoDialogFragment extends DialogFragment {

		public static UpdateInfoDialogFragment newInstance(String title,
				String msg,String url,int flag) {
			UpdateInfoDialogFragment frag = new UpdateInfoDialogFragment();
			Bundle args = new Bundle();
			args.putString(DIALOG_TITLE, title);
			args.putString(DIALOG_MSG, msg);
			// The flag, URL and texts are all stored as arguments so onCreateDialog can rebuild
			// the same dialog later.
			args.putInt(DIALOG_BUTTON_VISIBLE_FLAG, flag);
			args.putString(DIALOG_URL, url);
			frag.setArguments(args);
			return frag;
		}

		public UpdateInfoDialogFragment() {
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString(DIALOG_TITLE);
			String msg = getArguments().getString(DIALOG_MSG);
			int buttonVisibleFlag = getArguments().getInt(
					DIALOG_BUTTON_VISIBLE_FLAG);
			// The empty default means a missing URL reaches doUpdatePositiveClick as "" rather
			// than null.
			final String updateurl = getArguments().getString(DIALOG_URL, "");
			// Registers itself for doUpdatePositiveClick and doUpdateNegativeClick, as the info
			// dialog does.
			updateInfoDialog = this;
			
			AlertDialog dialog = null;
			// Any flag other than 1 or 2 matches neither branch and the method returns null.
			if (buttonVisibleFlag == 1) {
				View view = ((SettingsActivity) getActivity()).getInflater().inflate( 
						R.layout.dialog_notice_with_one_button,null);
				TextView dialogContent = (TextView) view.						
						findViewById(R.id.dialog_content);
				dialogContent.setText(msg);
				Button dialogOK = (Button) view.
						findViewById(R.id.button_dialog_ok);
				dialogOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((SettingsActivity) getActivity()).
						doUpdatePositiveClick(updateurl);
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				dialog = builder.create();
				dialog.show();
				dialog.setContentView(view);
			} else if (buttonVisibleFlag == 2) {
				// The optional layout lets long release notes scroll inside the content view.
				View view = ((SettingsActivity) getActivity()).getInflater().inflate( 
						R.layout.dialog_notice_with_update_app,null);
				TextView dialogTitle = (TextView) view.
						findViewById(R.id.dialog_update_title);
				TextView dialogContent = (TextView) view.
						findViewById(R.id.dialog_update_content);
				dialogContent.setMovementMethod(ScrollingMovementMethod.getInstance());
				Button dialogNoUpdate = (Button) view.						
						findViewById(R.id.button_dialog_update_cancel);
				Log.d("msg", msg);				
				// The title becomes the first label, two spaces, the second label, then the
				// version name passed in as title.
				title = getString(R.string.info_optional_update)+"  "+getString(R.string.info_optional_update2)+title;
				dialogTitle.setText(title);				
				dialogContent.setText(msg);
				Button buttonUpdate = (Button) view.
						findViewById(R.id.button_dialog_update_ok2);
				buttonUpdate.setText(getString(R.string.setting_page_update_button_name));
				buttonUpdate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((SettingsActivity) getActivity())
								.doUpdatePositiveClick(updateurl);
					}
				});
				dialogNoUpdate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((SettingsActivity) getActivity())
								.doUpdateNegativeClick();
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				dialog = builder.create();
				dialog.show();
				dialog.setContentView(view);
			}
			// For flag 1 or 2 the dialog is already showing when it is returned to the fragment.
			return dialog;
		}
	}	
	/**分享至社交软件*/
	private void snsApplication() {		
		// Plain-text ACTION_SEND wrapped in a chooser, so the user picks the app that shares the
		// recommendation.
		Intent snsIntent = new Intent(Intent.ACTION_SEND);
		snsIntent.setType("text/plain");
		// The same share string is the mail-style subject and the chooser title.
		snsIntent.putExtra(SNS_EXTRA_SUBJECT, settingsShare);
		snsIntent.putExtra(SNS_EXTRA_TEXT, new StringBuilder(getResources().
				getString(R.string.setting_page_recommend_wallet)).toString());
		startActivity(Intent.createChooser(snsIntent, settingsShare));
	}

	@Override
	public void onServiceClicked() {
		// A quick repeat is ignored; otherwise the broadcast is sent before MainActivity starts
		// and this screen closes.
		if(!Utils.isFastDoubleClick())
		{
			Intent intent_home = new Intent();
			// Listeners registered for the "applyAppletFromUP" action receive this before the main
			// screen opens.
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onEventClicked() {
		if(!Utils.isFastDoubleClick()){
			Intent intent = new Intent(this, EventFragmentActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing event screen in the task instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onSettingClicked() {
		// The user is already on this tab, so the tap only feeds the repeat-click check and does
		// nothing else.
		if(Utils.isFastDoubleClick())
			return;

	}

	@Override
	public void onRegionClicked(View v) {

	}

	@Override
	public void onRefreshClicked(View v) {

	}

}
