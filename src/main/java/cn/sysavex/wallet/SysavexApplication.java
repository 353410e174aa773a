/*
 * Acts as the process-wide application object. On creation it registers a package add/remove
 * receiver, publishes the version name, and picks the splash and welcome bitmaps either from two
 * files on storage or from bundled drawables. It also holds shared state that other classes read
 * and write through getters and setters: the login flag, the SP callback fields and the Handlers
 * registered by screens. TSM and APDU callbacks become Message codes sent to whichever Handlers
 * are registered at that moment, so a screen must call the matching setter before it starts an
 * operation. Static members let exit() and other static callers reach this state.
 */
package cn.sysavex.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;

import cn.sysavex.wallet.client.framework.api.InBoxManager;
import cn.sysavex.wallet.receiver.InstalledOrNotReceiver;
import cn.sysavex.wallet.sp.jar.service.IOprApduNotify;
import cn.sysavex.wallet.util.AdvertisementUtils;
import cn.sysavex.wallet.util.CrashHandler;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.unicom.wopay.main.MyApplication;
import com.unionpay.mobile.tsm.service.IUPTSMCallback;
import com.unionpay.mobile.tsm.service.UPTSMSevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SysavexApplication extends MyApplication {
	public final static String NFC_PN = "cn.com.yunnfc.nfcaction";
	private static final String TAG = "SysavexApplication" ;

	public final static String CHECKBOX_MODLE_DIALOG = "checkboxModleDialog";
	public final static String IS_SHOW_MODLE_DIALOG = "isShowModleDialog";

	public final static String CHECKBOX_SHOW_NETWORK = "showNetWork";
	public final static String CHICKBOX_SHOW_NETWORK = "showNetWorkTAG";
	public final static String CHECKBOX_SHOW_LOCATION = "showLocation";
	public final static String CHICKBOX_SHOW_LOCATION = "showLocationTAG";
	public static final String SIM_PHONE_NUMBER = "simphonenumber";
	public static final String USER_INFO = "userinfo";

	/**
	 * Assigned in onCreate, so any static code that goes through it, such as exit(), needs the
	 * platform to have created the application first.
	 */
	protected static SysavexApplication application;

	private boolean loginFlag = false;
	public boolean isImageByService = false;
	private long countTemporaryPayTime;
	/**
	 * Created lazily by getUptsmService and kept for the process; it is static so that exit()
	 * reaches the same instance.
	 */
	private static UPTSMSevice uptsmSevice; // 银联TSM服务
	private boolean touchEventFlag;
	private InstalledOrNotReceiver ionR;//监听应用安装卸载的广播接收者对象
	public Bitmap splashBitmap;
	public Bitmap welcomeBitmap;
	public byte[] byte_first;
	public byte[] byte_second;
	private ImageLoader imageLoader;
	private Handler add_handle; // 下载applet
	private Handler ECD_Handler; // 删除applet
	/**
	 * Receives download progress, download results, disconnect and APDU notifications. While it is
	 * null those events are dropped, not queued.
	 */
	private Handler home_handler;

	private Handler PREUP_Handler;
	private Handler asd_handler;
	private String spPackageName, spServiceId, spCallBackView,spParams;// 应用包名，应用标识，SP回调页面,向外部应用传递的参数
	private String authenticateResult;
	/**
	 * Set true by onServiceConnected and false on disconnect or connect failure; exit() reads it
	 * to decide whether to call closeUPTSM.
	 */
	private static boolean flag_UPinit = false;
	/**
	 * Keeps every activity passed to addActivity, duplicates included, until exit() finishes each
	 * non-null entry.
	 */
	private static List<Activity> mList = new LinkedList<Activity>();
	private String error_msg;

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public void setPREUP_Handler(Handler pREUP_Handler) {
		PREUP_Handler = pREUP_Handler;
	}

	public Handler getAsd_handler() {
		return asd_handler;
	}

	public String getSpPackageName() {
		return spPackageName;
	}

	public void setSpPackageName(String spPackageName) {
		this.spPackageName = spPackageName;
	}

	public String getSpServiceId() {
		return spServiceId;
	}

	public void setSpServiceId(String spServiceId) {
		this.spServiceId = spServiceId;
	}

	public String getSpCallBackView() {
		return spCallBackView;
	}

	public void setSpCallBackView(String spCallBackView) {
		this.spCallBackView = spCallBackView;
	}

	public String getSpParams() {
		return spParams;
	}

	public void setSpParams(String spParams) {
		this.spParams = spParams;
	}

	public String getAuthenticateResult() {
		return authenticateResult;
	}

	public void setAuthenticateResult(String authenticateResult) {
		this.authenticateResult = authenticateResult;

	}

	public static boolean isFlag_UPinit() {
		return flag_UPinit;
	}

	public static void setFlag_UPinit(boolean flag_UPinit) {

		SysavexApplication.flag_UPinit = flag_UPinit;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The inflater goes into a static field, so getInflater returns null until onCreate has
		// run.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//适用于整个项目的异常处理
		CrashHandler.getInstance();
		//注册APPlicatin中的应用安装卸载的广播接收者
		ionR = new InstalledOrNotReceiver();
		// ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED intents carry a package: URI, so the
		// filter only matches them once the "package" data scheme is added.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		ifilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		ifilter.addDataScheme("package");
		registerReceiver(ionR,ifilter);

		// Must come before the decode below, which reads byte_second through application.
		application = this;
		setVersionName(application);
		getImageBytes();
		// Both arrays must be read and non-empty to use the stored images. For example, if only
		// the first file was read, byte_second stays null, both bitmaps come from drawables and
		// isImageByService is false.
		if (byte_first == null || byte_second == null || byte_first.length == 0 || byte_second.length == 0) {
			splashBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.splash_bg);
			welcomeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.welcome_2);
			isImageByService = false;
		} else {
			// decodeByteArray returns null for bytes it cannot decode, so a bitmap can be null
			// here even though isImageByService becomes true.
			splashBitmap = BitmapFactory.decodeByteArray(byte_first, 0, byte_first.length);
			welcomeBitmap = BitmapFactory.decodeByteArray(application.byte_second, 0,
					application.byte_second.length);
			isImageByService = true;
		}

	}

	/**
	 * Fills byte_first and byte_second from the files in AdvertisementUtils.ALBUM_PATH, using
	 * isFirstImage on each name to choose the target array. It does nothing unless exactly two
	 * names are listed, so with one or three files both arrays keep their previous values. An
	 * error reading one file is printed and skips only that file.
	 */
	public void getImageBytes() {
		List<String> strs = AdvertisementUtils
				.getFileNamesBySD(AdvertisementUtils.ALBUM_PATH);
		if (strs == null || strs.size() != 2) {
			return;
		}
		File myCaptureFile = null;
		for (int i = 0; i < strs.size(); i++) {
			// The path is built by plain concatenation, so ALBUM_PATH must end with a separator
			// for the file to resolve inside that folder.
			myCaptureFile = new File(AdvertisementUtils.ALBUM_PATH
					+ strs.get(i));
			try {
				if (AdvertisementUtils.isFirstImage(strs.get(i))) {
					byte_first = AdvertisementUtils
							.readStream(new FileInputStream(myCaptureFile));
				} else {
					byte_second = AdvertisementUtils
							.readStream(new FileInputStream(myCaptureFile));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private static LayoutInflater inflater;

	public LayoutInflater getInflater() {
		return inflater;
	}

	public boolean getLoginFlag() {
		return loginFlag;
	}

	public void setLoginFlag(boolean loginFlag) {
		this.loginFlag = loginFlag;
	}

	public long getCountTemporaryPayTime() {
		return this.countTemporaryPayTime;
	}

	public void setCountTemporaryPayTime(long countTimes) {
		this.countTemporaryPayTime = countTimes;
	}

	private InBoxManager inBoxManager;

	// 未读消息总数
	public int getUnReadMessage() {
		// getInBoxManager is called once and its result cached. Counts of zero or below are
		// reported as 0, so -1 from getUnreadMsgCnt becomes 0.
		if (inBoxManager == null) {
			inBoxManager = getInBoxManager();
		}
		int unReadMsg = inBoxManager.getUnreadMsgCnt();
		Log.d("SysavexApplication", "unReadMsg>>>>" + unReadMsg);
		if (unReadMsg <= 0) {
			unReadMsg = 0;
		}
		return unReadMsg;
	}

	// session时效计时器
	private static SessionTimer sessionTimer;

	/**
	 * Lazily creates one SessionTimer bound to this application; the field is static, so all
	 * callers share it for the life of the process.
	 */
	public SessionTimer getSessionTimer() {
		if (null == sessionTimer) {
			sessionTimer = new SessionTimer(this);
		}

		return sessionTimer;
	}

	/**
	 * On the first call this creates the service and registers iUPTSMCallbacknew through
	 * initUPTSM. This method does not set flag_UPinit; only the callback's connection events
	 * change it here.
	 */
	public UPTSMSevice getUptsmService() {
		Log.e("SysavexApplication",
				"application getUptsmService was called ..............");
		if (null == uptsmSevice) {
			uptsmSevice = UPTSMSevice.getUPTSMService(this);
			uptsmSevice.initUPTSM(iUPTSMCallbacknew);
		}

		return uptsmSevice;
	}

	public void setTouchEventFlag(boolean flag) {
		this.touchEventFlag = flag;
	}

	public boolean getTouchEventFlag() {
		return touchEventFlag;
	}

	public void setAdd_handle(Handler add_handle) {
		this.add_handle = add_handle;
	}

	public void setECD_Handler(Handler eCD_Handler) {
		ECD_Handler = eCD_Handler;
	}

	public void setHome_handler(Handler home_handler) {
		this.home_handler = home_handler;
	}

	public void setAsd_handler(Handler asd_handler) {
		this.asd_handler = asd_handler;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * Finishes each recorded activity and closes the TSM service when flag_UPinit is set. The
	 * finally block then always ends the process with System.exit(0), even if finishing or closing
	 * throws.
	 */
	public static void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}

			if (isFlag_UPinit()) {
				application.getUptsmService().closeUPTSM();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}

	}

	/**
	 * On first use this initializes the ImageLoader singleton with the configuration below; later
	 * calls return the cached reference without initializing again.
	 */
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			initImageLoader();

		}
		return imageLoader;
	}

	private void initImageLoader() {
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Default display options cache in memory and on disk, clear the view before loading,
		// decode as RGB_565 (2 bytes per pixel, half of ARGB_8888) and scale to the exact target
		// size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// The memory cache is limited by usage frequency and capped at 2 * 1024 * 1024 = 2,097,152
		// bytes. The disk cache is unlimited, lives in the StorageUtils cache directory and names
		// files by hash code. Five download threads run one step below normal priority and take
		// tasks first-in, first-out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(720, 1280) // default = device screen dimensions
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(10*1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(options)
				.build();
		// Initialize ImageLoader with configuration.
		imageLoader.init(config);
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, so on a device the
		// receiver is normally not unregistered here. The null check covers the case where
		// onCreate never registered it.
		if(ionR!=null){
			this.unregisterReceiver(ionR);
			Log.e(TAG,"onTerminate-unregisterReceiver");
		}
		super.onTerminate();
	}

	/*
	 * 判断是否安装了指定包名的应用
	 *
	 * */
	public static boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		ArrayList<PackageInfo> pinfo = (ArrayList<PackageInfo>) packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				pName.add(pinfo.get(i).packageName);
			}
		}
		// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		return pName.contains(packageName);
	}
	/**
	 * Routes TSM service events to the registered Handlers. home_handler gets 4 on disconnect, 2
	 * for progress with aid, appVersion and rate, 0 on download success with aid, and 1 on
	 * download failure. add_handle gets 0 or 2 for apply success or failure, with aid. ECD_Handler
	 * and PREUP_Handler get 1 on delete success. A connect failure sends 1 to add_handle, 2 to
	 * ECD_Handler and 2 to PREUP_Handler.
	 */
	private IUPTSMCallback iUPTSMCallbacknew = new IUPTSMCallback() {

		/**
		 * serviceSDK连接成功
		 */
		@Override
		public void onServiceConnected() {
			// Marks the service as usable; exit() reads this flag to decide whether to call
			// closeUPTSM.
			flag_UPinit = true;
			Log.e("SysavexApplication", "flag_UPinit =  " + flag_UPinit
					+ " ; +    onServiceConnected");

		}

		/**
		 * serviceSDK断开连接
		 */
		@Override
		public void onServiceDisconnected() {
			// Cleared so that a later exit() skips closeUPTSM once the connection is gone.
			flag_UPinit = false;
			if (home_handler != null) {
				home_handler.sendEmptyMessage(4);
			}
			Log.e("SysavexApplication", "flag_UPinit = " + flag_UPinit
					+ " ; +    onServiceDisconnected");

		}

		/**
		 * serviceSDK连接失败
		 */
		@Override
		public void onServiceConnectFailed() {
			// Each handler is notified on its own, and unregistered ones are skipped, so a screen
			// that has not set its handler never learns of this failure.
			flag_UPinit = false;
			if (add_handle != null) {
				add_handle.sendEmptyMessage(1);
			}

			if (ECD_Handler != null) {
				ECD_Handler.sendEmptyMessage(2);
			}

			if (PREUP_Handler != null) {
				PREUP_Handler.sendEmptyMessage(2);
			}

			Log.e("SysavexApplication", "flag_UPinit =  " + flag_UPinit
					+ " ; +    onServiceConnectFailed");

		}

		/**
		 * 申请applet返回处理，信息包含成功还是失败的判断位
		 *
		 * @param aid
		 * @param appVersion
		 * @param result
		 *            成功↗true，失败↗false
		 */
		@Override
		public void applyAppletResult(String aid, String appVersion,
									  String result) {
			// Any result other than "true" (ignoring case) counts as failure and sends what=2 with
			// the aid. For example, "TRUE" succeeds, while "false" and "yes" both fail.
			boolean applied = false;
			if (result.equalsIgnoreCase("true")) {
				applied = true;
			} else if (result.equalsIgnoreCase("false")) {
				applied = false;
			}
			Log.e("SysavexApplication",
					">>>>>>>>>>>>>>applyAppletResult >>>>> : " + applied);
			if (applied) {
				if (add_handle != null) {
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("aid", aid);
					msg.setData(bundle);
					add_handle.sendMessage(msg);
				}

			} else {
				if (add_handle != null) {
					Message msg = new Message();
					msg.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("aid", aid);
					msg.setData(bundle);
					add_handle.sendMessage(msg);
				}

				Log.e("SysavexApplication",
						">>>>>>>>>>>>>>applyAppletResult   2failed >>>>> : "
								+ applied);
			}

		}

		/**
		 * 删除applet返回处理，信息包含成功还是失败的判断位
		 *
		 * @param aid
		 * @param appVersion
		 * @param result
		 *            成功↗true，失败↗false
		 */
		@Override
		public void deleteAppletResult(String aid, String appVersion,
									   String result) {
			// Only a "true" result (ignoring case) notifies the handlers; a failed delete sends no
			// message to either one.
			boolean deleted = false;
			if (result.equalsIgnoreCase("true")) {
				deleted = true;
			} else if (result.equalsIgnoreCase("false")) {
				deleted = false;
			}
			Log.d("SysavexApplication",
					">>>>>>>>>>>>>>deleteAppletResult >>>>> : " + deleted);
			if (deleted && ECD_Handler != null) {
				ECD_Handler.sendEmptyMessage(1);
			}
			if (deleted && PREUP_Handler != null) {
				PREUP_Handler.sendEmptyMessage(1);
			}

		}

		@Override
		public void downloadAppletProgress(String aid, String appVersion,
										   int rate) {

			Log.e("SysavexApplication",
					"downloadAppletProgress 11 result is : " + rate
							+ " , aid + " + aid);

			if (home_handler != null) {
				Bundle b = new Bundle();
				b.putString("aid", aid);
				b.putString("appVersion", appVersion);
				b.putInt("rate", rate);
				Message msg = new Message();
				msg.what = 2;
				msg.setData(b);
				home_handler.sendMessage(msg);
			}

		}

		/**
		 * 下载applet结果
		 *
		 * @param aid
		 * @param appVersion
		 * @param result
		 *            成功↗true，失败↗false
		 */
		@Override
		public void downloadAppletResult(String aid, String appVersion,
										 String result) {
			Log.e("SysavexApplication",
					"downloadAppletResult 11 result is : " + result);
			// When home_handler is null the result is only logged and then dropped. This
			// comparison is case-sensitive: "true" sends what=0 with the aid, while "TRUE" or any
			// other text sends message 1 with no data.
			if (home_handler != null) {
				Log.e("SysavexApplication",
						"downloadAppletResult result is : " + result
								+ "||||||||||||||||||||||||||||||");

				boolean downloaded = false;

				if (result.equals("true")) {
					downloaded = true;
				} else if (result.equals("false")) {
					downloaded = false;
				}

				if (downloaded) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("aid", aid);
					msg.what = 0;
					msg.setData(b);
					home_handler.sendMessage(msg);
				} else {
					home_handler.sendEmptyMessage(1);
				}
			}
		}

	};
	public IUPTSMCallback getiUPTSMCallbacknew()
	{
		return iUPTSMCallbacknew;
	}
	/**
	 * Binder stub handed out by getIopr. Its methods run on a binder thread, and posting to
	 * home_handler moves the work onto that handler's thread.
	 */
	private IOprApduNotify iopr = new IOprApduNotify.Stub() {

		@Override
		public void NotifyProgress(int progress) throws RemoteException {

			Log.e("SysavexApplication", "NotifyProgress 11 result is : "
					+ progress);
			// Progress is forwarded unchanged as what=7, under the bundle key "progress".
			if (home_handler != null) {
				Bundle b = new Bundle();
				b.putInt("progress", progress);
				Message msg = new Message();
				msg.what = 7;
				msg.setData(b);
				home_handler.sendMessage(msg);
			}

		}

		@Override
		public void NotifyOprResult(int resCode, String resDes)
				throws RemoteException {

			// With no home handler the result is dropped, including its log lines.
			if (home_handler == null) {
				return;
			}
			// Result codes map to messages: 0 goes to 5, 4 to 10, 5 and 6 both to 11, and any
			// other code (e.g. 1 or -1) to 6. resDes is only logged, never forwarded.
			if (resCode == 0) {

				Log.e("SysavexApplication", "结果码： " + resCode + "错误信息  : "
						+ resDes);
				home_handler.sendEmptyMessage(5);

			} else if (resCode == 4) {
				Log.e("SysavexApplication", "结果码： " + resCode + "错误信息  : "
						+ resDes);
				home_handler.sendEmptyMessage(10);

			} else if (resCode == 5) {
				Log.e("SysavexApplication", "结果码： " + resCode + "错误信息  : "
						+ resDes);
				home_handler.sendEmptyMessage(11);

			} else if (resCode == 6) {
				Log.e("SysavexApplication", "结果码： " + resCode + "错误信息  : "
						+ resDes);
				home_handler.sendEmptyMessage(11);

			} else {
				// 其他结果码
				home_handler.sendEmptyMessage(6);
				Log.e("SysavexApplication", "结果码： " + resCode + "错误信息  : "
						+ resDes);
			}

		}
	};

	public IOprApduNotify getIopr() {
		return iopr;
	}

	/**
	 * 获取版本号
	 *
	 * @return 当前应用的版本号
	 */
	public static String getVersionName(Context context) {
		// Returned unchanged if the package lookup throws. A PackageInfo without a versionName
		// yields null instead.
		String version = "1.3.0";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 设置版本名
	 *
	 * @param context
	 */
	public static void setVersionName(Context context) {
		// Resolves the installed version name and passes it to the inherited static setter;
		// onCreate calls this once at start-up.
		setUnicom_VersionName(getVersionName(context));
	}
}
