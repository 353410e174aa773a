/*
 * Checks a server for a newer app version and, if there is one, downloads and installs the
 * package. A caller first calls startUpdateVersion to record the local version and whether
 * messages should be shown. The BB04 request stores the server reply in a static map and version
 * name, and the main-thread handler then runs checkUpdateVersion. That method compares the dotted
 * versions, builds the package URL from the map, and opens a notice dialog whose download button
 * opens a progress dialog and starts downloadApk on a shared thread pool. Progress messages return
 * to a UI-thread handler, which installs the file once progress reaches the bar's maximum; a
 * mandatory flag in the map makes declining or installing close the main activity.
 */
package com.unicom.wopay.me.bean;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.MainActivity;
import com.unicom.wopay.main.view.diy.RoundProgressBar;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.download.DownloadProgressListener;
import com.unicom.wopay.utils.download.FileDownloader;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * Support version
 *
 */
public class VersionBean {
	private static final String TAG = VersionBean.class.getSimpleName();

	private final static int BB04_SUCCESS = 1;
	private final static int DOWNLOAD_FAIL = 2;
	private final static int DOWNLOAD_SUCCESS = 3;
	
	public final static String TABLE_TB_VERSION = "tb_version";
	private final static int DOWNLOADING = 1;
	private final static int DOWNLOAD_FALURE = -1;
	
	/**
	 * First result row of the BB04 reply. It is static, so every instance shares it.
	 * checkUpdateVersion and installUpdate read the download base, message and mandatory flag from
	 * it, so it must be set before either runs.
	 */
	private static HashMap<String, String> map;
	
	private static String localVersionName;
	/**
	 * Query the latest version of the background service version
	 */
	private static String serviceVersionName;
	/**
	 * Set by downloadApk from the URL's last path segment, and read by installUpdate to find the
	 * saved file under the app's files directory.
	 */
	private String mApkName;
	
	// 核心线程5个，最多10个线程，等待队列容量10
	private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
			5, 10, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10));

	private RoundProgressBar pBar;
	private MyAlertDialog downloadDialog;
	private TextView mPBarTitle;

	/**
	 * Interruption flag
	 */
	private boolean interceptFlag;
	private boolean isForground;

	private Context context;
	/**
	 * Refresh interface
	 */
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created this object, because the Handler was built
		// without an explicit looper, so checkUpdateVersion and its dialogs run there. BB04
		// reaches this case through BB04_SUCCESS after storing serviceVersionName and map.
		public void handleMessage(Message msg) {
			if (BB04_SUCCESS == msg.what) {
				checkUpdateVersion();
			} else if (DOWNLOAD_FAIL == msg.what) {
				showToast("下载软件包异常");
			} else if (DOWNLOAD_SUCCESS == msg.what) {
				downloadDialog.dismiss();
				installUpdate();
			}
		}
	};

	/**
	 * Check the update request
	 * 
	 * @param context
	 */
	public VersionBean(Context context) {
		this.context = context;
	}

	/**
	 * Records the local version name and whether the check runs in the foreground
	 * 
	 * @param version
	 *            Version name
	 */
	public void startUpdateVersion(String version, boolean forground) {
		// Marks a version download as in progress; downloadApk's handler clears the flag when the
		// download completes or fails.
		MyApplication.isVersionDownload=true;
		localVersionName = version;
		isForground = forground;
	}

	/**
	 * Go to the server version number
	 */
	private void BB04() {
		// The loading dialog appears only in foreground mode; both response paths close it before
		// showing any toast.
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_BB04(context);
		String word = RequestXmlBuild.getXML_BB04(context);

		XMLHttpClient req = new XMLHttpClient(context, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean=ResponceXmlAnalyze.analyzeXml(response);
						closeLoadingDialog();
						// Replies are rejected in this order: no parsed bean, a result code other
						// than "0" (showing the server's reason when it gives one), then an empty
						// result list. Each case shows a toast and stops.
						if(bean==null){
							showToast("服务器无响应.");
							return;
						}else if(!bean.getResultcode().equals("0")){
							String msg="服务器返回数据异常";
							if(!TextUtils.isEmpty(bean.getReason())){
								msg=bean.getReason();
							}
							showToast(msg);
							return;
						}else if(bean.getResults()==null || bean.getResults().size()==0){
							showToast("服务器未返回数据");
							return;
						}else {
							if (bean.getResultcode().equals("0")
									&& bean.getResults() != null
									&& bean.getResults().size() > 0) {
								String versionInfo;
								// Only the first result row is kept. The value under key "201104"
								// becomes the server version name, and a missing or empty value
								// stops here.
								map = bean.getResults().get(0);
								versionInfo = map.get("201104");
								if (versionInfo == null
										|| "".equals(versionInfo)) {
									showToast("解析服务器版本号失败");
									return;
								} else {
									serviceVersionName = versionInfo;
									// The comparison is handed to the handler rather than run
									// inline, so checkUpdateVersion and its dialogs run on the
									// handler's thread instead of inside the response callback.
									handler.sendEmptyMessage(BB04_SUCCESS);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						// The Volley error text is mapped to a user message through the HTTP state
						// table before being shown.
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						showToast(errorMsg);
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	/**
	 * Check whether the update
	 */
	private void checkUpdateVersion() {
		// Server version number
		String strServiceVersionName = serviceVersionName.replace(".", "");
		// Local version number
		String strLocalVersionName = localVersionName.replace(".", "");

		// The dot-stripped numbers are only logged; the decision below uses compareVersionName on
		// the dotted strings. For example, "3.1.0" becomes 310. parseInt throws
		// NumberFormatException if either stripped string contains a non-digit.
		int intServiceVersionName = Integer.parseInt(strServiceVersionName);
		int intLocalVersionName = Integer.parseInt(strLocalVersionName);
		MyLog.e(TAG, "intServiceVersionName=" + intServiceVersionName);
		MyLog.e(TAG, "intLocalVersionName=" + intLocalVersionName);

		if (compareVersionName(serviceVersionName, localVersionName) > 0) {
			// The package URL is the map's base under key "201107", plus "wopay-", the
			// dot-stripped server version and ".apk"; server version "3.1.0" gives base +
			// "wopay-310.apk". The update is mandatory only when key "201110" holds exactly "m".
			String apkUrl = map.get("201107").toString()
					+ "wopay-" + strServiceVersionName + ".apk";
			String updateMessage = map.get("201114")
					.toString();
			boolean isMandatory = false;
			if (map.get("201110") != null
					&& "m".equals(map.get("201110"))) {
				isMandatory = true;
			}
			showNoticeDialog(isMandatory, updateMessage, apkUrl);
			return;
		}else{
			// When the installed version is current, the notice appears only in foreground mode; a
			// background check ends silently.
			if(isForground){
				new MyAlertDialog.Builder(this.context)
				.setTitle("温馨提示")
				.setMessage("当前为最新版本")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		}
	}

	/**
	 * Compares dotted versions part by part as integers, padding the shorter one with zeros, and
	 * returns -1, 0 or 1. For example, "2.10" vs "2.9" differs at index 1 with 10 > 9, so it
	 * returns 1; "1.2" vs "1.2.0" returns 0. A non-numeric part throws NumberFormatException.
	 */
	private static int compareVersionName(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Prompt update
	 * 
	 * @param updateMessage
	 *            The update information
	 * @param apkUrl
	 *            Download link
	 */
	private void showNoticeDialog(final boolean isMandatory,
			String updateMessage, final String apkUrl) {
		MyLog.e(TAG, "isMandatory=" + isMandatory);
		MyLog.e(TAG, "updateMessage=" + updateMessage);
		MyLog.e(TAG, "apkUrl=" + apkUrl);

		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMessage);

		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog(apkUrl);
			}
		});
		// For a mandatory update the negative button exits instead of postponing. It closes all
		// activities through the application's manager and finishes the main activity, but only
		// when the context is MainActivity; otherwise it just closes the dialog.
		builder.setNegativeButton(isMandatory ? "退出" : "以后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Force upgrade
						if (isMandatory && context instanceof MainActivity) {
							MyApplication.myApp.exitActManager();
							((MainActivity) context).finish();
						}

					}
				});
		builder.create().show();
	}

	/**
	 * Prompt update process pop
	 * 
	 * @param apkUrl
	 *            Download link
	 */
	private void showDownloadDialog(String apkUrl) {
		MyAlertDialog.Builder downloadBuilder = new MyAlertDialog.Builder(context);
		downloadBuilder
				.setTitle(context.getResources().getString(
						R.string.wopay_me_more_version_version_update));

		// The inflated layout supplies the bar and title that downloadApk's handler updates. They
		// are assigned before downloadApk starts, so the worker can set the bar's maximum.
		View v = LayoutInflater.from(context).inflate(R.layout.wopay_progress,
				null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pBar = (RoundProgressBar) v
				.findViewById(R.id.progressBar);
		mPBarTitle = (TextView) v
				.findViewById(R.id.wopay_progressBar_title);
		downloadBuilder.setContentView(v);
		downloadDialog = downloadBuilder.create();
		downloadDialog.show();

		downloadApk(apkUrl);
	}

	/**
	 * Installation
	 */
	private void installUpdate() {
		// The path is rebuilt the same way downloadApk chose its save directory, so mApkName must
		// already be set.
		String APP_ROOT = context.getFilesDir().getAbsolutePath() + File.separator;
		File apkFile = new File(APP_ROOT + mApkName);
		// 安装包存于应用私有目录，其他应用不可改写；仅开放读取供系统安装程序使用
		apkFile.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		//强制安装退出应用
		boolean isMandatory = false;
		if (map.get("201110") != null
				&& "m".equals(map.get("201110"))) {
			isMandatory = true;
		}
		// After the installer is launched, a mandatory update also closes the app, matching the
		// exit path of the notice dialog.
		if (isMandatory && context instanceof MainActivity) {
			MyApplication.myApp.exitActManager();
			((MainActivity) context).finish();
		}		
	}

	/**
	 * File name
	 * 
	 * @param apkUrl
	 *            Download link
	 * @return File name after the last "/", or an empty string
	 */
	private String getApkName(String apkUrl) {
		// Returns everything after the last slash, so "a/b/wopay-310.apk" gives "wopay-310.apk"; a
		// URL with no slash gives an empty name.
		int endIndex = apkUrl.lastIndexOf("/");
		String apkName = "";
		if (endIndex != -1) {
			apkName = apkUrl.substring(endIndex + 1);
		}
		return apkName;
	}

	LoadingDialog loadDialog = null;

	private void showToast(String str) {
		// Toasts are suppressed in background mode, so a check started with forground false shows
		// nothing for its errors.
		if (isForground) {
			MyToastHelper.makeText(context, str, MyToastHelper.LENGTH_LONG)
					.setAnimation(R.style.toast_anim).show();
		}
	}

	private void showLoadingDialog() {
		if (isForground) {
			// Created once and reused on later requests; neither the back key nor an outside touch
			// can cancel it.
			if (loadDialog == null) {
				loadDialog = new LoadingDialog(context);
				loadDialog.setCancelable(false);
				loadDialog.setCanceledOnTouchOutside(false);
				loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
			loadDialog.show();
		}
	}

	private void closeLoadingDialog() {
		// Does nothing when no dialog was ever created, as in background mode.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * Download apk
	 * 
	 * @param apkUrl
	 *            Download link
	 */
	private void downloadApk(final String apkUrl) {
		mApkName = getApkName(apkUrl);
		final String APP_ROOT = context.getFilesDir().getAbsolutePath() + File.separator;
		// This local handler, created on the calling thread, receives the worker's progress and
		// failure messages; inside this method it shadows the handler field.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOADING:
					int size = msg.getData().getInt("size");
					pBar.setProgress(size);

					// Completion is detected when progress reaches the bar's maximum, which the
					// worker set from the file size. The flag is then cleared and installation
					// starts.
					if (pBar.getProgress() == pBar.getMax()) {
						MyLog.e(TAG, "Download finished.");
						mPBarTitle
								.setText(context
										.getResources()
										.getString(
												R.string.wopay_me_more_version_downloaded));
						downloadDialog.dismiss();
						MyApplication.isVersionDownload = false;
						installUpdate();
					}
					break;
				// The worker's catch block posts what = -1, which matches this case.
				case DOWNLOAD_FALURE:
					MyApplication.isVersionDownload = false;
					downloadDialog.dismiss();
					showToast("下载软件包异常");
					break;
				default:
					break;
				}

			}
		};
		threadPoolExecutor.execute(new Runnable() {
			private File apkFile;

			@Override
			public void run() {
				try {
					// FileDownloader is given the files directory and the number 5. Its file size
					// sets the bar's maximum before the download starts, and each size callback is
					// posted as a DOWNLOADING message carrying that size.
					FileDownloader fileDownloader = new FileDownloader(
							context, apkUrl, APP_ROOT, 5);
					apkFile = fileDownloader.getApkFile();
					pBar.setMax(fileDownloader.getFileSize());
					fileDownloader
							.download(new DownloadProgressListener() {

								@Override
								public void onDownloadSize(int size) {
									Message msg = new Message();
									msg.what = DOWNLOADING;
									msg.getData().putInt("size", size);
									handler.sendMessage(msg);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from setup or download becomes a failure message, which clears
					// the download flag and closes the dialog.
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		});
	}

}
