/*
 * An activity shell that holds a nested DialogFragment showing a notice with a single button.
 * newInstance packs the title, content and button label into the fragment's arguments bundle, and
 * onCreateDialog later reads the content and label back, inflates the notice layout through the
 * host activity's inflater and wires the button. A tap goes to the listener set through
 * setNoticeDialogListener, or closes the dialog when none was set. The inflater given to
 * newInstance lives in a static field shared by every instance until the next dialog is created.
 */
package com.sp_32002000.zhongjinghuitong.dialog;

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

import com.sp_32002000.zhongjinghuitong.R;

/**
 * Hosts NoticeOneBtnDialog; the inflater passed to newInstance is kept in a static field until the dialog is
 * created.
 */
public class Dialogs extends FragmentActivity {
    private static LayoutInflater myInflater;
    /**
     * Argument keys: newInstance writes under them and onCreateDialog reads under them, so both
     * sides must use these same constants.
     */
    private static final String CONTENT = "content";
    private static final String TITLE = "title";
    private static final String BUTTON_1 = "button_1";
    private static final String BUTTON_2 = "button_2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Declared static so the framework can re-create it from the saved arguments without an outer
     * activity instance.
     */
    public static class NoticeOneBtnDialog extends DialogFragment {
        /**
         * Null until setNoticeDialogListener is called; it is not kept in the arguments bundle.
         */
        NoticeOneBtnDialogListener listener;

        public static NoticeOneBtnDialog newInstance(String buttonName, String title,
                                                     String content, LayoutInflater inflater) {
            // Static field, cleared in onCreateDialog, which uses the host activity's inflater.
            myInflater = inflater;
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
            // getArguments is only non-null when the fragment came from newInstance; a fragment
            // built directly would throw here.
            String content = getArguments().getString(CONTENT);
            String buttonName = getArguments().getString(BUTTON_1);
            myInflater = null;

            // Inflated with no parent, so the layout's root layout parameters are not applied.
            View view = getActivity().getLayoutInflater().inflate(R.layout.com_sp_32002000_dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            Button button_1 = (Button) view.findViewById(R.id.button_dialog_ok);
            button_1.setText(buttonName);
            dialogContent.setText(content);
            button_1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A dialog the framework restored after recreation has no listener; the button
                    // then only closes it.
                    if (listener != null) {
                        listener.onPositiveClick();
                    } else {
                        dismiss();
                    }
                }
            });

            // show() runs the AlertDialog's own content setup, so setContentView has to come after
            // it for the inflated view to replace that content.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * onPositiveClick is called without dismiss(), so a listener that wants the dialog gone
         * must close it itself.
         */
        public void setNoticeDialogListener(NoticeOneBtnDialogListener listener) {
            this.listener = listener;
        }

    }
}
