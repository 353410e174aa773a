/*
 * Shows the user's electronic-coupon balance and a paged list of exchange coupons, both fetched
 * from the server as XML over Volley. Every load goes through loadBalanceAndCoupons. Its DZJ15
 * balance reply updates the header, the exchange area and the lock state, and only on success does
 * it call loadCoupons for a DZJ03 page. The page counter pageNO, the total TOTALPAGE, the lock
 * flag mUserState and the shared mList tie the two replies together, so a coupon page is only
 * requested after its balance reply has arrived. Refresh, resume and the reload icon start again
 * from page 1, while load-more asks for the next page.
 */
package com.unicom.wopay.coupons.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.coupons.adapter.CouponAdapter;
import com.unicom.wopay.coupons.bean.CouponBean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 电子券余额与兑换券列表界面
 */
public class CouponNormalActivity extends ExtBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, YListView.OnLoadMoreListener, YListView.OnRefreshListener {
	private static final String TAG = CouponNormalActivity.class.getSimpleName();
	private TextView  mAdTv, mMyECard, mBalance;
	private View mExchangeArea, mExchangeLiner,mNormalBg;
	private ImageView mLogo ,mNoBalaceIv;
	private YListView mCouponlist;
	private CouponAdapter mAdapter;
	// 3：电子券已锁定
	private int mUserState;
	private Resources mResources;
	/**
	 * Total page count, taken from field 301103 of the coupon reply. It starts at 0, so a
	 * load-more before any coupon reply stops at once (pageNO 2 > 0), and a value of -1 lifts the
	 * limit.
	 */
	private int TOTALPAGE;
	private int pageSize = 20;
	/**
	 * 1-based page number sent with the coupon request. A full reload resets it to 1, load-more
	 * raises it, and a failed page request lowers it again.
	 */
	private int pageNO = 1;
	/**
	 * List shared with the adapter; a coupon reply for page 1 clears it, and replies for later
	 * pages append to it.
	 */
	private ArrayList<CouponBean> mList;/** 数据类 **/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_coupon_normal);
		initView();
	}

	private void initView() {
		mResources = getResources();
		View titleBar = findViewById(R.id.wopay_title_layout);
		TextView title = (TextView) titleBar.findViewById(R.id.wopay_header_titleTv);
		title.setText(getResources().getString(R.string.wopay_money_main_btn_coupon));
		Button backBtn = (Button) titleBar.findViewById(R.id.wopay_header_backBtn);
		Button billBtn = (Button) titleBar.findViewById(R.id.wopay_header_moneyBillBtn);
		billBtn.setBackgroundResource(R.drawable.wopay_coupon_normal_bill);
		billBtn.setText("");
		// 按钮
		mExchangeLiner=findViewById(R.id.wopay_coupon_normal_exchangeLiner);
		// 兑换码
		mExchangeArea = findViewById(R.id.wopay_coupon_normal_exchange_area);

		// 电子券包
		mMyECard = (TextView) findViewById(R.id.wopay_coupon_normal_myecard);
		// 广告
		mAdTv = (TextView) findViewById(R.id.wopay_coupon_normal_adTv);
		mLogo=(ImageView) findViewById(R.id.wopay_coupon_normal_logo);
		// 余额
		mBalance = (TextView) findViewById(R.id.wopay_coupon_normal_balance);
		// 刷新
		mNoBalaceIv=(ImageView) findViewById(R.id.wopay_coupon_normal_no_balance);
    //余额为0的灰色背景
		mNormalBg=findViewById(R.id.wopay_coupon_normal_bg);
		//兑换列表item对象
		mList=new ArrayList<CouponBean>();
		// 优惠券列表
		mCouponlist = (YListView) findViewById(R.id.wopay_coupon_normal_couponlist);
		mCouponlist.setNoDataTips("");
		mCouponlist.setNoMoreDataTips("");
		mCouponlist.setAutoLoadMore(true);
		
		// 设置数据
		mAdapter = new CouponAdapter(this);
		// The adapter holds the same list object that loadCoupons fills, and updateAdapter hands
		// mList over again in case it was recreated.
		mAdapter.setList(mList);
		mCouponlist.setAdapter(mAdapter);

		backBtn.setOnClickListener(this);
		billBtn.setOnClickListener(this);
		mExchangeLiner.setOnClickListener(this);
		mNoBalaceIv.setOnClickListener(this);

		mMyECard.setOnClickListener(this);

		mCouponlist.setOnItemClickListener(this);
		mCouponlist.setOnLoadListener(this);
		mCouponlist.setOnRefreshListener(this);
		mCouponlist.doPullRefreshing(true, 500);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wopay_header_backBtn) {/** 返回 **/
			finish();
		}else if(v.getId() == R.id.wopay_header_moneyBillBtn){/** 查看交易记录  **/
			if (!AndroidTools.isNetworkConnected(this)) {
	        	showToast(getString(R.string.wopay_comm_network_not_connected));
	        	return ;
	        }
			Intent itt = new Intent(this, TransrecodActivity.class);
			startActivity(itt);
		}else if(v.getId() == R.id.wopay_coupon_normal_myecard){/** 查看电子券  **/
			Intent intent = new Intent(this,CouponECardActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.wopay_coupon_normal_exchangeLiner){/** 兑换按钮点击  **/
			// A locked account (state 3 from the balance reply) cannot open the exchange screen,
			// so the click is ignored.
			if(mUserState!=3) {
				Intent intent = new Intent(this,ExchangeECardActivity.class);
				startActivity(intent);
			}
		} 
		//刷新查询查询余额和电子券数据
		else if(v.getId() == R.id.wopay_coupon_normal_no_balance){
			if (!AndroidTools.isNetworkConnected(this)) {
	        	showToast(getString(R.string.wopay_comm_network_not_connected));
	        	// Even offline, updateAdapter runs so that the list view is told the load is over.
	        	updateAdapter();
	        	return ;
	        }else{
	        	loadBalanceAndCoupons(false);
	        }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// Opening a coupon needs a network connection and an account that is not locked.
		if (!AndroidTools.isNetworkConnected(this)) {
        	showToast(getString(R.string.wopay_comm_network_not_connected));
        	return ;
        } else if (mUserState != 3) {
			MyLog.e("position", "out position===" + position);
			Intent itt = new Intent(this, CouponBarCodeActivity.class);
			// List positions are shifted by one against mList: position 1 opens mList.get(0).
			itt.putExtra("couponbean", mList.get(position - 1));
			startActivity(itt);
		} 
	}
	
	//刷新事件
	@Override
	public void onRefresh() {
		if (!AndroidTools.isNetworkConnected(this)) {
        	showToast(getString(R.string.wopay_comm_network_not_connected));
        	return ;
        }else{
    		loadBalanceAndCoupons(false);
        }
	}

	//向下加载事件
	@Override
	public void onLoadMore() {
        // The balance reply advances pageNO before it loads the next page.
        loadBalanceAndCoupons(true);
	}

	/**
	 * Rebinds mList to the adapter, redraws the rows and calls onComplete on the list; the offline
	 * paths and most finished coupon requests end here.
	 */
	private void updateAdapter() {
		mAdapter.setList(mList);
		mAdapter.notifyDataSetChanged();
		mCouponlist.onComplete();
	}

	/** 加载当前卡的余额 **/
	private void loadBalanceAndCoupons(boolean isMore) {
		// The dialog is shown before the network check, so the offline branch has to close it
		// again.
		this.showLoadingDialog();
        if (!AndroidTools.isNetworkConnected(this)) {
        	this.showToast(this.getString(R.string.wopay_comm_network_not_connected));
        	this.closeLoadingDialog();
        	updateAdapter();
        	return ;
        } else {
            // The phone and user number from the stored user info feed the DZJ15 request, together
            // with the fixed card code "JD".
            String phone = prefs.getUserInfo().get_201104();
            String uno = prefs.getUserInfo().get_201101();
            String url = RequestUrlBuild.getUrl_DZJ15(this);
            String word = RequestXmlBuild.getXML_DZJ15(this, phone, uno, "JD");
            XMLHttpClient req = new XMLHttpClient(this, 1, url, word,
                  new Response.Listener<XmlPullParser>() {
                      @SuppressLint("NewApi")
					@Override
                      public void onResponse(XmlPullParser response) {
                          closeLoadingDialog();
                          ResponceXmlBean re = ResponceXmlAnalyze.analyzeXml(response);
                          // The reply could not be parsed, so the exchange area is hidden and the
                          // list's pull state ends, while the balance and coupons are left
                          // untouched.
                          if (re == null) {
                              showToast(CouponNormalActivity.this.getString(R.string.wopay_comm_server_not_responding));
                              mCouponlist.complete();
                              mExchangeArea.setVisibility(View.GONE);
                          } else if (!re.getResultcode().equals("0")) {
                              String errorMsg = CouponNormalActivity.this.getString(R.string.wopay_comm_server_request_error);
                              if (!TextUtils.isEmpty(re.getReason())) {
                                  errorMsg = re.getReason();
                              }
                              showToast(errorMsg);
                              mExchangeArea.setVisibility(View.GONE);
                              mCouponlist.complete();
                          } else {
							{
								String balance;
								// Only the first result row is read, and a missing or empty 201108
								// counts as a zero balance.
								if(TextUtils.isEmpty(re.getResults().get(0).get("201108")))
								{
									balance = "0";
								}else
								{
									balance = re.getResults().get(0).get("201108");
								}
								// 兑换区显示判断
								String isShowExchangeArea = re.getResults().get(0).get("201109");
								// When field 201109 equals "1" the exchange-code area is shown;
								// any other value, including a missing one, hides it.
								if("1".equals(isShowExchangeArea)) {
									mExchangeArea.setVisibility(View.VISIBLE);
								} else {
									mExchangeArea.setVisibility(View.GONE);
								}
								mBalance.setText(Html.fromHtml(
										"<font>"+ mResources.getString(R.string.wopay_coupon_balance)+"</font>" +
										"<font color='#f65121'>￥" +Tools.toTwoPointNum(balance)+ "</font>"));
								mLogo.setImageResource(R.drawable.wopay_coupon_normal_jdlog);
								/*
								 * 余额=0判断  余额不为0显示列表，否则不显示
                                 */
								if (balance.equals("0") || balance.equals("0.0")||balance.equals("0.00")){
									// Zero is recognised only as the strings "0", "0.0" or "0.00".
									// In that case the list is hidden, the logo grayed, the gray
									// background shown and the exchange button disabled.
									mCouponlist.setVisibility(View.GONE);
									mLogo.setImageResource(R.drawable.wopay_coupon_normal_jdlogo_gray);
									mNormalBg.setVisibility(View.VISIBLE);
									mExchangeLiner.setEnabled(false);
								}  else {
							    	mCouponlist.setVisibility(View.VISIBLE);
							    	mLogo.setImageResource(R.drawable.wopay_coupon_normal_jdlog);
							    	mNormalBg.setVisibility(View.GONE);
							    	mExchangeLiner.setEnabled(true);
								}
							}
                            // 卡状态
                            if (re.getResults().get(0).get("201105").equals("3")) {
                                // State 3 means locked: it overrides the balance text and logo set
                                // above and blocks item clicks and exchange. Any other state
                                // resets mUserState to 0.
                                mUserState = 3;
								mBalance.setText(Html.fromHtml("<font color = '#999999'> 电子券已锁定，请联系客服</font><font color ='#036bd6'>10999</font>"));
                            	mLogo.setImageResource(R.drawable.wopay_coupon_normal_jdlogo_gray);
							} else {
								mUserState = 0;
							}
                            // 加载兑换券列表数据

                            if(isMore){
                                // Load-more advances the page, and once the page passes TOTALPAGE
                                // it only ends the list state. Example: TOTALPAGE 3 and pageNO 3
                                // give pageNO 4 > 3, so no request is sent.
                                pageNO++;
                                if(TOTALPAGE!=-1&&pageNO>TOTALPAGE){
                                    updateAdapter();
                                }else{
									MyLog.e("dzj","total page === " + TOTALPAGE + ",pageNo===" + pageNO);
                                    loadCoupons();
                                }

                            }else{
                                // A full reload restarts at page 1, which makes loadCoupons clear
                                // mList before adding the reply.
                                pageNO=1;
                                loadCoupons();

                            }
                        }
              }
          }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 // Volley errors are mapped through HttpState to a message, and no coupon request
                 // is sent.
                 String state = VolleyErrorHelper.getMessage(error);
                 String errorMsg = HttpState.getHttpStateMap().get(state);
                 closeLoadingDialog();
                 showToast(errorMsg);
                 mCouponlist.complete();
             }
          });
          MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
	}

	/** 加载兑换列表 **/
	private void loadCoupons() {
		this.showLoadingDialog();
		String phone = prefs.getUserInfo().get_201104();
		String uno = prefs.getUserInfo().get_201101();
		String url = RequestUrlBuild.getUrl_DZJ03(this);
		// Page pageNO of 20 items.
		String word = RequestXmlBuild.getXML_DZJ03(this, phone, "", "", "", pageNO, 20, uno);
		XMLHttpClient req = new XMLHttpClient(this, 1, url, word,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        CouponNormalActivity.this.closeLoadingDialog();
                        // Page 1 replaces the previous contents; later pages are appended.
                        if (mList == null) {
                            mList = new ArrayList<>();
                        }
                        // The clear runs before the reply is checked, so a failed page-1 reply
                        // also empties the list.
                        if (pageNO == 1) mList.clear();
                        // 解析
                        
                        ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                        if (bean == null) {
                            CouponNormalActivity.this.showToast("服务器无响应.");
                            updateAdapter();
                        } else {
                            if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                                if (bean.getResults() != null) {
                                    for (HashMap<String, String> map : bean.getResults()) {
                                    	// A row with 301101 set carries paging info, and its
                                    	// 301103 becomes TOTALPAGE. Integer.valueOf throws a
                                    	// NumberFormatException if that value is not a number.
                                    	if(!TextUtils.isEmpty(map.get("301101"))){
											MyLog.e("dzj","301101===" + map.get("301101"));
                                    		TOTALPAGE=Integer.valueOf(map.get("301103"));
                                    	}
                                        // 一张券
                                        if (!TextUtils.isEmpty(map.get("201101"))) {

                                            // Rows with 201101 set become coupons, and each coupon
                                            // also takes the lock state that was current when the
                                            // page arrived.
                                            CouponBean o = new CouponBean();
                                            o.set_201101(map.get("201101"));
                                            o.set_201102(map.get("201102"));
                                            o.set_201103(map.get("201103"));
                                            o.set_201104(map.get("201104"));
                                            o.set_201105(map.get("201105"));
                                            o.set_201106(map.get("201106"));
                                            o.set_201107(map.get("201107"));
                                            o.setUserState(mUserState);
                                            mList.add(o);
                                        }
                                    }
                                    //调用更新列表方法
                                    updateAdapter();
                                }
                            } else {
                                // For a non-zero or empty result code, the server's reason is
                                // shown if one is given, otherwise a generic message.
                                String errorMsg = CouponNormalActivity.this.getString(R.string.wopay_comm_server_request_error);
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                showToast(errorMsg);
                                updateAdapter();
                            }
                        }
                    }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	CouponNormalActivity.this.closeLoadingDialog();
                    String state = VolleyErrorHelper.getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap().get(state);
                    // Network and generic errors replace the mapped message with a pull-specific
                    // one.
                    if("NetworkError".equals(state)||"GenericError".equals(state)){
                    	errorMsg = getString(R.string.wopay_comm_network_not_power_pull);
                    }
                    // Undoes the load-more increment so the failed page is requested again: if
                    // page 3 fails, pageNO goes back to 2, and the next load-more raises it to 3
                    // again.
                    if (pageNO > 1) {
                        pageNO--;
                    }
                    //刷新
                    updateAdapter();
                    showToast(errorMsg);
                    
                }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads the balance and page 1.
		if (!AndroidTools.isNetworkConnected(this)) {
        	showToast(getString(R.string.wopay_comm_network_not_connected));
        	return ;
        }else{
        	loadBalanceAndCoupons(false);
        }
		
	}

}
