/*
 * Shows the detail screen for a member card service. On creation it inflates the layout and wires
 * the title bar. It reads the service id from the launching Intent, looks up its SpService record,
 * and then fills the views. The device ICCID is compared against twelve fixed ICCID strings to
 * choose an employee number and picture. The description is fixed text and the call-center number
 * comes from the service record. Leaving by the back key or the title-bar back button returns
 * RESULT_OK with the record's service id. The lookup must come before displayInfo and before any
 * back action, since both read spService.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;
import cn.sysavex.wallet.view.TitleBarView;

public class MemberDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {

    /**
     * Intent extra key used both to receive the service id on launch and to return it in the
     * result Intent.
     */
    public static final String SERVICE_ID = "service_id";

    private TitleBarView titleBarView;
    private ImageView image;
    private TextView serviceDescTextView;
    private TextView cardNumberTextView;
    private TextView callCenter;
    private String serviceId;
    private SpService spService;
    /**
     * Replaced by the DeviceInfo reading in displayInfo before any comparison is made.
     */
    private String iccId = "" ;  /* 放真正的ICCID */
    /**
     * The ICCIDs that displayInfo tests in order from member1 to member12; the first
     * case-insensitive match picks the employee number and picture shown.
     */
    private String member1 = "89860100000000000001";
    private String member2 = "89860100000000000002";
    private String member3 = "89860100000000000003";
    private String member4 = "89860100000000000004";
    private String member5 = "89860100000000000005";
    private String member6 = "89860100000000000006";
    private String member7 = "89860100000000000007";
    private String member8 = "89860100000000000008";
    private String member9  = "89860100000000000009";
    private String member10 = "89860100000000000010";
    private String member11 = "89860100000000000011";
    private String member12 = "89860100000000000012";
    

    /**
     * Finds every view before displayInfo runs, because displayInfo writes into image,
     * cardNumberTextView, serviceDescTextView and callCenter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);
        application.addActivity(this);
        titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);
        titleBarView.setEventListener(this);
        titleBarView.showInbox(false);
        titleBarView.setTitle(getString(R.string.service_card_detail_title));
        
        image = (ImageView)findViewById(R.id.imageview_service_detail_image);
        serviceDescTextView = (TextView)findViewById(R.id.textview_service_detail_desc);
        cardNumberTextView = (TextView)findViewById(R.id.textview_service_detail_card_number);
        callCenter  = (TextView)findViewById(R.id.call_center);
        
        // getStringExtra gives null when the launching Intent carries no such extra, and the value
        // is passed on to the lookup unchanged.
        serviceId = getIntent().getStringExtra(SERVICE_ID);
        // Must come before displayInfo and the back handlers, since all of them dereference
        // spService.
        spService = getSpServiceDetail(serviceId);
        
        displayInfo();
        setSessionOutListener();
    }

    /**
     * Reads the ICCID, picks the number and picture through the if-else chain, then sets the
     * description and call-center text.
     */
    private void displayInfo() {
		DeviceInfo deviceInfo = new DeviceInfo(this);
		iccId = deviceInfo.getICCID();
		Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> ICCID : " + iccId);
		
		  // For example, an ICCID equal to member3 fails the first two tests and matches the
		  // third, which sets number 0000003 and that entry's picture; the later tests are
		  // skipped.
		  if ( iccId.equalsIgnoreCase(member1)  ) {
			  Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member1 ");
		  	  image.setBackgroundResource(R.drawable.li_zhuo);	  		  	  
		  	  cardNumberTextView.setText("员工编号:" + "  0000001");
		  	  
		   } else if ( iccId.equalsIgnoreCase(member2) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member2 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000002");
			  	  image.setBackgroundResource(R.drawable.dai_renfei);
			 
		   } else if ( iccId.equalsIgnoreCase(member3) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member3 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000003");
			  	  image.setBackgroundResource(R.drawable.ji_hongming);
		   } else if ( iccId.equalsIgnoreCase(member4) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member4 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000004");
			  	  image.setBackgroundResource(R.drawable.wang_yong);
		  	  
		   } else if ( iccId.equalsIgnoreCase(member5) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member5 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000005");
			  	  image.setBackgroundResource(R.drawable.wang_zhaoshen);
		  	  
		   } else if ( iccId.equalsIgnoreCase(member6) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member6 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000006");
			  	  image.setBackgroundResource(R.drawable.tang_liyong);
		  	  
		   } else if ( iccId.equalsIgnoreCase(member7) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member7 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000007");
			  	  image.setBackgroundResource(R.drawable.yangjihuan);
		  	  
		   } else if ( iccId.equalsIgnoreCase(member8) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member8 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000008");
			  	  image.setBackgroundResource(R.drawable.diya);
		  	  
		   } else if ( iccId.equalsIgnoreCase(member9) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member9 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000009");
			  	  image.setBackgroundResource(R.drawable.tangjunwen);
		  	  
		   } else if ( iccId.equalsIgnoreCase(member10) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member10 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000010");
			  	  image.setBackgroundResource(R.drawable.chengbo);
		  	  
		   } else if ( iccId.equalsIgnoreCase(member11) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member11 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000011");
			  	  image.setBackgroundResource(R.drawable.zhoujing);		  	  
		  	  
		   } else if ( iccId.equalsIgnoreCase(member12) ) {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member12 ");
		  		  cardNumberTextView.setText("员工编号:" + "  0000012");
			  	  image.setBackgroundResource(R.drawable.liweibing);
		   }else {
			   Log.d("MemberDetailActivity",">>>>>>>>>>>>>>>>>>>>>> member13 ");
			   cardNumberTextView.setText("员工编号:" + "  0000001");
		  	   image.setBackgroundResource(R.drawable.li_zhuo);
			  
		  }
		
		// The description is fixed text here and is not taken from spService.
		serviceDescTextView.setText("中国联通集团员工卡是中国联通集团面向内部员工发行的卡片，员工持此员工卡可用于门禁、考勤和食堂消费等。");
		// Joins the localized label, two spaces and the tel from the record found in onCreate.
		callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
	}

	/**
	 * Delegates to the application's SpService manager with the given id and a fixed second
	 * argument of 11.
	 */
	private SpService getSpServiceDetail(String serviceId) {
        return application.getSpServiceManager().searchMySpApp(serviceId, 11);
    }
    
    /**
     * On the back key, puts the record's service id into a result Intent, sets RESULT_OK and
     * finishes. Every key, back included, is then passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            Intent intent = new Intent();
            intent.putExtra(SERVICE_ID, spService.getServiceId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }     
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does the same as the hardware back key, so the caller receives the service id whichever way
     * the user leaves.
     */
    @Override
    public void onBackClicked() {
        Intent intent = new Intent();
        intent.putExtra(SERVICE_ID, spService.getServiceId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * This and the remaining title-bar callbacks are required by the listener interface and do
     * nothing here; the inbox icon is hidden in onCreate.
     */
    @Override
    public void onInboxClicked() {
        
    }

    @Override
    public void onMoreClicked(View moreView) {
        
    }

    @Override
    public void onRegionClicked(View region) {
        
    }

    @Override
    public void onRefreshClicked(View refreshButton) {
        
    }
}
