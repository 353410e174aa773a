package com.unicom.wopay.me.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.account.ui.NewSafeAccountActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.coupons.ui.CouponMainActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.usermerge.ui.NameIdActivity;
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

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Account home screen. It shows the login and real-name header, the security level and the
 * unread-message badge, and it routes taps to bank cards, the safety center, coupons, NFC settings
 * and more. Everything except the NFC and More buttons needs a logged-in user, which means a
 * non-null bean.
 */
public class MeMainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = MeMainActivity.class.getSimpleName();
    /**
     * Indexed by the server level minus one, so only levels 1 to 5 map to an entry; for example,
     * level "3" selects LEVEL[2], "中".
     */
    static String[] LEVEL = new String[]{"低","较低","中","较高","高"};
    MySharedPreferences prefs;
    LinearLayout security_level_ll;
    TextView security_level_tv;
    ImageView avatarImg;
    TextView realnameTv;
    LinearLayout messageLay;
    TextView messagePointImg;
    Button meBankcardBtn;
    Button meSafeBtn;
    Button meNFCBtn;
    Button meMoreBtn;
    Button meCouponBtn;
    Drawable nfcOn,nfcOff,nfcicon;


    // 登录提示框控制
    LoginDialog loginDialoger = null;

    // 等待提示框
    LoadingDialog loadDialog = null;

    // 广播
    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login and logout both rebuild the header from stored prefs, so the screen follows
            // the session without being recreated.
            if (action.equals("com.unicom.wopay.utils.broadcast.loginSuccess")) {
                initView();
            }else if(action.equals("com.unicom.wopay.utils.broadcast.loginOut")){
                MyLog.e("logout", "me main...");
                bean = null;
                initView();
            } else if(action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)){
				// A missing adapter is shown the same as a disabled one. This keeps the switch
				// icon right when the user toggles NFC in system settings.
				if(mNfcAdapter == null || !mNfcAdapter.isEnabled()){
					meNFCBtn.setCompoundDrawablesWithIntrinsicBounds(nfcicon, null, nfcOff, null);
				}else{
					meNFCBtn.setCompoundDrawablesWithIntrinsicBounds(nfcicon, null, nfcOn, null);
				}
			}
        }
    };

    @Override
    @SuppressLint("NewApi") 
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_me_main);
        super.onCreate(savedInstanceState);
        // sp
        prefs = new MySharedPreferences(this);

        // 初始化控件
        security_level_ll = (LinearLayout) findViewById(R.id.security_level_ll);
        security_level_tv = (TextView) findViewById(R.id.security_level_tv);

        avatarImg = (ImageView) findViewById(R.id.avatarImg);
        realnameTv = (TextView) findViewById(R.id.realnameTv);
        messageLay = (LinearLayout) findViewById(R.id.messageLay);
        messagePointImg = (TextView) findViewById(R.id.messagePointImg);
        meBankcardBtn = (Button) findViewById(R.id.meBankcardBtn);
        meSafeBtn = (Button) findViewById(R.id.meSafeBtn);
        meNFCBtn = (Button) findViewById(R.id.meNFCBtn);
        meMoreBtn = (Button) findViewById(R.id.meMoreBtn);
        meCouponBtn = (Button) findViewById(R.id.meCouponBtn);

        // 事件
        avatarImg.setOnClickListener(this);
        messageLay.setOnClickListener(this);
        meBankcardBtn.setOnClickListener(this);
        meSafeBtn.setOnClickListener(this);
        meNFCBtn.setOnClickListener(this);
        meMoreBtn.setOnClickListener(this);
        meCouponBtn.setOnClickListener(this);
		
		nfcOn =getResources().getDrawable(R.drawable.wopay_bill_switch_on);
		nfcOff =getResources().getDrawable(R.drawable.wopay_bill_switch_off);
		nfcicon =getResources().getDrawable(R.drawable.wopay_me_icon_nfc);
		
		// null on devices without NFC hardware
		mNfcAdapter=NfcAdapter.getDefaultAdapter(this);
		// Same rule as the receiver: no NFC hardware or NFC turned off shows the off switch.
		if(mNfcAdapter == null || !mNfcAdapter.isEnabled()){
			meNFCBtn.setCompoundDrawablesWithIntrinsicBounds(nfcicon, null, nfcOff, null);
		}else{
			meNFCBtn.setCompoundDrawablesWithIntrinsicBounds(nfcicon, null, nfcOn, null);
		}
    }

    // user info bean
    UserInfoBean bean;
    private NfcAdapter mNfcAdapter;
    private NfcAdapter nfcAdapter;
    @SuppressWarnings("deprecation")
    private void initView(){
        MyLog.e(TAG, "initView");
        bean = prefs.getUserInfo();
        if(bean != null ){
            MyLog.e(TAG, "initView bean !=null");
            String realNameState = bean.get_201107();
            MyLog.e(TAG, "merge realname===" + realNameState);
            // The "get verified" prompt shows only when the state is not "1" and BINDBANK is not
            // "ok"; either one alone is enough to show the name instead.
            if(!realNameState.equals("1")&&!MyApplication.BINDBANK.equals("ok")){
                MyLog.e(TAG, "initView 赶紧实名");
                realnameTv.setText("亲,赶快实名吧");
            } else {
                MyLog.e(TAG, "initView 已经实名");
                String mobile = bean.get_201104();
                // Masks the number to its first 3 and last 4 characters, for example "13812345678"
                // becomes "138 **** 5678". The value must have at least 4 characters.
                String mobile3= mobile.substring(0,3);
                String mobile4= mobile.substring(mobile.length()-4, mobile.length());
                realnameTv.setText(bean.get_201102()+"\n"+mobile3+" **** "+mobile4);

            }
            security_level_ll.setVisibility(View.VISIBLE);
            MyLog.e(TAG, "level is " + bean.get_201119());
            // An empty level leaves the previous text in place. A non-empty one must parse as an
            // integer from 1 to 5 to index LEVEL.
            if(!TextUtils.isEmpty(bean.get_201119())){
                security_level_tv.setText(LEVEL[Integer.valueOf(bean.get_201119())-1]);
            }
            messagePointImg.setText("");
            messagePointImg.setVisibility(View.GONE);

            TS02();
        } else {
            realnameTv.setText("亲,您未登录");
            security_level_ll.setVisibility(View.INVISIBLE);
            messagePointImg.setText("");
            messagePointImg.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // 头像
        if(v.getId() == R.id.avatarImg){
            if(bean==null){
                showLoginDialog();
            } else {
                String realNameState = bean.get_201107();
                MyLog.e(TAG, "realname state===" + realNameState);
                if(realNameState.equals("1")){
                    showToast("您已是实名认证用户");
                } else if(realNameState.equals("2")){
                    // Only state "2" clears the shared name and id fields and passes username and
                    // userid. The other states pass just the state.
                    MyApplication.identificationParent = TAG;
                    Intent itt=new Intent(MeMainActivity.this,NameIdActivity.class);
                    MyApplication.NameIdActivity_name = "";
                    MyApplication.NameIdActivity_id = "";
                    String un=bean.get_201102();
                    String ui=bean.get_201111();
                    itt.putExtra("username", un);
                    itt.putExtra("userid", ui);
                    itt.putExtra("userstate", realNameState);
                    startActivity(itt);
                }else if(realNameState.equals("3")||realNameState.equals("4")){
                    MyApplication.identificationParent = TAG;
                    Intent itt=new Intent(MeMainActivity.this,NameIdActivity.class);
                    itt.putExtra("userstate", realNameState);
                    startActivity(itt);
                } else {
                    MyApplication.identificationParent = TAG;
                    Intent itt=new Intent(MeMainActivity.this,NameIdActivity.class);
                    itt.putExtra("userstate", realNameState);
                    startActivity(itt);
                }
            }
        }
        // 消息
        else if(v.getId() == R.id.messageLay){
            if(bean==null){
                showLoginDialog();
            } else {
                startActivity(new Intent(MeMainActivity.this,MessageActivity.class));
            }
        }
        // 银行卡
        else if(v.getId() == R.id.meBankcardBtn){
            if(bean==null){
                showLoginDialog();
            } else {
                // The network check comes before KJCZ02 because KJCZ02 shows a blocking loading
                // dialog right away.
                if(!AndroidTools.isNetworkConnected(getApplicationContext())){
                    showToast(getString(R.string.wopay_comm_network_not_connected));
                } else {
                    KJCZ02();
                }
            }
        }
        // 安全中心
        else if(v.getId() == R.id.meSafeBtn){
            if(bean==null){
                showLoginDialog();
            } else {
                startActivity(new Intent(MeMainActivity.this,NewSafeAccountActivity.class));
            }
        }
        // NFC卡
        else if(v.getId() == R.id.meNFCCardBtn){
            if(bean==null){
                showLoginDialog();
            }
        }
        // nfc
        else if(v.getId() == R.id.meNFCBtn){
			// Opens general system settings, not an NFC-specific page. The switch icon updates
			// through the adapter-state broadcast.
			startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
        // 更多
        else if(v.getId() == R.id.meMoreBtn){
            startActivity(new Intent(MeMainActivity.this,MoreActivity.class));
        }
        // 优惠券
        else if(v.getId() == R.id.meCouponBtn){
            if(bean==null){
                showLoginDialog();
            } else {
                DZJ01();
            }
        }
    }

    private void showCoupon(){
        meCouponBtn.setVisibility(View.VISIBLE);
    }

    private void hideCoupon(){
        meCouponBtn.setVisibility(View.GONE);
    }

    /**
     * Shows the coupon button only on result code "0". Any other result or a null parse leaves the
     * button as it is, with no toast.
     */
    private void DZJ09(){
        if(bean != null){

            String phone = prefs.getUserInfo().get_201104();
            String uno = prefs.getUserInfo().get_201101();

            String url = RequestUrlBuild.getUrl_DZJ09(this);
            String word = RequestXmlBuild.getXML_DZJ09(this, phone, uno);

            XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                    new Response.Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            // 关闭等待框
                            closeLoadingDialog();
                            // 解析xmL
                            ResponceXmlBean re = ResponceXmlAnalyze.analyzeXml(response);
                            if(re != null){
                                if(!re.getResultcode().equals("0")){

                                    String errorMsg = getString(R.string.wopay_comm_server_request_error);
                                    if(!TextUtils.isEmpty(re.getReason())){
                                        errorMsg = re.getReason();
                                    }
                                } else {
                                    showCoupon();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 关闭等待框
                            closeLoadingDialog();

                            // 失败错误信息
                            String state = VolleyErrorHelper.getMessage(error);
                            String errorMsg = HttpState.getHttpStateMap().get(state);
                            showToast(errorMsg);
                        }
                    });

            // 网络请求的标记，可以用来在页面退出时，停止这个tag的请求
            MyApplication.getInstance().addToRequestQueue(req,TAG);
        }
    }
    /**
     * Opens the coupon screen whenever the server answers. A non-zero result still opens it with
     * conn false and a "-.-" balance; only a null parse or a network error stops it with a toast.
     */
    private void DZJ01(){
        if(!AndroidTools.isNetworkConnected(getApplicationContext())){
            showToast(getString(R.string.wopay_comm_network_not_connected));
        }else{

            // 组装参数
            String phone = prefs.getUserInfo().get_201104();
            String uno = prefs.getUserInfo().get_201101();

            String url = RequestUrlBuild.getUrl_DZJ01(this);
            String word = RequestXmlBuild.getXML_DZJ01(this, phone, uno);

            XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                    new Response.Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            // 关闭等待框
                            closeLoadingDialog();
                            // 解析xmL
                            ResponceXmlBean re = ResponceXmlAnalyze.analyzeXml(response);
                            if(re == null){
                                showToast(getString(R.string.wopay_comm_server_not_responding));
                            }else if(re != null){
                                if(!re.getResultcode().equals("0")){

                                    String errorMsg = getString(R.string.wopay_comm_server_request_error);
                                    if(!TextUtils.isEmpty(re.getReason())){
                                        errorMsg = re.getReason();
                                    }

                                    Intent intent=new Intent(MeMainActivity.this,CouponMainActivity.class);
                                    String balance="-.-";
                                    intent.putExtra("conn", false);
                                    intent.putExtra("balance", balance);
                                    startActivity(intent);
                                } else {
                                    Intent intent=new Intent(MeMainActivity.this,CouponMainActivity.class);

                                    // Reads only the first result row, so a "0" result must carry
                                    // at least one row. conn is true when either flag equals "1".
                                    boolean isNFCAccount=( re.getResults().get(0).get("201107").equals("1")),
                                            isWOPAYAccount=(re.getResults().get(0).get("201106").equals("1"));
                                    String balance;
                                    // An empty balance field falls back to the same "-.-"
                                    // placeholder used for the error path.
                                    if(TextUtils.isEmpty(re.getResults().get(0).get("201108"))){
                                        balance="-.-";
                                    }else{
                                        balance=re.getResults().get(0).get("201108");
                                    }
                                    intent.putExtra("conn", (isNFCAccount|isWOPAYAccount));
                                    intent.putExtra("balance", balance);
                                    startActivity(intent);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 关闭等待框
                            closeLoadingDialog();

                            // 失败错误信息
                            String state = VolleyErrorHelper.getMessage(error);
                            String errorMsg = HttpState.getHttpStateMap().get(state);
                            showToast(errorMsg);
                        }
                    });

            // 网络请求的标记，可以用来在页面退出时，停止这个tag的请求
            MyApplication.getInstance().addToRequestQueue(req,TAG);
        }
    }
    // 开户查询，请求
    private void KJCZ02(){

        String userNumber=prefs.getUserNumber();
        String mobileNum=prefs.getMobile();

        String bindType="2";
        String accountType="1";

        // Shown before the request, and closed only in one of the two listeners below, because the
        // dialog cannot be cancelled by the user.
        showLoadingDialog();

        final Context context=getApplicationContext();
        String url= RequestUrlBuild.getUrl_KJCZ02(context);
        String word= RequestXmlBuild.getXML_KJCZ02(context,userNumber,mobileNum,bindType, accountType);

        XMLHttpClient req=new XMLHttpClient(context, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                // 关闭等待框
                closeLoadingDialog();

                // 解析xmL
                ResponceXmlBean bean=ResponceXmlAnalyze.analyzeXml(response);
                if(bean==null){
                    showToast( getString(R.string.wopay_comm_server_not_responding) );
                }
                else if(!bean.getResultcode().equals("0")){
                    String errorMsg=getString(R.string.wopay_comm_server_request_error);
                    if(!TextUtils.isEmpty(bean.getReason())){
                        errorMsg=bean.getReason();
                    }
                    showToast(errorMsg);
                }else{
                    Intent intent=new Intent();
                    // Set before either screen starts so the bind flow knows it was entered from
                    // here.
                    MyApplication.BINDBANKENTRY = "MeMainActivity";
                    if(bean.getResults()!=null&&bean.getResults().size()!=0){
                        intent.setClass(MeMainActivity.this,BankCardManagerActivity.class);
                        startActivity(intent);
                    }else{
                        intent.setClass(MeMainActivity.this,BankCardCheckActivity.class);
                        startActivity(intent);

                    }
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭等待框
                closeLoadingDialog();

                // 失败错误信息
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                showToast(errorMsg);
            }
        } );

        // 网络请求的标记，可以用来在页面退出时，停止这个tag的请求
        MyApplication.getInstance().addToRequestQueue(req,TAG);
    }

    // 消息查询，请求
    private void TS02(){

        String url= RequestUrlBuild.getUrl_TS02(this);
        String word= RequestXmlBuild.getXML_TS02(this,prefs.getMobile());

        XMLHttpClient req=new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            // closeLoadingDialog is harmless here even though TS02 never shows the dialog; it only
            // dismisses when the dialog exists.
            @Override
            public void onResponse(XmlPullParser response) {
                // 关闭等待框
                closeLoadingDialog();

                // 解析xmL
                ResponceXmlBean bean=ResponceXmlAnalyze.analyzeXml(response);
                if(bean!=null && !TextUtils.isEmpty(bean.getResultcode())
                        && bean.getResultcode().equals("0")
                        && bean.getResults()!=null
                        && bean.getResults().size()>0 ){

                    // 查询未读消息的数量
                    int unReadCount=0;
                    for(HashMap<String,String> map : bean.getResults()){
                        // Every row must carry the "201116" key; only the value "N" counts as
                        // unread.
                        if(map.get("201116").equals("N")){
                            unReadCount++;
                        }
                    }
                    if(unReadCount>0){
                        // Counts 1 to 9 are shown as the digit, and 10 or more as "...", for
                        // example 12 unread shows "...".
                        messagePointImg.setText(unReadCount<10 ? unReadCount+"" : "...");
                        messagePointImg.setVisibility(View.VISIBLE);
                    }

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭等待框
                closeLoadingDialog();

                // 失败错误信息
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:"+state+"===errorMsg:"+errorMsg);
            }
        } );

        // 网络请求的标记，可以用来在页面退出时，停止这个tag的请求
        MyApplication.getInstance().addToRequestQueue(req,TAG);
    }

    // show 用户登录提示框
    private void showLoginDialog(){
        // One LoginDialog is reused. It is dismissed first so a repeat tap shows it again instead
        // of stacking a second dialog.
        if(loginDialoger==null){
            loginDialoger = new LoginDialog(this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP,
                    true, null);
        }

        closeLoginDialog();
        loginDialoger.show();
    }

    // close 用户登录提示框
    private void closeLoginDialog(){
        if(loginDialoger != null){
            loginDialoger.dismiss();
        }
    }

    // show 等待提示框
    private void showLoadingDialog(){
        // Built once and reused. Back and outside touches cannot close it, so every request path
        // that shows it must reach closeLoadingDialog.
        if(loadDialog == null){
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false); //设置返回键不能关闭对话框
            loadDialog.setInverseBackgroundForced(false); // 引入另一个队话框的样式
            loadDialog.setCanceledOnTouchOutside(false); // 阻止触摸分离
            loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

        }
        loadDialog.show();
    }

    // close 等待提示框
    private void closeLoadingDialog(){
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
    }

    // 注册
    private void registerBroadcastReciver() {
        MyLog.e(TAG, "registerBroadcastReciver");
        IntentFilter intentFilter = new IntentFilter();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.unicom.wopay.utils.broadcast.loginSuccess");
        localFilter.addAction("com.unicom.wopay.utils.broadcast.loginOut");
		intentFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        registerReceiver(myBR, intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(myBR, localFilter);
    }
    // 注销
    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");
        try {
            // unregisterReceiver throws when the receiver is not registered. The exception is
            // ignored so onDestroy still reaches super.onDestroy.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
            unregisterReceiver(myBR);
        } catch (Exception e) {

        }
    }

    // toast
    private void showToast(String str) {
        MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }

    @Override
    public void onStart() {
        MyLog.e(TAG, "onStart");
        super.onStart();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        MyLog.e(TAG, "onResume");
        super.onResume();
        // Marks this screen as the top activity, then refreshes the header so changes made on
        // other screens show on return.
        MyApplication.topActivity = this;
        initView();
        unRegisterBroadcastReciver();
        registerBroadcastReciver();
		// A login completed elsewhere leaves the login prompt open; a stored login state of 1
		// closes it.
		if(prefs.getLoginState() == 1){
            closeLoginDialog();
        }
		  findViewById(R.id.me_main_split_2).setVisibility(View.VISIBLE);
          meNFCBtn.setVisibility(View.VISIBLE);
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
        // The login dialog is dismissed before the activity goes away so it does not outlive its
        // window.
        closeLoginDialog();
        unRegisterBroadcastReciver();
        super.onDestroy();
    }

    // 提示框封装
    public void showDialogRemind(String content, String title, boolean hasCancel,final boolean isFinish) {
        // Not cancellable, so only the buttons close it. The Cancel button is added only when
        // hasCancel is true.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isFinish) {
                    dialog.dismiss();
                }
            }
        });
        if (hasCancel) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
        }
        builder.show();
    }
}
