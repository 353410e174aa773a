/*
 * Base screen for the finance activities. It holds the shared header with its title and back
 * button, the inline error line, a lazily created loading dialog, a login dialog, preferences and
 * the "mobile" intent extra. Subclasses set their layout and then call one initView overload to
 * bind the header views. setErrorTips and cleanErrorTips need that binding first. Clicks arrive in
 * onClick, which subclasses extend by calling super.
 */
package com.unicom.wopay.finance.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;

public class BaseExActivity extends BaseActivity implements View.OnClickListener
{

	Button backBtn;
	TextView titleTv;
	TextView errorTipsTV;
	/**
	 * initView replaces this "" with the "mobile" extra, which is null when the intent lacks it.
	 */
	String mobile = "";

	FinanceLoadingDialog loadDialog = null;

	LoginDialog loginDialoger = null;

	protected MySharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	// prefs is created before super.onCreate, so it already exists while BaseActivity.onCreate
    	// runs.
    	prefs = new MySharedPreferences(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Takes a string resource id for the title. The header views are null-checked, so a layout
	 * without a header still works here.
	 */
	public void initView(int textId)
	{
		prefs = new MySharedPreferences(this);
		
		mobile = getIntent().getStringExtra("mobile");
		
		titleTv = (TextView) findViewById(R.id.wopay_header_titleTv);
		if (titleTv != null)
			titleTv.setText(textId);
		backBtn = (Button) findViewById(R.id.wopay_header_backBtn);
		if (backBtn != null)
			backBtn.setOnClickListener(this);
		errorTipsTV = (TextView) findViewById(R.id.wopay_common_errorTipsTV);
	}
	
	/**
	 * Unlike the int overload, this one does not null-check, so the layout must contain both the
	 * title view and the back button.
	 */
	public void initView(String textStr)
	{
		prefs = new MySharedPreferences(this);
		
		
		mobile = getIntent().getStringExtra("mobile");
		
		titleTv = (TextView) findViewById(R.id.wopay_header_titleTv);
		titleTv.setText(textStr);
		
		backBtn = (Button) findViewById(R.id.wopay_header_backBtn);
		backBtn.setOnClickListener(this);
		
		errorTipsTV = (TextView) findViewById(R.id.wopay_common_errorTipsTV);
		
	}

	@Override
	public void onClick(View v)
	{
		// The back button finishes the screen. Any other clicked view hides the soft keyboard.
		if (v.getId() == R.id.wopay_header_backBtn)
		{
			finish();
		}
		else
		{
			AndroidTools.keyBoxGone(this, v);// 点击页面 隐藏软件盘
			if (ContinuationClickUtils.isFastDoubleClick())
			{

			}
		}
	}

	// 显示加载层
	public void showLoadingDialog()
	{
		// One dialog is created on the first call and reused afterwards. Neither the back key nor
		// an outside touch can cancel it.
		if (loadDialog == null)
		{
			loadDialog = new FinanceLoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
				}
			});
		}
		loadDialog.show();
	}

	// 关闭加载层
	public void closeLoadingDialog()
	{
		if (loadDialog != null)
		{
			loadDialog.dismiss();
		}
	}

	// 显示提示框
	public void showToast(String text)
	{
		MyToastHelper.makeText(this, text, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	// 错误提示
	public void setErrorTips(String tips)
	{
		// The busy-server and pull-to-retry messages go to a toast instead of the inline line.
		// Other text is set inline and hidden when empty. tips must be non-null.
		if (tips.equals(getResources().getString(R.string.wopay_finance_server_is_too_busy)) || tips.equals(getResources().getString(R.string.wopay_finance_pull_to_retry)))
		{
			showToast(tips);
		}
		else
		{
			errorTipsTV.setText(tips);

			if (TextUtils.isEmpty(tips))
				errorTipsTV.setVisibility(View.GONE);
			else
				errorTipsTV.setVisibility(View.VISIBLE);
			
		}
		
	}

	// 清除错误提示
	public void cleanErrorTips()
	{
		errorTipsTV.setText("");
		errorTipsTV.setVisibility(View.GONE);
	}

	// 显示登录对话框
	public void showLoginDialog(Intent intent,String gesturePassParent)
	{
		// The global is set before the dialog opens. Any previous dialog is dismissed first, so
		// only one login dialog is referenced at a time.
		MyApplication.gesturePassParent=gesturePassParent;
		closeLoginDialog();
		loginDialoger = new LoginDialog(this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP, true, intent);
		loginDialoger.show();
	}

	// 关闭登录对话框
	public void closeLoginDialog()
	{
		if (loginDialoger != null)
		{
			loginDialoger.dismiss();
		}
	}
}
