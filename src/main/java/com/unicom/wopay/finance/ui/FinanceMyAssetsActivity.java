/*
 * Shows the signed-in user's total assets and a list of held products, loaded from an XML service
 * and refreshed on resume, on a pull-down release or on a tap of the error panel. Each load
 * empties the shared assetsList and shows a loading dialog. A good reply fills the list and total
 * through updateProductView, which also sizes the detail area. A failed request switches to the
 * error panel and turns pulling off. Tapping a row opens one of two screens, chosen by the product
 * name.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.adapter.FinanceAssetsAdapter;
import com.unicom.wopay.finance.bean.FinanceAssetsInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FinanceMyAssetsActivity extends BaseExActivity {
	private static final String TAG = FinanceMyAssetsActivity.class.getSimpleName();
	
	/**
	 * Three panels for loading, error and content; the show methods and updateProductView switch
	 * which of them is visible.
	 */
	LinearLayout initLl;
	LinearLayout errorLl;
	LinearLayout mainLl;
	RelativeLayout assetsRl;
	RelativeLayout assetsDetailRl;
	PullToRefreshScrollView mPullRefreshScrollView;
	
	TextView totalAmountTv;
	FinanceListViewEx productAssetsLv;
	
	/**
	 * Backs the adapter directly, so every change to it must be followed by notifyDataSetChanged
	 * before the list is drawn again.
	 */
	ArrayList<FinanceAssetsInfo> assetsList = new ArrayList<FinanceAssetsInfo>();
	FinanceAssetsAdapter adapter;
	/**
	 * Placeholder until a reply row carrying key 201101 supplies the raw total; it is reset to
	 * this on every good reply.
	 */
	String totalAssets = "--.--";
	
	/**
	 * Set when the header is pulled and read when it resets, so a reload starts only after a real
	 * pull, not on other resets.
	 */
	boolean isPulling = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_my_assets);
		
		super.onCreate(savedInstanceState);
		
		initView(R.string.wopay_finance_title_my_assets );
		
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        
        mPullRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// The scroll view's refresh callback is not used; a reload fires when the state
				// returns to RESET after PULL_TO_REFRESH was seen, which clears the flag again.
				if(state == PullToRefreshBase.State.RESET){
					if(isPulling){
						CXA02();
					}
					isPulling = false;
				}else if(state == PullToRefreshBase.State.PULL_TO_REFRESH){
					MyLog.e(TAG, "onPullEvent state PULL_TO_REFRESH");
					isPulling = true;
				}else if(state == PullToRefreshBase.State.OVERSCROLLING){
					MyLog.e(TAG, "onPullEvent state OVERSCROLLING");
				}
			}
        });
        
        initLl =  (LinearLayout)findViewById(R.id.wopay_finance_initLl);
        errorLl = (LinearLayout)findViewById(R.id.wopay_finance_errorLl);
        errorLl.setOnClickListener(this);
		mainLl =  (LinearLayout)findViewById(R.id.wopay_finance_mainLl);
		assetsRl = (RelativeLayout)findViewById(R.id.wopay_finance_assetsRl);
		assetsDetailRl = (RelativeLayout)findViewById(R.id.wopay_finance_assets_detailRl);
		
		totalAmountTv = (TextView)findViewById(R.id.wopay_finance_total_assetsTv);
		
		productAssetsLv = (FinanceListViewEx) findViewById(R.id.wopay_finance_total_product_assetsLv);
		
		adapter = new FinanceAssetsAdapter(FinanceMyAssetsActivity.this, assetsList);
		productAssetsLv.setAdapter(adapter);
		// The list sits inside the scroll view, so row taps arrive here; the adapter position
		// indexes assetsList directly.
		productAssetsLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A row whose name equals the resource string opens its own account screen with no
				// extras; every other row passes its FinanceAssetsInfo under the "assets" key.
				if(assetsList.get(position).productName.equals(getResources().getString(R.string.wopay_finance_little_fund))){
					Intent itt = new Intent(FinanceMyAssetsActivity.this, FinanceMammonAccountActivity.class);
					startActivity(itt);
				}else{
					Intent it = new Intent(FinanceMyAssetsActivity.this, FinanceAssetsDetailActivity.class);
					it.putExtra("assets", assetsList.get(position));
					startActivity(it);
				}
			}
		});
		showInitLl();
	}
	
	/**
	 * Hides both other panels and disables pulling, so from here only a tap on the error panel can
	 * retry.
	 */
	public void showErrorLl(){
		errorLl.setVisibility(View.VISIBLE);
		initLl.setVisibility(View.GONE);
		mainLl.setVisibility(View.GONE);
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	/**
	 * Turns pulling back on; the content panel keeps whatever visibility it had.
	 */
	public void showInitLl(){
		errorLl.setVisibility(View.GONE);
		initLl.setVisibility(View.VISIBLE);
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	public void getProductAssetsList(){
		FinanceAssetsInfo assets = new FinanceAssetsInfo();
		assets.productName="小财神";
		assets.totalAmount = "0.00";
		assets.yesterdayRevenue = "0.00";
		assetsList.add(assets);
		
		assets = new FinanceAssetsInfo();
		assets.productName="保理产品测试名称";
		assets.totalAmount = "1200.00";
		assets.expectedRevenue = "20.30";
		assets.dueTime = "2015.06.30";
		assetsList.add(assets);
		
		assets = new FinanceAssetsInfo();
		assets.productName="保理产品测试名称2";
		assets.totalAmount = "2000.00";
		assets.expectedRevenue = "21.30";
		assets.dueTime = "2015.04.30";
		assetsList.add(assets);
	}
	
	/**
	 * Runs on every resume, on a retry tap and when a pull is released, so the list is emptied
	 * first to keep rows from piling up. The adapter is told of the empty list at once, so a
	 * failed request leaves the list shown empty.
	 */
	private void CXA02() {
		assetsList.clear();
		adapter.notifyDataSetChanged();
		showLoadingDialog();
		// 从webserver获取XML数据
		String url = RequestUrlBuild.GetXML_CXA02(this);
		// 报文头&报文体
		String word = RequestXmlBuild.GetXML_CXA02(this, prefs.getUserNumber());

		XMLHttpClient req = new XMLHttpClient(FinanceMyAssetsActivity.this, Request.Method.POST, url, word,
				// 请求成功的回调接口
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);

						if (bean != null) {
							// Content is parsed only when the result code is "0" and at least one
							// result row exists; a "0" reply with no rows goes to the error branch
							// below.
							if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
								if (bean.getResults() != null && bean.getResults().size() >0) {
									
									totalAssets = "--.--";
									// Rows are checked by key in order, so a row holding both
									// 201101 and 301101 counts only as the total.
									assetsList.clear();
									for(int i=0;i<bean.getResults().size();i++){
										HashMap<String, String> data = bean.getResults().get(i);
										MyLog.e(TAG, "bean size="+Integer.toString(bean.getResults().size()));
										if(data.containsKey("201101")){
											totalAssets = data.get("201101");
											// If no row carries 201101, the text view keeps its
											// earlier value even though totalAssets was reset.
											totalAmountTv.setText(FormatUtils.decodeIntegerAmount2(totalAssets));
										}else if(data.containsKey("301101")){

											MyLog.e(TAG, "data.containsKey 301101");
											FinanceAssetsInfo assets = new FinanceAssetsInfo();
											assets.productType = data.get("301101");
											assets.totalAmount = FormatUtils.decodeIntegerAmount(data.get("301102"));
											assets.productId = data.get("301103");
											assets.productName = data.get("301104");
											assets.companyId = data.get("301105");
											assets.companyName = data.get("301106");
											assets.yeild = FormatUtils.decodeYeild(data.get("301108"));
											assets.dueTime = data.get("301113");
											assets.productSaleStatus = data.get("301117");
											assets.repayMethod = data.get("301120");
											assets.productDetail = data.get("301121");
											assets.productProtocol = data.get("301122");
											assets.expectedRevenue = FormatUtils.decodeIntegerAmount(data.get("301124"));
											assets.realRevenue = FormatUtils.decodeIntegerAmount(data.get("301125"));
											assetsList.add(assets);
											MyLog.e(TAG, "add assetsList");
										}else if(data.containsKey("401101")){
											FinanceAssetsInfo assets = new FinanceAssetsInfo();
											assets.productId = data.get("401101");
											assets.productName = data.get("401102");
											assets.totalAmount = FormatUtils.decodeIntegerAmount2(data.get("401103"));
											assets.yesterdayRevenue = data.get("401104");
											// 基金产品排在列表最前
											assetsList.add(0, assets);
											MyLog.e(TAG, "add assetsList2");
										}
									}
									
									updateProductView();
								} else {
									String errorMsg = getResources().getString(R.string.wopay_finance_pull_to_retry);
									// A reason sent by the server is shown in a toast built from a
									// template; only when there is no reason does the default
									// retry text go to setErrorTips.
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
										showToast(MessageFormat.format(getResources().getString(R.string.wopay_finance_pull_to_retry2), errorMsg));
									}else{
										// 显示错误提示
										setErrorTips(errorMsg);
									}
								}
							} else {
								String errorMsg = getResources().getString(R.string.wopay_finance_pull_to_retry);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
									showToast(MessageFormat.format(getResources().getString(R.string.wopay_finance_pull_to_retry2), errorMsg));
								}else{
									// 显示错误提示
									setErrorTips(errorMsg);
								}
							}
						} else {
							setErrorTips(getResources().getString(R.string.wopay_finance_pull_to_retry));
						}
					}
				},
				// 请求失败的处理
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// The list was already emptied when the request started, so the error
						// panel covers an empty content panel.
						showErrorLl();
					}
				});

		// 将消息放进消息队列
		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}
	
	/**
	 * Shows the content panel, redraws the list and makes the detail area at least as tall as the
	 * screen space left below the total block.
	 */
	public void updateProductView(){
		MyLog.e(TAG, "assets List updateProductView,assetsList size="+Integer.toString(assetsList.size()));
		
		mainLl.setVisibility(View.VISIBLE);
		errorLl.setVisibility(View.GONE);
		initLl.setVisibility(View.GONE);
		
		adapter.notifyDataSetChanged();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int height = dm.heightPixels;
		// Takes 96/800 of the screen height off, e.g. 1600 px becomes 1600 - 192 = 1408.
		height -= (dm.heightPixels*96/800);
		
		int listHeight = getListViewHeight(productAssetsLv);
		
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) assetsRl.getLayoutParams();
		// Subtracting the total block's height, say 400 px, leaves 1008; a list measured at 600 px
		// then gives a detail height of 1008, while one at 1200 px gives 1200.
		height -= lp2.height;
		
		int detailHeight = height>listHeight?height:listHeight;
		
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) assetsDetailRl.getLayoutParams();
		lp3.height = detailHeight;

		assetsDetailRl.setLayoutParams(lp3);
		
		// Posted so the scroll to the top runs after the new heights have been laid out.
		mPullRefreshScrollView.post(new Runnable(){  
			@Override
			public void run() {
				mPullRefreshScrollView.getRefreshableView().scrollTo(0, 0);
			}  
        });
	}
	
	/**
	 * Measures every row with unspecified width and height and adds one divider between each pair
	 * of rows; for 3 rows of 100 px and 2 px dividers that is 300 + 2*2 = 304.
	 */
	public int getListViewHeight(ListView listView) {    
        ListAdapter listAdapter = listView.getAdapter();    
        if (listAdapter == null) {    
            // pre-condition    
            return 0;    
        }    
      
        int totalHeight = 0;    
        int len = listAdapter.getCount();
        
        for (int i = 0; i < len; i++) {     
            View listItem = listAdapter.getView(i, null, listView);    
            listItem.measure(0, 0);     
            totalHeight += listItem.getMeasuredHeight();

        }    
      
        ViewGroup.LayoutParams params = listView.getLayoutParams();    
        // Writes the height into the list's existing layout params as well as returning it,
        // without calling setLayoutParams.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
        return params.height;    
    } 
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.wopay_header_backBtn) {
			Intent itt = new Intent(this,FinanceProductMainActivity.class);
			// Clears activities above the product main screen so back returns there; the back key
			// does the same below.
			itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itt);
			finish();
		} else {
			// Any click other than the header back button is checked for a connection first; with
			// none, the error panel stays up and no request is made.
			if (!AndroidTools.isNetworkConnected(FinanceMyAssetsActivity.this)) {
				showErrorLl();
				return;
			}
			if (v.getId() == R.id.wopay_finance_errorLl){
				CXA02();
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent itt = new Intent(this,FinanceProductMainActivity.class);
			itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itt);
			finish();
			return true;
		 }
		 return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		// Called before super.onResume, so the list is reloaded on every return, for example after
		// coming back from a detail screen.
		CXA02();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		// Closes a dialog still shown by a pending request so it is not left open after the
		// activity's window is gone.
		closeLoadingDialog();
		super.onDestroy();
	}
	
}
