/*
 * Shows the user's unpaid credit bills as an expandable list and opens a repayment screen for the
 * bill or instalment the user taps. When the activity is created, loadData sends an XY03 account
 * request. CreditAccountListener turns that reply into a summary group, wires the list listeners
 * and then requests the XY07 bill page, whose reply comes back through bindView(ResponceXmlBean)
 * and is appended to the shared list. Tapping an instalment group fetches its XY08 detail rows
 * through getSubList and bindSubView. Tapping a child or a plain group fills a Bundle and switches
 * to CreditPaybackFragment.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.unicom.wopay.R;
import com.unicom.wopay.creditpay.adapter.CreditUnpayBillAdapter;
import com.unicom.wopay.creditpay.bean.XY07Bean;
import com.unicom.wopay.creditpay.bean.XY08Bean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.net.CreditRequestXMLBuild;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shared state is mutated by the listener callbacks in a fixed order: the account reply sets phone
 * and custNo, which the sub-list request reuses later.
 */
@SuppressLint("ValidFragment")
public class CreditUnpayListFragment extends BaseFragment implements OnUiResponseListListener{

    ExpandableListView explist;
    /**
     * Created once, on the first account reply, and bound to the same list object the fragment
     * keeps appending to.
     */
    CreditUnpayBillAdapter expAdapter;

    int pageCount = 10;                                     //设置页大小
    /**
     * One-based index of the last page requested; loadData increments it before each request, so
     * it starts at 0.
     */
    int pageNO = 0;
    /**
     * Group rows: an optional summary row from the account reply followed by bill rows from each
     * XY07 page.
     */
    ArrayList<XY07Bean> list = null;
    /**
     * Rebuilt on every sub-list reply, so at most one group index ever maps to child rows.
     */
    HashMap<Integer,ArrayList<XY08Bean>> sublist = null;
    /**
     * A single list instance that is cleared and refilled for each sub-list reply rather than
     * replaced.
     */
    ArrayList<XY08Bean> sublistItem = new ArrayList<XY08Bean>();
    Button moreBtn;                      //获取更多
    CreditAccountListener creditListener = new CreditAccountListener();
    /**
     * Group position whose sub-list was last requested; -1 until an instalment group is tapped.
     */
    int CLICKINDEX =  -1;
    boolean ISEXP = false;

    /**
     * Set from the user info in the account reply and reused by getSubList.
     */
    String phone;
    String custNo;
    String startDate;
    String endDate;
    /**
     * Business type passed to the XY03 account request.
     */
    private static String BUSSINESS_TYPE = "01";


    /*
     * 提示语
     */
    LinearLayout tipsLay,hasDatalay;
    TextView tipsTV,noDataTv;
    /**
     * Needed so the framework can recreate the fragment without a Context.
     */
    public CreditUnpayListFragment(){
        super();
    }

    /**
     * Passes the Context to BaseFragment; the Toasts and requests in this class use that context
     * field.
     */
    @SuppressLint("ValidFragment")
    public CreditUnpayListFragment(Context c) {
        super(c);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        list = new ArrayList<XY07Bean>();
        fragmentSwitchListener.setTitle(R.string.credit_title_credittranslist);

        View v = inflater.inflate(R.layout.wopay_credit_pay_bill_list, null);
        explist = (ExpandableListView) v.findViewById(R.id.credit_unpay_bill_explist);
        explist.setGroupIndicator(null);
        moreBtn = (Button) v.findViewById(R.id.credit_trans_more_info);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps are ignored, so the same next page is not requested twice.
                if(!ContinuationClickUtils.isFastDoubleClick()) {
                    if (hasNetWork(moreBtn)) {
                        loadData();
                    }
                }
            }
        });

        tipsLay = (LinearLayout) v.findViewById(R.id.credit_payback_tipsLay);
        noDataTv = (TextView) v.findViewById(R.id.credit_payback_noDataTv);
        hasDatalay = (LinearLayout) v.findViewById(R.id.credit_payback_hasDatalay);
        tipsTV = (TextView) v.findViewById(R.id.credit_payback_tips_tv);
        return v;
    }

    /**
     * Clears rows left from a previous view before the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(list!=null)
            list.clear();
        // endDate is today and startDate is three months earlier, both as yyyyMMdd strings.
        Date date = new Date();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        endDate = sDateFormat.format(date);
        Calendar calSix = Calendar.getInstance();
        calSix.add(Calendar.MONTH, -3);
        date = calSix.getTime();
        startDate = sDateFormat.format(date);
        loadData();
    }

    /**
     * Hides the more button and the tip panel, then asks for the account first; the bill page
     * request follows from its reply.
     */
    public void loadData(){
        moreBtn.setVisibility(View.GONE);
        tipsLay.setVisibility(View.GONE);
        // Incremented even when the network check fails; bindView's empty branch is the only place
        // it is decremented.
        pageNO += 1;
        if(hasNetWork(this) && getActivity() != null){
            ((CreditPayActivity)getActivity()).showLoadingDialog();

            String phone = myPrefs.getUserInfo().get_201104();
            String id = myPrefs.getUserInfo().get_201101();
            String signedStatus = String.valueOf(myPrefs.getLoginState());
            mWcp.get_XY03(phone,id , BUSSINESS_TYPE, signedStatus, creditListener);
        }
    }

    @Override
    public void closeLoadingProgressDialog() {
        if(getActivity() != null){
            ((CreditPayActivity)getActivity()).closeLoadingDialog();
        }
    }

    @Override
    public void showToast(String tip) {
        Toast t = Toast.makeText(context, tip, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Handles the XY03 account reply and chains the XY07 bill page request, with this fragment as
     * the listener for that second reply.
     */
    class CreditAccountListener implements OnUiResponseListener{

        @Override
        public void closeLoadingProgressDialog() {
            if(getActivity() != null){
                ((CreditPayActivity)getActivity()).closeLoadingDialog();
            }
        }

        @Override
        public void showToast(String tip) {
            Toast t = Toast.makeText(context, tip, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }

        @Override
        public void bindView(HashMap<String, String> map) {
            // A result code other than "0" only shows the server's reason, so no bill page is
            // requested.
            if(!map.get("return_resultcode").equals("0")){
                showToast(map.get("return_reason"));
            }else{
                // The summary row takes 201107 from the 201115 field and 201108 from the 201116
                // field. It sets 201101 to "1" rather than copying it.
                XY07Bean o = new XY07Bean();
                o.set_201101("1");
                o.set_201105(map.get("201105"));
                o.set_201106(map.get("201106"));
                o.set_201103(map.get("201103"));
                o.set_201107(map.get("201115"));
                o.set_201108(map.get("201116"));
                o.set_201109(map.get("201109"));
                o.set_201110(map.get("201110"));
                o.set_201113(map.get("201113"));
                o.set_201115(map.get("201115"));
                // The summary group is kept only when 201105 minus 201106 is positive, and only
                // on the first load. For
                // example, 500.00 and 200.00 leave 300 and the group is added; equal values drop
                // it. Both fields must parse as numbers, or Float.valueOf throws.
                boolean firstLoad = list.isEmpty();
                if(firstLoad && (Float.valueOf(map.get("201105"))-Float.valueOf(map.get("201106")))>0)
                    list.add(o);
                MyLog.e("group_list", "first list size is : " + list.size());
                // The adapter is created only on the first load; later pages reuse it through
                // setList and notifyDataSetChanged in bindView.
                if(firstLoad){
                    expAdapter = new CreditUnpayBillAdapter(context);
                    expAdapter.setList(list);
                    explist.setAdapter(expAdapter);
                }
                explist.setOnGroupClickListener(groupClick);
                // Collapses every other group, so at most one group is open at a time.
                explist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        for (int i = 0; i < expAdapter.getGroupCount(); i++) {
                            if (groupPosition != i) {
                                explist.collapseGroup(i);
                            }
                        }
                    }
                });
                if(hasNetWork(CreditUnpayListFragment.this) && getActivity() != null && getActivity() != null){
                    ((CreditPayActivity)getActivity()).showLoadingDialog();
                    phone = myPrefs.getUserInfo().get_201104();
                    // Requires the fragment arguments to carry custNo, otherwise getArguments() is
                    // null here.
                    custNo = getArguments().getString("custNo");
                    String moneyType = "156";
                    // Currency code 156 is sent with empty start and end dates; page number and
                    // size come from pageNO and pageCount.
                    mWcp.creditUnpaylist_XY07(phone, custNo, moneyType, "", "", String.valueOf(pageNO), String.valueOf(pageCount), CreditUnpayListFragment.this);
                }
            }
        }
    }

    /**
     * Instalment groups (install tag true) load their detail rows. Other groups open the repayment
     * screen with bill-instalment type "0".
     */
    ExpandableListView.OnGroupClickListener groupClick = new ExpandableListView.OnGroupClickListener(){
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
            // The install-tag array from the adapter is indexed by group position, so it must be
            // as long as the group list.
            if(expAdapter.getInstallTag()[groupPosition]){
                if(hasNetWork(v)){
                    CLICKINDEX = groupPosition;
                    getSubList();
                    ISEXP = true;
                }
            }else{
                // The repayment date is parsed as yyyyMMdd. A value of "0" means today instead.
                XY07Bean bean = list.get(groupPosition);
                //region 还款日为0时取当天日期
                Date day = "0".equals(bean.get_201109()) ? new Date():DateTool.strToDate("yyyyMMdd", bean.get_201109());
                //endregion

                //region 强制还款费用计算
                Bundle bundle = new Bundle();
                //应还金额
                BigDecimal oweDebtAmount = new BigDecimal(bean.get_201105());
                //已还金额
                BigDecimal hasPayAmount = new BigDecimal(bean.get_201106());

                if(hasPayAmount.equals(0)){
                    //尚无交易
                    return true;
                }

                //未还金额 = 应还金额 - 已还金额
                BigDecimal leaveDebtAmount = oweDebtAmount.subtract(hasPayAmount);
                leaveDebtAmount.setScale(2, BigDecimal.ROUND_HALF_UP);

                //region 利息，滞纳金
                //利息
                BigDecimal interest = new BigDecimal(bean.get_201107());
                //滞纳金
                BigDecimal overDueAmount = new BigDecimal(bean.get_201108());
                leaveDebtAmount.add(interest).add(overDueAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                //endregion

                //region 强制还款计算
                //应还总额度
                BigDecimal needMustBackTotal = new BigDecimal(bean.get_201110());
                // For example, 201110 of "123.456" gives "123.46" with half-up rounding.
                needMustBackTotal = needMustBackTotal.setScale(2, BigDecimal.ROUND_HALF_UP);

                // The total sum is the rounded 201110 value; the charge, interest and full amount
                // are passed as the strings from the bean, not as the computed values above.
                bundle.putString("credit_bill_total_sum", needMustBackTotal.toString());
                bundle.putString("credit_bill_charge", bean.get_201108());
                bundle.putString("credit_bill_interest", bean.get_201107());
                bundle.putString("credit_bill_all", bean.get_201113());
                //endregion
                bundle.putString("credit_bill_backday", DateTool.dateToStr("yyyy-MM-dd", day));
                //0代表账单分期，1代表消费分期
                bundle.putString("credit_bill_install", "0");

                // The payback screen reads the credit_bill_* keys set above.
                CreditPaybackFragment payback = new CreditPaybackFragment(context);
                payback.setArguments(bundle);
                fragmentSwitchListener.fragmentSwitch(payback);
            }
            // Returning false lets ExpandableListView run its default expand or collapse for the
            // tapped group.
            return false;
        }
    };

    @Override
    public void bindView(ResponceXmlBean bean) {
        if(bean != null){
            ArrayList<HashMap<String, String>> results = bean.getResults();
            for(final HashMap<String, String> map : results){
                XY07Bean o = new XY07Bean();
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
                list.add(o);
            }
        }
        MyLog.e("group_list", "second list size is : " + list.size());
        // The more button shows only when the list has reached pageNO full pages. With pageCount
        // 10 and pageNO 1, 10 rows show it and 7 hide it. The summary row counts toward this
        // total.
        if(list!=null && list.size()>0){
            expAdapter.setList(list);
            expAdapter.notifyDataSetChanged();
            if(list.size() < pageNO*pageCount){
                moreBtn.setVisibility(View.GONE);
            }else{
                moreBtn.setVisibility(View.VISIBLE);
            }
        }else{
            // Rolls the page counter back so the next load asks for the same page again.
            pageNO=pageNO-1;
            if(bean!=null&&Tools.convertObject(bean.getResultcode()).equals("0")){
                handleException(2);
            }else{
                handleException(2);
            }
        }
        //region 展开事件
        explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
                // Only the group stored under CLICKINDEX has an entry in sublist, so the child's
                // group must be the last one fetched.
                XY08Bean b = sublist.get(groupPosition).get(childPosition);

                Date day = DateTool.strToDate("yyyyMMdd", b.get_201109());

                //region 强制还款费用计算
                Bundle bundle = new Bundle();
                //应还金额
                BigDecimal oweDebtAmount = new BigDecimal(b.get_201105());

                //已还金额
                BigDecimal hasPayAmount = new BigDecimal(b.get_201107());
                BigDecimal install_fee = new BigDecimal(b.get_201106());
                if(install_fee.equals(0)){
                    //尚无交易
                    return true;
                }

                BigDecimal leaveDebtAmount = oweDebtAmount.add(hasPayAmount);

                leaveDebtAmount = leaveDebtAmount.add(install_fee);
                leaveDebtAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
                // The total sum and full amount both come from the child's 201108 string. The
                // charge is 201106 and the interest is 201107.
                bundle.putString("credit_bill_total_sum", b.get_201108());

                bundle.putString("credit_bill_charge", b.get_201106());
                bundle.putString("credit_bill_interest", b.get_201107());
                bundle.putString("credit_bill_all", b.get_201108());
                bundle.putString("credit_bill_backday", DateTool.dateToStr("yyyy-MM-dd", day));
                //endregion

                //0代表账单分期，1代表消费分期
                bundle.putString("credit_bill_install", "1");
                //分期还款订单号
                bundle.putString("credit_bill_install_orderno", b.get_201101());
                //分期还款期数
                bundle.putString("credit_bill_install_installno", b.get_201102());

                // Type "1" marks a consumer instalment. The order number and instalment number let
                // the payback screen find the instalment.
                CreditPaybackFragment payback = new CreditPaybackFragment(context);

                payback.setArguments(bundle);
                fragmentSwitchListener.fragmentSwitch(payback);
                return false;
            }
        });
        //endregion
        closeLoadingProgressDialog();
    }

    /**
     * Builds the child rows for the group at CLICKINDEX from an XY08 reply that getSubList has
     * already checked for result code "0".
     */
    private void bindSubView(ResponceXmlBean bean){
        // A new map replaces any earlier group's children, so expanding another instalment group
        // drops the previous group's rows.
        sublist = new HashMap<Integer,ArrayList<XY08Bean>>();
        ArrayList<HashMap<String, String>> results = bean.getResults();
        if(sublistItem.size()>0)
            sublistItem.clear();
        for(HashMap<String, String> map : results){
            // Rows whose 201108 amount is "0" or "0.00" are skipped. Each row must carry 201108,
            // or equals throws on null.
            if(map.get("201108").equals("0") || map.get("201108").equals("0.00"))
                continue;
            XY08Bean o = new XY08Bean();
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
            sublistItem.add(o);
        }
        sublist.put(CLICKINDEX, sublistItem);
        expAdapter.setSubList(sublist);
        expAdapter.notifyDataSetChanged();
        // Removes the dividers between groups and between children once child rows appear.
        explist.setDividerHeight(0);
        explist.setChildDivider(null);
        closeLoadingProgressDialog();
    }

    /**
     * Retries the load. When offline it shows the loading dialog and, after 2 seconds, reports
     * through the handler.
     */
    private void refresh(){
        // The handler message code is 1 when rows already exist and 0 otherwise. handleException
        // shows the same no-network toast for both.
        int code  = 0;
        if(list!=null && list.size()>0){
            code  = 1;
        }

        if(!AndroidTools.isNetworkConnected(context) && getActivity()!=null){
            ((CreditPayActivity)getActivity()).showLoadingDialog();
            handler.sendEmptyMessageDelayed(code, 2*1000);
        }else{
            loadData();
        }
    }

    /**
     * 子项创建
     */
    private void getSubList(){
        // The group's 201102 value is sent as the order number, together with the phone and custNo
        // saved from the account reply.
        String orderNo = list.get(CLICKINDEX).get_201102();
        String url = RequestUrlBuild.GetXML_XY08(context);
        MyLog.e("xy08", "url : "+url);
        String params = CreditRequestXMLBuild.GetXML_XY08(context, phone, custNo, orderNo);
        MyLog.e("xy08", "params : "+params);
        if(getActivity()!=null){
            ((CreditPayActivity)getActivity()).showLoadingDialog();
            // The XML reply is parsed on success. Any other result code closes the dialog and adds
            // no rows.
            XMLHttpClient req = new XMLHttpClient(context, Request.Method.POST,url, params, new Response.Listener<XmlPullParser>(){
                @Override
                public void onResponse(XmlPullParser response) {
                    closeLoadingProgressDialog();
                    ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                    if(bean!=null && Tools.convertObject(bean.getResultcode()).equals("0")){
                        bindSubView(bean);
                    }
                }}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingProgressDialog();
                    showToast(error.getMessage());
                }});
            // Queued on the application-wide Volley queue under the tag "install_detail".
            MyApplication.getInstance().addToRequestQueue(req, "install_detail");
        }
    }

    /**
     * Turns the delayed message from refresh into a handleException call with the message code.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            handleException(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * Closes the loading dialog first, which requires the fragment to still be attached to a
     * CreditPayActivity.
     */
    private void handleException(int type){
        ((CreditPayActivity)getActivity()).closeLoadingDialog();
        if(type==0){
            Toast.makeText(context, getString(R.string.no_network),
                    Toast.LENGTH_LONG).show();
        }else if(type == 1){
            Toast.makeText(context, getString(R.string.no_network),
                    Toast.LENGTH_LONG).show();
        }else if(type == 2){
            // Type 2 hides the list and the more button and shows the no-data text. Its touch
            // listener does nothing.
            explist.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
            tipsLay.setVisibility(View.VISIBLE);

            noDataTv.setVisibility(View.VISIBLE);
            noDataTv.setText("暂无未还款账单...");

            hasDatalay.setVisibility(View.GONE);
            tipsTV.setVisibility(View.GONE);
            tipsTV.setText("还款信息获取失败");
            tipsLay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });
        }else if(type == 3){
            // Type 3 shows the failure text, and touching the tip panel calls refresh to retry.
            explist.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
            tipsLay.setVisibility(View.VISIBLE);

            noDataTv.setVisibility(View.GONE);
            noDataTv.setText("");

            hasDatalay.setVisibility(View.VISIBLE);
            tipsTV.setVisibility(View.VISIBLE);
            tipsTV.setText("还款信息获取失败");
            tipsLay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    refresh();
                    return false;
                }
            });
        }
    }
}
