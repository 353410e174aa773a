/*
 * Shows why a credit signing failed and offers cancel or retry. Cancel finishes the whole
 * activity. Retry sends a sign request through mWcp, with the inner listener receiving the result.
 * A failure result replaces this screen with a fresh instance carrying the new reason. Success
 * stores a returned value as the login phone and moves to the signed-ok fragment.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MySharedPreferences;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class CreditPaySignedFailFragment extends BaseFragment {
	/**
	 * Business type passed on every retry sign request, together with the fixed "0" argument.
	 */
	private static String BUSSINESS_TYPE = "01";
	private Button mCancelBtn;
	private String mPhone;
	private String mId;
	private Button mTryBtn;
	private TextView mTip;
	boolean hasId = false;

	SignRequestResponseListener signrequestListener = new SignRequestResponseListener();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressLint("ValidFragment")
	public CreditPaySignedFailFragment(Context ctx) {
		super(ctx);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentSwitchListener.setTitle(R.string.credit_creditline);
		View view = inflater.inflate(R.layout.wopay_creditpay_signed_fail,
				null);
        // The arguments must exist and supply mphone, mId and return_reason.
        mPhone = getArguments().getString("mphone");
        mId = getArguments().getString("mId");

        mTip = (TextView) view
                .findViewById(R.id.wopay_creditpay_signed_failreason_tip);
        mTip.setText(getArguments().getString("return_reason"));

        mCancelBtn = (Button) view
                .findViewById(R.id.wopay_creditpay_signed_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        mTryBtn = (Button) view
                .findViewById(R.id.wopay_creditpay_signed_retry_btn);
        mTryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWcp.sendSignRequest(
                        mPhone, mId, BUSSINESS_TYPE,"0", signrequestListener);
            }
        });
		return view;
	}

	/**
	 * Casts context to CreditPayActivity, so this listener needs that activity as host.
	 */
	class SignRequestResponseListener implements OnUiResponseListener {
		@Override
		public void closeLoadingProgressDialog() {
			((CreditPayActivity)context).closeLoadingDialog();
		}

		@Override
		public void showToast(String tip) {
			// Closes the loading dialog before toasting, so the failure path in bindView closes it
			// a second time.
			closeLoadingProgressDialog();
			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void bindView(HashMap<String, String> map) {
			closeLoadingProgressDialog();
			// On failure, a new failure fragment replaces this one. Its arguments carry the
			// phone, id and new return_reason.
			if (!map.get("return_resultcode").equals("0")) {
				showToast(map.get("return_reason"));
				CreditPaySignedFailFragment frag = new CreditPaySignedFailFragment(
                        context);
				Bundle bundle = new Bundle();
				bundle.putString("mphone", mPhone);
				bundle.putString("mId", mId);
				bundle.putString("return_reason", map.get("return_reason"));
				frag.setArguments(bundle);
				fragmentSwitchListener.fragmentSwitch(frag);
			} else {
                // Saves the value under key 201101 of the result map as the login phone before
                // switching to the signed-ok screen.
                MySharedPreferences share = new MySharedPreferences(context);
                share.setLoginPhone(map.get("201101"));

				MyApplication application = new MyApplication();
				CreditPaySignedOkFragment frag = new CreditPaySignedOkFragment(
                        context);
                fragmentSwitchListener.fragmentSwitch(frag);
			}
		}
	};
}
