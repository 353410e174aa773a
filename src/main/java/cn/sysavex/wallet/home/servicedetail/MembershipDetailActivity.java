/*
 * Shows the detail screen for one card service held in the wallet. onCreate looks up the service
 * record by the id in the launching intent and draws its image; each onResume starts a background
 * task that loads the service's events and reads the card's record number and card number from the
 * secure element, then fills the number, description, call-center line and an icon carousel. The
 * balance button either asks the service manager for balance, points and backup values or, for one
 * fixed NFC package, launches that app's action. The title-bar popup's delete item starts a
 * provisioning screen or uninstalls that package, with outcomes handled in onActivityResult.
 * cardNumber and recordNum, written by the task, are later read by the balance request and the
 * deletion intent.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.EventListResult;
import cn.sysavex.wallet.client.framework.api.MembershipCardinfoListener;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SynServiceStateOperationListener;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.event.EventDetailActivity;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.home.sp.membership.ProvisioningActivity;
import cn.sysavex.wallet.login.LoginActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.ActionItem;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.view.TitlePopup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Title-bar clicks arrive in onBackClicked, onInboxClicked and onMoreClicked, and clicks on the
 * popup opened from the more button arrive in onItemClick.
 */
public class MembershipDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener{

    private static final String TAG = "MembershipDetailActivity";

    /**
     * Extra key read in onCreate to find the service, and written back into the result intent when
     * the user leaves by back.
     */
    public static final String SERVICE_ID = "service_id";

    /**
     * Holds the same string as SERVICE_ID, so both constants name one extra.
     */
    public static final String PARAM_SERVICE_ID2 = "service_id";

    /**
     * Set as the action of the intent sent to ProvisioningActivity in doDeletePositiveClick.
     */
    public static final String MEMBERSHIP_DELETE_ACTION = "cn_sysavex_wallet_home_servicedetail_DELETE_ACTION";

    public static final String PRIORITY="priority";

    public static final String SERVICE_DESC="service_desc";

    // Intent for Membership Deletion
    public static final int DELETE_REQUEST_CODE=2;

    // Constants for deleting membership
    public static final String DELETE_RESULT="result";

    /**
     * Values expected under the DELETE_RESULT extra; onActivityResult only logs that extra and
     * branches on the result code instead.
     */
    public static final String DELETE_RESULT_SUCCESS="01";

    public static final String DELETE_RESULT_FAIL="02";

    public final short MAIN_CARD_PRIORITY=1;

    public final short VOLATILE_PRIORITY=0;

    public final short NORMAL_PRIORITY=100;

    /**
     * Flag value that doPositiveClick treats as an authorization failure, sending the user to the
     * login screen.
     */
    public final int AUTH_ERROR =1;

    private String serviceId;

    private TitleBarView titleBarView;

    private TitlePopup titlePopup;

    private SpService spService;

    private ImageView detailImageView;

    private TextView serviceDescTextView;

    private TextView cardNumberTextView;

    private TextView cardPointTextView;
    private TextView cardBackupTextView;

    private TextView cardBalanceTextView;

    private Button balanceButton;
    private RelativeLayout balanceLayout;

    private TextView callCenter;

    private WebView webviewDescription;

    private RelativeLayout userGuide;

    private RelativeLayout merchantList;

    private ImageLoader imageLoader;
    private DialogFragment infoDialog;

    /**
     * Filled from the first element of the secure element card info in GetDetailTast; stays null
     * until a task has read it, and is passed as RecordNum when deleting.
     */
    private String recordNum;

    private Dialogs.NoticeOneBtnDialog noticeDialog;
    private Dialogs.NoticeTwoBtnDialog  NFCNoFoundDialogTwoBtn;
    private SPServiceManager spServiceManager;

    private WalletManager walletManager;

    /** SEManager */
    private SEManager seManager;
    /**
     * Starts empty, so a balance request or deletion made before the first task finishes sends an
     * empty card number.
     */
    private String cardNumber="";
    /**
     * Rebuilt on the UI thread by each onPostExecute from the task's own list; the carousel is
     * drawn from it.
     */
    private List<Event> eventList = new ArrayList<Event>();
    private LinearLayout mCarouselContainer;
    /**
     * Set in onResume to screen width divided by INITIAL_ITEMS_COUNT; for 1080 px that is 1080 /
     * 3.5 = 308.57, truncated to 308, used as both width and height of each event icon.
     */
    private int imageWidth=0;
    /**
     * Written on the background thread in doInBackground.
     */
    private EventListResult eventListResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound by init before showDetailView, and imageLoader is fetched before it too,
        // because showDetailView uses both and the spService found just above.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_card_detail);
        application.addActivity(this);
        init();
        seManager = application.getSEManager();
        walletManager = application.getWalletManager();
        initPopUpView();
        imageLoader = application.getImageLoader();
        spServiceManager = application.getSpServiceManager();
        serviceId = getIntent().getStringExtra(SERVICE_ID);
        // The rest of the screen, including every click handler and the receiver, reads this
        // record, so the lookup has to find the service.
        spService = getSpServiceDetail(serviceId);
        showDetailView();
        setSessionOutListener();
        IntentFilter filter=new IntentFilter();
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
        // The receiver handles both the installed and install actions; it is removed again in
        // onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume>>>>>>");

        // Resets to the button view on each resume, so a balance shown earlier stays hidden until
        // the button is pressed again.
        balanceButton.setVisibility(View.VISIBLE);
        balanceLayout.setVisibility(View.GONE);

        DisplayMetrics metrics =new  DisplayMetrics(); 
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
        imageWidth=(int)(metrics.widthPixels/INITIAL_ITEMS_COUNT);

        // Runs on every resume, so events and card info reload each time the screen comes back.
        // onPostExecute clears the carousel and list first so items are not added twice.
        showServiceDetail(spService);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaves with RESULT_OK and the service id as result, the same as onBackClicked does for
        // the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra(SERVICE_ID, spService.getServiceId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the views and wires the guide and merchant-list rows; both row handlers read
     * spService only when clicked.
     */
    private void init() {
        titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);
        titleBarView.setEventListener(this);
        titleBarView.showInbox(false);
        titleBarView.showMore(true);
        titleBarView.setTitle(getString(R.string.service_card_detail_title));
        cardNumberTextView = (TextView)findViewById(R.id.textview_service_detail_card_number);
        balanceButton = (Button)findViewById(R.id.button_service_balance_display);
        balanceButton.setVisibility(View.VISIBLE);
        balanceButton.setOnClickListener(onClickListener);
        balanceLayout = (RelativeLayout)findViewById(R.id.layout_service_detail_balance_display);
        callCenter = (TextView)findViewById(R.id.call_center);
        detailImageView = (ImageView)findViewById(R.id.imageview_service_detail_image);
        cardBalanceTextView = (TextView)findViewById(R.id.textview_service_detail_balance_display);
        cardPointTextView = (TextView)findViewById(R.id.textview_service_detail_point_display);
        cardBackupTextView = (TextView)findViewById(R.id.textview_service_detail_backup_display);
        webviewDescription=(WebView)findViewById(R.id.webview_service_detail_desc);

        Drawable lineTop = (Drawable)findViewById(R.id.button_service_detail_guide).getBackground();
        Drawable lineBottom = (Drawable)findViewById(R.id.button_service_detail_merchant_list).getBackground();
        // Alpha runs from 0 to 255, so 40 draws the row backgrounds at about 16 percent opacity.
        lineTop.setAlpha(40);
        lineBottom.setAlpha(40);
        userGuide = (RelativeLayout)findViewById(R.id. button_service_detail_guide);
        userGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to service guide page
                Intent intent = new Intent(MembershipDetailActivity.this, ServiceGuideActivity.class);
                // ServiceGuideActivity receives the help URL under the user_guide_url key.
                intent.putExtra("user_guide_url", spService.getHelpUrl());
                startActivity(intent);
            }
        });
        merchantList = (RelativeLayout)findViewById(R.id.button_service_detail_merchant_list);
        merchantList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MembershipDetailActivity.this, MembershipMerchantListActivity.class);
                intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
                startActivity(intent);
            }
        });
        mCarouselContainer=(LinearLayout)findViewById(R.id.carousel);
    }

    /**
     * The guide row is made visible only when the help URL is non-null and non-empty;
     * onPostExecute may hide it again for the NFC package.
     */
    public void showDetailView() {
        imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
        if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
            userGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a flag of 0 deletes the local service record and syncs the inbox; syncDataListener then
     * leaves for the home screen.
     */
    private void hadleOtaResult(String serviceId, int resultFlag) {
        if (resultFlag == 0) {
            spServiceManager.deleteSpservice(serviceId);
            walletManager.syncInbox(syncDataListener);
        }

    }

    /**
     * Handler for the balance button.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For the fixed NFC package this starts its action for request code 1, which
            // onActivityResult has no branch for, so that result only dismisses the progress
            // dialog.
            if (spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")) {
                try {
                    Intent intent = new Intent("action.com.yunnfc.nfcaction");
                    startActivityForResult(intent, 1);
                    Log.e("AddServiceDetailActivity", "startActivity4Result.......!!!!!!1");
                } catch (ActivityNotFoundException e) {
                    // No activity handles the action, so the user is offered to install the app.
                    showNFCNotFoundDialogTwoBtn();
                }

            } else {
                // Every membershipInfoListener callback dismisses the progress dialog shown next;
                // onSessionTimeOut then leaves through displayHome.
                spServiceManager.getMembershipBalance(serviceId, cardNumber, membershipInfoListener);
                showProgressDialog(MembershipDetailActivity.this, getString(R.string.progress_loading));
            }
        }
    };

    /**
     * Broadcasts the applyAppletFromUP action, takes the intent built by
     * Utils.handleDeletedService and retargets it at MainActivity; CLEAR_TOP with SINGLE_TOP
     * reuses a running MainActivity and closes activities above it, then this screen finishes.
     */
    public void displayHome() {

        Intent intent_home=new Intent();
        intent_home.setAction("applyAppletFromUP");
        sendBroadcast(intent_home);
        Intent intent1 = Utils.handleDeletedService(application, spServiceManager);
        intent1.setClass(this, MainActivity.class);
        Log.d(TAG, "action>>>" + intent1.getAction());
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
        finish();
    }

    private SpService getSpServiceDetail(String serviceId)
    {
        // The second argument is passed through to searchMySpApp as given.
        return application.getSpServiceManager().searchMySpApp(serviceId, 11);
    }

    private void showServiceDetail(SpService spService) {

    	// A new task is made each time because an AsyncTask runs only once; the null parameters
    	// are not read by doInBackground.
    	new GetDetailTast().execute(null, null, null);
    }

    @Override
    public void onBackClicked() {
        // Same result as the hardware back key in onKeyDown.
        Intent intent = new Intent();
        intent.putExtra(SERVICE_ID, spService.getServiceId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onInboxClicked() {
        Intent intent = new Intent(this, InboxActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMoreClicked(View v) {
        // The popup holds one item, added in initPopUpView, which shows at position 0 in
        // onItemClick.
        titlePopup.show(v);
    }

    @Override
    public void onRegionClicked(View v) {
        // region not clickable
    }

    @Override
    public void onRefreshClicked(View v) {
        // onRefreshClicked not available
    }

    @Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }

    private void initPopUpView() {
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Add the delete button
        titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
        // Only one action is added, so position 0 in onItemClick is delete.
        titlePopup.setItemOnClickListener(this);
    }

    /**
     * Every outcome, success or failure, dismisses the progress dialog and goes home, so an OTA
     * deletion leaves this screen whether or not the inbox sync succeeded.
     */
    private SyncDataListener syncDataListener = new SyncDataListener() {
        @Override
        public void onFinishedSync() {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoNetwork() {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoResponse() {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoAuthorized() {
            dismissProgressDialog();
            displayHome();        }
        @Override
        public void onSessionTimeOut()
        {
        	dismissProgressDialog();
        	displayHome();
        }
        @Override
        public void onNoSE() {
            dismissProgressDialog();
            displayHome();
        }

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
		        displayHome();
		}
    };

    private void showNFCNotFoundDialogTwoBtn() {
        // Skipped while finishing; commitAllowingStateLoss lets the dialog be added even after the
        // activity state has been saved.
        if(!isFinishing()) {
            NFCNoFoundDialogTwoBtn =  Dialogs. NoticeTwoBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
                    getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_11));
            NFCNoFoundDialogTwoBtn.setNoticeDialogListener(nfcNotFoundTwoBtnDialogListener);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.add(NFCNoFoundDialogTwoBtn, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Confirm closes the dialog and starts the download and install of the app; the other button
     * only closes it.
     */
    private NoticeDialogListener nfcNotFoundTwoBtnDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            if(NFCNoFoundDialogTwoBtn != null) {
                NFCNoFoundDialogTwoBtn.dismiss();
            }
            InstallUpdateApp();
        }
        @Override
        public void onNegativeClick()
        {
            if(NFCNoFoundDialogTwoBtn != null) {
                NFCNoFoundDialogTwoBtn.dismiss();
            }

        }
    };

    /**
     * Loads events and card info off the UI thread; onPreExecute shows a progress dialog that
     * onPostExecute dismisses once the screen is filled.
     */
    private class GetDetailTast extends AsyncTask<String, String, String> {
      /**
       * Each task collects into its own list, so the shared eventList is changed only in
       * onPostExecute on the UI thread.
       */
      private final List<Event> loadedEvents = new ArrayList<Event>();

      protected void onPreExecute() {
          super.onPreExecute();
          showProgressDialog(MembershipDetailActivity.this, getString(R.string.progress_loading));
      }

      /**
       * Runs off the UI thread and fills loadedEvents, recordNum and cardNumber. AsyncTask makes
       * these writes visible to onPostExecute, which reads them on the UI thread.
       */
      protected String doInBackground(String... params) {
          eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
          // Only a result code of 0 counts; otherwise no events are added and the carousel stays
          // empty.
          if (eventListResult != null && eventListResult.getResult().getCode()==0) {

              loadedEvents.addAll(eventListResult.getEvent());
          }
          try {
              // The first element is taken as record number and the second as card number; any
              // exception, including a list that is too short, is caught, logged, and stops at the
              // failing step, leaving later fields as they were.
              List<String> cardInfo=seManager.getCardInfo(8, spService.getServiceId());
              recordNum=cardInfo.get(0);
              cardNumber=cardInfo.get(1);
              Log.d(TAG, "Card Record Num : " + recordNum + ", Card Number : " + cardNumber);

          } catch (Exception e1) {
              e1.printStackTrace();

          }

          return null;

      }

      protected void onPostExecute(String result) {
          // Clears the carousel and the list before refilling, so each resume rebuilds them
          // instead of adding to the old ones.
          mCarouselContainer.removeAllViews();
          eventList.clear();
          eventList.addAll(loadedEvents);

          // Three cases: a card number is shown when present; otherwise the fixed NFC package
          // hides the number, guide and merchant rows and relabels the balance button; any other
          // service with an empty number gets the retry-deletion notice.
          if (cardNumber != null && !cardNumber.equals("")) {
              cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
          }else if(spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
              cardNumberTextView.setVisibility(View.GONE);
              if(null != balanceButton){
                  balanceButton.setText(getString(R.string.operate_nfc_tag));
              }
              if(null != userGuide){
                  userGuide.setVisibility(View.GONE);
              }
              if(null != merchantList){
                  merchantList.setVisibility(View.GONE);
              }
          } else {
              // showNoticeDialog recognises this exact message and attaches
              // retryDeletionNoticeDialogListener, whose confirm starts the deletion flow.
              showNoticeDialog(getString(R.string.membership_delete_retry));

          }
          // The HTML is encoded as UTF-8 bytes and then Base64, and loaded with the base64
          // encoding, so non-ASCII text and characters such as '#' or '%' reach the WebView
          // unchanged.
          String data = spService.getServiceDesc();
          String base64 = null;
          try {
              // Java requires every runtime to support UTF-8, so this catch is not expected to
              // run.
              base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
          } catch (UnsupportedEncodingException e1) {
              e1.printStackTrace();
          }
          webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
          callCenter.setText(getString(R.string.call_center) + "  " +spService.getCallCenterTel());
          
          if(eventList != null&& eventList.size() > 0) {
              for(int i = 0; i < eventList.size(); i++) {
                  // Each event gets a square icon of imageWidth pixels with its image loaded by
                  // the image loader.
                  ImageView imageItem = new ImageView(MembershipDetailActivity.this);
                  // Held final so the click listener below opens this particular event.
                  final Event eventItem = eventList.get(i);
                  imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth,imageWidth);
                  // Icons are spaced by a 5 dp right margin, converted with the density scale.
                  params.setMargins(0, 0,convertDpToPixel(5) , 0);
                  imageItem.setLayoutParams(params);
                  imageItem.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          String enentId = eventItem.getEventId();
                          String eventName = eventItem.getEventName();
                          String provinceCd = eventItem.getProvinceCd();
                          Intent intent = new Intent(MembershipDetailActivity.this, EventDetailActivity.class);
                          // EventDetailActivity gets the event id, name and province code under
                          // these keys.
                          intent.putExtra("event_id", enentId);
                          intent.putExtra("event_name", eventName);
                          intent.putExtra("event_regname", provinceCd);
                          MembershipDetailActivity.this.startActivity(intent);
                      }
                  });
                  
                  mCarouselContainer.addView(imageItem);
              }
          }
          dismissProgressDialog();
      }
    }

    /**
     * Passes the service id plus the record and card numbers from the last task run; the outcome
     * returns under DELETE_REQUEST_CODE.
     */
    private void doDeletePositiveClick() {
        Intent intent = new Intent(this, ProvisioningActivity.class);
        intent.putExtra("AppID", spService.getServiceId());
        intent.putExtra("RecordNum", recordNum);
        intent.putExtra("CardNumber", cardNumber);
        intent.setAction(MEMBERSHIP_DELETE_ACTION);
        Log.d(TAG, "传递的AppID"+spService.getServiceId());
        startActivityForResult(intent, DELETE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "resultCode>>>>>" + resultCode);
        // The progress dialog is dismissed for every request code before branching.
        dismissProgressDialog();
        if(requestCode == DELETE_REQUEST_CODE) {
            // On success the home screen is told to refresh and MainActivity is started with the
            // delete-success action; this activity does not finish itself here.
            if (resultCode == Activity.RESULT_OK) {
            	 Log.d(TAG, "MembershipDetail>>>>OnActivityResult--:"+data.getStringExtra(DELETE_RESULT));
            
            	Intent intent_home=new Intent();
              intent_home.setAction("applyAppletFromUP");
              sendBroadcast(intent_home);
            	Intent intent1 = new Intent(this, MainActivity.class);
            	intent1.setAction("cn.sysavex.wallet.membership.delete.success");
            	startActivity(intent1);
            	
            }
            Log.d(TAG, "onActivityResult");
        }else if(requestCode == 7 ){
            Log.d(TAG, "resultCode>>>>>7  resultCode is : " + resultCode);
        }else if (requestCode == UNINSTALL_YUNNFC_SUCCESS){
        	Log.d(TAG, "onActivityResult>>>>>>>>>>>> 3");
    			Intent intent_home=new Intent();
          intent_home.setAction("applyAppletFromUP");
          sendBroadcast(intent_home);
        	Intent intent1 = new Intent(this, MainActivity.class);
        	  intent1.setAction("cn.sysavex.wallet.membership.delete.success");
        	startActivity(intent1);
        }
    }

    /**
     * Receives the balance query started by the balance button; each callback dismisses the
     * progress dialog shown there.
     */
    private MembershipCardinfoListener membershipInfoListener = new MembershipCardinfoListener(){

		@Override
		public void onDetail(String balance, String points, String backup) {
			if(balance != null){
                // The balance string is parsed as an integer number of cents; "12345" becomes
                // 12345 / 100.00 = 123.45 and is shown with two decimals as "123.45".
                double mbalance=Integer.parseInt(balance)/100.00;
				cardBalanceTextView.setText(getString(R.string.service_detail_balance) + " " + String.format("%.2f", mbalance)+ getString(R.string.service_detail_yuan));
				cardBalanceTextView.setVisibility(View.VISIBLE);
			}else{
				cardBalanceTextView.setVisibility(View.GONE);
			}
			// Points and backup lines appear only when non-empty; the balance line checks only for
			// null.
			if(points != null && !points.equals("")){
				cardPointTextView.setText(getString(R.string.service_detail_point) + " " + points);
				cardPointTextView.setVisibility(View.VISIBLE);
			}else{
				cardPointTextView.setVisibility(View.GONE);
			}
            if(backup != null && !backup.equals("")){
                cardBackupTextView.setText(getString(R.string.service_detail_backup) + " " + backup);
                cardBackupTextView.setVisibility(View.VISIBLE);
            }else{
                cardBackupTextView.setVisibility(View.GONE);
            }
            // On success the button is swapped for the filled balance layout; onResume swaps them
            // back.
            balanceLayout.setVisibility(View.VISIBLE);
            balanceLayout.invalidate();
            balanceButton.setVisibility(View.GONE);
            dismissProgressDialog();
		}

		@Override
		public void onError(int errorCode, String msg) {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_available_network));
			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();
			balanceButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_available_network));
			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();
			balanceButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_server_response));
			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();
			balanceButton.setVisibility(View.VISIBLE);
		}

		// Shows no dialog; it hands off to skipConfigureSimActivity and finishes this screen.
		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();
			balanceButton.setVisibility(View.VISIBLE);
	        skipConfigureSimActivity(MembershipDetailActivity.this);
			finish();
		}
		@Override
		public void onSessionTimeOut()
		{
			dismissProgressDialog();
			displayHome();
		}
    };

    /**
     * Attached only to the retry-deletion notice; confirm closes it and restarts the deletion
     * through ProvisioningActivity.
     */
    private NoticeDialogListener retryDeletionNoticeDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            dismissNoticeDialog();
            doDeletePositiveClick();
        }

        @Override
        public void onNegativeClick() {
            // Do nothing here
        }
    };

    /**
     * Used for every other one-button notice; confirm just closes it.
     */
    private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            dismissNoticeDialog();
        }

        @Override
        public void onNegativeClick() {
            // Do nothing here
        }
    };

    private void showNoticeDialog(String msg) {
        // Skipped when the activity is finishing or its fragment manager is destroyed;
        // setCancelable(false) leaves the button as the only way to close it.
        if(!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            noticeDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
                    "", msg);
            // The listener is chosen by comparing message text, so only the retry-deletion string
            // gets the deletion action.
            if (msg.equals(getString(R.string.membership_delete_retry))) {
                noticeDialog.setNoticeDialogListener(retryDeletionNoticeDialogListener);
            } else {
                noticeDialog.setNoticeDialogListener(noticeDialogListener);
            }
            noticeDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void dismissNoticeDialog() {
        // Closes the most recent notice, since showNoticeDialog overwrites this field on each
        // call.
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }

    // Creating the popup item item onClick() method
    @Override
    public void onItemClick(ActionItem item, int position) {
        // Position 0 is the delete item, the only one added in initPopUpView.
        switch (position) {
            case 0: // delete
            	String str_pn = spService.getAppPackageName();
            	// For the fixed NFC package, deletion means uninstalling the app, removing its
            	// local database row and reporting its state to the server; the break skips the
            	// provisioning deletion used for other services.
            	if (null != str_pn && !str_pn.equals("")  && str_pn.equals("cn.com.yunnfc.nfcaction")){
            		uninstall(this, "cn.com.yunnfc.nfcaction", 7);

                    // The returned number of removed rows is only logged.
                    long rownum = application.getSpServiceManager().getDatabase().remove("110200000001");
                    Log.d(TAG, "delNFCPlugin onResume>> rowNum:" + rownum);

                    // Only success and failure are logged; the no-network, no-response, timeout
                    // and unauthorized callbacks do nothing.
                    application.getWalletManager().synServiceStateOperation("110200000001", "02", new SynServiceStateOperationListener() {
                        @Override
                        public void onNoNetwork() {

                        }

                        @Override
                        public void onNoResponse() {

                        }

                        @Override
                        public void onSessionTimeOut() {

                        }

                        @Override
                        public void onNoAuthorized() {

                        }

                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "homeactivity onresume  syn02 success");
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            Log.e(TAG, "homeactivity onresume  syn02 onFail msg is : " + msg);
                        }
                    });

                    break;
            	}
                // For other services the applet AID is converted from hex to bytes with HexString
                // and stored on the application before deletion starts.
                application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
                doDeletePositiveClick();
                break;
            default:
                break;
        }
    }

    /**
     * A dialog whose button calls doPositiveClick with the flag and service id from its arguments,
     * so it must be hosted by MembershipDetailActivity for the casts to work.
     */
    public static class InfoDialogFragment extends DialogFragment {
        public static InfoDialogFragment newInstance(int msg, int flag,String serviceId) {
            InfoDialogFragment frag = new InfoDialogFragment();
            Bundle args = new Bundle();
            args.putInt("flag", flag);
            args.putInt("msg", msg);
            args.putString("serviceId", serviceId);

            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // msg is a string resource id, which is why it is stored with putInt and set through
            // setText(int).
            int msg = getArguments().getInt("msg");
            final int flag = getArguments().getInt("flag");
            final String serviceId=getArguments().getString("serviceId");
            View view = ((MembershipDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            dialogOK.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    ((MembershipDetailActivity)getActivity()).doPositiveClick(flag,serviceId);
                }
                
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // show() runs before setContentView because an AlertDialog builds its own content when
            // first shown; setting the view afterwards replaces that content with the inflated
            // layout.
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }
    }

    final void doPositiveClick(int flag,String serviceId) {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        // Flag 0 deletes and syncs, -1, -2, -4 and -5 go home, and AUTH_ERROR goes to login; any
        // other value, such as -3, only closes the info dialog.
        if(flag == 0){
            hadleOtaResult(serviceId, flag);
        }else if(flag == -1 || flag == -2 || flag == -4 || flag == -5){

          Intent intent_home=new Intent();
          intent_home.setAction("applyAppletFromUP");
          sendBroadcast(intent_home);
            // Same home navigation as displayHome, built inline.
            Intent intent1 = Utils.handleDeletedService(application, spServiceManager);
            intent1.setClass(this, MainActivity.class);
            Log.d(TAG, "action>>>" + intent1.getAction());
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);

            Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
            finish();
        }else if(flag == AUTH_ERROR){
            if (infoDialog != null) {
                infoDialog.dismiss();
            }

            Intent exitIntent = new Intent(this, LoginActivity.class);
            // LoginActivity receives terminate set to true; the login flag is cleared and the
            // session timer cancelled before it starts.
            exitIntent.putExtra("terminate", true);
            exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            application.setLoginFlag(false);
            application.getSessionTimer().cancelSessionTimer();
            startActivity(exitIntent);
            finish();
        }
    }

    /**
     * 屏幕密度计算
     * @param dp
     * @return int
     */
    public int convertDpToPixel(int dp){
      // Display metrics are read again on each call, which happens once per event icon in
      // onPostExecute.
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // densityDpi / DENSITY_DEFAULT (160) keeps its fraction. At 480 dpi the scale is 3 and 5 dp
      // becomes 15 px; at 240 dpi the scale is 1.5 and 5 dp becomes 7 px.
      int px = (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
      return px;
    }
    /**
     * Number of event icons meant to fit across the screen width; the half shows that more icons
     * follow.
     */
    private static final float INITIAL_ITEMS_COUNT=3.5f;

    /**
     * The download progress dialog stays up until the receiver dismisses it; if the disk is not
     * ready, a notice is shown whose confirm finishes this activity.
     */
    private void InstallUpdateApp(){
        try {
            showProgressDialog(MembershipDetailActivity.this, getString(R.string.progress_downloading));
            walletManager.requestInstallUpdateApp(MembershipDetailActivity.this, spService.getAppDownloadUrl(), serviceId);
        } catch (DiskNotReadyException e) {
            dismissProgressDialog();
            showNoticeOneBtnDialog_m(getString(R.string.no_sdkard), true, false);
            e.printStackTrace();
        }
    }
    /**
     * Request code used for the uninstall prompt and matched in onActivityResult.
     */
    public static final int UNINSTALL_YUNNFC_SUCCESS = 3;
    public void uninstall(Context context, String packageName, int requestCode){
        String pn = packageName;
        Log.e(TAG, "uninstall pacakageName is : " + pn);
        // An ACTION_DELETE intent with a package URI asks the system to show the uninstall prompt
        // for that package.
        Uri packageURI = Uri.parse("package:" + pn);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivityForResult(uninstallIntent, UNINSTALL_YUNNFC_SUCCESS);
        Log.e(TAG, "uninstall pacakageName is : " + pn + " all finish" );
    }

    /**
     * Every broadcast first dismisses the progress dialog; a broadcast about this service is
     * matched by package name or by service id.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            String actionName=intent.getAction();
            String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
            Log.d(TAG,"spServiceID>>>>>>"+spService.getServiceId());
            // Either match is enough; a broadcast with no package name but this service's id
            // passes.
            if (((null != packageName && packageName.equals(spService.getAppPackageName())) || (serviceId != null && serviceId.equals(spService.getServiceId())))) {
                if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // A success result is only logged; any other result shows the failure notice,
                    // whose confirm finishes the activity.
                    if (null != result && result.equals("success")) {
                        Log.d(TAG, "receiver>>>>success");
                        String spt = spService.getServiceProviderType();
                        if (null != spt && spt.equals("12")) {
                        }

                    } else {
                        showNoticeOneBtnDialog_m(getString(R.string.dialog_content_4), true, false);
                    }
                } else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // For the install action only an explicit fail result shows the notice.
                    if (null != result && result.equals("fail")) {
                        showNoticeOneBtnDialog_m(getString(R.string.dialog_content_4), true, false);
                    }
                }
            }else {
                // Broadcasts about other services also show the notice.
                showNoticeOneBtnDialog_m(getString(R.string.dialog_content_4), false, false);
            }
        }
    };

    private void showNoticeOneBtnDialog_m(String msg, boolean isFinish, boolean isKillProcess) {
        // Skipped while finishing; the dialog cannot be cancelled, and its confirm button finishes
        // this activity through noticeDialogListener_b.
        if(!isFinishing()) {
            noticeOneBtnDialog_b = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
                    "", msg);
            noticeOneBtnDialog_b.setNoticeDialogListener(noticeDialogListener_b);
            noticeOneBtnDialog_b.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog_b, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Holds the last notice shown by showNoticeOneBtnDialog_m so its listener can dismiss it.
     */
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog_b;
    /**
     * Confirm dismisses the notice and then finishes the activity, which ends the detail screen
     * after an install failure or a disk error.
     */
    private NoticeDialogListener noticeDialogListener_b = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            if(noticeOneBtnDialog_b != null) {
                noticeOneBtnDialog_b.dismiss();
            }
            finish();
        }

        @Override
        public void onNegativeClick()
        {
            // Do nothing here
        }
    };

}
