/*
 * Lists the CX20Bean entries passed in the intent under "ulist", each shown as a masked phone
 * number with a check image. A single row is selected at a time, tracked by INDEX, and row 0
 * becomes the default once the adapter draws it. The next button opens PayPassDialog with the
 * selected entry plus the username, userid and real-name state read from the intent extras.
 */
package com.unicom.wopay.usermerge.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.usermerge.bean.CX20Bean;
import com.unicom.wopay.utils.MyLog;

import java.util.ArrayList;

public class UlistActivity extends ExtBaseActivity {

	ListView phoneList;

	Button nextBtn;

	/**
	 * Stays -1 until the adapter draws row 0, which then becomes the default. showPayPassDialog
	 * reads beanDatas.get(INDEX).
	 */
	int INDEX = -1;

	String m_UserName, m_UserId, m_realNameState;

	ArrayList<CX20Bean> beanDatas = new ArrayList<CX20Bean>();

	Drawable check = null, uncheck = null;

	PayPassDialog ppDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_merge_ulist);
		super.onCreate(savedInstanceState);
		initView("客户归并");

		check = getResources().getDrawable(R.drawable.wopay_audio_checked);
		uncheck = getResources().getDrawable(R.drawable.wopay_audio_uncheck);

		m_UserName = getIntent().getStringExtra("username");
		m_UserId = getIntent().getStringExtra("userid");
		// m_realNameState stays null when the extra is absent.
		if (getIntent().hasExtra("userrealnamestate"))
			m_realNameState = getIntent().getStringExtra("userrealnamestate");

		phoneList = (ListView) findViewById(R.id.phonelist_lv);

		nextBtn = (Button) findViewById(R.id.wopay_merge_next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPayPassDialog();
			}
		});

		// Replaces the empty list with the intent's "ulist" array; both loops only log it.
		if (getIntent().getExtras() != null) {
			beanDatas = getIntent().getExtras().getParcelableArrayList("ulist");
			MyLog.e("ulist", "data size ==== " + beanDatas.size());
			for (int i = 0; i < beanDatas.size(); i++) {
				MyLog.e("ulist", "data " + i + "  ==== " + beanDatas.get(i).get_201102());
			}
			for (CX20Bean b : beanDatas) {
				MyLog.e("ulist", "b_201102 is  ==== " + b.get_201102());
			}
		}

		UserAdapter ada = new UserAdapter();
		phoneList.setAdapter(ada);

		phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old row's view is found relative to the first visible position, so INDEX 5
				// with row 3 first visible is child 2. When that row is off screen the lookup is
				// null and the adapter's rebinding later shows it unchecked.
				if (position != INDEX) {
					View oldRow = parent.getChildAt(INDEX - parent.getFirstVisiblePosition());
					if (oldRow != null) {
						ImageView uncheckIv = ((ImageView) oldRow.findViewById(R.id.wopay_userphone_rb));
						uncheckIv.setImageDrawable(uncheck);
					}

					ImageView checkiv = (ImageView) view.findViewById(R.id.wopay_userphone_rb);
					checkiv.setImageDrawable(check);
					INDEX = position;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return beanDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return beanDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row reuses the holder stored in its tag instead of finding the views
			// again.
			ViewHolder vh = new ViewHolder();
			if (null == convertView) {
				convertView = LayoutInflater.from(UlistActivity.this).inflate(R.layout.wopay_user_list_item, null);
				vh.phone = (TextView) convertView.findViewById(R.id.wopay_userphone_tv);
				vh.rb = (ImageView) convertView.findViewById(R.id.wopay_userphone_rb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();

			}
			vh.phone.setText(showPhoneTip(beanDatas.get(position).get_201102()));
			// Row 0 becomes the default selection the first time it is drawn while nothing is
			// selected.
			if (position == 0 && INDEX == -1) {
				INDEX = position;
			}
			// The check image follows INDEX on every bind, so recycled rows cannot keep a stale
			// check.
			vh.rb.setImageDrawable(position == INDEX ? check : uncheck);

			return convertView;
		}
	}

	public static class ViewHolder {
		TextView phone;
		ImageView rb;
	}

	/**
	 * Any earlier dialog is closed first. The new one gets the current user's get_201101 and the
	 * selected entry's get_201101 and phone.
	 */
	public void showPayPassDialog() {
		closePayPassDialog();
		ppDialog = new PayPassDialog(this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.CENTER, true,
				m_UserName, m_UserId, m_realNameState, prefs.getUserInfo().get_201101(), beanDatas.get(INDEX)
						.get_201101(), beanDatas.get(INDEX).get_201102());
		ppDialog.show();
	}

	/**
	 * Dismisses any existing dialog; the reference is cleared only when that dialog was still
	 * showing.
	 */
	public void closePayPassDialog() {
		if (ppDialog != null) {
			if (ppDialog.isShowing()) {
				ppDialog.dismiss();
				ppDialog = null;
			} else {
				ppDialog.dismiss();
			}
		}
	}

	/**
	 * Masks the same way as the dialog's prompt, for example 13812345678 to 138****5678, but
	 * returns the bare number without prompt text.
	 */
	private String showPhoneTip(String mobile) {
		String s = "";
		if (TextUtils.isDigitsOnly(mobile) && mobile.length() == 11) {
			String phone = mobile;
			String pre = phone.substring(0, 3);
			String end = phone.substring(7);
			String tmp = pre + "****" + end;
			s = tmp;
		} else {
			s = mobile;
		}
		return s;
	}
}
