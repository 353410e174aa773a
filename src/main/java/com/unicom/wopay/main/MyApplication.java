/*
 * Application object that holds process-wide state for the app's screens, such as static
 * navigation-entry strings, a pending message intent and bean, purchase beans, GPS data and a list
 * of open activities. onCreate publishes the instance through myApp and getInstance(), builds the
 * database helper and lock-pattern helper, sets Android Query network and bitmap-cache limits, and
 * starts a background task that calls the helper's initReceiverAddress. Network calls go through
 * one Volley queue, created on first use. addToRequestQueue tags each request so
 * cancelPendingRequests can drop a group by tag. All of this state lives only as long as the
 * process.
 */
package com.unicom.wopay.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import cn.sysavex.wallet.client.framework.WApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.unicom.wopay.finance.bean.FinanceProductInfo;
import com.unicom.wopay.life.bean.MyGeography;
import com.unicom.wopay.purchase.bean.PurchaseGoodDetailBean;
import com.unicom.wopay.purchase.bean.PurchaseInvoiceBean;
import com.unicom.wopay.purchase.bean.PurchaseReceiverBean;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternUtils;
import com.unicom.wopay.wallet.model.bean.TS02Bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends WApplication{
	
	public static final String TAG = MyApplication.class
			.getSimpleName();
	
	public static long lastTime = System.currentTimeMillis();
	
	/**
	 * Assigned first thing in onCreate, after super.onCreate, and returned by getInstance(), so it
	 * is null until the Application has been created.
	 */
	public static MyApplication myApp;
	
	public static Activity topActivity = null;
	
	private LockPatternUtils mLockPatternUtils;
	
	private RequestQueue mRequestQueue;
	
	public static boolean isStart;
	
	/**
	 * Stays null until the first addActManager call. It is filled by screens such as
	 * GuideActivity, which add themselves, and it is emptied by clearActManager or exitActManager.
	 */
	private ArrayList<Activity> actManager;
	
	public static String getUnicom_VersionName() {
		return Unicom_VersionName;
	}
	
	/**
	 * Holds a message bean between saveMessageBean and clearMessageBean. Until a caller clears it,
	 * every reader sees the same object.
	 */
	static TS02Bean bean = null;
	
	public static void saveMsgIntent(Intent in)
	{
		msgIntent = in;
		
	}
	public static Intent getMsgIntent()
	{
		return msgIntent;
	}
	public static void clearMsgIntent()
	{
		msgIntent = null;
		
	}
	/**
	 * Set by WelcomeActivity.onResume when a launch intent asks for login before showing a
	 * message. It stays set until clearMsgIntent.
	 */
	static Intent msgIntent = null;
	
	public static void saveMessageBean(TS02Bean b)
	{
		bean = b;
		
	}
	public static TS02Bean getMessageBean()
	{
		return bean;
	}
	public static void clearMessageBean()
	{
		bean = null;
		
	}
	
	public static void setUnicom_VersionName(String unicom_VersionName) {
		Unicom_VersionName = unicom_VersionName;
	}
	public static String Unicom_VersionName = null;
	
	public static String fundParent = ""; //用于判断手势密码进入哪个传输Entry
	public static String gesturePassParent = ""; //用于判断手势密码进入哪个传输Entry
	public static FinanceProductInfo product = null;	//用于保存赎回、认购、转换界面的bean
	public static String rechargeBankParent = ""; 	//用于传递：判断进入安全校验界面是转账第一步或充值第一步
	public static String rechargeCardParent = ""; 	//用于传递：判断进入充值人信息界面是转账第一步或充值第一步
	public static String transferParent = ""; 		//用于传递：判断进入转账的第二步界面
	public static String withdrawParent = ""; 		//用于传递：判断进入转账的第二步界面
	public static String identificationParent = ""; 		//用于传递：判断进入身份认证的前一个界面
	public static String findLogPassParent = ""; 		//用于传递：判断进入找回登陆密码的前一个界面
	public static String DESTINATION_ACTIVITY = ""; 		//用于传递：判断登录后的目的界面
	public static boolean isClickHome = true; 	//用于传递：判断当前会话期间是否点击过Home键
	public static ArrayList<Integer> listNotifierId = new ArrayList<Integer>();
	
	/**
	 * Read and written only through getPromo and setPromo.
	 */
	static boolean promotionable = false; // 判断能否营销，默认false不能
	
	static boolean coupon_conn = false;// 判断优惠券dialog是否链接到网页，默认false
	
	static String coupon_balance = "";
	
	static String nfc_phone;
	
	public static String PAYTYPE = "";
	
	public static Bundle bankBundle = null;
	
	/***************支付密码获得入口*******************/
	public static String BINDBANKENTRY = "";	//用于绑定银行卡的入口
	public static String BINDBANK = "";	//用于判断是否绑定银行卡
	
	public static String SCANPAYPASS = "";
	
	public static String PAYPASSANSWER = "";
	
	public static String NameIdActivity_name = "";
	
	public static String NameIdActivity_id = "";
	
	private MyDBHelper db;



	/**
	 * 版本更新下载的标志。false：没有在下载新版本 true:正在下载新版本
	 */
	public static boolean isVersionDownload = false;
	/**
	 * 是否第一次进入检查更新
	 */
	public static boolean isFirtEnterVersionDownload = false;
	public static boolean isNeedUpdate = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before the next line, which reads the content resolver through myApp, and
		// before the background task, which passes myApp to the helper.
		myApp = this;
		db = new MyDBHelper(myApp.getContentResolver());
		mLockPatternUtils = new LockPatternUtils(this);
		initAndroidQueryParam();
		// Runs last so that db is already assigned when the worker thread reads it.
		releaseDataBase();
	}
	
	public static long SMSTIME = 0;
	
	public static synchronized MyApplication getInstance(){
		return myApp;
	}
	
	/**
	 * 初始化android query第三方网络框架的配置参数
	 */
	private void initAndroidQueryParam(){
		// 设置使用最多8个本地Socket连接
        AjaxCallback.setNetworkLimit(8);
        // 设置最多保存20条缓存过的图片的ImageView的句柄
        BitmapAjaxCallback.setIconCacheLimit(20);
        // 设置最多保存40条缓存过的图片
        BitmapAjaxCallback.setCacheLimit(40);
        // 设置bitmap的最大大小
        BitmapAjaxCallback.setPixelLimit(400*400);
        // 设置最大允许的像素数将图片本地化(外部存储或文件缓存)
        BitmapAjaxCallback.setMaxPixelLimit(2000000);
        
        // 设置SDCard卡缓存文件路径
        File ext = Environment.getExternalStorageDirectory();
        // The cache folder sits directly under the external storage root, not in app-private
        // storage.
        File cacheDir = new File(ext, "androidquery");
        
        AQUtility.setCacheDir(cacheDir);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops Android Query's in-memory bitmap cache when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	/**
	 * 获取处理Request请求池对象
	 * @return 
	 */
	public RequestQueue getRequestQueue() {
		// Lazily built with the application context, so the queue holds no Activity. Repeated
		// calls return the same queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}
	
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag becomes TAG ("MyApplication"). For example, addToRequestQueue(req)
		// tags req "MyApplication", while WelcomeActivity passes its own TAG, so
		// cancelPendingRequests("WelcomeActivity") cancels only its requests.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}
	
	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, null);
	}

	public void cancelPendingRequests(Object tag) {
		// If no queue was ever created, no request was added, so there is nothing to cancel, and
		// this avoids creating a queue just to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
	
	/**
	 * 获取图案密码工具类，用于保存和验证图案
	 * @return LockPatternUtils
	 */
	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}
	
	/**
	 * 在程序启动后释放数据库
	 */
	private void releaseDataBase(){
		// The single empty-string argument is ignored by doInBackground.
		new getReleaseDataBaseTask().execute("");
	}
	
	/**
	 * 在程序启动后释放数据库
	 */
	private class getReleaseDataBaseTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			
			String result = "";
			
			// Runs on the AsyncTask worker thread, not the main thread.
			db.initReceiverAddress(myApp);
			
			return result;
		}

		protected void onPostExecute(String result) {
			
			cancel(false);
			
		}
	}
	
	private ArrayList<MyGeography> gpsDatas; //定位获取的数据-城市
	
	public ArrayList<MyGeography> getGpsDatas() {
		return gpsDatas;
	}

	public void setGpsDatas(ArrayList<MyGeography> gpsDatas) {
		this.gpsDatas = gpsDatas;
	}

	private String AutoCode; //自动校验码
	
	public String getAutoCode() {
		return AutoCode;
	}

	public void setAutoCode(String autoCode) {
		AutoCode = autoCode;
	}

	/**
	 * 获取Activity管理器ArrayList对象
	 * @return ArrayList<Activity>
	 */
	public ArrayList<Activity> getActManager() {
		return actManager;
	}

	/**
	 * 添加Activity到ActManager集合中
	 * @param act
	 */
	public void addActManager(Activity act){
		// A fresh list replaces both a null list and an empty one, so an emptied list is never
		// reused.
		if(actManager == null || actManager.size() <= 0){
			actManager = new ArrayList<Activity>();
		}
		actManager.add(act);
	}
	
	/**
	 * 清空Activity集合中的实例
	 */
	public void clearActManager(){
		if(actManager != null && actManager.size() > 0){
			actManager.clear();
		}
	}
	
	public Intent getTopActivity(){
		if(actManager != null && actManager.size() > 0){
			Activity act = actManager.get(actManager.size() - 1);
		}
		return null;
	}
	
	public Activity getTopActivity2(){
		if(actManager != null && actManager.size() > 0){
			Activity act = actManager.get(actManager.size() - 1);
		}
		return null;
	}
	
	/**
	 * 退出应用程序
	 */
	public void exitActManager(){
		// Finishes every tracked activity in the order they were added, then empties the list. The
		// list is iterated without removal, so finish() calls do not disturb the loop.
		if(actManager != null && actManager.size() > 0){
			for(Activity act:actManager){
				act.finish();
			}
		}
		clearActManager();
	}
	
    /**
     * Reports true only when a running process whose name equals this package has
     * IMPORTANCE_FOREGROUND. It returns false when the system gives no process list or when
     * nothing matches.
     */
    public static boolean isAppOnForeground(final Context context) {
        // Returns a list of application processes that are running on the
        // device
        boolean result = false;
    	
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return result;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Instance fields like this one, unlike the statics above, are reached through getInstance().
     * They start as "" or null.
     */
    String transEntry = "";
    
	public String getTransEntry() {
		return transEntry;
	}

	public void setTransEntry(String transEntry) {
		this.transEntry = transEntry;
	}
	
	String loginEntry = "";
	
	public String getLoginEntry() {
		return loginEntry;
	}

	public void setLoginEntry(String transEntry) {
		this.loginEntry = transEntry;
	}
	
	Intent bannerIntent = null;

	public Intent getBannerIntent() {
		return bannerIntent;
	}

	public void setBannerIntent(Intent bannerIntent) {
		this.bannerIntent = bannerIntent;
	}
	
	public static boolean getPromo() {

		return promotionable;

	}

	public static void setPromo(boolean b) {

		promotionable = b;

	}
	
	public static void setNFCPhone(String phone) {

		nfc_phone = phone;

	}

	public static String getNFCPhone() {

		return nfc_phone;

	}
	
	/**
	 * Purchase-flow beans passed between screens through the Application instance. They stay null
	 * until their setters are called.
	 */
	PurchaseGoodDetailBean goods = null;
	PurchaseInvoiceBean invoice = null;
	PurchaseReceiverBean receiver = null;
	
	public PurchaseGoodDetailBean getGoods() {
		return goods;
	}

	public void setGoods(PurchaseGoodDetailBean goods) {
		this.goods = goods;
	}

	public PurchaseInvoiceBean getInvoice() {
		return invoice;
	}

	public void setInvoice(PurchaseInvoiceBean invoice) {
		this.invoice = invoice;
	}

	public PurchaseReceiverBean getReceiver() {
		return receiver;
	}

	public void setReceiver(PurchaseReceiverBean receiver) {
		this.receiver = receiver;
	}
	
	
	/**
	 * 标志是否获取到短信
	 */
	String getSMS = "";
	
	public String getGetSMS() {
		return getSMS;
	}

	public void setGetSMS(String getSMS) {
		this.getSMS = getSMS;
	}
}
