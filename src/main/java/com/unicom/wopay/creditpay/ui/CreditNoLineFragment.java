/*
 * Shows the no-credit-line page and offers login to users who are not logged in. onCreateView
 * finds four section layouts and shows the login button only when the stored login state is not 1.
 * Tapping the button opens a top-anchored LoginDialog carrying an Intent for MainActivity with
 * "goto" set to 2, and any previously shown dialog is dismissed first.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.main.view.MainActivity;

@TargetApi(11)
@SuppressLint({"NewApi", "ValidFragment"})
public class CreditNoLineFragment extends BaseFragment implements OnClickListener{
	
	
	// Looked up in onCreateView; no click listeners are attached to them here.
	LinearLayout moivell,perchasell,mallll,groupll;
	Button go;
	//登录dialog
	LoginDialog loginDialoger = null;
	Intent intent = null;
	public CreditNoLineFragment(Context ctx) {
		super(ctx);
	}
	
	public CreditNoLineFragment() {}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Asks for the soft keyboard to be visible on this window when the page is created.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		fragmentSwitchListener.setTitle(R.string.credit_title_creditnoline);
		View v= inflater.inflate(R.layout.wopay_creditpay_noline, null);
		
		moivell = (LinearLayout)v.findViewById(R.id.credit_noline_moive_ll);
		perchasell = (LinearLayout)v.findViewById(R.id.credit_noline_perchase_ll);
		mallll = (LinearLayout)v.findViewById(R.id.credit_noline_mall_ll);
		groupll = (LinearLayout)v.findViewById(R.id.credit_noline_group_ll);
		
		go = (Button)v.findViewById(R.id.credit_noauth_goto_login_iv);
		// The button's visibility follows getLoginState, but the tap checks getIsLogin separately;
		// if that reports logged in, the tap does nothing.
		if (myPrefs.getLoginState()==1) {
			go.setVisibility(View.GONE);
		} else {
			go.setVisibility(View.VISIBLE);
			go.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					if (!myPrefs.getIsLogin()) {
						Intent intent = new Intent(context, MainActivity.class);//登录dialog
						intent.putExtra("goto", 2);
						showLoginDialog(intent);
					}
				}
			});
		}
		
		
		return v;
	}
	// Closing first means only one LoginDialog is held at a time. The intent is handed to the
	// dialog rather than started here.
	private void showLoginDialog(Intent itt){
		closeLoginDialog();
    	loginDialoger = new LoginDialog(this.getActivity(), R.style.myCommonDimDialog,R.style.dialog_top_anim,Gravity.TOP,true,itt);
    	loginDialoger.show();
	}
	
	// Dismisses without clearing the reference; the next showLoginDialog replaces it.
	private void closeLoginDialog(){
    	if(loginDialoger != null){
    		loginDialoger.dismiss();
    	}
    }

	// Does nothing; the login button uses its own anonymous listener instead.
	@Override
	public void onClick(View v) {
	}
}
