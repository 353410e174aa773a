/*
 * Connects a host app to an external wallet app's bound service and forwards card, secure element
 * (SE), applet and network calls to it. The constructor records the app uid, creates a
 * WalletManager and starts a shared NetworkManager. bindUnicomWalletService binds the service and
 * reports the outcome through OnServiceConnectedListener; the static wrappers below assume that
 * binding has already set the service field. If the wallet package is missing, a two-button dialog
 * can start a download whose progress arrives at the handler and is shown as notifications. The
 * service, its connection, the download state and the uid and serviceId used at bind time are
 * static, so every instance shares them; unBindService clears them.
 */
package cn.sysavex.wallet.sp;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import cn.sysavex.wallet.sp.aidl.ISysavexWalletService;
import cn.sysavex.wallet.sp.dialog.Dialogs;
import cn.sysavex.wallet.sp.dialog.OneBtnDialogListener;
import cn.sysavex.wallet.sp.dialog.TwoBtnDialogListener;
import cn.sysavex.wallet.sp.dm.DMService;
import cn.sysavex.wallet.sp.http.NetworkManager;
import cn.sysavex.wallet.sp.http.WalletManager;
import cn.sysavex.wallet.sp.http.WalletUpdateListener;

import com.zenrevan.wallet.core.http.ServerInfo;
import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;

import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Each public static wrapper calls the bound service and turns the string sentinel
 * AUTHENTICATION_FAILED, and for some calls the network sentinels, into the matching checked
 * exception. A null result is returned or ignored, never converted.
 */
public class SPApplication {
	
	/**
	 * TAG
	 */
	private static final String TAG = "SPApplication";
	
	/**
	 * 鉴权失败
	 */
	private static final String AUTHENTICATION_FAILED = "AuthenTicationFailed";
	
	/**
	 * 服务器异常
	 */
	private static final String NORESPONSEEXCEPTION = "NoResponseException";
	/**
	 * 网络异常
	 */
	private static final String NONETWORKEXCEPTION = "NoNetworkException";
	/**
	 * 服务响应超时
	 */
	private static final String SOCKETTIMEOUTEXCEPTION = "SocketTimeoutException";
	
	/**
	 * 服务器名称
	 */
	public static final String DEFAULT_SERVER_NAME = "corpay server";
	
	/**
	 * CorPay服务器地址
	 */
	public static final String URL = "https://wallet.example:8543/wallet/ci";
    
	/**
	 * SysavexWalletService对象
	 */
	private static ISysavexWalletService IUNICOMPAY_WALLET_SERVICE = null;
	/**
	 * SysavexWalletService监听
	 */
	private static ServiceConnection SYSAVEX_WALLET_SERVICE_CONNECTION = null;

	
	
	/**
	 * Holds the listener from the most recent bind. The ServiceConnection and the dialog listeners
	 * read this field when they fire, not a copy taken at bind time, so a later bind redirects the
	 * callbacks of an earlier connection.
	 */
	private OnServiceConnectedListener listener;
	
	/**
	 * Created in the constructor and set to null by unBindService; startDownLoad creates a new one
	 * if it is null.
	 */
	private WalletManager walletManager = null;
	/**
	 * 当前应用的UID
	 */
	public int uID;
	/**
	 * Download states kept in loadingState. The two public values are the msg.arg1 codes that
	 * DMService's messages are matched against in the handler.
	 */
	private static final int DOWNLOADING = 0;
	public static final int DOWNLOAD_COMPLEATE = 1;
	public static final int DOWNLOAD_FAILED = 2;
	
	//Wallet钱包包名
	private static final String PACKAGENAME = "cn.sysavex.wallet";
	
	//当前应用的上下文
	private Context context;
	
	//网络信息检查类,应用级
	public static NetworkManager network = null;

	/**
	 * Starts at 100, which matches none of the three states, so the first bind is not blocked.
	 * Only DOWNLOADING makes bindUnicomWalletService refuse. The field is static, so a download
	 * started from one instance blocks binds from every instance.
	 */
	private static int loadingState = 100;
	
	/**
	 * At most one install prompt is shown at a time; showCheckAppExistDialog reuses this field and
	 * does not stack a second dialog over a visible one.
	 */
	private Dialog alertDialog;
	
	//绑定服务时使用的应用UID
	private static int forInitUID = 0;
	//绑定服务时使用的服务标识
	private static String forInitServiceId = "";
	
	/***
	 * 构造一个SPApplication对象
	 * @param context 当前应用的上下文
	 */
	public SPApplication(Context context){
		
		// This uid is sent to the service as an intent extra and copied into forInitUID when
		// binding, and the static wrappers pass it on later calls.
		uID = context.getApplicationInfo().uid;
		this.context = context;
		Log.d(TAG, "uID = "+uID);
		// Must exist before startDownLoad runs; it is also used here only to build the instance,
		// and the install check itself goes through the static WalletManager.isWalletInstalled.
		walletManager = new WalletManager(context);
		//实例化一个NetworkManager网络监控类
		getNetworkManager();
				
	}
	
	/***
	 * 绑定Wallet服务
	 * @param newListener 回调接口，绑定钱包服务结果
	 * @param serviceId Provider标识
	 */
	public void bindUnicomWalletService(OnServiceConnectedListener newListener, String serviceId){
		Log.d(TAG, "bindUnicomWalletService>>>>>>>>");
		this.listener = newListener;
		
		// While a wallet download is running, binding is refused at once: a toast is shown and
		// onConnectFailed fires, and the service is not touched.
		if(loadingState == DOWNLOADING){
			
			//正在下载中，提示用户
			Toast.makeText(context, "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47\u9471\u65c8\ufffd\u6c2d\u589c\u93c8\u6d2a\u6336\u9356\ufffd,\u7487\u98ce\u25e2\u934a\ufffd", Toast.LENGTH_SHORT).show();
			if(newListener != null){
				newListener.onConnectFailed();
			}
		}else if(WalletManager.isWalletInstalled(context, PACKAGENAME)){
			// Wallet package is installed, so binding can proceed.
			Log.d(TAG, "\u940e\u975b\u5e9c\u93b7\u5cf0\u2609\u93be\u6101\u5110\u5a62\u0445\u666b\u93ae\u4f34\u6553\u951f\ufffd>>>>>>");
			// With no listener nothing is bound, because there would be no one to tell about the
			// connection.
			if(newListener == null){
				Log.d(TAG, "OnServiceConnectedListener is null.");
			}else{
				// The service field is static, so a connection made by any earlier bind, even from
				// another instance, counts as connected and onConnected fires without a new bind.
				if(IUNICOMPAY_WALLET_SERVICE != null){
					Log.d(TAG, "IWallet Service is already connected.");
					newListener.onConnected();
				}else{
					// A connection still held from an earlier bind is released before it is replaced.
					if(SYSAVEX_WALLET_SERVICE_CONNECTION != null){
						try{
							// unbindService throws IllegalArgumentException when the connection is
							// not registered with this Context, for example if it was bound
							// through another instance's context or already released. That case is
							// logged and binding continues.
							context.unbindService(SYSAVEX_WALLET_SERVICE_CONNECTION);
						}catch(IllegalArgumentException e){
							Log.d(TAG, "unbind previous connection failed : " + e.getMessage());
						}
					}
					//与钱包服务建立连接
					SYSAVEX_WALLET_SERVICE_CONNECTION = new ServiceConnection(){

						// Wraps the binder with Stub.asInterface and stores it statically.
						// onConnected still fires when the wrap gives null, and in that case the
						// static wrappers have no service to call.
						public void onServiceConnected(
								ComponentName name, IBinder service) {
							Log.e(TAG, "ISysavex Wallet Service is connected.");
							IUNICOMPAY_WALLET_SERVICE = 
								ISysavexWalletService.Stub.asInterface(service);
							if(IUNICOMPAY_WALLET_SERVICE == null){
								Log.e(TAG,"IUNICOMPAY_WALLET_SERVICE ==  null.");
							}
							listener.onConnected();
						}

						// Clearing the static service here makes the next bindUnicomWalletService
						// perform a real bind rather than reporting the stale service as
						// connected.
						public void onServiceDisconnected(
								ComponentName name) {
							Log.d(TAG, "ISysavex Wallet Service is disconnected.");
							IUNICOMPAY_WALLET_SERVICE = null;
							listener.onDisconnected();
							
						}
					};
					
					// setPackage restricts the action to the wallet package, making the intent
					// explicit. The uid and serviceId extras let the service identify the caller.
					Intent intent = new Intent("cn.sysavex.wallet.service.RemoteWalletService");
					intent.setPackage(PACKAGENAME);
					intent.putExtra("uid", uID);
					// Saved before the bind result is known. Every later static call that sends
					// forInitUID and forInitServiceId uses these values, so they always come from
					// the most recent bind attempt.
					forInitUID = uID;
					intent.putExtra("serviceId", serviceId);
					forInitServiceId = serviceId;
					// BIND_AUTO_CREATE starts the service if it is not running. A false result
					// means no onServiceConnected will come, so failure is reported immediately
					// instead of waiting.
					boolean result = context.bindService(intent, SYSAVEX_WALLET_SERVICE_CONNECTION, Context.BIND_AUTO_CREATE);
					if(!result){
						if(listener != null){
							listener.onConnectFailed();
						}
					}
					Log.d(TAG, "Bind IWallet Service : "+result+", uid is "+uID);
								
				}
			}
			
		}else{
			//没有安装钱包应用，提示安装并根据用户选择相关操作
			showCheckAppExistDialog(
					newListener, "\u95c1\u54c4\u5af7\u9368\u4f34\u5e46\u6d63\u572d\u2594\u940e\uff4e\u53bd\u7ec1\u4f34\u67e8\u5a11\u866b\u5af9", "\u95c2\u509a\u6d44\u93b7\u70fd\u60b7\u93c7\u6c2d\ue637\u7f01\u6940\u61cf\u5a3c\ue048\u61de\u9289\u30ee\u6779\u95c1\u54c4\u724a\u599e\u4ecb\u5e50\u936b\u66de\u790c\u95b8\u6db1\u5596\u9864\u5474\u67e4\u7039\u72b3\ue5c9\u95bb\uff4e\u525f\u9a9e\u5b2e\u5e47\u9856\uff45\u6b99\u95c1\u7470\u705d\u7ec9\u5d07\u7d1e\u951f\ufffd");
		}
	}
	
	/***
	 * <p>解除Wallet服务绑定</p>
	 */
	public void unBindService(){
		Log.d(TAG, "unBindService>>>>>>>>>>>>>");
		if(SYSAVEX_WALLET_SERVICE_CONNECTION != null){
			Log.d(TAG, "Unbind ISysavex Wallet Service>>>>>");
			// Both static fields are cleared after unbinding, so the next bindUnicomWalletService
			// makes a fresh bind instead of reusing the old service.
			context.unbindService(SYSAVEX_WALLET_SERVICE_CONNECTION);
			SYSAVEX_WALLET_SERVICE_CONNECTION = null;
			IUNICOMPAY_WALLET_SERVICE = null;
		}
		if(alertDialog != null && alertDialog.isShowing()){
			// Set to null so that a later install prompt creates a new dialog.
			alertDialog.dismiss();
			alertDialog = null;
		}
		//销毁钱包管理类对象
		walletManager = null;
		
		//销毁网络状态监控
		if( network != null ){
			
			// network is static, so stopping it here stops monitoring for every instance; the next
			// getNetworkManager call creates and starts a new one.
			network.stopNetworkMonitor();
			network = null;
		}
		
	}
	/***
	 * 关闭弹窗
	 */
	public void closeDialog() {
		Log.d(TAG, "closeDialog>>>>>>>>>>>");
		// Only a visible dialog is dismissed. A dialog that is already hidden keeps its reference
		// until the next prompt replaces it.
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
			alertDialog = null;
		}
		
	}
	
	/**
	 * 展示判定钱包是否存在的dialog
	 * @param listener
	 * @param title
	 * @param content
	 */
	private void showCheckAppExistDialog(
			OnServiceConnectedListener listener, String title, String content) {
		
		// Prevents a second prompt while one is on screen, for example if bind is called twice
		// before the user answers.
		if(alertDialog != null && alertDialog.isShowing()){
			
			Log.d(TAG, "dialog is showing>>>");
		}else{
			// The dialog cannot be cancelled, so it only closes through a button. Each button
			// reports the failed bind, and only the positive one goes on to the download.
			alertDialog = Dialogs.getTwoBtnAlertDialog(context, checkAppExistDialogListener, title, content);
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}
	
	// 判断是否下载钱包的监听
	TwoBtnDialogListener checkAppExistDialogListener = new TwoBtnDialogListener() {		
		
		// Binding did not happen, so failure is reported first; the download then runs on its own
		// and its outcome appears only as notifications, never through the listener.
		public void onPositiveClick() {
			if(alertDialog != null
					&& alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			// Checked because the listener field may have been replaced, or may be null if a later
			// bind passed none.
			if(listener != null){
				listener.onConnectFailed();
			}
			//如果点【确定】则开始进入下载流程
			startDownLoad();
			
		}
		
		// Declining the install just closes the prompt and reports the failed bind; loadingState
		// is unchanged.
		public void onNegativeClick() {
			if(alertDialog != null
					&& alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			if(listener != null){
				listener.onConnectFailed();
			}
		}
	};
	
	// at first step : start download Corpay Wallent
	private void startDownLoad(){
		
		// unBindService sets walletManager to null, so a download started after unbinding needs a
		// fresh instance.
		if(walletManager == null){
			walletManager = new WalletManager(context);
		}
		// Fetches the download URL asynchronously. Each failure callback shows a finished-style
		// notification (key 1), while success starts DMService.
		walletManager.getDownLoadWalletURL(new WalletUpdateListener() {

			
			public void onNoResponse() {
				showNotification("\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", "\u93c8\u5d85\u59df\u9363\u3126\u68e4\u935d\u5d85\u7c32,\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", 1);
				
			}

			
			public void onNoNetwork() {
				showNotification("\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", "\u7f03\u6220\u7cb6\u5bee\u509a\u7236,\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", 1);
				
			}

			
			public void onFailed(int resultCode, String resultStr) {
				showNotification("\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", resultStr, 1);
				
			}

			
			// A session timeout shows no notification, and loadingState stays as it was.
			public void onSessionTimeOut() {
				
			}

			
			// Sets DOWNLOADING before starting DMService so that binds are refused from this
			// point; DMService reports its result to handler, which moves the state on to
			// completed or failed.
			public void downloadWallet(String url) {
				showNotification("\u5bee\ufffd\u6fee\u5b29\u7b05\u675e\ufffd", "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8", 0);
				loadingState = DOWNLOADING;
	    		DMService dm = new DMService(context, url, "", "", handler);
				dm.start();
				
			}
		});
	}
	//Notification 处理类
	private void showNotification(String tickerText, String contentText,int key) {
		
		// Key 0 builds an ongoing notification that cannot be cleared, for a running download; key
		// 1 builds one that clears when tapped, for a result. Callers in this file pass only 0 or
		// 1.
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);;
		CharSequence title = "\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8";
		CharSequence text = contentText;
		Notification notification = null;
		if( key == 0 ){
			notification = new Notification(android.R.drawable.stat_sys_download  , tickerText, System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}else if( key == 1 ){
			notification = new Notification(android.R.drawable.stat_sys_download_done  , tickerText, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		Intent intent=new Intent();
		// The content intent wraps an empty Intent with request code 0 and no flags.
		PendingIntent contentItent=PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, title, text, contentItent);
		// Every call uses notification id 0, so each new notification replaces the previous one;
		// for example, the completion notice replaces the ongoing download notice.
		nm.notify(0, notification);
	}
	/**
	 * 处理DMService下载结果的Handler
	 * <p>根据下载结果显示通知并更新下载状态</p>
	 */
	Handler handler = new Handler(){
		
		// Dispatches on msg.arg1 only. Any value other than the two result codes is ignored and
		// leaves loadingState unchanged.
		public void handleMessage(Message msg) {
			Log.d(TAG, "handler>>>\u95c1\u7334\u62f7\u9420\u54c4\u642b\u9413\u509e\u67e3\u928a\u30e5\ue06a\u7f01\u590c\u5158\u9a9e\u4f80\u6553\u951f\ufffd>>>"+msg.arg1);
			switch(msg.arg1){
			case DOWNLOAD_COMPLEATE:
				showNotification("\u5bee\ufffd\u6fee\u5b29\u7b05\u675e\ufffd", "\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a", 1);
				// Leaving DOWNLOADING lets bindUnicomWalletService run again; it then repeats the
				// install check rather than assuming the download was installed.
				loadingState = DOWNLOAD_COMPLEATE;
				Log.d(TAG,"DOWNLOAD_COMPLETE");
				break;
			case DOWNLOAD_FAILED:
				showNotification("\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", "\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6", 1);
				// A failed download also ends the block on binding, so a later bind can show the
				// install prompt again.
				loadingState = DOWNLOAD_FAILED;
				break;
			}
		};
	};

	/**
	 * <p>单按钮对话框监听：关闭对话框并回调连接失败</p>
	 */
	OneBtnDialogListener oneBtnDialogListener = new OneBtnDialogListener() {		
		
		// Dismisses a visible dialog and reports a failed bind to the listener stored by the most
		// recent bindUnicomWalletService call.
		public void onPositiveClick() {
			if(alertDialog != null
					&& alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			listener.onConnectFailed();
		}
	};
	 /**
	  * 初始化NetworkManager对象，并启动网络监控
	  * @return 网络监控
	  */
	public NetworkManager getNetworkManager(){

		// Created once and shared statically. A second instance reuses the existing manager,
		// including the context it was built with, until unBindService stops it and sets it to
		// null.
		if( network == null )
		{	
			// The server info is built from the DEFAULT_SERVER_NAME and URL constants.
			network = new NetworkManager( context, new ServerInfo(DEFAULT_SERVER_NAME, URL) );
	        network.startNetworkMonitor();
		}
		return network;
	}
	
	/**
	 * 获取钱包服务
	 * @return 钱包服务
	 */
	public static ISysavexWalletService getSYSAVEX_WALLET_SERVICE() {
		// Returns the static service, which is null before the first connection and after a
		// disconnect or unBindService.
		return IUNICOMPAY_WALLET_SERVICE;
	}

	/**
	 * 设置钱包服务
	 * @param sysaVex_WALLET_SERVICE 钱包服务
	 */
	public static void setSYSAVEX_WALLET_SERVICE(
			ISysavexWalletService sysaVex_WALLET_SERVICE) {
		// Replaces the service that every static wrapper calls; the bind flow also treats a
		// non-null value as already connected.
		IUNICOMPAY_WALLET_SERVICE = sysaVex_WALLET_SERVICE;
		 
	}
	
	/**
	 * Returns the connection that unBindService will release.
	 */
	public static ServiceConnection getSYSAVEX_WALLET_SERVICE_CONNECTION() {
		return SYSAVEX_WALLET_SERVICE_CONNECTION;
	}

	/**
	 * unBindService unbinds whatever connection is stored here, so a replacement must be
	 * registered with the same Context.
	 */
	public static void setSYSAVEX_WALLET_SERVICE_CONNECTION(
			ServiceConnection sysaVex_WALLET_SERVICE_CONNECTION) {
		SYSAVEX_WALLET_SERVICE_CONNECTION = sysaVex_WALLET_SERVICE_CONNECTION;
	}

	
	/**
	 * 获取用户卡片的卡号
	 * @param cardType 卡类型
	 * @param aID 卡的AID
	 * @return 用户的卡号
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static String getCardNumber(int cardType, String aID)throws RemoteException, AuthenticationFailedException {
		// The service reports failed authentication by returning the sentinel string instead of
		// data, and that case becomes an exception. Null and every other string go back to the
		// caller unchanged.
		String result = IUNICOMPAY_WALLET_SERVICE.getCardNumber(cardType, aID);
		Log.d(TAG, "getCardNumber result is null>>>>"+(result == null));
		if (( result != null ) && (result.equals(AUTHENTICATION_FAILED)))
		{
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
	
	/**生成或取得当前应用的PID
	 * 
	 * */
	private static String initPID(int uID, String appId)
	{
		// Unlike the public wrappers, this takes uid and appId as arguments rather than using
		// forInitUID and forInitServiceId.
		Log.e(TAG, "initPID>>> uId is : "+uID+" , serviceId is :"+appId);
		String pID = "";
		
		try {
			// A RemoteException is swallowed, and the method returns the initial empty string.
			pID = IUNICOMPAY_WALLET_SERVICE.initPID(uID, appId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return pID;
	}
	
	/**
	 * 打开AID卡的操作通道，在卡操作完成后可调用closeSEChannel接口关闭卡操作通道
	 * @param aID 卡的AID
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static String openSEChannel(String aID) throws RemoteException, AuthenticationFailedException {

		Log.d(TAG, "openSEChannel>>>" + aID+" , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// The channel is opened for the uid and serviceId saved by the last bind attempt, not for
		// arguments supplied by the caller.
		String result = IUNICOMPAY_WALLET_SERVICE.openSEChannel(aID, forInitUID, forInitServiceId);
		if(result == null){
			return null;
		}
		// The reply may carry several comma-separated fields. The single-field and multi-field
		// cases differ only in how they are logged.
		String[] results = result.split(",");
		if(results.length == 1){
			Log.d(TAG, "openSEChannel result>>>>" + result);
		}else{
			Log.d(TAG, "openSEChannel result>>>>" + results[0] +",PID is "+results[1]+", getID "+results[2]+",packagesL"+results[3]+",packages0"+results[4]+",processName"+results[5] + "  "+results[6] +"    " +results[7]);
		}
		
		// Only the first field is compared with the sentinel, so a sentinel followed by further
		// fields still throws, while the caller receives the full unsplit string.
		if ((results[0] != null) && (results[0].equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
	
	/**
	 * 打开AID卡的多通道操作，在卡操作完成后可调用closeSEMultiChannel接口关闭卡操作通道
	 * @param channelKey 唯一标识卡操作通道的数据
	 * @param aID 卡的AID
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static String openSEMultiChannel(String aID, String channelKey) throws RemoteException, AuthenticationFailedException {

		Log.d(TAG, "openSEMultiChannel>>>" + aID+">>>"+channelKey+" , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// The channel key lets several channels stay open at once; closeSEMultiChannel and
		// transceiveMultiAPDU take the same key.
		String result = IUNICOMPAY_WALLET_SERVICE.openSEMultiChannel(aID, channelKey, forInitUID, forInitServiceId);
		
		Log.d(TAG, "openSEChannel result>>>> channelKey" + result);
		
		if (result != null && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
	
	/**
	 * 关闭卡操作通道
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static void closeSEChannel() throws RemoteException, AuthenticationFailedException {

		Log.d(TAG, "closeSEChannel>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		
		// Takes no uid or serviceId and returns nothing; a non-sentinel reply is only logged.
		String result = IUNICOMPAY_WALLET_SERVICE.closeSEChannel();
		
		Log.d(TAG, "closeSEChannel result>>>>" + result);
		
		if (result != null && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
	}
	
	/**
	 * 关闭卡操作通道
	 * @param channelKey 唯一标识卡操作通道的数据
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static void closeSEMultiChannel(String channelKey) throws RemoteException, AuthenticationFailedException {

		Log.d(TAG, "closeSEMultiChannel>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		
		// Releases only the channel opened with this key by openSEMultiChannel.
		String result = IUNICOMPAY_WALLET_SERVICE.closeSEMultiChannel(channelKey);
		
		Log.d(TAG, "closeSEMultiChannel result>>>>" + result);
		
		if (result != null && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
	}
	
	/**
	 * 判断SE是否已连接
	 * @return boolean 钱包服务返回"true"时为true，否则为false
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static boolean isSEConnected() throws RemoteException, AuthenticationFailedException {

		Log.d(TAG, "isSEConnected>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		try{
			// The NullPointerException catch covers an unbound service: the method then falls
			// through to false instead of failing. AuthenticationFailedException is not caught
			// here and still propagates.
			String result = IUNICOMPAY_WALLET_SERVICE.isSEConnected(forInitUID, forInitServiceId);
			Log.d(TAG, "isSEConnected result>>>>" + result);
			
			if(result !=null && (result.equals(AUTHENTICATION_FAILED))){
				throw new AuthenticationFailedException();
			}
			
			// Only the exact string "true" gives true. "false", null and any other reply, such as
			// "TRUE", all give false.
			if (result != null && result.equals("true"))
			{
					return true;
			} 
			
			if (result != null && result.equals("false")){
					 return false;
			} 
		}catch(NullPointerException e){
			Log.d(TAG, "is SEConnected NullPointerException : "+ e.getMessage());
		}
		
		return false;
	}
	
	
	/**
	 * 发送APDU指令
	 * @param command 服务apdu指令
	 * @return apdu指令返回
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static String transceiveAPDU(String command) throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "transceiveAPDU>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// Sends the command over the channel opened by openSEChannel, using the saved bind uid and
		// serviceId, and returns the raw reply string.
		String result = IUNICOMPAY_WALLET_SERVICE.transceiveAPDU(command, forInitUID, forInitServiceId);
		Log.d(TAG, "transceiveAPDU result>>>>" + result);
		
		if (( result != null ) && (result.equals(AUTHENTICATION_FAILED)))
		{
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
	
	/**
	 * 通过指定的卡操作通道发送APDU指令
	 * @param command 服务apdu指令
	 * @param channelKey 唯一标识卡操作通道的数据
	 * @return apdu指令返回
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static String transceiveMultiAPDU(String command, String channelKey) throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "transceiveMultiAPDU>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// Same as transceiveAPDU, but for the channel identified by channelKey.
		String result = IUNICOMPAY_WALLET_SERVICE.transceiveMultiAPDU(command, channelKey, forInitUID, forInitServiceId);
		Log.d(TAG, "transceiveMultiAPDU result>>>>" + result);
		
		if (( result != null ) && (result.equals(AUTHENTICATION_FAILED)))
		{
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
	
	/**
	 * 通过钱包服务与服务端交互的发送通道
	 * @param msg 要发送的数据
	 * @return 服务端给出的响应数据
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 * @throws NoNetworkException 无网络异常
	 * @throws NoResponseException 无响应的异常
	 * @throws SocketTimeoutException Socket返回超时
	 */
	public static String transmit(String msg) throws RemoteException, AuthenticationFailedException, 
	        NoNetworkException, NoResponseException, SocketTimeoutException {
		Log.d(TAG, "transmit>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// Unlike most wrappers, this passes no uid or serviceId, only the message.
		String result = IUNICOMPAY_WALLET_SERVICE.transmit(msg);
		Log.d(TAG, "transmit result>>>>" + result);
		// Four sentinel strings are checked in turn, each mapped to its own exception. Only an
		// exact whole-string match counts, so any other reply, including null, is returned as the
		// server response.
		if (( result != null ) && (result.equals(AUTHENTICATION_FAILED)))
		{
			throw new AuthenticationFailedException();
		}
		
		if (( result != null ) && (result.equals(NONETWORKEXCEPTION)))
		{
			throw new NoNetworkException();
		}
		
		if (( result != null ) && (result.equals(NORESPONSEEXCEPTION)))
		{
			throw new NoResponseException();
		}
		
		if (( result != null ) && (result.equals(SOCKETTIMEOUTEXCEPTION)))
		{
			throw new SocketTimeoutException();
		}

		return result;
	}
	
	/**
	 * 向钱包应用返回应用任务执行的结果
	 * @param appId 应用标识
	 * @param result 返回钱包应用的结果。
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
    public static void setExternalAppResult(String appId, String result) throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "setExternalAppResult>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// The sentinel is written out here as a literal; it is the same text as
		// AUTHENTICATION_FAILED.
		String walletResult = IUNICOMPAY_WALLET_SERVICE.setExternalAppResult(appId, result);
		Log.d(TAG, "setExternalAppResult result>>>>" + walletResult);
		if ((walletResult != null) && (walletResult.equals("AuthenTicationFailed")))
		{
			throw new AuthenticationFailedException();
		}
	}
    
    /**
	 * 获取用户基本信息
	 * @param iCCID 卡的iCCID
	 * @return 查询到的基本信息
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 * @throws NoNetworkException 无网络异常
	 * @throws NoResponseException 无响应异常
	 */
	public static Map<String, String> getUserBasicInfo(String iCCID)throws RemoteException, 
	AuthenticationFailedException, NoNetworkException, NoResponseException {
		Log.d(TAG, "getUserBasicInfo>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// The service reports failure through the "Result" entry of the map instead of a plain
		// string.
		Map<String, String> map = IUNICOMPAY_WALLET_SERVICE.getUserBasicInfo(iCCID, forInitUID, forInitServiceId);
		Log.d(TAG, "getUserBasicInfo result is null>>>>" + (map == null));
		
		// Checked in order: authentication, no response, then no network. A map whose Result entry
		// holds anything else, as well as a null map, is returned to the caller unchanged.
		if(( map != null) && (map.get("Result") != null) && (map.get("Result").equals(AUTHENTICATION_FAILED))){
			throw new AuthenticationFailedException();
		}
		
		if(( map != null) && (map.get("Result") != null) && (map.get("Result").equals(NORESPONSEEXCEPTION))){
			throw new NoResponseException();
		}
		
		if(( map != null) && (map.get("Result") != null) && (map.get("Result").equals(NONETWORKEXCEPTION))){
			throw new NoNetworkException();
		}
		
		return map;
	}
	
	/**
	 * 获取持卡人姓名
	 * @param cardType 卡类型
	 * @param AID 卡的AID
	 * @return 持卡人姓名
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static String getCardHolderName(int cardType, String AID)throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "getCardHolderName>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// The card type and AID select the card; only the authentication sentinel is filtered out.
		String result = IUNICOMPAY_WALLET_SERVICE.getCardHolderName(cardType, AID);
		Log.d(TAG, "getCardHolderName result is null>>>>" + (result == null));
		
		if ((result != null) && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
	
	/**
	 * 查询卡有效期
	 * @param cardType 卡类型
	 * @param AID 卡的AID
	 * @return 卡有效期
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static String getExpirationDate(int cardType, String AID)throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "getExpirationDate>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// Same pattern as getCardHolderName, returning the expiry string as the service gives it.
		String result = IUNICOMPAY_WALLET_SERVICE.getExpirationDate(cardType, AID);
		Log.d(TAG, "getExpirationDate result is null>>>>" + (result == null));
		
		if ((result != null) && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
	
	/**
	 * 写卡服务
	 * @param AID 卡的AID
	 * @param serviceId 服务标识
	 * @param APDUCommand 发送的apdu指令
	 * @param successMsg 成功回执信息
	 * @param failMsg 失败回执信息
	 * @param orderId 订单号
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static void writeServiceData(String AID, String serviceId, String APDUCommand, 
			String successMsg, String failMsg, String orderId)throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "writeServiceData>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// The success and failure messages and the order id are passed through untouched for the
		// service to use; only the authentication sentinel is acted on.
		String result = IUNICOMPAY_WALLET_SERVICE.writeServiceData(AID, serviceId, APDUCommand, successMsg, failMsg, orderId);
		Log.d(TAG, "writeServiceData result>>>>" + result);
		
		if ((result != null) && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
	}
	
	/***
	 * 判断用户是否登陆到钱包
	 * @return true :已登陆 false:未登陆
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
	public static boolean isLoginWallet()throws RemoteException, AuthenticationFailedException{
		Log.d(TAG, "isLoginWallet>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// An explicit null check here makes an unbound service read as "not logged in" without
		// calling it.
		if(IUNICOMPAY_WALLET_SERVICE == null){
			Log.d(TAG, "isLoginWallet IUNICOMPAY_WALLET_SERVICE is null");
			return false;
		}
		try{
			String result = IUNICOMPAY_WALLET_SERVICE.isLoginWallet();
			Log.d(TAG, "isLoginWallet result>>>>" + result);
			
			if ((result != null) && (result.equals(AUTHENTICATION_FAILED))) {
				throw new AuthenticationFailedException();
			}
			
			// Uses the same mapping as isSEConnected: exact "true" gives true, and every other
			// reply gives false.
			if (result != null && result.equals("true"))
			{
					return true;
			} 
			
			if (result != null && result.equals("false")){
					 return false;
			} 
		}catch(NullPointerException e){
			Log.d(TAG, "isLoginWallet NullPointerException : "+ e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * 应用applet的执行结果通知钱包
	 * @param AID 卡的AID
	 * @param result 返回钱包应用的结果。
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
    public static void applyAppletResult(String AID, String result) throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "applyAppletResult>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// Reports an applet's outcome to the wallet; any non-sentinel reply is only logged.
		String walletResult = IUNICOMPAY_WALLET_SERVICE.applyAppletResult(AID, result);
		Log.d(TAG, "applyAppletResult result>>>>" + walletResult);
		if ((walletResult != null) && (walletResult.equals("AuthenTicationFailed")))
		{
			throw new AuthenticationFailedException();
		}
	}
    
    /**
	 * 下载applet的结果通知钱包
	 * @param AID 卡的AID
	 * @param result 返回钱包应用的结果。
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
    public static void downloadAppletResult(String AID, String result) throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "downloadAppletResult>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// Same contract as applyAppletResult, for the result of an applet download.
		String walletResult = IUNICOMPAY_WALLET_SERVICE.downloadAppletResult(AID, result);
		Log.d(TAG, "downloadAppletResult result>>>>" + walletResult);
		if ((walletResult != null) && (walletResult.equals("AuthenTicationFailed")))
		{
			throw new AuthenticationFailedException();
		}
	}
    
    /**
	 * 根据用户标识请求创建对应的SSD
	 * @param iCCID 卡的唯一标识
	 * @param iMSI 手机的身份标识
	 * @param appId 应用的AID
	 * @param tel 用户电话号码
	 * @return 服务端获取SSD初始化信息的结果
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
    public static String requestSSDinit(String iCCID, String iMSI, String appId, String tel) throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "requestSSDinit>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// The card identifier, subscriber identity, app AID and phone number are forwarded in that
		// order; the reply is returned unless it is the authentication sentinel.
		String result = IUNICOMPAY_WALLET_SERVICE.requestSSDinit(iCCID, iMSI, appId, tel);
		Log.d(TAG, "requestSSDinit result>>>>" + result);
		
		if ((result != null) && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
    
    /**
	 * 根据服务标识请求市场SSD初始化
	 * @param serviceId 服务标识
	 * @return result 服务端获取SSD初始化信息的结果
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
    public static String requestMarketSSDinit(String serviceId) throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "requestMarketSSDinit>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// Keyed only by serviceId, without the saved bind uid.
		String result = IUNICOMPAY_WALLET_SERVICE.requestMarketSSDinit(serviceId);
		Log.d(TAG, "requestMarketSSDinit result>>>>" + result);
		
		if ((result != null) && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
		
		return result;
	}
    
    /**
     * 通知钱包applet下载进度
     * @param appId 卡的AID
     * @param progressValue 下载进度
     * @throws RemoteException 远程服务异常
     * @throws AuthenticationFailedException 鉴权失败异常
     */
    public static void downloadAppletProgress(String appId, int progressValue) throws RemoteException, AuthenticationFailedException {
		Log.d(TAG, "downloadAppletProgress>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
		// The progress value is passed through without any range check here.
		String result = IUNICOMPAY_WALLET_SERVICE.downloadAppletProgress(appId, progressValue);
		Log.d(TAG, "downloadAppletProgress result>>>>" + result);

		if ((result != null) && (result.equals(AUTHENTICATION_FAILED))) {
			throw new AuthenticationFailedException();
		}
	}
    
    /**
	 * 删除applet的结果通知钱包
	 * @param appId 卡的AID
	 * @param result 返回钱包应用的结果。
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
    public static void deleteAppletResult(String appId, String result) throws RemoteException, AuthenticationFailedException {
    	// This null check guards only the log line; forInitServiceId starts as "" and takes
    	// whatever serviceId the last bind passed, which may be null.
    	if(forInitServiceId !=null){
    		
    		Log.d(TAG, "deleteAppletResult>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
    	}
    	// When the service is unbound, the resulting NullPointerException is caught and logged,
    	// and the method returns normally. The authentication exception is not caught and still
    	// reaches the caller.
    	try{
			String walletResult = IUNICOMPAY_WALLET_SERVICE.deleteAppletResult(appId, result);
			Log.d(TAG, "deleteAppletProgress result>>>>" + walletResult);
			if ((walletResult != null) && (walletResult.equals("AuthenTicationFailed")))
			{
				throw new AuthenticationFailedException();
			}
    	}catch(NullPointerException e){
    		Log.d(TAG, "deleteAppletResult NullPointerException : " + e.getMessage());
    	}
    	
	}
    
    /**
	 * 调用wallet的心跳检测
	 * @throws RemoteException 远程服务异常
	 * @throws AuthenticationFailedException 鉴权失败异常
	 */
    public static void checkHeartBeat() throws RemoteException, AuthenticationFailedException {
    	// As in deleteAppletResult, the check only decides whether to log.
    	if(forInitServiceId !=null){
    		
    		Log.d(TAG, "checkHeartBeat>>>" + " , forInitUID is: " + forInitUID +" , forInitServiceId is : "+forInitServiceId);
    	}
    	// With no bound service the NullPointerException is caught, so the method returns
    	// normally, the same as for a healthy reply. Only the authentication sentinel produces an
    	// exception.
    	try{
			String result = IUNICOMPAY_WALLET_SERVICE.checkHeartBeat();
			Log.d(TAG, "checkHeartBeat result>>>>" + result);
			if ((result != null) && (result.equals(AUTHENTICATION_FAILED)))
			{
				throw new AuthenticationFailedException();
			}
    	}catch(NullPointerException e){
    		Log.d(TAG, "checkHeartBeat NullPointerException : " + e.getMessage());
    	}
    	
	}
}
