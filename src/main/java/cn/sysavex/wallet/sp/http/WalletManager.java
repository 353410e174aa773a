/*
 * Checks whether a package is installed and fetches the wallet download URL. getDownLoadWalletURL
 * runs on a new thread that checks connectivity through the shared SPApplication.network and sends
 * a CheckUpdateWalletRq through its GateWay. Each outcome reaches the WalletUpdateListener inside
 * a Runnable passed to Utils.makeLooperThread, so the listener is not called directly from the
 * worker thread.
 */
package cn.sysavex.wallet.sp.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.sysavex.wallet.sp.SPApplication;
import cn.sysavex.wallet.sp.util.DeviceInfo;
import cn.sysavex.wallet.sp.util.Utils;

import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;

/**
 * Described ： 钱包管理<br>
 *
 */
public class WalletManager {
	/**
	 * Kept so the worker thread can build a DeviceInfo to read the IMEI.
	 */
	private Context context;
    public final static int NO_UPDATE=0;
    public final static int OPTIONAL_UPDATE=1;
    public final static int MANDATORY_UPDATE=2;
    /**
     * Fixed wallet id sent with every update check.
     */
    private static final String WALLETID= "000001";
    private static final String TAG="WalletManager";
    
	public WalletManager(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * 判断钱包是否安装
	 *@param context
	 *@param packageName
	 *@return boolean true: installed false: 未安装
	 *
	 */
		public static boolean isWalletInstalled(Context context,String packageName){
			PackageInfo pi = null;
			try {
			     PackageManager pm = context.getPackageManager();  
			     // getPackageInfo throws NameNotFoundException for an absent package, which
			     // returns false before the null check is reached.
			     pi = pm.getPackageInfo(packageName, 0); 
			} catch (PackageManager.NameNotFoundException e) {
			    Log.d(TAG, "wallet not installed>>>>");
				e.printStackTrace();
				return false;
			}  
			if(pi==null){
				Log.d(TAG, "wallet not installed>>>>");
	            return false;
			}else{
				Log.d(TAG, "wallet is installed>>>>");
	            return true;	
			}
			 
	}
		
	/**
	 * 获取钱包下载地址
	 *@param listener
	 *
	 */
	public void getDownLoadWalletURL(final WalletUpdateListener listener){
		new Thread(new Runnable() {
				@Override
				public void run() {
					final char updateUrl[]=new char[255];
					// Checking connectivity first skips building the request when offline. The
					// listener then gets onNoNetwork, the same callback a NoNetworkException from
					// the gateway produces below.
					if (!SPApplication.network.isNetworkAvailable()) {
						Utils.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, ">>>>>>>>>NoNetWork1");
								listener.onNoNetwork();
							}
						});
						return;
					}
					DeviceInfo deviceInfo=new DeviceInfo(context);
					// The request carries the fixed wallet id, version "1.0.0" and the device
					// IMEI.
					CheckUpdateWalletRq rq=new CheckUpdateWalletRq(WALLETID,"1.0.0",deviceInfo.getIMEI());
					CheckUpdateWalletRs rs;
					GateWay walletGateWay=SPApplication.network.getWalletGateWay();
					try {
						rs = walletGateWay.checkUpdateWallet(rq);
					} catch (NoNetworkException e) {
						e.printStackTrace();
						Utils.makeLooperThread(new Runnable() {

							@Override
							public void run() {
								Log.d(TAG, ">>>>>>>>>NoNetWork2");
								listener.onNoNetwork();
							}
						});
						return;
					} catch (NoResponseException e) {
						e.printStackTrace();
						Utils.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								listener.onNoResponse();
							}
						});
						return;
					} catch (final ResNotOKException e) {
						e.printStackTrace();
						Utils.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								listener.onFailed(e.getCode(),e.getMessage());
							}
						});
						return;
					}
					//请求成功
					if(rs!=null){
						char[] url=rs.getAppDownloadUrl().toCharArray();
						// Copies at most 255 chars into the buffer, and a 40-char URL leaves 215
						// NUL chars for trim() to strip. The full URL is passed on below.
						System.arraycopy(url, 0, updateUrl, 0, Math.min(url.length, updateUrl.length));
					}
					// When there is a reply, its URL is used as is. When there is none, updateUrl
					// still holds 255 NUL chars, which trim() removes, so the listener receives an
					// empty string.
					final String downloadUrl=(rs!=null)?rs.getAppDownloadUrl().trim():(new String(updateUrl)).trim();
					Log.d(TAG, "URL>>>>>>>>>>>>>"+downloadUrl);
					Utils.makeLooperThread(new Runnable() {
						@Override
						public void run() {
							 listener.downloadWallet(downloadUrl);
						}
					});

				}
		}).start();
		
	}
	

}
