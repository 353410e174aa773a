/*
 * Screen listing timed-sale goods under three tabs: ended, ongoing and upcoming. A refresh posts a
 * request and turns each result into a bean in the full list. updateAdapter then filters that list
 * to the current tab, sorts it by end time and hands it to the goods adapter. Switching tabs
 * refilters at once and then starts a reload. When a row's countdown finishes, the adapter calls
 * onRefresh, which moves to the ongoing tab and rebuilds the adapter before reloading; running
 * timers are cancelled before each refilter and when the screen is destroyed.
 */
package com.unicom.wopay.purchase.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.purchase.adapter.PurchaseGoodListAdapter;
import com.unicom.wopay.purchase.bean.PurchaseGoodListBean;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PurchaseActivity extends BaseActivity implements
		PurchaseGoodListAdapter.TimeDoneRefresh {
	private static final String TAG = PurchaseActivity.class.getSimpleName();
	MySharedPreferences sharedPref = null;
	PurchaseGoodListAdapter adapter;
	Handler handler;
	int screenW;

	Button backBtn;
	TextView historyTab;
	TextView nowTab;
	TextView futureTab;
	YListView yListView;
	ImageView purchaseCursor;
	/**
	 * 0 is ended, 1 ongoing and 2 upcoming. It holds -1 until the first switchTab, so that first
	 * call is never skipped.
	 */
	int currIndex = -1;

	/**
	 * Every goods item from the latest load that returned results; the adapter only ever receives
	 * a filtered copy.
	 */
	ArrayList<PurchaseGoodListBean> list;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backBtn) {
				back();
			} else if (v.getId() == R.id.historyTab) {
				// A tap on the current tab does nothing; any other tab refilters and then starts a
				// reload.
				if (currIndex != 0) {
					switchTab(0);
					yListView.doPullRefreshing(true, 500);
				}
			} else if (v.getId() == R.id.nowTab) {
				if (currIndex != 1) {
					switchTab(1);
					yListView.doPullRefreshing(true, 500);
				}
			} else if (v.getId() == R.id.futureTab) {
				if (currIndex != 2) {
					switchTab(2);
					yListView.doPullRefreshing(true, 500);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_purchase_main);
		super.onCreate(savedInstanceState);

		screenW = getWindowManager().getDefaultDisplay().getWidth();
		sharedPref = new MySharedPreferences(this);
		handler = new Handler();
		list = new ArrayList<PurchaseGoodListBean>();

		backBtn = (Button) findViewById(R.id.backBtn);
		historyTab = (TextView) findViewById(R.id.historyTab);
		nowTab = (TextView) findViewById(R.id.nowTab);
		futureTab = (TextView) findViewById(R.id.futureTab);
		purchaseCursor = (ImageView) findViewById(R.id.purchaseCursor);
		ViewGroup.LayoutParams para = purchaseCursor.getLayoutParams();
		// The cursor spans one third of the width, matching the three tabs and the offsets used in
		// switchTab.
		para.width = screenW / 3;
		purchaseCursor.setLayoutParams(para);

		yListView = (YListView) findViewById(R.id.yListView);
		yListView.setNoDataTips("暂无抢购商品，敬请期待");
		yListView.setNoMoreDataTips("");

		adapter = new PurchaseGoodListAdapter(this);
		// The empty list is set first so getCount has a list before any load.
		adapter.setData(list);
		yListView.setAdapter(adapter);

		initListener();

		switchTab(1);
		yListView.doPullRefreshing(true, 500);
	}

	private void initListener() {
		backBtn.setOnClickListener(clickListener);
		historyTab.setOnClickListener(clickListener);
		nowTab.setOnClickListener(clickListener);
		futureTab.setOnClickListener(clickListener);

		yListView.setOnRefreshListener(new YListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData();
			}
		});

		yListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long arg3) {
				MyLog.e(TAG, "position=" + position);
				// Shifted down by one, so list position 1 opens adapter item 0; the detail screen
				// receives the bean and the current tab.
				PurchaseGoodListBean o = adapter.getItem(position - 1);

				Bundle extras = new Bundle();
				extras.putSerializable("bean", o);
				extras.putInt("purchaseType", currIndex);

				Intent itt = new Intent(PurchaseActivity.this,
						PurchaseGoodsDetailActivity.class);
				itt.putExtras(extras);
				startActivity(itt);
			}
		});

	}

	private void switchTab(int idx) {
		if (idx != currIndex) {
			// 平移动画
			Animation animation = new TranslateAnimation(currIndex
					* (screenW / 3), (screenW / 3) * idx, 0, 0);
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(300);
			purchaseCursor.startAnimation(animation);
			currIndex = idx;
			// Must follow the currIndex update, since the filter reads it.
			updateAdapter();
		}

	}

	private void updateAdapter() {
		// Old timers are cancelled first; getView starts new ones for the rows it draws.
		removeCountDownTimer();
		ArrayList<PurchaseGoodListBean> datas = new ArrayList<PurchaseGoodListBean>();
		if (list != null && list.size() > 0) {
			for (PurchaseGoodListBean o : list) {
				MyLog.e("system", "begin is " + o.getBeginTime());
				MyLog.e("system", "end is " + o.getEndTime());
				MyLog.e("system", "sys is " + o.getSysTime());

				long beginT = Tools.convertStringToLong(o.getBeginTime());
				long endT = Tools.convertStringToLong(o.getEndTime());
				long sysT = Tools.convertStringToLong(o.getSysTime());

				MyLog.e("system", "begin T time is " + beginT);
				MyLog.e("system", "end T time is " + endT);
				MyLog.e("system", "sys time is " + sysT);

				// The bounds are strict, so an item whose begin or end equals the server time
				// lands in no tab.
				if (currIndex == 0) {
					if (endT < sysT) {
						datas.add(o);
					}
				} else if (currIndex == 1) {
					if (beginT < sysT && sysT < endT) {
						datas.add(o);
					}
				} else if (currIndex == 2) {
					if (sysT < beginT) {
						datas.add(o);
					}
				}
			}

			if (datas != null && datas.size() > 0) {
				// Sorts in ascending order of end time, so the item that ends or ended first comes
				// first. Equal ends keep their order, because Collections.sort is stable.
				Collections.sort(datas, new Comparator<PurchaseGoodListBean>() {
					@Override
					public int compare(PurchaseGoodListBean o1,
							PurchaseGoodListBean o2) {
						long beginT1 = Tools.convertStringToLong(o1
								.getEndTime());
						long beginT2 = Tools.convertStringToLong(o2
								.getEndTime());

						return beginT1 == beginT2 ? 0 : beginT1 > beginT2 ? 1
								: -1;
					}
				});
			}
		}
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
		// Ends the list's refreshing state; every response branch, failures included, reaches this
		// line.
		yListView.onComplete();
	}

	private void loadData() {
		String url = RequestUrlBuild.getUrl_SP01(this);
		String word = RequestXmlBuild.getXML_SP01(this);

		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);

						if (bean == null) {
							showToast("系统错误.");
							updateAdapter();
						} else if (!TextUtils.isEmpty(bean.getResultcode())
								&& bean.getResultcode().equals("0")) {
							if (bean.getResults() != null
									&& bean.getResults().size() > 0) {
								// The old list is cleared only when the response carries at least
								// one result. A success with no results keeps the previous items
								// and refilters them.
								list.clear();
								for (HashMap<String, String> map : bean
										.getResults()) {
									PurchaseGoodListBean goods = new PurchaseGoodListBean();
									// Each result field is copied into the bean by its numeric
									// key.
									goods.setGoodNO(map.get("201101"));
									goods.setGoodName(map.get("201102"));
									goods.setGoodImg(map.get("201103"));
									goods.setmPrice(map.get("201104"));
									goods.setbPrice(map.get("201105"));
									goods.setBeginTime(map.get("201106"));
									goods.setEndTime(map.get("201107"));
									goods.setSysTime(map.get("201108"));
									list.add(goods);
								}
								updateAdapter();
							} else {
								if (!TextUtils.isEmpty(bean.getReason())) {
									String errorMsg = bean.getReason();
								}
								updateAdapter();
							}
						} else {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							showToast(errorMsg);
							updateAdapter();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String state = VolleyErrorHelper.getMessage(error);
						// The message is looked up by the Volley state; a state missing from the
						// map gives a null message.
						String errorMsg = HttpState.getHttpStateMap().get(state);

						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
						updateAdapter();
					}
				});
		// Tagged with TAG so the request can be found by it in the shared queue.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	private void removeCountDownTimer() {
		adapter.removeMyCount();
	}

	private void showToast(String message) {
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	private void back() {
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of Back finishes the screen, so a held key does not act again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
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
		// Stops the timers so they do not keep updating rows after the screen is gone.
		removeCountDownTimer();
		super.onDestroy();
	}

	@Override
	public void onRefresh(int type) {
		// When the ongoing tab is already shown this does nothing; otherwise it refilters.
		switchTab(1);
		// Deferred to the handler so the rebuild runs after the finishing timer's callback
		// returns. The new adapter receives the full unfiltered list and takes a fresh enterTime,
		// and the reload then filters it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				adapter = new PurchaseGoodListAdapter(PurchaseActivity.this);
				adapter.setData(list);
				yListView.setAdapter(adapter);
				initListener();
				yListView.doPullRefreshing(true, 500);
			}
		});
	}
}
