/*
 * Runs a home screen with two draggable menu grids fed by a presenter, pay and balance buttons, a
 * title-bar bill button and a promotion banner. onCreate connects the presenter, builds the views
 * and registers one receiver for both local and system broadcasts. Each onResume then requests the
 * banner list (CX10) and, when logged in and online, the account query (ZHCX). Clicks that need a
 * session open a login dialog. Either the static OP flag or the intent stored on LoginDialog lets
 * a pay click continue as a KJCZ02 query after login, and that query's result picks the scan
 * screen, the password-setting screen or a pay tip dialog.
 */
package com.unicom.wopay.wallet.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.dialog.PayTipDialog;
import com.unicom.wopay.pay.ui.PassSettingActivity;
import com.unicom.wopay.pay.ui.ScanActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.model.GetDataListener;
import com.unicom.wopay.wallet.model.adapter.MenuGridAdapter;
import com.unicom.wopay.wallet.model.bean.CX10Bean;
import com.unicom.wopay.wallet.model.bean.MenuInfo;
import com.unicom.wopay.wallet.presenter.WalletPresenter;
import com.unicom.wopay.wallet.view.diy.BannerView;
import com.unicom.wopay.wallet.view.diy.DragableGridView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serves as its own click listener for the three buttons and the first grid, and as the
 * IWalletMainView the presenter reports to. The second grid gets a separate anonymous listener.
 */
public class WalletMainActivity extends BaseActivity implements View.OnClickListener, DragableGridView.GridItemClickListener, IWalletMainView {


    /**
     * Also tags every request this screen puts on the shared Volley queue, so all of them share
     * one tag.
     */
    private static final String TAG=WalletMainActivity.class.getSimpleName();
    /**
     * First grid. Positions from its clicks index mData directly, with no offset.
     */
    private DragableGridView mMenuGrid;
    private MenuGridAdapter mAdapter;

    /**
     * Second grid. Its adapter is built over the same mData with the extra true flag, and its
     * click positions are shifted by 12 into mData.
     */
    private DragableGridView mMenuGrid2;
    private MenuGridAdapter mAdapter2;

    private Button mPay,mWallet,mBillBtn,mBack;
    /**
     * Static, so it outlives a single instance. Set to "kjcz02", "moneychange" or "moneybill" when
     * a button click has to wait for a login. loadZHCXData acts on "kjcz02", and onPause resets
     * the flag to empty.
     */
    static String OP="";

    /**
     * 最新优惠信息
     */
    private LinearLayout mMoneyBannerLay;
    private TextView mMoneyBannerTv;
    /**
     * Rebuilt on each CX10 reply that has entries. It is stopped before being replaced and in
     * onPause, and started again in onResume.
     */
    private BannerView mBannerView;

    private ScrollView mScroll;
    /**
     * Loaded once in initView. mCredit and mChange become the title lines of the pay and balance
     * buttons.
     */
    private String mRiche,mCredit,mChange,mBill;
    private int mWidth = 0,mHeight = 0;
    private MySharedPreferences mPrefs;
    /**
     * Created on the first showTipDialog call and reused after that.
     */
    private PayTipDialog mPayTipDialog=null;

    private ArrayList<CX10Bean> mAdDatas = null;
    //用户功能菜单
    private ArrayList<MenuInfo> mData=null;
    private HashMap<String, Intent> mIttList=null;
    private WalletPresenter mWalletPresenter=null;


    public static final int FINANCE = 0;//我的理财
    public static final int RECHARGE = 1;//充值
    public static final int WITHDRAW = 2;//提现
    public static final int TRANSFER = 3;//转账
    public static final int ELECTRONIC = 4;
    public static final int LIMIT_PURCHASE = 5;
    public static final int BILL = 6;//钱包账单


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_money_main);
        super.onCreate(savedInstanceState);

        mPrefs=  new MySharedPreferences(this);
        // The presenter receives this activity as its view before initView runs, because initView
        // already asks it for menu data.
        mWalletPresenter = new WalletPresenter(this);
        mWalletPresenter.onTakeView(this);

        initView();
        // Receivers are registered last, so a broadcast that arrives at once finds the buttons,
        // grids and presenter already assigned.
        registerBroadcastReciver();
    }

    private void initView(){
        Resources res = getResources();

        int screenBrightness=AndroidTools.getScreenBrightness(this);
        // Reads the current screen brightness and stores it in preferences when the screen is
        // built.
        mPrefs.setScreenLight(screenBrightness);

        mWidth = getWindowManager().getDefaultDisplay().getWidth();
        mHeight = getWindowManager().getDefaultDisplay().getHeight();

        View title = findViewById(R.id.wopay_money_title);
        TextView tvTitle=(TextView)title.findViewById(R.id.wopay_header_titleTv);

        mBillBtn = (Button) title.findViewById(R.id.wopay_header_moneyBillBtn);
        mBack = (Button) title.findViewById(R.id.wapay_header_arrow);
        // The shared header is adapted here: the back arrow is hidden, and the bill button is
        // shown and sent to onClick.
        mBack.setVisibility(View.GONE);
        mBillBtn.setVisibility(View.VISIBLE);
        tvTitle.setText(res.getString(R.string.wopay_money_title));

        mPay = (Button) findViewById(R.id.wopay_money_main_pay);
        mWallet = (Button) findViewById(R.id.wopay_money_main_wallet);

        mMenuGrid = (DragableGridView) findViewById(R.id.wopay_money_mian_grid);
        mMenuGrid2 = (DragableGridView) findViewById(R.id.wopay_money_mian_grid2);
        mScroll = (ScrollView) findViewById(R.id.wopay_money_main_scroll);


        // The returned list is the first menu. Later lists arrive through getDataListener, which
        // swaps the data of both adapters.
        mData=mWalletPresenter.getMenuData(getDataListener);
        mAdapter = new MenuGridAdapter(this, mData);
        // Both adapters are built over the same list object. The second passes true as its extra
        // flag.
        mAdapter2 = new MenuGridAdapter(this, mData,true);
        mMenuGrid.setAdapter(mAdapter);
        mMenuGrid.setOnGridItemClickListener(this);

        mMenuGrid2.setAdapter(mAdapter2);


        // mCredit and mChange must be set before defaultTip() below, because it joins them into
        // the button labels. If they were still null, Java string concatenation would print the
        // text "null".
        mRiche = getString(R.string.wopay_money_main_btn_coupon);
        mCredit = getString(R.string.wopay_money_main_btn_pay);
        mChange = getString(R.string.wopay_money_main_btn_change);
        mBill = getString(R.string.wopay_money_main_btn_bill);

        //最新优惠信息
        mMoneyBannerLay = (LinearLayout) findViewById(R.id.moneyBannerLay);
        mMoneyBannerTv = (TextView) findViewById(R.id.moneyBannerTv);
        mMoneyBannerTv.setOnClickListener(this);

        mPay.setOnClickListener(this);
        mWallet.setOnClickListener(this);
        mBillBtn.setOnClickListener(this);

        // Sets logged-out labels on the buttons until a ZHCX reply replaces the balance line.
        defaultTip();

        mMenuGrid2.setOnGridItemClickListener( new DragableGridView.GridItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Unlike the first grid, every item here needs a login, and
                // MyApplication.isNeedUpdate is not checked.
                if (!mPrefs.getIsLogin()) {
                    showLoginDialog(null);
                }else {
                    // 第二个网格从第13个菜单项开始
                    int index = position + 12;
                    // For example, position 0 reads mData.get(12) and position 3 reads
                    // mData.get(15).
                    String type = mData.get(index).getType();
                    // Type "local" runs a built-in function by module name. Type "online" passes
                    // the title, module name and mData index to the presenter, with an empty first
                    // argument. Any other type does nothing.
                    if ("local".equals(type)){
                        String function = mData.get(index).getMoudleName();
                        mWalletPresenter.takeFunctionWithLocal(function);

                    }else if ("online".equals(type)){
                        String title = mData.get(index).getName();
                        String moudleName = mData.get(index).getMoudleName();
                        mWalletPresenter.takeFunctionWithOnline("",title,moudleName,index);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int posion, long id){
        // While the flag is true, every click on the first grid is ignored.
        if (!MyApplication.isNeedUpdate) {//是否需要升级
            if (!mPrefs.getIsLogin() && !"Fund".equals(mData.get(posion).getMoudleName())
                    &&!"agentsRecharge".equals(mData.get(posion).getMoudleName())) {//基金和代充值在未登录状态下也可访问
                // This overload hands the menu list and the clicked position to the login dialog,
                // with a null intent.
                showLoginDialog(null,mData,posion);
            }else {
                // Same dispatch as the second grid, except the position is used as an mData index
                // unchanged.
                String type = mData.get(posion).getType();
                if ("local".equals(type)){
                    String function = mData.get(posion).getMoudleName();
                    mWalletPresenter.takeFunctionWithLocal(function);

                }else if ("online".equals(type)){
                    String title = mData.get(posion).getName();
                    String moudleName = mData.get(posion).getMoudleName();
                    mWalletPresenter.takeFunctionWithOnline("",title,moudleName,posion);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moneyBannerTv) {// 最新优惠信息
            // A tap on the banner text asks for the promotion list again, but only when a network
            // is connected. Otherwise a toast is shown.
            if (AndroidTools.isNetworkConnected(this)) {
                CX10();
            } else {
                showToast(getString(R.string.wopay_comm_network_not_connected));
            }

        }else if (v.getId() == R.id.wopay_money_main_pay) {
            // The gotoscan extra marks this intent. When logged out, the intent goes to the login
            // dialog and OP is set, so a later login broadcast runs KJCZ02. When logged in, KJCZ02
            // runs at once, and ScanActivity is opened only from KJCZ02's reply.
            Intent itt = new Intent(this,ScanActivity.class);
            itt.putExtra("gotoscan", true);
            if (!mPrefs.getIsLogin()) {
                OP="kjcz02";
                showLoginDialog(itt);
            }else {
                KJCZ02();
            }

        }else if (v.getId() == R.id.wopay_money_main_wallet) {
            Intent itt = new Intent(this,WochangeAcountActivity.class);
            // The transaction entry is recorded before the login check, so it holds on both paths.
            MyApplication.getInstance().setTransEntry("moneychange");
            if (!mPrefs.getIsLogin()) {
                OP="moneychange";
                showLoginDialog(itt);
            }else {
                startActivity(itt);
            }

        }else if (v.getId() == R.id.wopay_header_moneyBillBtn) {
            Intent itt = new Intent(this,BillMainActivity.class);
            // As with the balance button, the entry is set first, then the bill screen opens
            // directly or waits behind the login dialog.
            MyApplication.getInstance().setTransEntry("moneybill");
            if (!mPrefs.getIsLogin()) {
                OP="moneybill";
                showLoginDialog(itt);
            }else {
                startActivity(itt);
            }
        }
    }


    /**
     * Returns true only when stored user info exists and its get_201123() value equals "". A null
     * user info yields false. KJCZ02 opens the scan screen on true and the password-setting screen
     * on false.
     */
    private boolean isSetScanpass(){
        boolean issetpass=false;
        UserInfoBean bean=mPrefs.getUserInfo();
        if(bean!=null){
            if(bean.get_201123().equals("")){
                issetpass=true;
            }
        }
        return issetpass;
    }
    private void showTipDialog(){
        // The dialog is built once. It is dismissed before show, so repeated calls leave a single
        // visible dialog.
        if(mPayTipDialog==null){
            mPayTipDialog=new PayTipDialog(this,R.style.myCommonDimDialog,R.style.dialog_top_anim, Gravity.CENTER,true);
        }
        closeTipDialog();
        mPayTipDialog.show();
    }
    private void closeTipDialog(){
        if(mPayTipDialog!=null){
            mPayTipDialog.dismiss();
        }
    }
    /**
     * Sends the KJCZ02 request behind a blocking loading dialog. Its reply rewrites the stored
     * user's _201122 value and then routes the user onward, so it must only run with a logged-in
     * session.
     */
    private void KJCZ02(){

        String userNumber=mPrefs.getUserNumber();
        String mobileNum=mPrefs.getMobile();
        // bankCardState "2" and the trailing "1" are fixed values passed unchanged into the
        // request XML.
        String bankCardState="2";
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_KJCZ02(this);
        String word =RequestXmlBuild.getXML_KJCZ02(this,userNumber,mobileNum,bankCardState,"1");
        XMLHttpClient req = new XMLHttpClient(this,Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser xml) {
                        // The loading dialog is closed first, so every reply path releases the
                        // screen.
                        closeLoadingDialog();

                        ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(xml);

                        // A null parse result shows the server-not-responding toast and goes
                        // nowhere.
                        if(bean == null){
                            showToast(getString(R.string.wopay_comm_server_not_responding));
                        }else{
                            if(bean.getResultcode().equals("0")){

                                // The result count decides _201122. Two entries, for example, set
                                // isBinded and store "1". A null or empty list stores "0". The
                                // updated user info is saved before any screen opens.
                                UserInfoBean u=mPrefs.getUserInfo();
                                boolean isBinded=false;
                                if(bean.getResults()==null){
                                    isBinded=false;
                                    u.set_201122("0");
                                }else{
                                    int rechargeBindBankNum =bean.getResults().size();
                                    if(rechargeBindBankNum>0){
                                        isBinded=true;
                                        u.set_201122("1");
                                    }else{
                                        isBinded=false;
                                        u.set_201122("0");
                                    }
                                }
                                mPrefs.setUserInfo(u);

                                Intent itt = new Intent(WalletMainActivity.this,ScanActivity.class);

                                // With entries present, the password check alone picks between
                                // ScanActivity and PassSettingActivity. The "goto" extra is set to
                                // "scanactivity" for the password screen.
                                if(isBinded){
                                    if(isSetScanpass()){
                                        startActivity(itt);
                                    }else{
                                        // 如果没有设定密码 跳转设置密码
                                        Intent itt2 = new Intent(WalletMainActivity.this,PassSettingActivity.class);
                                        itt2.putExtra("goto", "scanactivity");
                                        startActivity(itt2);
                                    }
                                }else{
                                    // 未绑定银行卡时，按设置显示支付提示框
                                    if(mPrefs.getPayTipShow()){
                                        showTipDialog();
                                    }else{
                                        // With the pay tip switched off, the flow matches the case
                                        // with entries.
                                        if(isSetScanpass()){
                                            startActivity(itt);
                                        }else{
                                            // 如果没有设定密码 跳转设置密码
                                            Intent itt2 = new Intent(WalletMainActivity.this,PassSettingActivity.class);
                                            itt2.putExtra("goto", "scanactivity");
                                            startActivity(itt2);
                                        }
                                    }
                                }
                            }else{
                                // A non-zero result code shows the server's reason when one is
                                // given. Otherwise a generic request-error string is shown.
                                String errorMsg =getString(R.string.wopay_comm_server_request_error);
                                if(!TextUtils.isEmpty(bean.getReason())){
                                    errorMsg =bean.getReason();
                                }
                                showToast(errorMsg);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();

                // The Volley error is reduced to a state key. That key is looked up in HttpState's
                // map to get the toast text.
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                showToast(errorMsg);
            }
        });

        MyApplication.getInstance().addToRequestQueue(req,TAG);
    }


    /**
     * Requests the promotion list with the fixed "main" argument. No loading dialog is shown and
     * failures are only logged, so the screen keeps whatever banner it already had.
     */
    private void CX10(){
        String url = RequestUrlBuild.getUrl_CX10(this);
        String word = RequestXmlBuild.getXML_CX10(this,"main");
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

            @Override
            public void onResponse(XmlPullParser xml) {
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(xml);
                if(bean != null){

                    // The banner is rebuilt only for result code "0" with at least one entry. Any
                    // other reply leaves the current banner in place.
                    if (!TextUtils.isEmpty(bean.getResultcode())){
                        if(bean.getResultcode().equals("0")){
                            if(bean.getResults()!=null&&bean.getResults().size()>0){
                                mAdDatas = new ArrayList<CX10Bean>();
                                for(HashMap<String,String> map:bean.getResults()){
                                    CX10Bean o = new CX10Bean();
                                    // A key missing from a result map becomes an empty string
                                    // instead of null, for each of the eight CX10Bean fields.
                                    o.set_201101(map.containsKey("201101") ? map.get("201101") : "");
                                    o.set_201102(map.containsKey("201102") ? map.get("201102") : "");
                                    o.set_201103(map.containsKey("201103") ? map.get("201103") : "");
                                    MyLog.e("banner","pic is "+map.get("201104"));
                                    o.set_201104(map.containsKey("201104") ? map.get("201104") : "");
                                    o.set_201105(map.containsKey("201105") ? map.get("201105") : "");
                                    o.set_201106(map.containsKey("201106") ? map.get("201106") : "");
                                    o.set_201107(map.containsKey("201107") ? map.get("201107") : "");
                                    o.set_201108(map.containsKey("201108") ? map.get("201108") : "");
                                    mAdDatas.add(o);

                                }
                                MyLog.e("banner","size is ============= "+mAdDatas.size());

                                if(mAdDatas!=null&&mAdDatas.size()>0){

                                    // The old banner is stopped before it is dropped. The
                                    // container is then emptied so it holds only the new
                                    // BannerView.
                                    if(mBannerView!=null){
                                        mBannerView.onStop();
                                    }

                                    mBannerView = new BannerView(WalletMainActivity.this, mAdDatas);

                                    mMoneyBannerLay.removeAllViews();
                                    mMoneyBannerLay.addView(mBannerView);
                                }
                            }
                        }
                    }


                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:"+state+"===errorMsg:"+errorMsg);
            }
        });

        MyApplication.getInstance().addToRequestQueue(req,TAG);
    }


    // 已登录且联网时查询账户信息
    private void loadZHCXData(){
        // Called from onResume and from the login, logout and main-tab broadcasts. Labels are
        // reset in both branches. ZHCX is sent and a pending "kjcz02" OP is handled only with a
        // session and a network, and OP is cleared before KJCZ02 so a later call does not repeat
        // it.
        if (mPrefs.getIsLogin() && AndroidTools.isNetworkConnected(this)) {
            defaultTip();
            ZHCX();
            if(OP.equals("kjcz02")){
                OP="";
                KJCZ02();
            }
        } else {
            defaultTip();
        }
    }
    /**
     * 默认显示
     */
    private void defaultTip() {
        // Each button gets a white title line and a smaller white subtitle. The balance button
        // shows its logged-out subtitle.
        mPay.setText(Html.fromHtml(
                "<font color='#ffffff'>"+mCredit+"</font><br>" +
                        "<font color='#ffffff'><small>"+getString(R.string.wopay_money_main_btn_payArea)+"</small></font>"));
        mWallet.setText(Html.fromHtml(
                "<font color='#ffffff'>"+mChange+"</font><br>" +
                        "<font color='#ffffff'><small>"+getString(R.string.wopay_money_main_btn_changeNoLogin)+"</small></font>"));
    }
    /**
     * 钱包账户信息查询
     */
    private void ZHCX() {
        // Spaces are removed from the stored mobile number before it goes into the request, so "12
        // 34 56" is sent as "123456".
        String mobile = mPrefs.getMobile().replace(" ", "");
        String url = RequestUrlBuild.getUrl_ZHCX(this);
        String word = RequestXmlBuild.getXML_ZHCX(this,mobile,mPrefs.getUserNumber(),"1");
        XMLHttpClient req = new XMLHttpClient(this,Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

            @Override
            public void onResponse(XmlPullParser xml) {
                // The login dialog is closed on both reply and error, so one still open when the
                // query returns is dismissed.
                closeLoginDialog();
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(xml);
                // Each failure case (null parse, empty or non-zero result code, or no result rows)
                // falls back to defaultTip labels.
                if(bean==null){
                    defaultTip();
                }else{
                    if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){ //查询成功
                        if(bean.getResults()!=null && bean.getResults().size() > 0){
                            defaultTip();
                            MyLog.e("icon_text", bean.getResults().toString());
                            // Only the first result row is read.
                            String value201101 = bean.getResults().get(0).get("201101");//账户余额（单位为元）
                            String moneyChange = bean.getResults().get(0).get("201102");//可用余额 （单位为元）
                            String moneyBill = bean.getResults().get(0).get("201103");//消费券余额（单位为元）

                            String value201104 = bean.getResults().get(0).get("201104");//当前积分（可用积分）
                            String value201105 = bean.getResults().get(0).get("201105");//归集金额
                            String value201106 = bean.getResults().get(0).get("201106");//本月新增归集金额
                            String value201107 = bean.getResults().get(0).get("201107");//（当前未签约业务总数）预留字段
                            DecimalFormat df=new DecimalFormat("#.00");
                            // A null or empty moneyChange is shown as 0.00, because BigDecimal
                            // rejects null or empty input. For example, "12.345" rounds half-up to 12.35
                            // and shows as "12.35", and "0.5" shows as "0.50".
                            BigDecimal mValue=new BigDecimal(TextUtils.isEmpty(moneyChange)?"0":moneyChange);
                            mValue=mValue.setScale( 2,BigDecimal.ROUND_HALF_UP);// 保留两位小数，四舍五入
                            DecimalFormat df1=new DecimalFormat("0.00");
                            // Overwrites the balance label that defaultTip just reset, using the
                            // rounded available balance.
                            mWallet.setText(Html.fromHtml(
                                    "<font color='#ffffff'>"+mChange+"</font>"+
                                            "<br>" +
                                            "<small><font color='#ffffff'>可用余额 ￥</font><font color='#ffffff'>"+
                                            df1.format(mValue)
                                            +"</small></font>")
                            );
                            // For the spellings "", "0", "0.0" and "0.00", the balance line is
                            // replaced by the zero-balance string. Any other value, null included,
                            // keeps the line set above.
                            if(!"".equals(moneyChange)&&!"0".equals(moneyChange)
                                    &&!"0.0".equals(moneyChange)&&!"0.00".equals(moneyChange)){
                                String changeMsg = getString(R.string.wopay_money_main_btn_changeLoginedNot0).replace("1","<font color=\"#FF0000\">"+moneyChange+"</font>");
                                String changeText="<font color='#ffffff'>"+mChange+"</font><br>"+changeMsg;
                            }else{
                                mWallet.setText(Html.fromHtml(
                                        "<font color='#ffffff'>"+mChange+"</font><br>" +
                                                "<font color='#ffffff'><small>"+getString(R.string.wopay_money_main_btn_changeLogined0)+"</small></font>"));

                            }

                            if(!"".equals(moneyBill)&&!"0".equals(moneyBill) ){
                            }

                        }else{
                            defaultTip();
                        }
                    }else{
                        defaultTip();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the labels stay as loadZHCXData's defaultTip left them.
                closeLoginDialog();

                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
            }
        });

        MyApplication.getInstance().addToRequestQueue(req,TAG);
    }
    LoadingDialog loadDialog = null;
    /**
     * One LoadingDialog is created on first use and reused. It cannot be closed by back or by
     * touching outside it, so it stays until closeLoadingDialog, which KJCZ02 calls on both reply
     * and error.
     */
    public void showLoadingDialog(){
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false);
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }

        loadDialog.show();
    }

    public void closeLoadingDialog(){
        if(loadDialog != null){
            loadDialog.dismiss();
        }
    }

    /**
     * One receiver serves both registrations. It gets the local login and tab broadcasts as well
     * as the system menu-refresh and connectivity broadcasts.
     */
    BroadcastReceiver myBR=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals("com.unicom.wopay.utils.broadcast.loginVerify")){
                // A login-verify broadcast opens a fresh login dialog with no intent to resume.
                showLoginDialog(null);
            }else if(action.equals("com.unicom.wopay.utils.broadcast.loginOut")
                    || action.equals("com.unicom.wopay.utils.broadcast.loginSuccess")){
                // After login the balance is queried; after logout, the logged-in check in
                // loadZHCXData fails, so the buttons fall back to the default labels.
                loadZHCXData();
            }else if(action.equals("com.unicom.wopay.utils.broadcast.main")) {
                // Only tab selection 0 refreshes the account query. Other positions are ignored.
                int position=intent.getExtras().getInt("wopay_main_tab_selection");
                if(position==0){
                    loadZHCXData();
                }
            }else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                AndroidTools.isNetworkConnected(WalletMainActivity.this);
            }else if ("com.unicom.wopay.utils.broadcast.menuRefesh".equals(intent.getAction())){
                // The returned list is not kept here, so the grids change only through
                // getDataListener.success.
                mWalletPresenter.getMenuData(getDataListener);
            }
        }

    };
    /**
     *注册广播
     */
    private void registerBroadcastReciver(){

        MyLog.e(TAG,"registerBroadcastReciver");
        // Login, logout, login-verify and main-tab actions go through LocalBroadcastManager. Menu
        // refresh and CONNECTIVITY_ACTION use the context registration, and both unregistrations
        // happen in onDestroy.
        IntentFilter intentFilter=new IntentFilter();
        IntentFilter localFilter=new IntentFilter();
        localFilter.addAction("com.unicom.wopay.utils.broadcast.loginVerify");
        localFilter.addAction("com.unicom.wopay.utils.broadcast.loginSuccess");
        localFilter.addAction("com.unicom.wopay.utils.broadcast.loginOut");
        localFilter.addAction("com.unicom.wopay.utils.broadcast.main");
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.menuRefesh");
        intentFilter.addAction( android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myBR, intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(myBR, localFilter);
    }
    /**
     * 取消广播
     */
    private  void unRegisterBroadcastReciver(){
        MyLog.e(TAG,"unRegisterBroadcastReciver");
        // The local unregistration runs first. Any exception is caught and dropped so onDestroy
        // goes on.
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
            unregisterReceiver(myBR);
        }catch(Exception e){

        }
    }

    int loginSuccessFlag=0;

    LoginDialog loginDialoger=null;
    /**
     * Any open login dialog is dismissed first. Then a new one is built each time around the given
     * intent, which may be null.
     */
    private void showLoginDialog(Intent itt){
        closeLoginDialog();
        loginDialoger = new LoginDialog(this,R.style.myCommonDimDialog,R.style.dialog_top_anim, Gravity.TOP,true,itt);
        loginDialoger.show();
    }

    /**
     * Same as the overload above, but the dialog also receives the menu list and the clicked
     * position.
     */
    private void showLoginDialog(Intent itt,ArrayList<MenuInfo> data,int type){
        closeLoginDialog();
        loginDialoger = new LoginDialog(this,R.style.myCommonDimDialog,R.style.dialog_top_anim, Gravity.TOP,true,itt,data,type);
        loginDialoger.show();
    }
    private void closeLoginDialog(){
        if(loginDialoger!=null){
            loginDialoger.dismiss();
        }
    }


    private void showToast(String msg){
        // Every message from this screen uses the long duration and the toast_anim style.
        MyToastHelper.makeText(this, msg , MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }

    @Override
    public void onStart() {
        MyLog.e(TAG,"onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        MyLog.e(TAG, "onResume");

        // A login dialog left open is dismissed each time the screen comes back to the front.
        closeLoginDialog();
        super.onResume();
        //广告列表
        CX10();

        // Restarts the existing banner. The CX10 request sent just above may later replace it with
        // a new one.
        if(mBannerView!=null){
            mBannerView.onStart();
        }

        loadZHCXData();
        // A pay click that went through login can leave an intent with gotoscan on LoginDialog.
        // When its value is true the intent is cleared, so it acts once, and KJCZ02 runs only if
        // the session is now logged in.
        if(LoginDialog.getIntent()!=null
                && LoginDialog.getIntent().hasExtra("gotoscan")
                ){
            MyLog.e("run", "money main run.....gotoscan");
            if(LoginDialog.getIntent().getBooleanExtra("gotoscan", false)!=false){
                LoginDialog.setIntent(null);

                if(mPrefs.getIsLogin()){
                    MyLog.e("run", "money main run.....kjcz02....");
                    KJCZ02();
                }else{
                    MyLog.e("run", "money main setnull....");
                    LoginDialog.setIntent(null);
                }

            }else{
                MyLog.e("run", "money main run.....gotoscan....false...");
            }

        }
    }

    @Override
    protected void onPause() {
        MyLog.e(TAG,"onPause");
        // Dialogs are closed before the screen leaves the front, so none stays attached while
        // paused.
        closeLoginDialog();
        closeTipDialog();
        super.onPause();
        if(mBannerView!=null){
            mBannerView.onStop();
        }
        // Clearing OP here drops a pay click that was waiting on a login once the screen is left.
        OP="";
    }


    @Override
    public void onStop() {
        MyLog.e(TAG,"onStop");
        super.onStop();


    }

    @Override
    protected void onDestroy() {
        MyLog.e(TAG, "onDestroy");
        // Receivers are unregistered here, matching the registration in onCreate.
        closeLoginDialog();
        unRegisterBroadcastReciver();
        super.onDestroy();
    }


    /**
     * Receives menu lists from the presenter, both the first load and later refreshes. It replaces
     * mData and pushes the same list into both adapters, so grid positions and mData stay in step.
     */
    private GetDataListener getDataListener = new GetDataListener() {

        @Override
        public void success(ArrayList<MenuInfo> arrayList) {
            // Skips lists that arrive before initView has created the adapters.
            if(mAdapter != null) {
                mData = arrayList;
                mAdapter.setData(arrayList);
                mAdapter.notifyDataSetChanged();
                mAdapter2.setData(mData);
                // The second adapter gets setIsTrans(true) again with each new list before it
                // redraws.
                mAdapter2.setIsTrans(true);
                mAdapter2.notifyDataSetChanged();
            }
        }

        @Override
        public void faild() {
        }
    };

    /**
     * 消息提示框
     */
    @Override
    public void showDialogRemind(String content, String title, boolean hasCancel, final boolean isFinish) {
        // Builds an alert that cannot be closed by back or by touching outside it. A negative
        // button is added only when hasCancel is true.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle(title);
        b.setMessage(content);
        b.setPositiveButton("我知道了", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isFinish) {
                    dialog.dismiss();
                }
            }
        });
        if (hasCancel) {
            b.setNegativeButton("取消", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        b.show();
    }



}
