/*
 * Shows the credit account summary: amount due, spendable credit and installment credit, with
 * different panels depending on whether a bank card is bound. Data is requested from mWcp.get_XY03
 * when the activity is created and again on each REFRESH message, which a pull-down on the scroll
 * view or a call to refresh() triggers. The response arrives through bindView, which fills in the
 * amounts, saves the customer number and then calls loadData. The userNo, mPhone and custNo values
 * set there are passed in Bundles to the bind-card, transaction-list and unpaid-bill fragments
 * that clicks open.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

@SuppressLint({ "ValidFragment", "NewApi" }) public class CreditAccountInfoFragment extends BaseFragment implements OnUiResponseListener,View.OnClickListener {
	
	
	private static final int REFRESH = 100;
	//声明绑定业务类型
	private static String BUSSINESS_TYPE ="01";
	
	RelativeLayout authRl,tranRl,unpayRl;
	
	//待激活更新
	LinearLayout activeInstallLL,noactiveInstallLL, refreshLL;
	
	ImageView split_Line;
	
	/**
	 * 用来显示分期额度控件，有激活，未激活两种状态
	 */
	TextView installCanUse,creditCanUse,creditShouldPay;
	
	// These stay null until a successful bindView has run; toBindCard and onClick pass whatever
	// values they hold at click time.
	String mPhone,userNo, custNo, isRealName;
	ScrollView scV;
	Button toactive;
	TextView noactiveInstall;

	
	@Override
	public void closeLoadingProgressDialog() {
	
		// Does nothing when the fragment is detached; the host activity must be a
		// CreditPayActivity or the cast throws.
		if(getActivity()!=null){
			((CreditPayActivity)getActivity()).closeLoadingDialog();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Unlike a REFRESH, the first load shows no loading dialog. With no network, only the
		// toast from hasNetWork appears.
		if (hasNetWork(this) && getActivity()!=null) {
			String phone = Tools.deleteSpace(myPrefs.getMobile()); 
			String id = myPrefs.getUserInfo().get_201111();
			String signedStatus = String.valueOf(myPrefs.getCreditState());
			
			mWcp.get_XY03(phone, id, BUSSINESS_TYPE, signedStatus, this);
		}
	}

	public CreditAccountInfoFragment(Context ctx) {
		super(ctx);
		
	}

	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentSwitchListener.setTitle(R.string.credit_creditline);

		View v = inflater.inflate(R.layout.wopay_credit_pay_account_info, null);

		refreshLL = (LinearLayout) v.findViewById(R.id.credit_account_refresh_ll);

		toactive = (Button) v.findViewById(R.id.credit_intall_toactive_bindcard_tv);

		toactive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				toBindCard();

			}
		});

		noactiveInstallLL = (LinearLayout) v
				.findViewById(R.id.credit_account_install_noactive_ll);
		noactiveInstallLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				toBindCard();

			}
		});

		noactiveInstall = (TextView) v.findViewById(R.id.credit_install_line_val_tv);

		activeInstallLL = (LinearLayout) v
				.findViewById(R.id.credit_line_top_nobind_ll2);

		
		creditCanUse = (TextView) v.findViewById(R.id.credit_can_use_line_val_tv);
		
		creditShouldPay = (TextView) v.findViewById(R.id.credit_pay_back_line_val_tv);
		
		installCanUse = (TextView) v
				.findViewById(R.id.credit_intall_can_use_val_tv);
		scV = (ScrollView) v.findViewById(R.id.credit_account_scroll_scview);

		scV.setOnTouchListener(new View.OnTouchListener() {

			int nx;
			int ny;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					MyLog.v("now", event.getX() + "");
					ny = (int) event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A downward drag of more than 35 pixels from the touch-down point pulls the
					// content down and shows the refresh bar; a shorter drag snaps back to the top
					// and hides the bar.
					if (event.getY() - ny > 35) {
						v.scrollTo(0, v.getScrollY() - (int) (event.getY() - ny));
						refreshLL.setVisibility(View.VISIBLE);
					} else {
						v.scrollTo(0, 0);
						refreshLL.setVisibility(View.GONE);
					}

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Releasing past the same threshold posts REFRESH; for example, down at y=100
					// and up at y=150 is a 50-pixel drag, which is above 35 and reloads. Returning
					// false lets the ScrollView still handle every event.
					if (event.getY() - ny > 35) {
						v.scrollTo(0, v.getScrollY() - (int) (event.getY() - ny));
						refreshLL.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(REFRESH);
					} 
				}

				return false;
			}
		});

		split_Line = (ImageView) v.findViewById(R.id.imageView3_3);
		authRl = (RelativeLayout) v.findViewById(R.id.credit_bank_card_auth_rl);
		tranRl = (RelativeLayout) v.findViewById(R.id.credit_trans_record_rl);
		unpayRl = (RelativeLayout) v.findViewById(R.id.credit_account_unpay_bill_rl);
		authRl.setOnClickListener(this);
		tranRl.setOnClickListener(this);
		unpayRl.setOnClickListener(this);
		
				

		return v;
	}
	
	private void toBindCard() {
		
		CreditBindCardFragment frag1 = new CreditBindCardFragment(getActivity());
		Bundle b = new Bundle();
		b.putString("userNo", userNo);
		b.putString("mPhone", mPhone);
		b.putString("custNo", custNo);
		frag1.setArguments(b);
		fragmentSwitchListener.fragmentSwitch(frag1);
	}

	// Created with the Looper of the thread that constructs the fragment, so REFRESH messages from
	// touch and from refresh() are handled on that thread.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case REFRESH:
				if (hasNetWork(CreditAccountInfoFragment.this) && getActivity()!=null) {
					((CreditPayActivity)getActivity()).showLoadingDialog();
					String phone = Tools.deleteSpace(myPrefs.getMobile());
					String id = myPrefs.getUserInfo().get_201111();
					String signedStatus = String.valueOf(myPrefs.getCreditState());
					mWcp.get_XY03(phone, id, BUSSINESS_TYPE, signedStatus,
							CreditAccountInfoFragment.this);
				}

				break;
			}
		};
	};
	
	public void refresh(){
		handler.sendEmptyMessage(REFRESH);
		
	}
	
	
	// 给变量赋值
		private void loadData() {

			// Needs arguments that contain a mark key. Mark 002 takes the phone and user number
			// from the arguments and 001 takes them from preferences; any other mark leaves both
			// fields unchanged.
			if(getActivity()!=null && getArguments().containsKey("mark")){
				if (getArguments().getString("mark").equals("002")) {
					mPhone = getArguments().getString("mPhone");
					userNo = getArguments().getString("userNo");
				}
				if (getArguments().getString("mark").equals("001")) {
					userNo = myPrefs.getUserNumber();
					mPhone = Tools.deleteSpace(myPrefs.getMobile());
	
				}
			}
			
		}

	
	// 判断是否绑定过银行卡
		private boolean isBindcard() {
			// Copies the user info's get_201107() value into preferences, then treats only "1" as
			// a bound card.
			myPrefs.setAppRove(myPrefs.getUserInfo().get_201107());
			return myPrefs.getAppRove().equals("1") ? true : false;
		}

		@Override
		public void showToast(String tip) {

			Toast tos = Toast.makeText(context, tip, Toast.LENGTH_LONG);
			tos.setGravity(Gravity.CENTER, 0, 0);
			tos.show();
		}
		/*
		 *账户首页
		 * 征信授权，未开通和已开通
		 * 额度
		 */
		@SuppressLint("NewApi") @Override
		public void bindView(HashMap<String, String> map) {

			
			refreshLL.setVisibility(View.GONE);
			
			// A result code other than "0" only shows the returned reason; the fields and views
			// keep their previous values.
			if(!map.get("return_resultcode").equals("0")){
				showToast(map.get("return_reason"));
				
			}else{
				custNo = map.get("201117");
				
				//保存客户号
				myPrefs.setCreditCustomerNo(custNo);
				
				//自己期账单
				BigDecimal cts = new BigDecimal(map.get("201113"));
				// Rounded half-up to two places, so "12.345" becomes 12.35; zero or negative
				// amounts are shown as 0.00元.
				cts = cts.setScale(2, BigDecimal.ROUND_HALF_UP);
				DecimalFormat df = new DecimalFormat("0.00");
				if(cts.compareTo(new BigDecimal("0.00"))==1){
					creditShouldPay.setText(df.format(cts)+"元");
				}else{
					creditShouldPay.setText("0.00"+"元");
				}
			
				
				
				//未开通分期总额度
				BigDecimal noactive = new BigDecimal(map.get("201119"));
				noactive = noactive.setScale(2,BigDecimal.ROUND_HALF_UP);
				noactiveInstall.setText(noactive.toString()+"元");
				
				//可消费额度
				BigDecimal iused = new BigDecimal(map.get("201106"));
				iused = iused.setScale(2,BigDecimal.ROUND_HALF_UP);
				creditCanUse.setText(iused.toString()+"元");
				
				//已开通分期可用总额度
				BigDecimal b201119 = new BigDecimal(map.get("201119"));
				b201119 = b201119.setScale(2,BigDecimal.ROUND_HALF_UP);
				installCanUse.setText(b201119.toString()+"元");
				
				// A bound card hides the authorization row and split line and shows the activated
				// panel; an unbound card does the reverse.
				if (isBindcard()) {
					split_Line.setVisibility(View.GONE);
					authRl.setVisibility(View.GONE);
					noactiveInstallLL.setVisibility(View.GONE);
					activeInstallLL.setVisibility(View.VISIBLE);

				} else {
					authRl.setVisibility(View.VISIBLE);
					split_Line.setVisibility(View.VISIBLE);
					activeInstallLL.setVisibility(View.GONE);
					noactiveInstallLL.setVisibility(View.VISIBLE);
				}
				// Runs after the views are filled, so userNo and mPhone are set only once a
				// response succeeds.
				loadData();
			}
			
			
			
		}

		@Override
		public void onClick(View v) {
			// 征信授权跳转，不需要网络
			if (v.getId() == R.id.credit_bank_card_auth_rl) {
				toBindCard();
			}
			// 交易记录
			if (v.getId() == R.id.credit_trans_record_rl) {
				if (hasNetWork(tranRl)) {
					Bundle bundle = new Bundle();
					bundle.putString("userNo", userNo);

					CreditTransListFragment tran = new CreditTransListFragment(context);
					tran.setArguments(bundle);
					fragmentSwitchListener.fragmentSwitch(tran);
				}
			}
			// 未出账单
			if (v.getId() == R.id.credit_account_unpay_bill_rl) {
				if (hasNetWork(unpayRl)) {
					Bundle bundl = new Bundle();
					bundl.putString("custNo", custNo);

					CreditUnpayListFragment unpay = new CreditUnpayListFragment(context);
					unpay.setArguments(bundl);

					
					fragmentSwitchListener.fragmentSwitch(unpay);
							
				}
			}
		}
		
}
