/*
 * Builds four notice dialogs as DialogFragments that share one set of argument keys. Each
 * newInstance packs the button labels, title and content strings into a Bundle, and onCreateDialog
 * reads them back. It then inflates a layout through the host BaseActivity's inflater, fills the
 * views and wires each button to a listener passed in by a setter. Every dialog is shown before
 * its content view is replaced. So the listener must be set before any click, because every click
 * calls it directly.
 */
package cn.sysavex.wallet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;

public class Dialogs {
	/**
	 * Keys under which newInstance writes and onCreateDialog reads each argument; both sides use
	 * these constants, so a key only has to change here.
	 */
	private static final String TITLE = "title";
	private static final String CONTENT = "content";
	private static final String CONTENT2 = "appVersionName";
	private static final String BUTTON_1 = "button_1";
	private static final String BUTTON_2 = "button_2";

	/**
	 * The title is stored in the arguments but this onCreateDialog never reads it; only the
	 * content and the single button label are shown.
	 */
	public static class NoticeOneBtnDialog extends DialogFragment {
		/**
		 * Null until setNoticeDialogListener is called, and not kept in the arguments, so a
		 * system-recreated fragment starts without it.
		 */
		NoticeDialogListener listener;

		public static NoticeOneBtnDialog newInstance(String buttonName,
				String title, String content) {
			NoticeOneBtnDialog frag = new NoticeOneBtnDialog();
			Bundle args = new Bundle();
			args.putString(TITLE, title);
			args.putString(CONTENT, content);
			args.putString(BUTTON_1, buttonName);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String content = getArguments().getString(CONTENT);
			final String buttonName = getArguments().getString(BUTTON_1);
			// The cast requires the hosting activity to be a BaseActivity; any other host throws
			// ClassCastException here.
			View view = ((BaseActivity) getActivity()).getInflater().inflate(
					R.layout.dialog_notice_with_one_button_modify, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);

			Button button_1 = (Button) view
					.findViewById(R.id.button_dialog_ok);
			button_1.setText(buttonName);
			dialogContent.setText(content);

			button_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPositiveClick();
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// Same order as the other dialogs: show() installs the standard alert layout, then
			// setContentView swaps in the inflated view.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}

		public void setNoticeDialogListener(NoticeDialogListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * 两按钮的对话框
	 * 
	 */
	public static class NoticeTwoBtnDialog extends DialogFragment {
		/**
		 * Like the one-button dialog, this ignores the stored title and relies on the listener
		 * being set before either button is clicked.
		 */
		NoticeDialogListener listener;

		public static NoticeTwoBtnDialog newInstance(String buttonName1,
				String buttonName2, String title, String content) {
			NoticeTwoBtnDialog frag = new NoticeTwoBtnDialog();
			Bundle args = new Bundle();
			args.putString(TITLE, title);
			args.putString(CONTENT, content);
			args.putString(BUTTON_1, buttonName1);
			args.putString(BUTTON_2, buttonName2);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// set up inflater to inflate user defined view
			final String content = getArguments().getString(CONTENT);
			// BUTTON_1 labels the button that calls onPositiveClick and BUTTON_2 the one that
			// calls onNegativeClick, matching the order of newInstance's first two parameters.
			final String buttonName1 = getArguments().getString(BUTTON_1);
			final String buttonName2 = getArguments().getString(BUTTON_2);
			View view = ((BaseActivity) getActivity()).getInflater().inflate(
					R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			Button button_1 = (Button) view
					.findViewById(R.id.button_dialog_update_ok);
			Button button_2 = (Button) view
					.findViewById(R.id.button_dialog_cancel);
			dialogContent.setText(content);
			button_1.setText(buttonName1);
			button_2.setText(buttonName2);

			button_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPositiveClick();
				}
			});

			button_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onNegativeClick();
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}

		public void setNoticeDialogListener(NoticeDialogListener listener) {
			this.listener = listener;
		}
	}
	
	
	/**
	 * 带复选框的两按钮对话框
	 * 
	 */
	public static class NoticeTwoBtnWithCheckBoxDialog extends DialogFragment {
		/**
		 * Uses NoticeCheckBoxDialogListener rather than NoticeDialogListener so the checkbox state
		 * can be reported as well.
		 */
		NoticeCheckBoxDialogListener listener;
		/**
		 * Assigned only in onCreateDialog, so getCheckBox returns null before the dialog is
		 * created and a new CheckBox after each recreation.
		 */
		private CheckBox checkboxButton;
		
		public CheckBox getCheckBox(){
			return checkboxButton;
		}

		public static NoticeTwoBtnWithCheckBoxDialog newInstance(String buttonName1,
				String buttonName2, String title, String content) {
			NoticeTwoBtnWithCheckBoxDialog frag = new NoticeTwoBtnWithCheckBoxDialog();
			Bundle args = new Bundle();
			args.putString(TITLE, title);
			args.putString(CONTENT, content);
			args.putString(BUTTON_1, buttonName1);
			args.putString(BUTTON_2, buttonName2);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// set up inflater to inflate user defined view
			final String content = getArguments().getString(CONTENT);
			final String buttonName1 = getArguments().getString(BUTTON_1);
			final String buttonName2 = getArguments().getString(BUTTON_2);
			View view = ((BaseActivity) getActivity()).getInflater().inflate(
					R.layout.dialog_notice_with_two_button_checkbox, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			Button button_1 = (Button) view
					.findViewById(R.id.button_dialog_update_ok);
			Button button_2 = (Button) view
					.findViewById(R.id.button_dialog_cancel);
			checkboxButton = (CheckBox)view.findViewById(R.id.checkbox_dialog_with_two);
			dialogContent.setText(content);
			button_1.setText(buttonName1);
			button_2.setText(buttonName2);

			button_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPositiveClick();
				}
			});

			button_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onNegativeClick();
				}
			});
			
			// Fires on every change of checked state, including one made in code through
			// getCheckBox().setChecked, not just user taps.
			checkboxButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					listener.onCheckboxClick(isChecked);
					
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}

		public void setNoticeDialogListener(NoticeCheckBoxDialogListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * 应用更新提示对话框
	 * 
	 */
	public static class NoticeUpdateDialog extends DialogFragment {
		/**
		 * The only dialog here that shows the title, which it folds into a fixed heading.
		 */
		NoticeDialogListener listener;

		public static NoticeUpdateDialog newInstance(String buttonName1,
				String buttonName2, String title, String content) {
			NoticeUpdateDialog frag = new NoticeUpdateDialog();
			Bundle args = new Bundle();
			args.putString(TITLE, title);
			args.putString(CONTENT, content);
			args.putString(BUTTON_1, buttonName1);
			args.putString(BUTTON_2, buttonName2);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// set up inflater to inflate user defined view
			final String title = getArguments().getString(TITLE);
			final String content = getArguments().getString(CONTENT);
			final String buttonName1 = getArguments().getString(BUTTON_1);
			final String buttonName2 = getArguments().getString(BUTTON_2);

			View view = ((BaseActivity) getActivity()).getInflater().inflate(
					R.layout.dialog_notice_with_update_app, null);
			TextView dialogTitle = (TextView) view
					.findViewById(R.id.dialog_update_title);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_update_content);
			// A ScrollingMovementMethod lets a long content text scroll inside the TextView
			// instead of being cut off.
			dialogContent.setMovementMethod(ScrollingMovementMethod
					.getInstance());

			Button button_1 = (Button) view
					.findViewById(R.id.button_dialog_update_ok2);
			Button button_2 = (Button) view
					.findViewById(R.id.button_dialog_update_cancel);

			// The heading is two resource strings joined by three spaces, with the title appended
			// directly; for title "2.1" the result is the first string, three spaces, the second
			// string, then "2.1". A null title appends the text "null" through string
			// concatenation.
			dialogTitle.setText(getString(R.string.info_optional_update) + "   "
					+ getString(R.string.info_optional_update2) + title);

			dialogContent.setText(content);
			button_1.setText(buttonName1);
			button_2.setText(buttonName2);

			button_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPositiveClick();
				}
			});

			button_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The second label's button reports a negative choice; as elsewhere, neither
					// button dismisses the dialog itself.
					listener.onNegativeClick();
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}

		public void setNoticeDialogListener(NoticeDialogListener listener) {
			this.listener = listener;
		}
	}
}
