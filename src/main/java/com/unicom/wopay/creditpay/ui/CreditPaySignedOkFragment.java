/*
 * Shows the signing-success screen, whose only button opens CreditAccountInfoFragment with mark
 * "001" and then finishes the host activity.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.unicom.wopay.R;

@SuppressLint({ "ValidFragment" })
public class CreditPaySignedOkFragment extends BaseFragment {
	private Button mBtn;
	boolean hasId = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressLint("ValidFragment")
	public CreditPaySignedOkFragment(Context ctx) {
		super(ctx);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Uses the same credit-line title as the signing screen.
		fragmentSwitchListener.setTitle(R.string.credit_creditline);
		View v = inflater.inflate(R.layout.wopay_creditpay_signed_ok, null);
	    mBtn = (Button) v.findViewById(R.id.wopay_creditpay_signed_ok_btn);
	    mBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CreditAccountInfoFragment f =new CreditAccountInfoFragment(context);
				Bundle b = new Bundle();
				b.putString("mark", "001");
				f.setArguments(b);
				fragmentSwitchListener.fragmentSwitch(f);
				// Called right after the switch request, so the host activity closes once the
				// account-info fragment has been handed to fragmentSwitchListener.
				getActivity().finish();
			}
		});
		return v;
	}

}
