/*
 * Polls a server for push data and shows what it returns. Each start command posts a heartbeat
 * request on a worker thread, parses the XML reply into a new MessageParse, and hands that object
 * to a main-thread Handler. The handler uses the reply's tactics to reschedule this service with a
 * repeating AlarmManager alarm. It shows the reply's messages as notifications or, for two message
 * types, as dialogs on the top activity. Each reschedule flips the shared tag field, which becomes
 * the "isSys" extra and so decides whether alarm-driven starts send "heartsys" or "heartbeat".
 */
package com.unicom.wopay.sys.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.MeMainActivity;
import com.unicom.wopay.sys.engine.BaseParse;
import com.unicom.wopay.sys.engine.MessageParse;
import com.unicom.wopay.sys.engine.MyMessage;
import com.unicom.wopay.sys.engine.MyNotifier;
import com.unicom.wopay.sys.engine.Tactic;
import com.unicom.wopay.sys.engine.Time;
import com.unicom.wopay.sys.engine.XmlException;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.ThreadUtil;
import com.unicom.wopay.wallet.view.WalletMainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class PollingService extends Service {
	private static final String TAG = DaemonServices.class.getSimpleName();
	/**
	 * The three negative codes are the Handler's message types. TACTICS and MESSAGES carry a
	 * MessageParse in msg.obj, SHOW_DIALOG carries a single MyMessage.
	 */
	private static final int SHOW_DIALOG = -333;
	private static final int TACTICS = -222;
	private static final int MESSAGES = -111;
	/**
	 * Every alarm intent uses this action with request code 0 and FLAG_UPDATE_CURRENT, so each
	 * reschedule updates the same PendingIntent's extras, and setRepeating replaces the alarm set
	 * before.
	 */
	private static final String ACTION = "com.unicom.wopa.service.PollingService";
	NotificationManager noti;
	/**
	 * Last reply installed by the handler on the main thread; inittactics reads it, initmessages
	 * copies it before going off-thread.
	 */
	private MessageParse messageParse;
	private MySharedPreferences sharedPrefs;
	/**
	 * Starts false, so the first reschedule sends isSys=true.
	 */
	boolean tag;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Built when the service is constructed on the main thread, so handleMessage, and the dialog
	 * it shows, run on that thread even when posted from workers.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TACTICS:
				messageParse = (MessageParse) msg.obj;
				inittactics();
				break;
			case MESSAGES:
				messageParse = (MessageParse) msg.obj;
				initmessages();
				break;
			case SHOW_DIALOG:
				MyMessage myM = (MyMessage) msg.obj;
				MyLog.e("sys_msg","topactivity is === "+(MyApplication.topActivity != null
						? MyApplication.topActivity.getClass().getName() : null));
				// With no top activity, or one of a type not listed below, the dialog message is
				// dropped.
				if(MyApplication.topActivity != null){
					// 是基本网络视图，即除 去钱包主视图和个人主视图两个
					if (MyApplication.topActivity instanceof BaseActivity)
						((BaseActivity) MyApplication.topActivity).showDialogRemind(myM.getMs(),
								myM.getT(), false, false);
					else if (MyApplication.topActivity instanceof WalletMainActivity)
						((WalletMainActivity) MyApplication.topActivity).showDialogRemind(myM.getMs(),
								myM.getT(), false, false);
					else if (MyApplication.topActivity instanceof MeMainActivity)
						((MeMainActivity) MyApplication.topActivity).showDialogRemind(myM.getMs(),
								myM.getT(), false, false);
					else if (MyApplication.topActivity instanceof WalletMainActivity)
						((WalletMainActivity) MyApplication.topActivity).showDialogRemind(myM.getMs(),
								myM.getT(), false, false);
				}
				break;
			}
		}

		// Uses the first tactic whose type equals Constants.tactic. For ALL, it finds the window
		// "a-b" holding the current hour (both ends inclusive) and passes its interval in minutes
		// times 60. For example, between "8-20" with interval "5" at 14 o'clock gives
		// setPollingService(300). For CZ, see below. Any parse or null failure is swallowed and
		// leaves the current alarm running.
		private void inittactics() {
			try {
				Date d = new Date();
				int hours = d.getHours();
				for (Tactic tactic : messageParse.tactics) {
					if (Constants.tactic.equals("ALL")) {
						if (tactic.getType() != null
								&& tactic.getType().equals(Constants.tactic)) {
							for (Time time : tactic.getTimes()) {
								String[] beStrings = time.getBetween().split(
										"-");
								if (beStrings != null && beStrings.length > 1) {
									if (hours >= Integer
											.parseInt(beStrings[0])
											&& hours <= Integer
													.parseInt(beStrings[1])) {
										setPollingService(Integer
												.parseInt(time.getInterval()) * 60);
										break;
									}
								}
							}
							// Stops at the first matching ALL tactic even if no window held the
							// current hour, so later tactics are not tried.
							break;
						}

					}
					if (Constants.tactic.equals("CZ")) {
						if (Constants.cztime != null) {
							if (tactic.getType() != null
									&& tactic.getType().equals(
											Constants.tactic)) {
								// Minutes since Constants.cztime; integer division floors, so 119
								// seconds counts as 1 minute.
								long cztimebet = d.getTime()
										- Constants.cztime.getTime();
								int min = (int) (cztimebet / (1000L * 60L));
								// The last Time's between value is the CZ limit in minutes. It is
								// read as a single number, not a range.
								int timebt = Integer.parseInt(tactic.getTimes()
										.get(tactic.getTimes().size() - 1)
										.getBetween());
								if (min > timebt) {
									// Past the limit, the mode returns to ALL without rescheduling
									// now; the next reply's tactics use ALL.
									Constants.tactic = "ALL";
									Constants.cztime = null;
									break;
								} else {
									// Takes the first Time whose between is at or above the
									// elapsed minutes and passes its interval unscaled as seconds.
									// For example, betweens "5","30" with intervals "10","60" at 3
									// minutes gives setPollingService(10).
									for (Time time : tactic.getTimes()) {
										if (min <= Integer.parseInt(time
												.getBetween())) {
											setPollingService(Integer
													.parseInt(time
															.getInterval()));
											break;
										}
									}
									break;
								}

							}
						}

					}

				}
			} catch (Exception e) {
			}
		}

		private void initmessages() {
			try {
				if (getApplicationContext() == null) {
					MyLog.e("poll",
							"....................context is null..................");
				}
				// Copies the field so that a later reply replacing it cannot change which list the
				// worker walks.
				final MessageParse messageParse = PollingService.this.messageParse;
				final MyNotifier notifier = new MyNotifier(
						getApplicationContext());
				ThreadUtil.getExecutorService().execute(new Runnable() {

					@Override
					public void run() {
						if (messageParse.messages != null
								&& messageParse.messages.size() != 0) {
							for (int i = 0; i < messageParse.messages.size(); i++) {
								MyMessage message = messageParse.messages
										.get(i);
								// Waits 5 seconds between messages, none before the first. This
								// runs on the worker thread, so the main thread is never blocked.
								if (i != 0) {
									try {
										Thread.sleep(1000 * 5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// Types 500 and 300 become dialogs through the main-thread
								// handler; every other type becomes a notification.
								if (!message.getTy().equals("500")
										&& !message.getTy().equals("300")) {
									notifier.notify(message.getT(),
											message.getMs(), message.getTy(),
											message.getCurl(),message.getCtype(),message.getWebaddress());
								} else {
									// A dialog message with empty text is skipped.
									if (message.getMs() != null
											&& !message.getMs().equals("")) {
										handler.sendMessage(handler.obtainMessage(
												SHOW_DIALOG, message));
									}
								}
							}
						}

					}
				});
			
			} catch (Exception e) {
			}
		}

	};

	/**
	 * Schedules repeated starts of this service on the elapsed-realtime clock, with the first one
	 * a full interval from now.
	 */
	private void setPollingService(int intervalseconds) {
		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), PollingService.class);
		if (tag){
			tag = false;
		} else {
			tag = true;
		}
		intent.putExtra("isSys", tag);
		intent.setAction(ACTION);
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtTime = SystemClock.elapsedRealtime();
		// The argument is in seconds: an ALL interval of 10 arrives as 600 and gives 600000 ms,
		// while a CZ interval of 10 arrives unscaled and gives 10000 ms.
		long repeatIntervalseconds = intervalseconds * 1000;
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				triggerAtTime + repeatIntervalseconds, repeatIntervalseconds,
				pendingIntent);
	}

	@Override
	public void onCreate() {
		MyLog.e(TAG, "onStart");
		// Created here because getPushMessage's worker reads the stored user info from it.
		sharedPrefs = new MySharedPreferences(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.e(TAG, "onStart");
		// A null intent sends no request.
		if (intent != null) {
			boolean issys = intent.getBooleanExtra("isSys", false);
			if (issys) {
				MyLog.e("pollingservice","heartsys.................");
				// Stored for extUrl, which the worker thread reads when it builds the query
				// string.
				msgType = "heartsys";
				getPushMessage("heartsys");
			} else {
				MyLog.e("pollingservice","heartbeat.................");
				msgType = "heartbeat";
				getPushMessage("heartbeat");
			}
		}
		return super.onStartCommand(intent, Service.START_STICKY,
				startId);
	}
	
	String msgType = "";
	
	/**
	 * Builds the query appended to the HEARTBEAT URL, for example "?k=heartbeat&did=<device
	 * id>&v=<version>&dtype=2&isnfc=0". k, did and v repeat values also sent in the post body.
	 */
	private String extUrl(){
		String params = "?k=";
		params += msgType;
		params += "&did=";
		params += DeviceUtils.getDeviceId(getApplicationContext());
		params += "&v=";
		params += DeviceUtils.getVersionName(getApplicationContext());
		params += "&dtype=2";
		params += "&isnfc=";
		params +="0";
		return params;
	}

	/**
	 * get pushmessage
	 */
	private void getPushMessage(final String type) {
		// The whole request, parse and dispatch run off the main thread; only the handler messages
		// return to it.
		ThreadUtil.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<BasicNameValuePair> postData = getPostData(getApplicationContext());
				MyLog.e("pollingservice","TYPE IS === "+type);
				postData.add(new BasicNameValuePair("k", type));
				postData.add(new BasicNameValuePair("did", DeviceUtils
						.getDeviceId(getApplicationContext())));
				// If the version lookup fails, only the "v" field is left out; the request still
				// goes out.
				try {
					postData.add(new BasicNameValuePair("v", DeviceUtils
							.getVersionName(getApplicationContext())));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(sharedPrefs.getUserInfo() != null){
					// "ui" is sent only when stored user info exists and its value is non-empty.
					if (!TextUtils.isEmpty(sharedPrefs.getUserInfo().get_201101()))
						postData.add(new BasicNameValuePair("ui", sharedPrefs.getUserInfo().get_201101()));
				}

				// A fresh MessageParse is made per request and passed with each handler message,
				// which installs it on the main thread, so TACTICS and MESSAGES act on that response.
				final MessageParse messageParse = new MessageParse();
				String url = RequestUrlBuild.getUrl(
						getApplicationContext(), "HEARTBEAT");
				url +=extUrl();
				MyLog.e("sys", "url======" + url);
				// Acts only on result 1 (a 200 reply that parsed) and a reply result code of "0".
				// When both lists are present, both messages go out with the same object, and the
				// handler handles tactics first.
				if (url != null
						&& !url.equals("")
						&& requestbypost(getApplicationContext(), url,
								postData, messageParse, false, null) == 1) {
					if ("0".equals(messageParse.getResultcode())) {
						if(messageParse.tactics != null
								&& messageParse.tactics.size() > 0){
							MyLog.e("pollingservice","TACTICS-TACTICS-TACTICS");
							handler.sendMessage(handler.obtainMessage(TACTICS, messageParse));
						}
						if(messageParse.messages != null
								&& messageParse.messages.size() > 0){
							MyLog.e("pollingservice","MESSAGES-MESSAGES-MESSAGES");
							handler.sendMessage(handler.obtainMessage(MESSAGES, messageParse));
						}
					}
				}

			}
		});
	}

	/**
	 * Posts form data and parses the reply into parse. Returns 4 with no network, 2 on a non-200
	 * status or any exception while sending, 3 when the XML fails to parse, and otherwise 1. With
	 * isDownload and result code "0", it also writes the reply to cacheFile.
	 */
	public static int requestbypost(Context con, String url,
			ArrayList<BasicNameValuePair> postData, BaseParse parse,
			boolean isDownload, File cacheFile) {
		// create connect
		HttpResponse response = null;
		int responseValue = 0;
		// There is no connection, access failed
		if (!AndroidTools.isNetworkConnected(con)) {
			// Returns before a client is created, so nothing needs shutting down on this path.
			return 4;
		}
		// HttpClient
		HttpPost httpPost = new HttpPost(url);
		BasicHttpParams httpParams = new BasicHttpParams();
		// connection timeout
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		// read timeout
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		DefaultHttpClient httpClients = new DefaultHttpClient(httpParams);
		// connect by cmwap
		if (isCMWAP(con)) {
			// proxy
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpClients.getParams().setParameter("http.route.default-proxy",
					proxy);
		}
		try {
			// build the param in request
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					postData, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = httpClients.execute(httpPost);
			// when there is 200 return, successful
			if (response.getStatusLine().getStatusCode() == 200) {
				responseValue = 1;
			} else {
				// On a non-200 status the request is aborted and its body is never read.
				httpPost.abort();
				responseValue = 2;
			}
		} catch (Exception e) {
			responseValue = 2;
		}

		// Only a 200 reply reaches this point; response is null after an exception, which is why
		// status 2 skips it.
		if (responseValue != 2) {
			try {
				// get the data
				HttpEntity entity = response.getEntity();
				String xml = EntityUtils.toString(entity);
				MyLog.e("pollingservice","xml is ===::::"+xml);
				// Turns the text back into ISO-8859-1 bytes and decodes them again, as GBK when
				// the XML declares that encoding and as UTF-8 otherwise. The bytes come back
				// intact only when toString decoded them as ISO-8859-1.
				if(xml.indexOf("encoding=\"GBK\"") == -1){
					try {
						xml = new String(xml.getBytes("ISO-8859-1"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					try {
						xml = new String(xml.getBytes("ISO-8859-1"), "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				parse.parseXML(xml);
				// An IOException while writing the cache still returns 1, since this line has
				// already run; one before it also leaves the earlier 1.
				responseValue = 1;
				if (isDownload
						&& "0".equals(parse.getResultcode())) {
					// save the downloaded content to the cache file
					OutputStreamWriter out = new OutputStreamWriter(
							new FileOutputStream(cacheFile));
					// Lines are written back without their line breaks.
					BufferedReader bufferReader = new BufferedReader(
							new InputStreamReader(
									new ByteArrayInputStream(xml.getBytes())));
					String str = null;
					while ((str = bufferReader.readLine()) != null) {
						out.write(str);
					}
					out.flush();
					out.close();
					bufferReader.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlException e) {
				responseValue = 3;
			}
		}
		// Runs on every path that built a client, whatever the result.
		httpClients.getConnectionManager().shutdown();
		return responseValue;
	}

	/**
	 * judge if connect by cmwap
	 * 
	 * @param context
	 * @return if use cmwap return true
	 */
	public static boolean isCMWAP(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Compares the active network's extra info with "cmwap"; any other value returns false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		String currentAPN = ni.getExtraInfo();
		if (currentAPN != null && currentAPN != ""
				&& currentAPN.equals("cmwap")) {
			return true;
		}
		return false;
	}

	/**
	 * get the post data
	 * 
	 * @return a data list
	 */
	private ArrayList<BasicNameValuePair> getPostData(Context context) {
		// Starts every request body with "t", a random integer from 0 to 999.
		ArrayList<BasicNameValuePair> po = new ArrayList<BasicNameValuePair>();
		po.add(new BasicNameValuePair("t", Integer
				.toString((int) (Math.random() * 1000))));
		return po;
	}
}
