/*
 * Shows the user's security questions and opens either the add screen or, on a tap, an update
 * screen for one question. Each onResume, when the list was set up in onCreate, calls
 * loadSecurityTips. That request fetches a tag string, builds a fresh MyQuesTipAdapter around it,
 * wires the list's click, refresh and load-more listeners, then calls loadQuestionList, whose
 * reply fills listdata and reaches the adapter through updateAdapter. The adapter keeps only
 * questions whose id appears in the tag, and while drawing rows it writes the static POINTS and
 * TIPINDEX markers and shows the tip bar. onPause resets those markers, and a broadcast or a
 * successful child result triggers a fresh load.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.QuestionBean;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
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

import org.xmlpull.v1.XmlPullParser;

/**
 * 修改安全问题
 */
public class ModifySecurityQuestionActivity extends ExtBaseActivity {

    /**
     * Assigned only in onCreate's online branch, so it stays null after an offline start; onResume
     * and onActivityResult check it before loading anything.
     */
    YListView yListView;
    int pageSize = 20;
    /**
     * Set to 1 by the first load and by pull-to-refresh, and incremented by load-more.
     */
    int pageNO = 1;

    /**
     * Replaced by each successful loadSecurityTips reply; updateAdapter and the item click
     * listener always use the current one.
     */
    MyQuesTipAdapter adapter;
    /**
     * Static, so shared by every instance of this activity. getView sets the slot at a highlighted
     * row's position to 1, onPause resets all three to -1, and while all are -1 the tip bar is
     * hidden.
     */
    private static int[] POINTS = {-1, -1, -1};
    /**
     * Position of the last highlighted row drawn by getView, or -1 after onPause; -1 also keeps
     * the tip bar hidden.
     */
    private static int TIPINDEX = -1;

    Button back;

    Button addQuesBtn;

    /**
     * Empty list handed to each new adapter in loadSecurityTips before the question list arrives;
     * cleared again on a successful child result.
     */
    ArrayList<QuestionBean> list;
    /**
     * Questions from the latest question-list reply; null until the first reply, so the add button
     * can pass null as the "list" extra.
     */
    ArrayList<QuestionBean> listdata;

    String quesPoint;

    /**
     * Limits the automatic opening of the add screen to once per activity instance, even though
     * every resume reloads the list.
     */
    private boolean autoAddShown = false;

    LinearLayout tipll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base class's onCreate already runs
        // with this layout in place.
        setContentView(R.layout.modify_security_question_1);
        super.onCreate(savedInstanceState);

        back = (Button) findViewById(R.id.wopay_bankcard_join_backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addQuesBtn = (Button) findViewById(R.id.add_question_btn);
        addQuesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.e("ModifySecurityQuestionActivity", ">>>>>>>>>>>>>>>addQuesBtn onClick onClick");
                Intent intent = new Intent(ModifySecurityQuestionActivity.this, AddSecurityQuestionActivity.class);
                Bundle bundleObject = new Bundle();
                bundleObject.putSerializable("list", listdata);
                intent.putExtras(bundleObject);
                // Request code 0; onActivityResult ignores the code and reloads on any RESULT_OK
                // that carries data.
                startActivityForResult(intent, 0);
            }
        });

        tipll = (LinearLayout) findViewById(R.id.ques_security_level_ll);
        MyLog.e("answer", "un safe is ===" + prefs.getUserInfo().get_301106());

        // An offline start returns before yListView is assigned and before the receiver is
        // registered, so onResume never loads and onDestroy later unregisters a receiver that was
        // never registered.
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_power_pull));
            return;
        } else {
            list = new ArrayList<QuestionBean>();
            yListView = (YListView) findViewById(R.id.qlistView);
            yListView.setNoDataTips("暂无密保问题");
            yListView.setNoMoreDataTips("");
            yListView.setAutoLoadMore(false);
            // Taps do nothing until loadSecurityTips installs a listener after a successful reply.
            yListView.setOnItemClickListener(null);

            registerBroadcastReciver();
        }
    }

    /**
     * Reloads the tag and then the question list whenever the securityPassSuccess action is
     * broadcast while registered.
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.securityPassSuccess")) {
                loadSecurityTips();
            }
        }
    };

    private void registerBroadcastReciver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.securityPassSuccess");
        registerReceiver(myBR, intentFilter);
    }

    private void unRegisterBroadcastReciver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as after an offline start; the empty catch swallows it.
        try {
            unregisterReceiver(myBR);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcastReciver();
    }

    /**
     * First step of the load chain: on success it rebuilds the adapter and listeners, then calls
     * loadQuestionList. On any failure it only shows a toast, so the list keeps its previous
     * adapter or none.
     */
    private void loadSecurityTips() {
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
            return;
        }
        // The dialog opened here is closed by whichever response arrives; loadQuestionList opens
        // no dialog of its own and only closes it.
        showLoadingDialog();

        String url = RequestUrlBuild.getUrl_CX19(this);

        String word = RequestXmlBuild.getXML_CX19(this, prefs.getUserInfo().get_201101());

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                closeLoadingDialog();

                // Four outcomes: null bean, empty or non-"0" result code, empty results, or
                // success. Only success builds the adapter and starts loadQuestionList.
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null) {
                    ModifySecurityQuestionActivity.this.showToast("系统错误.");
                } else if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
                    String errorMsg = "系统错误";
                    if (!TextUtils.isEmpty(bean.getReason())) {
                        errorMsg = bean.getReason();
                    }
                    ModifySecurityQuestionActivity.this.showToast(errorMsg);
                } else {
                    if (bean.getResults() == null || bean.getResults().size() <= 0) {
                        String errorMsg = "系统未返回数据";
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        ModifySecurityQuestionActivity.this.showToast(errorMsg);
                        return;
                    }

                    // Only the first result row is read. A missing 201107 key leaves the tag
                    // empty, and the adapter then shows every question unfiltered.
                    HashMap<String, String> map = bean.getResults().get(0);
                    String quesTag = "";
                    if (map.containsKey("201107")) {
                        quesTag = map.get("201107");
                    }
                    quesPoint = quesTag;
                    adapter = new MyQuesTipAdapter(ModifySecurityQuestionActivity.this, quesTag);
                    // list is empty at this point, so the rows stay blank until loadQuestionList's
                    // reply reaches updateAdapter.
                    adapter.setData(list);
                    yListView.setAdapter(adapter);

                    yListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Intent intent = new Intent(ModifySecurityQuestionActivity.this, SafeUpdateSecretPass1Activity.class);
                            // The list position is shifted down by one before indexing the
                            // adapter; for example, tapping list position 1 opens adapter item 0.
                            intent.putExtra("id", adapter.getItem(position - 1).getQuesid());
                            intent.putExtra("content", adapter.getItem(position - 1).getQuesContent());
                            startActivity(intent);
                        }
                    });

                    yListView.setOnRefreshListener(new YListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A refresh resets the page counter and requests the whole list again;
                            // the request body is built only from user field _201104.
                            pageNO = 1;
                            loadQuestionList();
                        }
                    });

                    yListView.setOnLoadListener(new YListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            pageNO++;
                            loadQuestionList();
                        }
                    });

                    pageNO = 1;
                    loadQuestionList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();

                String state = VolleyErrorHelper.getMessage(error);
                // errorMsg is null when Volley's message text is not a key in the HttpState map.
                String errorMsg = HttpState.getHttpStateMap().get(state);
                showToast(errorMsg);
            }

        });

        MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
    }

    /**
     * Second step of the load chain, also started by refresh and load-more. It always replaces
     * listdata rather than appending to it.
     */
    private void loadQuestionList() {
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_power_pull));
            return;
        }

        String url = RequestUrlBuild.getUrl_MM12(this);
        String word = RequestXmlBuild.
                getXML_MM12(this, prefs.getUserInfo().get_201104());

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                closeLoadingDialog();

                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null) {
                    ModifySecurityQuestionActivity.this.showToast("服务器无响应.");
                } else if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
                    String errorMsg = "系统错误";
                    if (!TextUtils.isEmpty(bean.getReason())) {
                        errorMsg = bean.getReason();
                    }
                    ModifySecurityQuestionActivity.this.showToast(errorMsg);
                } else {
                    // A new list for each reply; each result row becomes one QuestionBean, with
                    // its id taken from key 201101 and its text from key 201102.
                    listdata = new ArrayList<QuestionBean>();
                    for (HashMap<String, String> map : bean.getResults()) {
                        QuestionBean vo = new QuestionBean();
                        vo.setQuesid(map.get("201101"));
                        vo.setQuesContent(map.get("201102"));
                        MyLog.e("ques", "add ques " + map.get("201102"));
                        listdata.add(vo);
                    }

                    // For example, three returned questions hide the add button, while two show it
                    // again.
                    if (listdata.size() >= 3) {
                        addQuesBtn.setVisibility(View.GONE);
                    } else {
                        addQuesBtn.setVisibility(View.VISIBLE);
                    }

                    // With no questions at all the add screen opens automatically once, and it gets
                    // the same empty list the button would pass.
                    if (listdata.size() == 0 && !autoAddShown) {
                        autoAddShown = true;
                        Intent intent = new Intent(ModifySecurityQuestionActivity.this, AddSecurityQuestionActivity.class);
                        Bundle bundleObject = new Bundle();
                        bundleObject.putSerializable("list", listdata);
                        intent.putExtras(bundleObject);
                        startActivityForResult(intent, 0);
                    }
                    // Runs on every successful reply, including the one that opened the add
                    // screen.
                    updateAdapter();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();

                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                showToast(errorMsg);
            }

        });

        MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
    }

    /**
     * Hands listdata to the adapter, which filters it by the tag, and refreshes the rows.
     * onComplete ends the list's refresh or load state, then the tip bar is hidden if either
     * static marker is unset.
     */
    private void updateAdapter() {
        adapter.setData(listdata);
        adapter.notifyDataSetChanged();
        yListView.onComplete();

        // Both checks lead to hideTip. For example, right after onPause, POINTS is all -1 and
        // TIPINDEX is -1, so the bar stays hidden until getView draws a tagged row.
        if (POINTS[0] == POINTS[1] && POINTS[1] == POINTS[2] && POINTS[0] == -1) {
            MyLog.e("ques", " update points hide ");
            hideTip();
        }

        MyLog.e("ques", "TIPINDEX update ===" + TIPINDEX);

        if (TIPINDEX == -1) {
            MyLog.e("ques", " update hide ");
            hideTip();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK with a data Intent, and only if the list was set up. When the tag
        // was empty, listdata is the adapter's own list, so clearing it also empties the displayed
        // rows until the reload finishes.
        if (data != null && resultCode == RESULT_OK && yListView != null) {
            list.clear();
            if (listdata != null) {
                listdata.clear();
            }
            loadSecurityTips();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same marker check as in updateAdapter, so a resumed screen starts with the tip bar
        // hidden.
        if (POINTS[0] == POINTS[1] && POINTS[1] == POINTS[2] && POINTS[0] == -1) {
            MyLog.e("ques", " onresume points hide  ");
            hideTip();
        }

        MyLog.e("ques", "TIPINDEX onresume ===" + TIPINDEX);

        if (TIPINDEX == -1) {
            MyLog.e("ques", " onresume hide  ");
            hideTip();
        }

        // Reloads on every resume, including the first one after onCreate, so onCreate itself
        // starts no request.
        if (yListView != null) {
            loadSecurityTips();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeLoadingDialog();
        // Clears the shared markers so the next resume hides the tip bar until getView highlights
        // a row again.
        POINTS[2] = POINTS[1] = POINTS[0] = -1;
        TIPINDEX = -1;
    }

    public void showTip(int x) {
        tipll.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        tipll.setVisibility(View.GONE);
    }

    /**
     * Filters questions by the tag string from loadSecurityTips and marks each tagged row with an
     * icon and the tip bar.
     */
    public class MyQuesTipAdapter extends BaseAdapter {
        ArrayList<QuestionBean> alist = new ArrayList<QuestionBean>();

        private LayoutInflater inflater;
        String quesT;

        public MyQuesTipAdapter(Context context, String quesTag) {
            this.inflater = LayoutInflater.from(context);
            quesT = quesTag;
            MyLog.e("points", "local run....................");
        }

        /**
         * Matching is by substring, so an id "1" is kept when the tag contains "12". With an empty
         * tag, alist becomes the caller's list object itself, so later changes to that list show
         * up here.
         */
        public void setData(ArrayList<QuestionBean> questions) {
            alist.clear();

            MyLog.e("points", "quest is " + quesT);

            if (!TextUtils.isEmpty(quesT)) {
                for (QuestionBean o : questions) {
                    if (quesT.contains(o.getQuesid())) {
                        alist.add(o);
                    }
                }
            } else {
                MyLog.e("points", "d size is " + questions.size());
                alist = questions;
            }

        }

        @Override
        public int getCount() {
            // Returns -1 only when alist is null.
            return alist == null ? -1 : alist.size();
        }

        @Override
        public QuestionBean getItem(int position) {
            return alist.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewQuesHolder holder;
            // Inflates a row and caches its three views in a holder only for new views; recycled
            // views reuse the holder from their tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.wopay_security_question_item, null);
                holder = new ViewQuesHolder();

                holder.quesid = (TextView) convertView.findViewById(R.id.quesid_tv);

                holder.quescontent = (TextView) convertView.findViewById(R.id.ques_content_tv);

                holder.tipImg = (ImageView) convertView.findViewById(R.id.security_level_tip_iv);

                convertView.setTag(holder);
            } else {
                holder = (ViewQuesHolder) convertView.getTag();
            }
            QuestionBean o = getItem(position);
            holder.quesid.setText(o.getQuesid());
            holder.quescontent.setText(o.getQuesContent());

            MyLog.e("point", "local .........points are " + quesT);

            if (!TextUtils.isEmpty(quesT)) {
                MyLog.e("point", "points are " + quesT);
                // After setData's filtering, every row matches a non-empty tag. POINTS has three
                // slots indexed by row position, so marking only works for positions 0 to 2.
                if (quesT.contains(o.getQuesid())) {
                    holder.tipImg.setVisibility(View.VISIBLE);
                    POINTS[position] = 1;
                    TIPINDEX = position;
                    showTip(position);
                } else {
                    holder.tipImg.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        private class ViewQuesHolder {
            public TextView quesid;
            public TextView quescontent;
            public ImageView  tipImg;
        }
    }
}
