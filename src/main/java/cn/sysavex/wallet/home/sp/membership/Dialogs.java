package cn.sysavex.wallet.home.sp.membership;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.R;

public class Dialogs extends FragmentActivity {
	/**
	 * Set by newInstance and cleared in onCreateDialog, which inflates with the inflater of
	 * the activity currently hosting the dialog.
	 */
	private static LayoutInflater myInflater;

	/**
	 * Argument bundle keys; TITLE is stored but onCreateDialog never reads it.
	 */
	private static final String TITLE = "title";
	private static final String CONTENT = "content";
	private static final String BUTTON_1 = "button_1";
	private static final String BUTTON_2 = "button_2";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static class NoticeWMAOneBtnDialog extends DialogFragment {
		NoticeOneBtnDialogListener listener;

		/**
		 * Strings go in the argument bundle so they survive fragment recreation; the inflater
		 * cannot, so onCreateDialog takes it from the hosting activity instead.
		 */
		public static NoticeWMAOneBtnDialog newInstance(String confirm, String title, String content, LayoutInflater inflater) {
			myInflater = inflater;
			NoticeWMAOneBtnDialog frag = new NoticeWMAOneBtnDialog();
			Bundle args = new Bundle();
			args.putString(TITLE, title);
			args.putString(CONTENT, content);
			args.putString(BUTTON_1, confirm);
			frag.setArguments(args);

			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String content = getArguments().getString(CONTENT);
			String buttonTxt_1 = getArguments().getString(BUTTON_1);
			myInflater = null;
			View dialogView = getActivity().getLayoutInflater().inflate(R.layout.com_sp_membership_dialog_notice_with_one_button, null);

			TextView contentTv = (TextView) dialogView.findViewById(R.id.dialog_content);
			Button btnTv_1 = (Button) dialogView.findViewById(R.id.button_dialog_ok);

			btnTv_1.setText(buttonTxt_1);
			contentTv.setText(content);
			btnTv_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A dialog the framework restored after recreation has no listener; the
					// button then only closes it.
					if (listener != null) {
						listener.onPositiveClick();
					} else {
						dismiss();
					}
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog alertDialog = builder.create();
			// The custom view is set after show() because AlertDialog installs its own content
			// when first shown and would replace a view set earlier.
			alertDialog.show();
			alertDialog.setContentView(dialogView);
			return alertDialog;
		}

		public void setNoticeDialogListener(NoticeOneBtnDialogListener listener) {
			this.listener = listener;
		}
	}
}
