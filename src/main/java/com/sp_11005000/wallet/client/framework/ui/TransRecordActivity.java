/*
 * Shows the transaction records stored in a card application in a list. onCreate stores the "aid"
 * intent extra in a static field and then calls initView. initView opens a secure-element channel
 * through powerOn, which reads that static field, and reads the records through getTransRecord. It
 * then closes the channel with powerOff and binds one formatted line per record to the ListView.
 * Because powerOn reads the static aid, the extra must be stored before any record read.
 */
package com.sp_11005000.wallet.client.framework.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;

import com.brarator.reader.action.ICAction;
import com.brarator.reader.action.PaymentICAction;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.brarator.reader.util.Parameter;
import com.sp_11005000.wallet.client.framework.util.HexBinary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransRecordActivity extends Activity {
	
	ListView lvRecord;//交易记录
	ImageView iv_return;//返回按钮
	
	/**
	 * 
	 * 应用的AID
	 */
	static String aid;
	/**
	 * Application object whose SEManager opens and closes the secure-element channel.
	 */
	WApplication wapp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.sp_11005000_transrecord);
		// Must run before initView, because powerOn decodes this static value when the channel is
		// opened.
		aid = getIntent().getStringExtra("aid");
		
		initView();
	}
	private void initView(){
		lvRecord = (ListView) findViewById(R.id.lvRecord);
		iv_return = (ImageView) findViewById(R.id.iv_return1);
		//点击返回按钮，关闭当前页面
		iv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		
		wapp = (WApplication)getApplication();
		// getTransRecord looks the application up under the "appInstance" key to open the channel,
		// so the key must match.
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("appInstance",wapp);
		List<String> list = new ArrayList<String>(); 
		// If ActionException is thrown, list keeps the empty ArrayList and the screen shows no
		// rows.
		try {
			list = getTransRecord(env);
		}
		catch (ActionException e) {
			e.printStackTrace();
		}
		// Runs after the catch, so the channel is also closed when reading failed with
		// ActionException.
		powerOff(wapp);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sp_11005000_list_item, list);
		
		lvRecord.setAdapter(adapter);
	}
	
	/**
	 * Opens the channel, gives the select response to PaymentTransaction, and turns each record's
	 * tag/value map into one text line. A 9A entry (date, prefixed with "20") restarts the line.
	 * 9F21 (time), 9F02 (amount) and 9C (type) append to it, so field order follows the map's
	 * iteration order.
	 */
	public static List<String>  getTransRecord(Map<String,Object> env) throws ActionException {
		ICAction action = new PaymentICAction(env);
		PaymentTransaction tr = new PaymentTransaction(action);
		List<String> strList = new ArrayList<String>();
		try {
			// The select response is needed by the transaction before getTransDetails can read the
			// records.
			byte[] selectAidBytes = powerOn((WApplication) env.get("appInstance"));
			System.out.println("response selectBytes============="+selectAidBytes);
			// 读取流水记录
			tr.setAidSelectBytes(selectAidBytes);
			
			List<Parameter<String>> strTemp = tr.getTransDetails();
			
			String str="";
			for (Parameter<String> pr : strTemp) {
				Set<Map.Entry<String, String>> set = pr.entrySet();
				
				System.out.println("Pr Record=========================================");
				for (Map.Entry<String, String> entry : set) {
					if(entry.getKey().equals("9A")){
						str = " 20"+entry.getValue()+"\t\t\t\t";
					}
					else if(entry.getKey().equals("9F21")){							
						str = str+entry.getValue()+"\t\t\t\t\t ";													
					}
					else if(entry.getKey().equals("9F02")){	
						// The amount is in cents: "000000001250" parses to 1250, and 1250/100.0
						// gives 12.5, printed as "12.50".
						double dMoney = 1.0*(Long.parseLong(entry.getValue())/100.0);//交易金额，单位为元
						str=str+String.format("%.2f",dMoney);
					}
					else if(entry.getKey().equals("9C")){
						// Type "99" shows as top-up (充值), an empty value as unknown type, and any
						// other value as purchase (消费).
						if(entry.getValue().equals("99")){
							str = str+ "  充值\t\t\t\t\t\t\t"+"\t";
						}
						else if(entry.getValue().equals("")){
							str = str+"  未知交易类型\t\t\t\t\t\t";
						}
						else if(!entry.getValue().equals("") && !entry.getValue().equals("99")){														
							str = str + "  消费\t\t\t\t\t\t\t"+"\t";
						}
						
					}
					System.out.println("key="+entry.getKey()+",value="+entry.getValue());
					System.out.println(str);
				}
				// Exactly one line is added per record, whatever keys it held.
				strList.add(str);
				
				System.out.println("Pr Record++++++++++++++++++++++++++++++++++++++++end");
			}
			
			return strList;
		}
		catch (RemoteViews.ActionException e) {
			e.printStackTrace();
		}
		return strList;
		
	}
	
	
	/**
	 * Closes the channel opened by powerOn; callers pair the two calls.
	 */
	public static void powerOff(WApplication wapp) {
		SEManager seManager = wapp.getSEManager();
		seManager.closeSEChannel();
	}
	/**
	 * Decodes the static hex aid into bytes, opens a channel that selects that application, and
	 * returns the card's select response.
	 */
	public static byte[] powerOn(WApplication wapp) {
		SEManager seManager = wapp.getSEManager();
		byte[] aidBytes = HexBinary.decode(aid);
		
		System.out.println("seManager===========["+seManager+"]");
		byte[] aidSelectBytes = seManager.openSEChannel(aidBytes);
		System.out.println("选择应用-------------------打开完成===bytes======["+aidSelectBytes+"]");
		System.out.println("选择应用-------------------打开完成===========["+HexBinary.encode(aidSelectBytes)+"]");
		return aidSelectBytes;
	}
	
	
	
}
