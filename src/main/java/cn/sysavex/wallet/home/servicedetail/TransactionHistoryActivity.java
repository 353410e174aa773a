/*
 * Shows the transaction history of one applet, fetched from the secure element manager in a
 * background task, as either a payment list or a top-up list. onCreate reads the applet id and
 * list type from the intent, picks the query type ("1" by default, "0" when listtype is 0), starts
 * the fetch and gives each list view an adapter that reads the shared historyLists field. The task
 * clears that list before fetching, puts the result in its place on the UI thread, then shows one
 * panel, or that panel's empty-state text when no rows came back. Row labels follow listType, not
 * the query type.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.view.TitleBarView;

import com.zenrevan.wallet.core.se.instance.WOPrepaid;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryActivity extends BaseActivity 
        implements TitleBarView.OnTitleBarEventListener {
    
    
    private TitleBarView titleBarView;
    
    private Button paymentTab;
    private Button topupTab;
    private ListView paymentListView;
    private ListView topupListView;
    private Button okButton;
    
    private SEManager seManager;
    private String appId;
    /**
     * Shared by the fetch task and both adapters. onPostExecute replaces the reference, so readers
     * must go through the field rather than keep their own reference to the list.
     */
    private List<WOPrepaid.TransHistory> historyLists = new ArrayList<WOPrepaid.TransHistory>();
    /**
     * Query type sent with the history request: "1" by default, "0" when the intent asks for list
     * type 0. onPostExecute also uses it to choose which panel to show.
     */
    private String type = "1";
    private HistoryAdapter paymentAdapter;
    private HistoryAdapter topupAdapter;
    private TextView paymentNoHistory;
    private TextView topupNoHistory;
    private View topupList;
    private View paymentList;
    /**
     * Set from the intent in onCreate. The extra defaults to 0, so a missing extra selects the
     * top-up form. The adapter uses it to choose row labels and signs.
     */
    private int listType = -1; //0:topup, 1:payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_list);
        Intent intent = getIntent();
        seManager = application.getSEManager();
        appId = intent.getStringExtra("applet_id");
        listType = intent.getIntExtra("listtype",0);

        // For title bar view.
        titleBarView = (TitleBarView) this.findViewById(R.id.titlebar_view);
        titleBarView.setEventListener(this);
        titleBarView.showInbox(false);
        titleBarView.setTitle(getString(R.string.service_card_detail_title));

        paymentTab = (Button) this.findViewById(R.id.button_payment_tab);
        
        // Example: listtype 0 relabels the tab as charge history and switches the query to "0".
        // Listtype 1 keeps "1" and the layout's own label.
        if (listType != -1) {
            if (listType == 0) {
                paymentTab.setText(getString(R.string.history_tab_charge));
                type = "0";
            }
        }
        
        application.addActivity(this);
        
        okButton=(Button)this.findViewById(R.id.history_ok);
        topupList = findViewById(R.id.topup_history_tab);
        paymentList = findViewById(R.id.payment_history_tab);
        // The fetch starts before the adapters and empty-state views are assigned below. This
        // works because onPostExecute is posted to the main thread and cannot run until onCreate
        // returns, and by then every field it touches is set.
        getHistoryList();
        initListView();
        topupNoHistory = (TextView)this.findViewById(R.id.listview_topup_history_noitem);
        paymentNoHistory = (TextView)this.findViewById(R.id.listview_payment_history_noitem);
        
        topupAdapter = new HistoryAdapter();
        paymentAdapter = new HistoryAdapter();
        topupListView = (ListView) topupList.findViewById(R.id.listview_topup_history);
        paymentListView = (ListView) paymentList.findViewById(R.id.listview_payment_history);
        topupListView.setAdapter(topupAdapter);
        paymentListView.setAdapter(paymentAdapter);
        
        paymentTab.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
            
        });
        
        okButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
        setSessionOutListener();
        // The payment panel starts visible whatever the type. onPostExecute switches to the top-up
        // panel when type is "0".
        topupList.setVisibility(View.GONE);
        paymentList.setVisibility(View.VISIBLE);
    }
    
    /**
     * Default panel state shown while the fetch runs.
     */
    private void initListView(){
        topupList.setVisibility(View.GONE);
        paymentList.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void getHistoryList(){
        
        // The three nulls are ignored. doInBackground reads appId and type from the activity
        // instead.
        new GetHistoryListTask().execute(new String[] { null, null, null });
        
    }

    private class GetHistoryListTask extends AsyncTask<String, String, String> {
        
        /**
         * Initialised when the task is created, so it points at the same list that onPreExecute
         * clears. It stays that cleared list unless the fetch returns a result.
         */
        private List<WOPrepaid.TransHistory> fetched = historyLists;
        
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(TransactionHistoryActivity.this, getString(R.string.progress_loading));   
            // Runs on the calling thread before doInBackground starts, which empties the list the
            // adapters currently show.
            historyLists.clear();
        }
        
        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e("TransactionHistoryActivity", "type is ....... : "+type);
                // The result replaces the field on the UI thread rather than filling it. Both adapters read the field, so they
                // see the new list. If the fetch throws, the field keeps the cleared list and the
                // empty-state text is shown.
                fetched = seManager.getTransactionHistory(appId, type);
                Log.d("TERRY", ">>>>>>>>>>>>>>>>>>>>> list size>>>>"+fetched.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            Log.d("TransactionHistoryActivity", "onPostExecute");
            historyLists = fetched;
            topupAdapter.notifyDataSetChanged();
            // Panel choice follows the query type. "1" shows the payment panel with the tab
            // highlighted, and anything else shows the top-up panel with the tab off. In each case
            // an empty result hides the list and shows the no-history text.
            if (type.equals("1"))
            {
                topupList.setVisibility(View.GONE);
                paymentList.setVisibility(View.VISIBLE);
                paymentTab.setBackgroundResource(R.drawable.history_tab_on);
                
                if (historyLists.size() < 1) {
                    paymentListView.setVisibility(View.GONE);
                    paymentNoHistory.setVisibility(View.VISIBLE);
                    
                } else {
                    paymentListView.setVisibility(View.VISIBLE);
                    paymentNoHistory.setVisibility(View.GONE);
                }
                paymentAdapter.notifyDataSetChanged();
            }
            else
            {
                topupList.setVisibility(View.VISIBLE);
                paymentList.setVisibility(View.GONE);
                paymentTab.setBackgroundResource(R.drawable.history_tab_off);
                
                if (historyLists.size() < 1) {
                    topupListView.setVisibility(View.GONE);
                    topupNoHistory.setVisibility(View.VISIBLE);
                    
                } else {
                    topupListView.setVisibility(View.VISIBLE);
                    topupNoHistory.setVisibility(View.GONE);
                }
                topupAdapter.notifyDataSetChanged();
                
            }
            // Dismissed only after both panels are updated, so the loading dialog covers the whole
            // fetch and redraw.
            dismissProgressDialog();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Both instances read the outer historyLists, so they always hold the same rows. Only which
     * panel is visible differs.
     */
    public class HistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The count tolerates null. getItem and getView index historyLists directly and rely
            // on this count to stay in range.
            return historyLists == null ? 0 : historyLists.size();
        }

        @Override
        public Object getItem(int position) {
            return historyLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Caches the four row views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView date;
            TextView time;
            TextView amount;
            TextView itemName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows are inflated and their holder is stored as the tag. Recycled rows reuse the
            // stored holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.history_item,null);
                viewHolder = new ViewHolder();
                viewHolder.itemName = (TextView)convertView.findViewById(R.id.tv_history_itemname);
                viewHolder.date = (TextView)convertView.findViewById(R.id.textview_history_date);
                viewHolder.time = (TextView)convertView.findViewById(R.id.textview_history_time);
                viewHolder.amount = (TextView)convertView.findViewById(R.id.textview_history_amount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            getResources();
            viewHolder.date.setText(historyLists.get(position).getTransDate());
            viewHolder.time.setText(historyLists.get(position).getTransTime());
            // Example: with listType 1, trans type "00" and amount "10.00", the row shows the
            // consume label and "-10.00". Any other trans type shows the charge label and
            // "+10.00". listType 0 always shows the online-charge label with a plus. For any other
            // listType only date and time are written.
            if (listType == 1)
            {
                if (historyLists.get(position).getTransType().equals("00")) {
                    
                    viewHolder.itemName.setText(getString(R.string.post_consume));
                    viewHolder.amount.setText("-"+historyLists.get(position).getTransAmt());
                }
                else {
                    viewHolder.itemName.setText(getString(R.string.post_charge));
                    viewHolder.amount.setText("+"+historyLists.get(position).getTransAmt());
                }  
            }
            else if (listType == 0) {
                viewHolder.itemName.setText(getString(R.string.online_charge));
                viewHolder.amount.setText("+"+historyLists.get(position).getTransAmt());
            }
            return convertView;
        }
        
    }



    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onInboxClicked() {
    }

    @Override
    public void onRegionClicked(View v) {
    }

    @Override
    public void onMoreClicked(View v) {
    }

    @Override
    public void onRefreshClicked(View v) {
    }

}
