/*
 * Loads pages of 20 records for the user number kept in MySharedPreferences and shows them in a
 * YListView with pull-to-refresh and automatic load-more. The date range runs from
 * DateTool.convertAddMonth(endDate, -3) to the current day. onCreateView builds the list and its
 * two listeners, and onActivityCreated sets the date range and starts a delayed refresh. Each
 * listener sets pageNO and then calls loadData, which posts an XML request built by the CXZZ
 * builders through the app-wide Volley queue. Its callbacks append parsed CX12Bean rows to list,
 * step pageNO back on failure and always end with updateAdapter. Tapping a row toggles which entry
 * the adapter shows expanded, and onDestroy cancels requests still queued under TAG.
 */
package com.unicom.wopay.wallet.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.model.adapter.BillCTZListAdapter;
import com.unicom.wopay.wallet.model.bean.CX12Bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 转账交易记录列表
 */
public class BillTransferFragment extends Fragment {

    /**
     * TAG is both the log tag and the Volley request tag that onDestroy cancels by, so the two
     * uses must keep the same value.
     */
    private static final String TAG = BillTransferFragment.class
            .getSimpleName();

    YListView yListView;
    BillCTZListAdapter adapter;
    MySharedPreferences prefs;
    View rootView;
    /**
     * Rows per page, sent with every request; onActivityCreated resets it to 20.
     */
    int pageSize = 20;
    /**
     * 1-based page number sent with the next request: refresh sets it to 1, load-more raises it,
     * and every failed response lowers it by one.
     */
    int pageNO = 1;
    String startDate;// 查询账单起始时间
    String endDate;// 查询账单结束时间

    /**
     * Rows shown so far; each successful page is appended here, and refresh clears it before
     * asking for page 1.
     */
    ArrayList<CX12Bean> list;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyLog.e(TAG, "onAttach");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.e(TAG, "onCreate");
        // prefs must exist before loadData runs, since every request reads the user number from
        // it.
        prefs = new MySharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        MyLog.e(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.wopay_money_bill_listview, null);
        // The adapter is given this first list; onActivityCreated later replaces the field with a
        // new list, which the adapter only sees once updateAdapter rebinds it.
        list = new ArrayList<CX12Bean>();
        yListView = (YListView) rootView.findViewById(R.id.yListView);
        yListView.setNoDataTips("暂无交易明细");
        // 设置列表显示完数据后显示的值，可不设置，使用默认值
        yListView.setNoMoreDataTips("3个月之前的交易,请登录history.example查询");
        // 设置是否自动加载更多
        yListView.setAutoLoadMore(true);
        // 设置适配器
        adapter = new BillCTZListAdapter(getActivity());
        adapter.setData(list);
        // 绑定适配器
        yListView.setAdapter(adapter);
        // 设置item的点击事件。
        yListView.setOnItemClickListener(itemClickListener);
        // 设置刷新监听事件
        yListView.setOnRefreshListener(new YListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Posted 500 ms after onActivityCreated, the first refresh may come after the screen was left.
                if (!isAdded()) return;
                // Clearing before the page-1 request makes a refresh replace the rows instead of
                // adding them after the old ones.
                list.clear();
                pageNO = 1;
                loadData();
            }
        });
        // 设置加载更多监听事件
        yListView.setOnLoadListener(new YListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before sending. Each failure path decrements it, so the next load-more
                // after a failed one asks for the same page again.
                pageNO++;
                loadData();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.e(TAG, "onActivityCreated");

        list = new ArrayList<CX12Bean>();
        pageNO = 1;
        pageSize = 20;
        // Both ends of the range are computed once here, so every refresh and load-more reuses the
        // same range until the activity is created again.
        endDate = DateTool.getCurrentDay();
        startDate = DateTool.convertAddMonth(endDate, -3);

        // With no connection only a toast is shown and no request is sent, so the list stays empty
        // until the user pulls to refresh.
        if (!AndroidTools.isNetworkConnected(getActivity())) {
            showToast(getString(R.string.wopay_comm_network_not_power_pull));
        } else {
            // The first load goes through the same onRefresh path as a manual pull, 500 ms later,
            // so clearing list and setting pageNO to 1 happen there too.
            yListView.doPullRefreshing(true, 500);
        }
    }

    /**
     * Runs on every success, failure and error path: rebinds list, collapses any open row,
     * redraws, and calls onComplete so the YListView ends its pending refresh or load-more.
     */
    private void updateAdapter() {
        adapter.setData(list);
        // Passing two empty strings means any expanded row is closed whenever a page arrives or a
        // request fails.
        adapter.setIsOpen("", "");
        adapter.notifyDataSetChanged();
        yListView.onComplete();
    }

    /**
     * Reads startDate, endDate, pageSize and pageNO at call time, so callers must set pageNO
     * before calling; the five empty strings go into the request as empty values.
     */
    private void loadData() {

        String url = RequestUrlBuild.getUrl_CXZZ(getActivity());

        // Every '-' is removed from both dates, and the page values are sent as decimal strings,
        // e.g. the third page of 20 goes as "20" and "3".
        String xml = RequestXmlBuild.getXML_CXZZ(getActivity(),
                prefs.getUserNumber(),
                startDate.replaceAll("-", ""),
                endDate.replaceAll("-", ""),
                "",
                "",
                "",
                "",
                "",
                pageSize + "",
                pageNO + "");

        XMLHttpClient req = new XMLHttpClient(getActivity(), Request.Method.POST,
                url,
                xml,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser xmls) {
                        // A null parse result is handled as a failed page: toast, close the list
                        // state, and step pageNO back.
                        ResponceXmlBean xb = ResponceXmlAnalyze.analyzeXml(xmls);
                        if (xb == null) {
                            showToast("系统错误.");
                            updateAdapter();
                            pageNO--;
                            return;
                        }
                        // Only a non-empty result code equal to "0" counts as success; any other
                        // code, including an empty one, takes the failure branch.
                        if (!TextUtils.isEmpty(xb.getResultcode())
                                && xb.getResultcode().equals("0")) {
                            // Each result map becomes one CX12Bean copied key by key and appended
                            // after the rows already in list, so page 2 lands after page 1's 20
                            // rows.
                            if (xb.getResults() != null && xb.getResults().size() > 0) {
                                ArrayList<CX12Bean> mList = new ArrayList<CX12Bean>();
                                CX12Bean mBean;
                                for (HashMap<String, String> data : xb
                                        .getResults()) {
                                    mBean = new CX12Bean();
                                    mBean.set_201101(data.get("201101"));
                                    mBean.set_201102(data.get("201102"));
                                    mBean.set_201103(data.get("201103"));
                                    mBean.set_201104(data.get("201104"));
                                    mBean.set_201105(data.get("201105"));
                                    mBean.set_201106(data.get("201106"));
                                    mBean.set_201107(data.get("201107"));
                                    mBean.set_201108(data.get("201108"));
                                    mBean.set_201109(data.get("201109"));
                                    mBean.set_201110(data.get("201110"));
                                    mBean.set_201111(data.get("201111"));
                                    mBean.set_201112(data.get("201112"));
                                    mBean.set_201113(data.get("201113"));
                                    mBean.set_201114(data.get("201114"));
                                    mBean.set_201115(data.get("201115"));
                                    mBean.set_201116(data.get("201116"));
                                    mBean.set_201117(data.get("201117"));
                                    mBean.set_201118(data.get("201118"));
                                    mBean.set_201119(data.get("201119"));

                                    list.add(mBean);
                                }
                                updateAdapter();
                            } else {
                                // A successful but empty page leaves pageNO unchanged and shows no
                                // toast.
                                String ret = "";
                                if (!xb.getResultcode().equals("0")
                                        && !TextUtils.isEmpty(xb.getReason())) {
                                    ret = xb.getReason();
                                }
                                updateAdapter();
                            }
                        } else {
                            // The server's reason is shown only if present; pageNO then steps
                            // back, e.g. page 3 fails, pageNO returns to 2, and the next load-more
                            // sends 3 again.
                            String ret = "";
                            if (!TextUtils.isEmpty(xb.getReason())) {
                                ret = xb.getReason();
                                showToast(ret);
                            }
                            updateAdapter();
                            pageNO--;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Volley error becomes a state key looked up in HttpState's map for
                        // the message; NetworkError and GenericError instead show the same
                        // no-network text as onActivityCreated.
                        String mErrorState = VolleyErrorHelper.getMessage(error);
                        String tipString = HttpState.getHttpStateMap().get(
                                mErrorState);
                        if ("NetworkError".equals(mErrorState)
                                || "GenericError".equals(mErrorState)) {
                            tipString = getString(R.string.wopay_comm_network_not_power_pull);
                        }
                        showToast(tipString);
                        updateAdapter();
                        // 没有刷新数据
                        pageNO--;
                    }
                });

        // 添加到请求队列,设置请求标记，方便取消请求
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /*
     * item点击事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View mView, int position,
                long idd) {
            // position is one ahead of the list index here, so the row at position 1 reads
            // list.get(0).
            CX12Bean mBean = list.get(position - 1);
            // These two values, joined as a string, are what getIsOpen() is compared with; any
            // non-matching row becomes the open one.
            String year = mBean.get_201101();
            String month = mBean.get_201111();
            // 再次点击已展开的项则收起
            if (adapter.getIsOpen().equals(year + month)) {
                adapter.setIsOpen("", "");
            } else {
                adapter.setIsOpen(year, month);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * All messages use MyToastHelper with a long duration and the toast_anim style.
     */
    private void showToast(String str) {
        MyToastHelper.makeText(getActivity(), str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.e(TAG, "onStart");

    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e(TAG, "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e(TAG, "onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        MyLog.e(TAG, "onStop");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyLog.e(TAG, "onDestroyView");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e(TAG, "onDestroy");
        // Cancelling by TAG stops delivery of any page still in flight, so its callbacks do not
        // touch this fragment after it is destroyed.
        MyApplication.getInstance().cancelPendingRequests(TAG);

    }
}
