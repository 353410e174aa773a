/*
 * Collects a card to bind. It fetches a bank list from the server and lets the user pick a bank
 * and type a card number. When the credit layout is visible, the user also enters an expiry month
 * and a CVV2, and the server is then asked to check the card. The bank list flows from loadData
 * through bindView into list and mAdapter, and a row tap copies the bank codes into bankCood,
 * bankNum and productNum. Four text watchers re-check the other inputs on each edit and enable
 * Next only when everything they require is filled. Next runs checkValue, then the card check,
 * whose reply in CheckLineRequestListener either shows an error in mErrorTip or opens the confirm
 * fragment with all collected values.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.creditpay.adapter.CreditBankAdapter;
import com.unicom.wopay.creditpay.bean.XY10Bean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.CreditRequestXMLBuild;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * The fragment's own OnUiResponseListener methods do little; card-check replies go to
 * checklineListener instead, which closes the loading dialog and acts on the result.
 */
@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class CreditBindCardFragment extends BaseFragment implements
		OnUiResponseListener, View.OnClickListener, View.OnTouchListener {

	String TAG = CreditBindCardFragment.class.getSimpleName();
	private Button bankBtn;// 选择银行卡
	private MyEditText mCardId;// 卡号
	private EditText mCVV2;// 验证码
	private Dialog CVV2Dialog;
	private ImageButton mCloseBtn;// 验证码弹出页的关闭按钮
	private ImageButton cvv2Image;// cvv2的提示按钮
	private TextView mErrorTip;// 错误提示信息
	private Button mNextBtn;// 下一步按钮
	private String mPhone;// 手机号
	private Button mDate;// 有效日期
	private String cardid;
	private LinearLayout credit_bind_card_of_credit_ll;// 信用卡的有效期、验证码和日期的布局

	int screenW;
	int pageSize = 1;
	int pageNO = 0;

	private ListView listView;// 银行列表
	private ArrayList<XY10Bean> list;
	private CreditBankAdapter mAdapter;
	// Starts at -1 so that the first switchTab(0) call differs from it and runs.
	int currIndex = -1;

	// bankCood, bankNum and productNum are filled only by itemClickListener from the tapped row;
	// they stay null until a bank is picked and are passed on unchanged to the card check and the
	// next fragment.
	String bankCood;// 银行编号
	String bankNum;
	String productNum;// 商户产品编号

	CheckLineRequestListener checklineListener = new CheckLineRequestListener();
	private String userNo;
	String mbandType;
	// Rewritten by every text watcher with the card number stripped of spaces; checkValue strips
	// the number again into its own local variable.
	String cardNo;
	String custNo;

	public CreditBindCardFragment() {
		super();
	}

	public CreditBindCardFragment(Context ctx) {
		super(ctx);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getArguments() must be non-null here; a missing key leaves its field null, and that null
		// is forwarded to later requests and fragments as is.
		userNo = getArguments().getString("userNo");
		mPhone = getArguments().getString("mPhone");
		custNo = getArguments().getString("custNo");

		fragmentSwitchListener.setTitle(R.string.credit_title_creditbindcard);
		View v = inflater.inflate(R.layout.wopay_creditpay_bind_bank_card, null);
		mErrorTip = (TextView) v.findViewById(R.id.credit_bind_card_err_tip);
		screenW = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		bankBtn = (Button) v.findViewById(R.id.credit_bind_bank_image);
		bankBtn.setOnClickListener(this);
		// Initial texts are set before each watcher is added, so no watcher fires during setup;
		// this matters because the watchers read credit_bind_card_of_credit_ll, which is looked up
		// only further down.
		bankBtn.setText(R.string.wopay_creditpay_select_bank_card_tip);
		bankBtn
				.setTextColor(getResources().getColor(R.color.wopay_creditpay_c6_c6_c6));
		bankBtn.addTextChangedListener(new BankTextWatcher(bankBtn, false));

		mCardId = (MyEditText) v.findViewById(R.id.credit_bindcard_cardid);
		mCardId.setText("");
		mCardId.setRule(3);
		mCardId.setOnClickListener(this);
		mCardId.addTextChangedListener(new BankcardTextWatcher(mCardId, false));

		mCVV2 = (EditText) v.findViewById(R.id.credit_bind_bank_CVV2_edit);
		mCVV2.setOnClickListener(this);
		mCVV2.addTextChangedListener(new CVV2TextWatcher(mCVV2, false));

		mNextBtn = (Button) v.findViewById(R.id.credit_next_done_btn);
		mNextBtn.setOnClickListener(this);
		// Next starts disabled; only the text watchers enable it, and they re-attach this fragment
		// as its click listener at the same time.
		mNextBtn.setEnabled(false);

		cvv2Image = (ImageButton) v.findViewById(R.id.credit_bind_cvv2_image);
		cvv2Image.setOnClickListener(this);

		mDate = (Button) v.findViewById(R.id.credit_bind_bank_date);
		// Touches on the date button open the month picker in onTouch, which returns true for
		// every event and so consumes the touch.
		mDate.setOnTouchListener(this);
		mDate.setOnClickListener(this);
		mDate.setText("");
		mDate.addTextChangedListener(new DateTextWatcher(mDate, false));

		credit_bind_card_of_credit_ll = (LinearLayout) v
				.findViewById(R.id.credit_bind_card_of_credit_ll);

		listView = (ListView) v.findViewById(R.id.credit_bank_listview);
		listView.setOnItemClickListener(itemClickListener);
		// The same list object is shared with mAdapter: bindView appends to it, and the bank
		// button clears it before reloading.
		list = new ArrayList<XY10Bean>();
		mAdapter = new CreditBankAdapter(context);
		mAdapter.setData(list);
		listView.setAdapter(mAdapter);

		mbandType = "A01";
		// The first bank list load starts as soon as the view is built, using the band type just
		// set.
		loadData();
		switchTab(0);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the number fires BankcardTextWatcher, which sees empty text and disables Next,
		// so the number must be typed again on return to this page.
		mCardId.setText("");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void closeLoadingProgressDialog() {

	}

	@Override
	public void showToast(String tip) {
		Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 请求列表接口
	 */
	public void loadData() {
		// No request is made without an attached activity or a network; the loading dialog is then
		// never shown, so nothing needs closing.
		if (getActivity() == null || !hasNetWork(this)) {
			return;
		}
		((CreditPayActivity) getActivity()).showLoadingDialog();
		String url = RequestUrlBuild.GetXML_XY10(getActivity());
		String xml = CreditRequestXMLBuild.GetXML_XY10(context, userNo, "0",
				"2", mbandType, "");
		MyLog.e(TAG, "url=" + url);
		MyLog.e(TAG, "xml=" + xml);
		XMLHttpClient req = new XMLHttpClient(context, 1, url, xml,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						// The reply can arrive after the fragment is detached; returning early
						// avoids casting a null activity.
						if (getActivity() == null) {
							return;
						}
						((CreditPayActivity) getActivity())
								.closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						bindView(bean);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) {
							return;
						}
						((CreditPayActivity) getActivity())
								.closeLoadingDialog();
						showToast("网络好像不给力");
					}
				});

		// Tagging with TAG groups this fragment's requests in the application's queue.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	// Turns each result row into an XY10Bean by copying keys 201101 to 201109, and appends them to
	// list without clearing it first, so a caller that reloads must empty list beforehand, as the
	// bank button does. A null or empty reply leaves list and the adapter unchanged.
	private void bindView(ResponceXmlBean bean) {
		if (bean != null && bean.getResults() != null
				&& bean.getResults().size() > 0) {
			ArrayList<HashMap<String, String>> results = bean.getResults();
			for (HashMap<String, String> map : results) {
				XY10Bean o = new XY10Bean();
				o.set_201101(map.get("201101"));
				o.set_201102(map.get("201102"));
				o.set_201103(map.get("201103"));
				o.set_201104(map.get("201104"));
				o.set_201105(map.get("201105"));
				o.set_201106(map.get("201106"));
				o.set_201107(map.get("201107"));
				o.set_201108(map.get("201108"));
				o.set_201109(map.get("201109"));
				list.add(o);
			}
		}
		if (list != null && list.size() > 0) {
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 切换动画
	 * 
	 * @param idx
	 */
	private void switchTab(int idx) {
		// Builds a horizontal translation from currIndex to idx in half-screen steps and records
		// idx; for the first call, from -1 to 0, the offset runs from -screenW/2 to 0. A repeat
		// call with the same index does nothing.
		if (idx != currIndex) {
			Animation animation = new TranslateAnimation(currIndex
					* (screenW / 2), (screenW / 2) * idx, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			currIndex = idx;
		}
	}

	/**
	 * 验证码提示弹出框
	 * 
	 * @param cancelAble
	 */
	public void showCVV2Dialog(Boolean cancelAble) {
		// The dialog is built once and reused, so cancelAble only takes effect on the first call;
		// later calls just show it again if it is hidden.
		if (CVV2Dialog == null) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.wopay_creditpay_bind_bank_card_dialog, null);
			View layout1 = v
					.findViewById(R.id.credit_bind_bank_card_dialog);
			mCloseBtn = (ImageButton) v.findViewById(R.id.credit_cvv2_close_btn);
			mCloseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Dismissing rather than discarding the dialog lets the same instance be shown
					// on the next tap of the hint button.
					CVV2Dialog.dismiss();
				}
			});
			CVV2Dialog = new Dialog(getActivity(), R.style.myFullHeightDialog);
			CVV2Dialog.setCancelable(cancelAble);
			CVV2Dialog.setContentView(layout1);
		}
		if (!CVV2Dialog.isShowing()) {
			CVV2Dialog.show();
		}
	}

	/**
	 * 卡号check
	 * 
	 * @return
	 */
	private boolean checkValue() {
		boolean result = false;
		String cardNo = Tools.deleteSpace(mCardId.getText().toString());
		// Spaces are removed before counting, so "1234 5678 9012 3456" counts as 16 characters and
		// passes, while 15 characters fail and put the card error text into mErrorTip. Only the
		// length is checked.
		if (!TextUtils.isEmpty(cardNo) && cardNo.length() >= 16) {
			result = true;
		} else {
			mErrorTip.setText(getActivity().getString(
					R.string.credit_bind_add_bank_card_error));
		}
		return result;
	}

	/**
	 * 绑定卡监听
	 */
	@Override
	public void onClick(View v) {
		// 验证码提示弹出框
		if (v.getId() == R.id.credit_bind_cvv2_image) {
			showCVV2Dialog(false);
		}

		// 银行选择框
		if (v.getId() == R.id.credit_bind_bank_image) {
			// Clearing and refreshing before the reload keeps rows from an earlier load off the
			// screen and stops bindView from appending the new rows to the old ones.
			list.clear();
			mAdapter.notifyDataSetChanged();
			loadData();
			listView.setVisibility(View.VISIBLE);
		}

		// 页面下一步
		if (v.getId() == R.id.credit_next_done_btn) {
			// The check runs only after the length test and a network test; it sends the
			// space-free number, the chosen bank code and custNo, and its reply arrives in
			// checklineListener.
			if (checkValue()) {
				if (AndroidTools.isNetworkConnected(getActivity())) {
					mWcp.getCreditpCheckBankCard(Tools.deleteSpace(mCardId
							.getText().toString()), bankCood, custNo,
							checklineListener);
				} else {
					showToast("网络好像不给力");
				}
			}
		}
	}

	class CheckLineRequestListener implements OnUiResponseListener {

		@Override
		public void closeLoadingProgressDialog() {
			if (getActivity() != null) {
				((CreditPayActivity) getActivity()).closeLoadingDialog();
			}
		}

		@Override
		public void showToast(String tip) {
			Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void bindView(HashMap<String, String> map) {
			// Codes are tested in order. "-0" shows the generic card error, and any code other
			// than "0" shows the server's reason. A 201101 of "0" shows the 201102 message;
			// otherwise the confirm page opens. The map must carry return_resultcode, and 201101
			// when that code is "0".
			if (map.get("return_resultcode").equals("-0")) {
				mErrorTip.setText(getActivity().getString(
						R.string.credit_bind_add_bank_card_error));
			} else if (!map.get("return_resultcode").equals("0")) {
				mErrorTip.setText(map.get("return_reason"));
			} else if (map.get("201101").equals("0")) {
				mErrorTip.setText(map.get("201102"));
			} else {
				CreditConfirmCardMessageFragment frag = new CreditConfirmCardMessageFragment(
						getActivity());
				Bundle b = new Bundle();
				b.putString("credit_cardType", map.get("201103"));
				b.putString("credit_userName", map.get("201109"));
				b.putString("credit_idCard", map.get("201110"));
				b.putString("credit_bankName", bankBtn.getText().toString());
				// The number is kept as typed, spaces included, unlike the space-free number sent
				// in the check.
				cardid = mCardId.getText().toString();
				b.putString("credit_cardId", cardid);
				b.putString("mPhone", mPhone);
				b.putString("userNo", userNo);
				b.putString("productNum", productNum);
				b.putString("bankCood", bankCood);
				b.putString("bankNum", bankNum);
				// Date and CVV2 are passed even when empty, as they are while the credit layout is
				// hidden.
				b.putString("mDate", mDate.getText().toString());
				b.putString("mCVV2", mCVV2.getText().toString());
				frag.setArguments(b);
				fragmentSwitchListener.fragmentSwitch(frag);
			}
		}
	}

	/**
	 * 重置银行卡选择和输入
	 * 
	 * @param resid
	 */
	private void changePage(int resid) {
		// Putting the bank button back to its prompt and clearing the number and CVV2 fires their
		// watchers, which then disable Next.
		bankBtn.setText(R.string.wopay_creditpay_select_bank_card_tip);
		bankBtn
				.setTextColor(getResources().getColor(R.color.wopay_creditpay_c6_c6_c6));
		mCardId.setText("");
		mCVV2.setText("");
	}

	// true hides the expiry and CVV2 layout, false shows it; the bank and card watchers branch on
	// that visibility to decide whether date and CVV2 are required.
	private void showCreditcardInfo(boolean b) {
		if (b) {
			credit_bind_card_of_credit_ll.setVisibility(View.GONE);
		} else {
			credit_bind_card_of_credit_ll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bindView(HashMap<String, String> map) {
	}

	/**
	 * 选银行点击list事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Setting the bank text fires BankTextWatcher, which re-evaluates Next with the new
			// bank; the list stays hidden until the bank button is tapped again.
			bankBtn.setText(mAdapter.getItem(position).get_201104());
			bankCood = mAdapter.getItem(position).get_201101();
			bankNum = mAdapter.getItem(position).get_201102();
			productNum = mAdapter.getItem(position).get_201106();
			listView.setVisibility(View.GONE);
		}
	};

	class BankTextWatcher implements TextWatcher {
		private TextView mTextView;
		private boolean onlyColor;

		public BankTextWatcher(TextView mTextView, boolean onlyColor) {
			this.mTextView = mTextView;
			this.onlyColor = onlyColor;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every watcher in this fragment is built with onlyColor false, so this branch always
			// runs here.
			if (!onlyColor) {
				cardNo = Tools.deleteSpace(mCardId.getText().toString());
				// With the credit layout hidden, a non-blank bank text in s and a card number are
				// enough to enable Next.
				if (credit_bind_card_of_credit_ll.getVisibility() == View.GONE) {
					if (s.toString().trim().length() > 0
							&& cardNo.length() > 0) {
						mNextBtn.setOnClickListener(CreditBindCardFragment.this);
						mNextBtn.setEnabled(true);
					} else {
						mNextBtn.setEnabled(false);
						mNextBtn.setOnClickListener(null);
					}
				}

				// With the layout visible, the date and CVV2 must also be non-empty; the two
				// branches never both apply, since visibility is read once per branch.
				if (credit_bind_card_of_credit_ll.getVisibility() == View.VISIBLE) {
					if (s.toString().trim().length() > 0
							&& Tools.deleteSpace(mCardId.getText().toString()).length() > 0
							&& mDate.getText().toString().length() > 0
							&& mCVV2.getText().toString().length() > 0) {

						mNextBtn.setOnClickListener(CreditBindCardFragment.this);
						mNextBtn.setEnabled(true);
					} else {
						mNextBtn.setEnabled(false);
						mNextBtn.setOnClickListener(null);
					}
				}
			}
		}
	}

	class BankcardTextWatcher implements TextWatcher {
		private TextView mTextView;
		private boolean onlyColor;

		public BankcardTextWatcher(TextView mTextView, boolean onlyColor) {
			this.mTextView = mTextView;
			this.onlyColor = onlyColor;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!onlyColor) {
				cardNo = Tools.deleteSpace(mCardId.getText().toString());
				if (credit_bind_card_of_credit_ll.getVisibility() == View.GONE) {
					// Here s is the card number, and the bank counts as chosen when the button
					// text differs from this literal.
					if (s.toString().trim().length() > 0
							&& !bankBtn.getText().toString().equals("银行卡开户行")) {
						mNextBtn.setOnClickListener(CreditBindCardFragment.this);
						mNextBtn.setEnabled(true);
					} else {
						mNextBtn.setEnabled(false);
						mNextBtn.setOnClickListener(null);
					}
				}

				if (credit_bind_card_of_credit_ll.getVisibility() == View.VISIBLE) {
					if (s.toString().trim().length() > 0
							&& !bankBtn.getText().toString().equals("银行卡开户行")
							&& mDate.getText().toString().length() > 0
							&& mCVV2.getText().toString().length() > 0) {

						mNextBtn.setOnClickListener(CreditBindCardFragment.this);
						mNextBtn.setEnabled(true);
					} else {
						mNextBtn.setEnabled(false);
						mNextBtn.setOnClickListener(null);
					}
				}
			}
		}
	}

	// Unlike the other watchers, this one ignores the credit layout visibility. It needs a chosen
	// bank, the card number and the date.
	class CVV2TextWatcher implements TextWatcher {
		private TextView mTextView;
		private boolean onlyColor;

		public CVV2TextWatcher(TextView mTextView, boolean onlyColor) {
			this.mTextView = mTextView;
			this.onlyColor = onlyColor;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!onlyColor) {
				cardNo = Tools.deleteSpace(mCardId.getText().toString());
				if (s.toString().trim().length() > 0
						&& cardNo.length() > 0
						&& !bankBtn.getText().toString().equals(getString(R.string.wopay_creditpay_select_bank_card_tip))
						&& mDate.getText().toString().length() > 0) {
					mNextBtn.setOnClickListener(CreditBindCardFragment.this);
					mNextBtn.setEnabled(true);
				} else {
					mNextBtn.setEnabled(false);
					mNextBtn.setOnClickListener(null);
				}
			}
		}
	}

	class DateTextWatcher implements TextWatcher {
		private TextView mTextView;
		private boolean onlyColor;

		public DateTextWatcher(TextView mTextView, boolean onlyColor) {
			this.mTextView = mTextView;
			this.onlyColor = onlyColor;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!onlyColor) {
				cardNo = Tools.deleteSpace(mCardId.getText().toString());
				// The date's own text in s is required, along with a card number, a chosen bank
				// and a CVV2, whether or not the credit layout is visible.
				if (s.toString().trim().length() > 0
						&& cardNo.length() > 0
						&& !bankBtn.getText().toString().equals("银行卡开户行")
						&& mCVV2.getText().toString().length() > 0) {
					mNextBtn.setOnClickListener(CreditBindCardFragment.this);
					mNextBtn.setEnabled(true);
				} else {
					mNextBtn.setEnabled(false);
					mNextBtn.setOnClickListener(null);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN builds and shows the picker; other actions are still consumed by
		// returning true.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
					getActivity());
			final View view = View.inflate(getActivity(),
					R.layout.wopay_creditpay_datepicker, null);
			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.date_picker);
			// 设置不显示日历
			datePicker.setCalendarViewShown(false);
			// 隐藏日的选择框，只选年月
			((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
			builder.setContentView(view);

			// Re-initialising with the picker's own current values and no listener keeps its
			// current selection as the starting point.
			datePicker.init(datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth(), null);
			switch (v.getId()) {
			case R.id.credit_bind_bank_date:
				int inType = mDate.getInputType(); // backup the input type
				mDate.setInputType(InputType.TYPE_NULL); // disable soft input
				mDate.onTouchEvent(event); // call native handler
				mDate.setInputType(inType); // restore input type

				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 得到年月
								int mMonth = datePicker.getMonth();

								StringBuffer sb = new StringBuffer();
								sb
										.append(datePicker.getYear())
										.append(
												mMonth + 1 < 10 ? "0"
														+ (mMonth + 1)
														: mMonth + 1);
								// sb holds the four-digit year followed by the two-digit month,
								// and the shown text is the month then the year's last two digits:
								// for a year ending in 30 with month index 8, sb ends "3009" and
								// the button shows "0930".
								mDate.setText(new StringBuilder()
										.append(sb.substring(4)).append(
												sb.substring(2, 4)).toString());
								// setText has already fired DateTextWatcher, so Next reflects the
								// new date before focus moves back to the button.
								mDate.requestFocus();
							}
						});

				break;
			default:
				break;
			}
			Dialog dialog = builder.create();
			dialog.show();
			return true;
		}
		return true;
	}
}
