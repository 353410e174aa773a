/*
 * Shows a one-button notice whose text comes from a string resource id, and passes the button
 * click to a NoticeDialogListener. newInstance stores the id in the fragment arguments and sets
 * the listener. onCreateDialog later reads the id back and inflates the layout through
 * getInflater, which caches the application on first use.
 */
package cn.sysavex.wallet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;

public class BaseDialogFragment extends DialogFragment {
	
	/**
	 * Held only in a field and not in the arguments, so a fragment rebuilt by the system gets its
	 * message back but not this listener.
	 */
	private NoticeDialogListener dialogListener;
	public SysavexApplication application;
	
	public static BaseDialogFragment newInstance(int msg,NoticeDialogListener listener) {
    	BaseDialogFragment frag = new BaseDialogFragment();
    	frag.setDialogListener(listener);
        Bundle args = new Bundle();
        args.putInt("msg", msg);
        frag.setArguments(args);
        return frag;
    }
	
    public void setDialogListener(NoticeDialogListener listener) {
    	dialogListener =  listener;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog){
    	super.onDismiss(dialog);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// msg is a resource id, so setText(int) looks it up as a string; an id with no matching
    	// string throws Resources.NotFoundException.
    	final int msg = getArguments().getInt("msg");
        View view = getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
        TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
        dialogContent.setText(msg);
        Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
        
        dialogOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only notifies the listener; nothing here dismisses the dialog, so the
				// listener must do that if it is wanted.
				dialogListener.onPositiveClick();
			}
		});

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.create();
        // show() must come first because it runs the dialog's creation, which installs
        // AlertDialog's own layout; setContentView afterwards replaces that with the inflated
        // view, and in the reverse order the alert layout would overwrite it.
        dialog.show();
        dialog.setContentView(view);
        return dialog;
    }
    
    /**
     * Caches the application on first call. The fragment must be attached to an activity whose
     * application is a SysavexApplication.
     */
    public LayoutInflater getInflater(){
    	if(application == null){
    		application = (SysavexApplication) getActivity().getApplication();
    	}
    	return application.getInflater();
    }
}
