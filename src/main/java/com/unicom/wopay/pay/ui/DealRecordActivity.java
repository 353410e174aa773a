/*
 * Shows a paged list of the user's transactions from the last three months and opens a detail
 * screen for a tapped row. Pull refresh clears datas, resets pageNO to 1 and calls YEZF05. Auto
 * load-more raises pageNO and calls it again. YEZF05 posts the page request and appends parsed
 * rows to datas. Every outcome ends in updateAdapter, which pushes datas to the adapter and
 * completes the list's pending refresh or load. pageNO, datas and the date range are shared across
 * these callbacks, and a failed page rolls pageNO back.
 */
package com.unicom.wopay.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.adapter.DealAdapter;
import com.unicom.wopay.pay.bean.DealBean;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DealRecordActivity extends ExtBaseActivity {

    YListView recordlist;
    DealAdapter adapter;
    /**
     * Backing list shared by the adapter, the item click handler and YEZF05; it is cleared only on
     * refresh and otherwise only grows by appends.
     */
    List<DealBean> datas;
    int pageSize = 20; //每页条数
    /**
     * Page that YEZF05 requests. Refresh resets it to 1, load-more raises it before the call, and
     * each failure lowers it again, but never below 1.
     */
    int pageNO = 1; //当前页码数，初始为1

    /**
     * Both dates are recomputed on every request: endDate is today and startDate is three months
     * before it, so every page of a session asks for the same window unless the day changes.
     */
    String startDate;
    String endDate;

    /**
     * Header and bottom bars are only toggled after a failing result code, depending on whether
     * that reply carried a result list.
     */
    private View mBottom_ll;
    private View mHeader_ll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_pay_dealrecord);
        super.onCreate(savedInstanceState);
        initView("交易记录");
        recordlist = (YListView) findViewById(R.id.coupon_trans_list);
        mBottom_ll = findViewById(R.id.bottom_ll);
        mHeader_ll = findViewById(R.id.wopay_pay_record_header_ll);
        recordlist.setNoDataTips("暂无交易明细");
        recordlist.setNoMoreDataTips("");
        recordlist.setAutoLoadMore(true);
        adapter = new DealAdapter(this);
        datas = new ArrayList<DealBean>();
        adapter.setDatas(datas);
        recordlist.setAdapter(adapter);
        recordlist.setOnItemClickListener(itemClickListener);
        recordlist.setOnRefreshListener(new YListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline the rows are left as they are, and updateAdapter still runs so the
                // refresh indicator is completed.
                if (!AndroidTools.isNetworkConnected(DealRecordActivity.this)) {
                    showToast(getString(R.string.wopay_comm_network_not_connected));
                    updateAdapter();
                } else {
                    // Clearing before the call makes page 1 replace the rows shown rather than
                    // extend them.
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    pageNO = 1;
                    YEZF05();
                }
            }
        });
        recordlist.setOnLoadListener(new YListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNO is raised first because YEZF05 reads it; a failure lowers it back so the
                // next scroll retries the same page, e.g. 2 to 3, fail, back to 2, and the next
                // load asks for 3 again.
                pageNO++;
                YEZF05();
            }
        });
        // Nothing else in onCreate calls YEZF05, so the first page comes through the refresh
        // listener above when this pull refresh runs.
        recordlist.doPullRefreshing(true, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 查询近三个月的交易记录（分页）
     */
    private void YEZF05() {

        // When offline, a load-more that already raised pageNO is undone so that page is not
        // skipped; on page 1 the counter stays as it is.
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
            if (pageNO > 1) {
                pageNO--;
            }
            updateAdapter();
        } else {
            showLoadingDialog();
            String province = prefs.getUserInfo().get_201104();
            endDate = DateTool.getCurrentDay2();
            startDate = DateTool.convertAddMonth2(endDate, -3);
            String url = RequestUrlBuild.getUrl_YEZF05(this);
            // The request carries the current pageNO, the fixed pageSize of 20 and the three-month
            // window computed just above.
            String v = RequestXmlBuild.getXML_YEZF05(this, prefs.getUserInfo().get_201101(), "01",
                    pageNO, pageSize, startDate, endDate);
            XMLHttpClient req = new XMLHttpClient(getApplicationContext(),
                    Request.Method.POST, url, v,
                    new Response.Listener<XmlPullParser>() {

                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                            if (bean == null) {
                                showToast(getString(R.string.wopay_comm_server_not_responding));
                            } else {
                                // Only result code "0" fills the list, and rows whose "201101"
                                // value is empty are skipped entirely.
                                if (bean.getResultcode().equals("0")) {
                                    List<HashMap<String, String>> list = bean.getResults();
                                    for (HashMap<String, String> map : list) {
                                        if (!TextUtils.isEmpty(map.get("201101"))) {
                                            DealBean o = new DealBean();
                                            o.set_201101(map.get("201101"));
                                            o.set_201102(map.get("201102"));
                                            o.set_201103(map.get("201103"));
                                            o.set_201104(map.get("201104"));
                                            o.set_201105(map.get("201105"));
                                            o.set_201106(map.get("201106"));
                                            o.set_201107(map.get("201107"));
                                            o.set_201108(map.get("201108"));
                                            o.set_201109(map.get("201109"));
                                            o.set_201110(map.get("201110"));
                                            o.set_201111(map.get("201111"));
                                            o.set_201112(map.get("201112"));
                                            o.set_201113(map.get("201113"));
                                            o.set_201114(map.get("201114"));
                                            o.set_201115(map.get("201115"));
                                            o.set_201116(map.get("201116"));
                                            o.set_201117(map.get("201117"));
                                            o.set_201118(map.get("201118"));
                                            o.set_201119(map.get("201119"));
                                            o.set_201120(map.get("201120"));
                                            o.set_201121(map.get("201121"));
                                            o.set_201122(map.get("201122"));
                                            o.set_201123(map.get("201123"));
                                            o.set_201124(map.get("201124"));
                                            o.set_201125(map.get("201125"));
                                            o.set_201126(map.get("201126"));
                                            // Rows are appended only while datas holds fewer than
                                            // 50, so at most 50 are kept. For example, with 40
                                            // held and a page of 20, 10 are added and the rest
                                            // dropped, while pageNO has still advanced.
                                            if (datas.size() < 50) {
                                                datas.add(o);
                                            }
                                        }
                                    }
                                    updateAdapter();
                                } else {
                                    String errorMsg = getString(R.string.wopay_comm_server_request_error);
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    showToast(errorMsg);
                                    if (pageNO > 1) {
                                        pageNO--;
                                    }
                                    updateAdapter();
                                    // A failing reply with a null result list hides both bars; one
                                    // that still has a list shows them.
                                    if (bean.getResults() == null) {
                                        mBottom_ll.setVisibility(View.GONE);
                                        mHeader_ll.setVisibility(View.GONE);
                                    } else {
                                        mBottom_ll.setVisibility(View.VISIBLE);
                                        mHeader_ll.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    String state = VolleyErrorHelper.getMessage(error);
                    // The Volley error text is mapped to a message through HttpState; network and
                    // generic errors get a fixed no-connection message instead.
                    String errorMsg = HttpState.getHttpStateMap().get(state);

                    if ("NetworkError".equals(state) || "GenericError".equals(state)) {
                        errorMsg = getString(R.string.wopay_comm_network_not_power_pull);
                    }
                    showToast(errorMsg);
                    if (pageNO > 1) {
                        pageNO--;
                    }
                    updateAdapter();
                }
            });
            // The request is tagged with the class name, so a cancel by that tag reaches it.
            MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
        }
    }

    /**
     * Common end for every path: it hands datas to the adapter, redraws it, and calls onComplete
     * on the list to close the current refresh or load-more.
     */
    private void updateAdapter() {
        adapter.setIsOpen("");
        adapter.setDatas(datas);
        adapter.notifyDataSetChanged();
        recordlist.onComplete();
    }


    /**
     * Opens DealDetailActivity with the tapped DealBean as a Parcelable under "paybean", inside a
     * Bundle put under "beanbundle".
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            MyLog.e("bean", "datas size is ===="+datas.size()+",position===="+position);
            // List positions run one ahead of datas, so position 1 maps to datas index 0.
            DealBean bean = datas.get(position - 1);
            Bundle b = new Bundle();
            b.putParcelable("paybean", bean);
            Intent itt = new Intent(DealRecordActivity.this, DealDetailActivity.class);
            itt.putExtra("beanbundle", b);
            startActivity(itt);
        }
    };

}
