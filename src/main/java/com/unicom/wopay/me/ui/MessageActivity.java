/*
 * Shows the logged-in user's message list and handles reading and deleting messages through XML
 * POST requests sent with Volley. onCreate either sends a logged-out user to the welcome page or
 * wires up the list, adapter and listeners; a pull-refresh then calls loadMessages, which fills
 * the shared list and checkMap from the TS02 reply and hands them to the adapter through
 * updateAdapter. Tapping a row marks it read (TS03) and opens a detail page, and a long press
 * deletes one message (TS05). The operate button toggles an edit mode whose selection is deleted
 * in one batch (TS06), followed by a reload. The operate button's text, "编辑" or "删除", is the only
 * record of whether edit mode is on, and back(), updateAdapter and the click listener all read it.
 */
package com.unicom.wopay.me.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.WelcomeActivity;
import com.unicom.wopay.me.adapter.MessageAdapter;
import com.unicom.wopay.utils.AndroidTools;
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
import com.unicom.wopay.wallet.model.bean.TS02Bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * (消息页面)
 * （TS02_消息列表查询/TS03_消息标记已读/TS05_单条消息删除/TS06_批量消息删除）
 *
 */
public class MessageActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the tag each request is queued under.
     */
    private static final String TAG = MessageActivity.class.getSimpleName();
    Button backBtn;
    Button operateBtn;
    String startDate;
    String endDate;

    YListView yListView;
    /**
     * Rows shown by the adapter, in server order; list index i matches list-view position i + 1 in
     * the item listeners, and a change here only shows once the adapter is notified.
     */
    ArrayList<TS02Bean> list;
    // String：消息标识，Boolean：是否选中
    HashMap<String, Boolean> checkMap;
    MessageAdapter adapter;
    /**
     * Holds the login flag and the mobile number; the mobile number is the only user value sent in
     * the TS02 list request.
     */
    MySharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate is called, so the findViewById calls below
        // can find the views.
        setContentView(R.layout.wopay_message);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(this);
        // When the user is not logged in, the welcome page is started and this activity is
        // finished. The fields set in the else branch stay null.
        if (!prefs.getIsLogin()) {// 判断用户是否登录
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("message_need_login", true);
            startActivity(intent);
            finish();
        } else {
            // Created here and given to the adapter; later code still calls setData(list) before
            // each refresh, so the adapter is pointed at the current contents either way.
            list = new ArrayList<TS02Bean>();
            checkMap = new HashMap<String, Boolean>();
            backBtn = (Button) findViewById(R.id.backBtn);
            operateBtn = (Button) findViewById(R.id.operateBtn);
            adapter = new MessageAdapter(this);
            adapter.setData(list);
            // Checkboxes start hidden, which is normal mode; the item listeners detect edit mode
            // by checking whether a row's checkbox is visible.
            adapter.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
            // 返回按钮监听事件
            backBtn.setOnClickListener(clickListener);
            // 编辑或删除按钮监听事件
            operateBtn.setOnClickListener(clickListener);
            // 适配adapter
            yListView = (YListView) findViewById(R.id.message_yListView);
            yListView.setNoDataTips("暂无消息");
            yListView.setNoMoreDataTips("");
            yListView.setAdapter(adapter);
            // 单个item点击事件
            yListView.setOnItemClickListener(itemClickListener);
            yListView.setOnItemLongClickListener(itemLongClickListener);
            // Each pull-down clears the rows first, so no stale messages stay in list while the
            // request runs or if it fails.
            yListView.setOnRefreshListener(new YListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    list.clear();
                    loadMessages();
                }

            });
            // onCreate makes no direct loadMessages call; the first load depends on this
            // pull-refresh reaching the refresh listener set just above.
            yListView.doPullRefreshing(true, 500);
        }
    }

    /**
     * Handles both header buttons: back leaves edit mode or the page, and the operate button moves
     * from normal mode into edit mode, then from edit mode to a confirmed batch delete.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.backBtn) {
                back();
            } else if (v.getId() == R.id.operateBtn) {
                // Edit mode is entered only when there is at least one row; with an empty list
                // only a toast is shown and the button keeps its text.
                if (operateBtn.getText().equals("编辑")) {// 处于常态，点击进行编辑状态
                    if (null != list && list.size() > 0) {
                        adapter.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();// 刷新adapter
                        operateBtn.setText("删除");
                    } else {
                        showToast("暂无可编辑的消息.");
                    }
                } else if (operateBtn.getText().equals("删除")) {// 当前处于编辑状态，点击进行删除动作
                    // The selection count and the ids sent come from the adapter's own selection
                    // collection, not from this activity's checkMap, and an empty selection only
                    // shows a toast. For example, three ticked rows give a prompt with 3 and one
                    // TS06 request carrying the three ids.
                    if (adapter.getCheckMap() != null && adapter.getCheckMap().size() > 0) {
                        MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(MessageActivity.this);
                        alertBuilder.setTitle("温馨提示");
                        alertBuilder.setMessage("您确认要删除选中的" + adapter.getCheckMap().size() + "条消息?");
                        alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The button stays on "删除" after the user confirms; deleteMessages
                                // reloads the list on success, and updateAdapter keeps the
                                // checkboxes visible because it reads that text.
                                deleteMessages(adapter.getCheckMap());
                            }
                        });
                        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertBuilder.create().show();
                    } else {
                        showToast("请选择要删除的消息");
                    }
                }
            }
        }
    };

    /**
     * Row tap: in edit mode it toggles the row's checkbox; otherwise it marks the message read and
     * opens its content page.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Positions are offset by one from list indexes, so position 1 reads list index 0.
            TS02Bean bean = list.get(position - 1);
            MyLog.e(TAG, "itemClickListener");
            CheckBox checkID = (CheckBox) v.findViewById(R.id.checkID);
            // performClick sends the row tap through the checkbox's own click handling, so tapping
            // anywhere on the row toggles its selection.
            if (checkID.getVisibility() == View.VISIBLE) {// 处于编辑状态，点击该item进行check操作
                checkID.performClick();
            } else {
                // Offline taps neither mark the message read nor open it; they only show the
                // network toast.
                if (AndroidTools.isNetworkConnected(MessageActivity.this)) {
                    // 未读进行标记阅读
                    bean.set_201116("Y");// 设置为已读状态
                    // The row shows as read at once, before and regardless of the TS03 reply,
                    // because markAsRead ignores both success and failure.
                    list.set(position - 1, bean);
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();// 刷新adapter
                    markAsRead(bean.get_201114());
                    // 跳转到内容展示页面
                    if (bean.get_201117().equals("1")) {// 跳转到WEB内容页
                        // A 201117 value of "1" opens the web page view and any other value opens
                        // the standard content page; both receive the whole bean as the
                        // serializable extra "bean".
                        Bundle extras = new Bundle();
                        extras.putSerializable("bean", bean);
                        Intent itt = new Intent(MessageActivity.this, MessageWebActivity.class);
                        itt.putExtras(extras);
                        startActivity(itt);
                    } else {// 跳转到标准内容页
                        Bundle extras = new Bundle();
                        extras.putSerializable("bean", bean);
                        Intent itt = new Intent(MessageActivity.this, MessageContentActivity.class);
                        itt.putExtras(extras);
                        startActivity(itt);
                    }
                } else {
                    showToast(getString(R.string.wopay_comm_network_not_power_pull));
                }

            }
        }
    };

    /**
     * Long press: in edit mode it toggles the checkbox like a tap does; otherwise it offers to
     * delete that one message, unless the message has type "300".
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            TS02Bean bean = list.get(position - 1);
            CheckBox checkID = (CheckBox) v.findViewById(R.id.checkID);
            if (checkID.getVisibility() == View.VISIBLE) {// 处于编辑状态，点击该item进行check操作
                checkID.performClick();
            } else {
                if (bean.get_201105().equals("300")) {// 系统消息，不能删除
                    showToast("系统消息不支持删除");
                } else {
                    // 长按该item删除该条消息
                    MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(MessageActivity.this);
                    alertBuilder.setTitle("温馨提示");
                    alertBuilder.setMessage("您确认要删除该条消息吗?");
                    alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // position and bean are captured from the long press, so a successful
                            // delete removes whatever row is at that position when the reply
                            // arrives.
                            deleteMessage(position, bean.get_201114());
                        }
                    });
                    alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.create().show();
                }
            }
            // Returning true consumes the long press.
            return true;
        }
    };

    /**
     * Pushes list and checkMap into the adapter and ends the refresh indicator; checkbox
     * visibility is worked out again from the operate button text, so edit mode survives a reload.
     */
    private void updateAdapter() {
        if (operateBtn.getText().equals("删除")) {// 处于编辑状态
            adapter.setVisibility(View.VISIBLE);
        } else {
            adapter.setVisibility(View.INVISIBLE);
        }
        adapter.setData(list);
        adapter.setMap(checkMap);
        adapter.notifyDataSetChanged();
        // Every reply path of loadMessages reaches this method, so the pull-refresh indicator
        // stops whether the request succeeds, returns an error code or fails.
        yListView.onComplete();
    }

    /**
     * Requests the message list (TS02) for the logged-in mobile number and rebuilds list and
     * checkMap from the reply. Its callers are the refresh listener, which clears list first, and
     * a successful batch delete, which does not; in the second case a failed request leaves the
     * old rows on screen.
     */
    private void loadMessages() {
        if (AndroidTools.isNetworkConnected(this)) {
            String url = RequestUrlBuild.getUrl_TS02(this);
            String word = RequestXmlBuild.getXML_TS02(this, prefs.getMobile());
            XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

                @Override
                public void onResponse(XmlPullParser response) {
                    ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                    // Both collections are cleared only after a reply is parsed, so a successful
                    // reply replaces the previous rows instead of adding to them, and an
                    // unparseable reply leaves an empty list.
                    list.clear();
                    checkMap.clear();
                    if (null == bean) {
                        showToast("服务器无响应.");
                        updateAdapter();
                    } else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                        // A result code of "0" with no result rows counts as success, and
                        // updateAdapter shows the empty list.
                        if (null != bean.getResults() && bean.getResults().size() > 0) {
                            for (HashMap<String, String> map : bean.getResults()) {
                                if (null != map) {
                                    TS02Bean o = new TS02Bean();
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
                                    list.add(o);
                                    // checkMap is keyed by field 201114, the same value sent as
                                    // the message identifier to TS03 and TS05. Each row starts
                                    // unselected, and a repeated identifier keeps a single map
                                    // entry while list keeps both rows.
                                    checkMap.put(map.get("201114"), false);
                                }
                            }
                            updateAdapter();
                        } else {
                            updateAdapter();
                        }
                    } else {
                        // For a non-zero result code, the server's reason is shown if present,
                        // otherwise a fixed fallback text; the cleared list is still pushed to the
                        // adapter.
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
                    // The Volley error is reduced to a state key, and its message comes from the
                    // shared HTTP state table, except for the two keys checked below, which use
                    // the app's network text instead.
                    String state = VolleyErrorHelper.getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap().get(state);
                    if ("NetworkError".equals(state) || "GenericError".equals(state)) {
                        errorMsg = getString(R.string.wopay_comm_network_not_power_pull);
                    }
                    showToast(errorMsg);
                    updateAdapter();
                }
            });
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        } else {
            showToast(getString(R.string.wopay_comm_network_not_power_pull));
            // Without a network, the refresh indicator is ended and the adapter is notified of
            // the list already cleared by onRefresh.
            yListView.setDivider(null);
            yListView.setDividerHeight(0);
            adapter.notifyDataSetChanged();
            yListView.onComplete();
        }
    }

    /**
     * Deletes one message (TS05) by its identifier and removes it from list and checkMap only on a
     * "0" result code. posi is the list-view position, so one is subtracted to get the list index.
     * Other results and request errors leave the rows unchanged and show a toast.
     */
    private void deleteMessage(final int posi, final String messageFlag) {
        if (AndroidTools.isNetworkConnected(this)) {
            showLoadingDialog();
            String url = RequestUrlBuild.getUrl_TS05(this);
            String xml = RequestXmlBuild.getXML_TS05(this, messageFlag);
            XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, xml, new Response.Listener<XmlPullParser>() {

                @Override
                public void onResponse(XmlPullParser response) {
                    closeLoadingDialog();
                    ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                    if (null == bean) {
                        showToast("消息删除失败,服务器无响应.");
                    } else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                        // Removal by index assumes list has not changed since the long press; a
                        // reload in between could change which row sits at posi - 1.
                        list.remove(posi - 1);
                        checkMap.remove(messageFlag);
                        updateAdapter();
                    } else {
                        String errorMsg = "系统错误";
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        showToast(errorMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    showToast("消息删除失败,请稍后重试.");
                }
            });
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        } else {
            showToast(getString(R.string.wopay_comm_network_not_power_pull));
        }
    }

    /**
     * Deletes the given message identifiers in one TS06 request and, on success, reloads the whole
     * list through loadMessages instead of editing list locally.
     */
    private void deleteMessages(ArrayList<String> params) {
        if (AndroidTools.isNetworkConnected(this)) {
            showLoadingDialog();
            String url = RequestUrlBuild.getUrl_TS06(this);
            // The identifiers are sent as one comma-separated string made from ArrayList.toString
            // with the brackets removed: for ids a, b and c, "[a, b, c]" becomes "a, b, c", so
            // each separator includes a space.
            String xml = RequestXmlBuild.getXML_TS06(this, params.toString().replace("[", "").replace("]", ""));
            MyLog.e(TAG, "url=" + url);
            MyLog.e(TAG, "xml=" + xml);
            XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, xml, new Response.Listener<XmlPullParser>() {

                @Override
                public void onResponse(XmlPullParser response) {
                    closeLoadingDialog();
                    ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                    if (null == bean) {
                        showToast("消息删除失败,服务器无响应.");
                    } else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                        showToast("消息删除成功.");
                        // 重新刷新列表
                        loadMessages();
                    } else {
                        String errorMsg = "系统错误";
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        showToast(errorMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    showToast("消息删除失败,请稍后重试.");
                }
            });
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        } else {
            showToast(getString(R.string.wopay_comm_network_not_power_pull));
        }
    }

    /**
     * Reports a message as read (TS03, flag "Y") with no loading dialog and no network check; both
     * listeners are empty, so the outcome has no effect on this screen.
     */
    private void markAsRead(String msgIdentification) {
        String url = RequestUrlBuild.getUrl_TS03(this);
        String word = RequestXmlBuild.getXML_TS03(this, msgIdentification, "Y"/** Y:已读 */
        );
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

            @Override
            public void onResponse(XmlPullParser response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Holds the current loading dialog, which both delete requests share and onDestroy closes.
     */
    LoadingDialog loadDialog = null;

    /** 显示loading提示框 **/
    private void showLoadingDialog() {
        // Dismissing any earlier dialog first means at most one loading dialog shows when requests
        // overlap.
        closeLoadingDialog();
        loadDialog = new LoadingDialog(MessageActivity.this);
        // Neither the back key nor a touch outside can cancel the dialog, so it stays up until a
        // request listener or onDestroy closes it.
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        loadDialog.show();
    }

    /** 关闭loading提示框 **/
    private void closeLoadingDialog() {
        // Does nothing before the first dialog is created; the reference is kept after dismissing,
        // so later calls dismiss that same dialog again.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /** toast提示 */
    private void showToast(String message) {
        // Every message uses the long duration and the app's toast animation style.
        MyToastHelper.makeText(MessageActivity.this, message, MyToastHelper.LENGTH_LONG)
                .setAnimation(R.style.toast_anim).show();
    }

    // 返回操作
    private void back() {
        // In edit mode, back hides the checkboxes and returns to normal mode instead of leaving
        // the page.
        if (operateBtn.getText().equals("删除")) {// 当前处于编辑状态
            adapter.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();// 刷新adapter
            operateBtn.setText("编辑");
        } else {// 当前处于常态
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed;
        // Only the first down event of the back key is intercepted, so holding the key does not
        // call back() again and again; all other events keep their normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            back();
            consumed = true;
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    /**
     * The lifecycle overrides from here to onStop only log and then call the base class.
     */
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
        // Closes any loading dialog still showing so it is not left attached to the finishing
        // activity.
        closeLoadingDialog();
        super.onDestroy();
    }
}
