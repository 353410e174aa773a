/*
 * Collects free-text feedback and sends it through the wallet manager, with a progress dialog
 * shown while the request runs. The send button trims the typed text. Empty text gets a one-button
 * notice that only closes itself; otherwise the text goes to sendFeedback with
 * sendFeedBackListener as the callback. Every callback first dismisses the progress dialog. The
 * timeout, no-response, no-network, success and failure callbacks then show a notice whose OK
 * button closes the activity, while an authorization failure finishes at once. Both notice kinds
 * are added under the same INFO_DIALOG_TAG, and the positive-click handlers look that tag up to
 * find the dialog to dismiss.
 */
package cn.sysavex.wallet.home.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.SendFeebBackListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.TitleBarView;

public class FeedbackActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {

	private static final String TAG = "FeedBackActivity";
	
	private TitleBarView titleBarView;
	private Button sendContents;
	private EditText content;
	/**
	 * Holds whichever info dialog was shown last. Both positive-click handlers set it again from
	 * the dialog shown under its tag, so a dialog restored after the activity is recreated is the
	 * one they dismiss.
	 */
	private static DialogFragment infoDialog;
	
	
	private WalletManager walletManager;	
	private String contents;

	/**
	 * Five of the six outcomes go through showInfoDialog, so the user must confirm the message
	 * before the screen closes; only onNoAuthorized leaves without a notice.
	 */
	private SendFeebBackListener sendFeedBackListener = new SendFeebBackListener() {
		
		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			showInfoDialog(R.string.error_connect_timeout);
		}
		
		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			showInfoDialog(R.string.error_no_server_response);
		}
		
		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			showInfoDialog(R.string.error_no_available_network);
		}
		
		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			// Hands off to skipConfigureSimActivity with this activity, then finishes so this
			// screen is not left on the back stack behind it.
			skipConfigureSimActivity(FeedbackActivity.this);
			finish();
		}
		
		@Override
		public void onSuccess() {
			dismissProgressDialog();
			showInfoDialog(R.string.feed_back_sucess);
		}
		
		@Override
		public void onFail() {
			dismissProgressDialog();
			showInfoDialog(R.string.feed_back_fail);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, " in onCreate >>>>>");
		
		
		setContentView(R.layout.activity_setting_feedback);
		
		application.addActivity(this);
		
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getResources().getString(R.string.setting_feedback));
		content = (EditText)findViewById(R.id.edittext_feedback_content);
		sendContents = (Button)findViewById(R.id.button_feedback_sendcontents);
				
		// Fetched once here; the send button's click handler relies on it being set before any
		// tap.
		walletManager = application.getWalletManager();
		
		sendContents.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// ignore rapid repeated taps
				if(Utils.isFastDoubleClick()){
					
				}else{
					// Trimmed, so input of only spaces or newlines counts as empty: "  \n" becomes
					// "" and leads to the not-null notice instead of a request.
					contents = content.getText().toString().trim();
					if(contents.equals("") || contents == null){
						showInfoDialogOne(R.string.feed_back_sysavex_not_null);
					}else{
					// This progress dialog stays up until one of sendFeedBackListener's callbacks
					// dismisses it.
					showProgressDialog(FeedbackActivity.this, 
							getString(R.string.progress_loading_feedback));
					walletManager.sendFeedback(contents,
							sendFeedBackListener);

				}	
			}
			}
		});

		setSessionOutListener();
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, " in onResume >>>>>");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, " in onPause >>>>>");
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
	public void onRefreshClicked(View v) {
		// not used
	}

	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
	}

	@Override
	public void onMoreClicked(View v) {
		// not used
	}

	@Override
	public void onRegionClicked(View v) {
		// not used
	}
	
	/**
	 * Called from InfoDialogTwoFragment's OK button. If no fragment is found under the tag,
	 * neither the dismiss nor the finish runs, and the activity stays open.
	 */
	final void doPositiveClick() {
		infoDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG");
		if (infoDialog != null) {
			infoDialog.dismiss();
			finish();
		}
	}
	
	/**
	 * Same lookup as doPositiveClick, but it leaves the activity open, so the user can fill in the
	 * empty feedback and send again.
	 */
	final void doPositiveClickOne() {
		infoDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG");
		if (infoDialog != null) {
			infoDialog.dismiss();			
		}
	}
	
	/**
	 * The checks skip the dialog once the activity is closing, or destroyed by a turn of the screen
	 * while the feedback was sent (its fragment manager would throw). commitAllowingStateLoss
	 * lets a callback that arrives after state was saved still commit, at the cost of the dialog
	 * not surviving recreation.
	 */
	private void showInfoDialog(int stringID) {
		if (!FeedbackActivity.this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogTwoFragment.newInstance(stringID);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog,"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
		
	}
	
	/**
	 * Unlike showInfoDialog, this does not check whether the fragment manager is destroyed. It is
	 * called only from the send button's click handler, while the activity is on screen.
	 */
	private void showInfoDialogOne(int stringID) {
		if (!FeedbackActivity.this.isFinishing()) {
			infoDialog = InfoDialogOneFragment.newInstance(stringID);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog,"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Notice for send results, whose OK button goes to doPositiveClick and closes the activity.
	 * The message is a string resource id kept in the arguments bundle, so the fragment can be
	 * rebuilt after recreation.
	 */
	public static class InfoDialogTwoFragment extends DialogFragment{
		
		public static InfoDialogTwoFragment newInstance(int msg) {
			InfoDialogTwoFragment frag = new InfoDialogTwoFragment();
			Bundle args = new Bundle();
			args.putInt("msg", msg);
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			// Inflates through the host's getInflater, so the fragment must be attached to a
			// FeedbackActivity, or the cast fails.
			View view = ((FeedbackActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

			dialogOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((FeedbackActivity)getActivity()).doPositiveClick();
				}
			});		
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// Shown before setContentView because an AlertDialog installs its own layout when it
			// is first shown; setting the content afterwards replaces that layout with the custom
			// view.
			dialog.show();
			dialog.setContentView(view);		
			return dialog;
		}
	}
	
/**
 * Same layout and build as InfoDialogTwoFragment. Only the OK action differs: it goes to
 * doPositiveClickOne, which keeps the activity open.
 */
public static class InfoDialogOneFragment extends DialogFragment{
		
		public static InfoDialogOneFragment newInstance(int msg) {
			InfoDialogOneFragment frag = new InfoDialogOneFragment();
			Bundle args = new Bundle();
			args.putInt("msg", msg);
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			View view = ((FeedbackActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

			dialogOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((FeedbackActivity)getActivity()).doPositiveClickOne();
				}
			});		
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);		
			return dialog;
		}
	}


	/**
	 * Returns the application's shared inflater, which both dialog fragments use in onCreateDialog
	 * to build their views.
	 */
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}
}
