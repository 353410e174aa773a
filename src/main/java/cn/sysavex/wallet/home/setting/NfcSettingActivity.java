/*
 * Checks at creation whether NFC is enabled and shows one of two non-cancelable dialogs. When NFC
 * is off, a two-button prompt offers to open the system settings: OK launches them and closes this
 * activity, and cancel just closes it. When NFC is on, a one-button notice confirms it, and OK
 * closes the activity. The dialogs are held in static fields that the click handlers dismiss
 * directly, and both are added under INFO_DIALOG_TAG.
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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;

public class NfcSettingActivity extends BaseActivity {
	private static final String TAG = "NFCSettingActivity";
	/**
	 * alreadyOpenDialog holds the "already open" dialog and notOpenDialog the "not open" prompt.
	 * InfoDialogOneFragment's cancel button dismisses notOpenDialog directly.
	 */
	private static DialogFragment alreadyOpenDialog;
	static DialogFragment notOpenDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nfc_setting);
		Log.d(TAG, " in onCreate >>>>>");
		application.addActivity(this);
		
		// NFC off: offer to open system settings. NFC on: confirm it and close. A recreated
		// activity gets its dialog back from the fragment manager.
		if (savedInstanceState == null) {
			if (!getNfcAdapter().isEnabled()) {
				showInfoDialogOne(R.string.nfc_not_open);
			}else {
				showInfoDialogThree(R.string.nfc_already_open);
			}
		}

		setSessionOutListener();
		
	}

	protected void onResume() {
		super.onResume();
		Log.d(TAG, " in onResume >>>>>");
	}

	protected void onPause() {
		super.onPause();
		Log.d(TAG, " in onPause >>>>>");
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, " in onDestroy >>>>>");

	}
	/**
	 * Called by InfoDialogOneFragment's OK button. Opens the system settings screen and then
	 * finishes, so coming back from settings does not show this prompt again; if the field is
	 * null, no step runs.
	 */
	public void doPositiveClickOne(){
		if(notOpenDialog !=null){
			notOpenDialog.dismiss();
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			finish();}
	}	
	
	/**
	 * Called by InfoDialogThreeFragment's OK button. It dismisses the notice and closes the
	 * activity, or does nothing if the field is null.
	 */
	public void doPositiveClickThree() {
		if(alreadyOpenDialog !=null){
			alreadyOpenDialog.dismiss();
			finish();
		}
	}
		
	
	private void showInfoDialogOne(int msg) {
		if (!NfcSettingActivity.this.isFinishing()) {
			notOpenDialog = InfoDialogOneFragment.newInstance(msg);
			// setCancelable(false) blocks the back key and outside taps, so the only way out is
			// one of the dialog's two buttons, each of which finishes the activity.
			notOpenDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft=fragmentManager.beginTransaction();
			ft.add(notOpenDialog,"INFO_DIALOG_TAG");
			ft.commitAllowingStateLoss();
		}
		
	}

	private void showInfoDialogThree(int msg){
			if (!NfcSettingActivity.this.isFinishing()) {
				alreadyOpenDialog= InfoDialogThreeFragment.newInstance(msg);
				alreadyOpenDialog.setCancelable(false);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft=fragmentManager.beginTransaction();
				ft.add(alreadyOpenDialog,"INFO_DIALOG_TAG");
				ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Two-button prompt shown when NFC is off. The public no-argument constructor lets the system
	 * recreate it, and the message resource id lives in its arguments.
	 */
	public static class InfoDialogOneFragment extends DialogFragment{
		public InfoDialogOneFragment() {
			
		}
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
			// The cast requires the host to be a NfcSettingActivity, since that class provides
			// getInflater.
			View view = ((NfcSettingActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((NfcSettingActivity)getActivity()).doPositiveClickOne();
				}
			});		
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismisses through the outer static field rather than through this fragment
					// itself.
					notOpenDialog.dismiss();
					getActivity().finish();
				}
			});	
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// Shown before setContentView because the AlertDialog installs its own layout on first
			// show; the custom view then replaces it.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}
	
	
	/**
	 * One-button notice shown when NFC is already on; its OK button goes to doPositiveClickThree.
	 */
	public static class InfoDialogThreeFragment extends DialogFragment{
			
		public InfoDialogThreeFragment() {
		}
		
		public static InfoDialogThreeFragment newInstance(int msg) {
			InfoDialogThreeFragment fragg = new InfoDialogThreeFragment();
			Bundle args=new Bundle();
			args.putInt("msg", msg);
			fragg.setArguments(args);
			return fragg;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}		
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			View view = ((NfcSettingActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((NfcSettingActivity)getActivity()).doPositiveClickThree();
				}
			});		
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// Same order as the other dialog: show first, then replace the content with the
			// inflated view.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * Returns the application's shared inflater, which both dialog fragments use to build their
	 * views.
	 */
	@Override
	public LayoutInflater getInflater() {
		
		return application.getInflater();
	}
	
			
}
