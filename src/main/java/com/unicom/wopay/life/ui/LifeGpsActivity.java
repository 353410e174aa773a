/*
 * Lets the user pick a city from a list supplied by the server and reports the choice. The list is
 * fetched from the BB05 endpoint with the coordinates passed in the intent, cached on the
 * application object, and taken from that cache when the screen opens again. updateAdapter
 * switches between the list and an empty-data label. Tapping an entry stores its code and name in
 * preferences, clears the stored coordinates, broadcasts the choice and closes the screen.
 */
package com.unicom.wopay.life.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.life.adapter.LifeGpsAdapter;
import com.unicom.wopay.life.bean.MyGeography;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyToastHelper;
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
 * 首页GPS Activity
 */
public class LifeGpsActivity extends BaseActivity
{
    private static final String TAG = LifeGpsActivity.class.getSimpleName();
    
    ListView mListView;
    
    TextView emptyDataTv;
    
    /**
     * Entries shown in the list. Item clicks look entries up in this list by position, so it has
     * to match the data held by the adapter.
     */
    ArrayList<MyGeography> list;
    
    LifeGpsAdapter adapter;
    
    Button backBtn;
    
    /**
     * Coordinates from the launching intent, sent with the city request; they become null if the
     * extras are absent.
     */
    String longitude = "";
    
    String latitude = "";
    
    MySharedPreferences prefs;
    
    /**
     * A new instance replaces this on each showLoadingDialog call.
     */
    LoadingDialog loadDialog = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.wopay_life_gps);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(this);
        list = new ArrayList<MyGeography>();
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        MyLog.e("gps", "longitude:" + longitude + ",latitude:" + latitude);
        backBtn = (Button)findViewById(R.id.backBtn);
        emptyDataTv = (TextView)findViewById(R.id.emptyDataTv);
        mListView = (ListView)findViewById(R.id.mListView);
        
        // The adapter is bound to the still-empty list, so the ListView has an adapter before any
        // data arrives.
        adapter = new LifeGpsAdapter(this);
        adapter.setData(list);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        mListView.setOnItemClickListener(itemClickListener);
        backBtn.setOnClickListener(clickListener);
        
        // The request is sent only when the application holds no cached list; otherwise the cached
        // list is adopted and shown.
        if (MyApplication.getInstance().getGpsDatas() == null
                || MyApplication.getInstance().getGpsDatas().size() < 0)
        {
            fetchGpsList();
        }
        else
        {
            // list now refers to the application's cached instance, which keeps item clicks and
            // the adapter on the same data.
            list = MyApplication.getInstance().getGpsDatas();
            updateAdapter();
        }
        
    }
    
    /**
     * 设置Adapter
     */
    private void updateAdapter()
    {
        // A non-empty list shows the ListView and hides the empty label. A null or empty list does
        // the opposite.
        if (list != null && list.size() > 0)
        {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            emptyDataTv.setVisibility(View.GONE);
        }
        else
        {
            mListView.setVisibility(View.GONE);
            emptyDataTv.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 获取城市列表
     */
    private void fetchGpsList()
    {
        // When offline, only a toast is shown; no request is sent and the list is left as it is.
        if (!AndroidTools.isNetworkConnected(this))
        {
            showToast("请先连接您的网络");
        }
        else
        {
            showLoadingDialog();
            String url = RequestUrlBuild.getUrl_BB05(LifeGpsActivity.this);
            String word = RequestXmlBuild.getXML_BB05(LifeGpsActivity.this, longitude, latitude);
            XMLHttpClient req = new XMLHttpClient(this,
                    Request.Method.POST,
                    url,
                    word,
                    new Response.Listener<XmlPullParser>()
                    {
                        @Override
                        public void onResponse(XmlPullParser response)
                        {
                            closeLoadingDialog();
                            ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                            if (bean == null)
                            {
                                showToast("服务器无响应.");
                            }
                            else
                            {
                                // Only result code "0" counts as success. For failures the
                                // server's reason text, when present, replaces the default
                                // message.
                                if (TextUtils.isEmpty(bean.getResultcode())
                                            || !bean.getResultcode().equals("0"))
                                {
                                    String errorMsg = "系统错误";
                                    if (!TextUtils.isEmpty(bean.getReason()))
                                    {
                                        errorMsg = bean.getReason();
                                    }
                                    showToast(errorMsg);
                                }
                                else
                                {
                                    if (bean.getResults() != null && bean.getResults().size() > 0)
                                    {
                                        // Each result map becomes one entry: 201101 gives the
                                        // code, 201102 the name, 201107 the type as an int, and
                                        // 201105 the short field. Entries are appended to list,
                                        // which is not cleared first.
                                        for (HashMap<String, String> map : bean.getResults())
                                        {
                                            MyGeography o = new MyGeography();
                                            o.setCode(map.get("201101"));
                                            // Administrative suffixes are stripped from the name:
                                            // "香港特别行政区" becomes "香港", and "广西壮族自治区" becomes
                                            // "广西壮族".
                                            o.setName(map.get("201102")
                                                    .replaceAll("特别行政区", "")
                                                    .replaceAll("自治区", "")
                                                    .replaceAll("直辖市", ""));
                                            o.setType(Tools.convertStringToInt(map.get("201107")));
                                            o.setShortFied(map.get("201105"));
                                            list.add(o);
                                        }
                                        if (list != null && list.size() > 0)
                                        {
                                            // Caching the list on the application lets later
                                            // openings skip this request.
                                            MyApplication.getInstance().setGpsDatas(list);
                                        }
                                        updateAdapter();
                                    }
                                    else
                                    {
                                        // A success code that comes with no rows is still reported
                                        // to the user, using the server's reason when one is
                                        // given.
                                        String errorMsg = "系统未返回数据";
                                        if (!TextUtils.isEmpty(bean.getReason()))
                                        {
                                            errorMsg = bean.getReason();
                                        }
                                        showToast(errorMsg);
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            closeLoadingDialog();
                            // The Volley error is mapped through HttpState to a message, which is
                            // both logged and shown as a toast.
                            String state = VolleyErrorHelper.getMessage(error);
                            String errorMsg = HttpState.getHttpStateMap().get(state);
                            MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                            showToast(errorMsg);
                        }
                    });
            
            // The request is tagged with TAG in the shared application request queue.
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
        
    }
    
    /**
     * These lifecycle overrides only log before delegating to the base class.
     */
    @Override
    public void onStart()
    {
        MyLog.e(TAG, "onStart");
        super.onStart();
    }
    
    @Override
    protected void onResume()
    {
        MyLog.e(TAG, "onResume");
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        MyLog.e(TAG, "onPause");
        super.onPause();
    }
    
    @Override
    public void onStop()
    {
        MyLog.e(TAG, "onStop");
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        MyLog.e(TAG, "onDestroy");
        // Any dialog still showing is dismissed before the base teardown runs.
        closeLoadingDialog();
        super.onDestroy();
    }
    
    /**
     * 显示加载dialog
     */
    private void showLoadingDialog()
    {
        // The previous dialog is dismissed first, so only one is visible; a fresh instance is
        // built each time.
        closeLoadingDialog();
        loadDialog = new LoadingDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling only dismisses the dialog; a queued request keeps running.
                dialog.dismiss();
            }
        });
        loadDialog.show();
    }
    
    /**
     * 关闭加载dialog
     */
    private void closeLoadingDialog()
    {
        if (loadDialog != null)
        {
            loadDialog.dismiss();
        }
    }
    
    // 提示框
    private void showToast(String str)
    {
        MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG)
                .setAnimation(R.style.toast_anim)
                .show();
    }
    
    /**
     * Dispatches clicks by view id; only the back button is wired to it.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            
            switch (v.getId())
            {
                case R.id.backBtn:
                    back();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Saves the picked city's code and name, blanks the saved latitude and longitude,
            // broadcasts the code and name, then closes the screen.
            MyGeography bean = list.get(position);
            prefs.setGpsCode(bean.getCode());
            prefs.setGpsName(bean.getName());
            prefs.setGpsLati("");
            prefs.setGpsLng("");
            MyBroadcast.sendGPSChoiceBroadcast(LifeGpsActivity.this, bean.getCode(), bean.getName());
            finish();
        }
    };
    
    private void back()
    {
        finish();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the first press of the back key is handled, and returning true stops the default
        // handling; repeated key events fall through to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0)
        {
            back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
}
