/*
 * Builds and posts a status-bar notification whose tap opens a screen chosen by message type k,
 * the stored login state and the content type. Types 100, 200 and 300 open a web page or a message
 * detail, 400 opens a recharge result and 600 the message list. While logged out, every type goes
 * to WelcomeActivity with message_need_login set. Each post gets its own data URI, request code
 * and id, so earlier notifications stay in place.
 */
package com.unicom.wopay.sys.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.WelcomeActivity;
import com.unicom.wopay.me.ui.MessageActivity;
import com.unicom.wopay.me.ui.MessageContentActivity;
import com.unicom.wopay.me.ui.MessageWebActivity;
import com.unicom.wopay.recharge.ui.RechargeCardFailActivity;
import com.unicom.wopay.recharge.ui.RechargeCardSuccessActivity;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.wallet.model.bean.TS02Bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 消息通知类
 * 
 */
public class MyNotifier {
	/**
	 * Read again from shared preferences on every notify; 0 is taken as logged out.
	 */
	private int LoginStatus = 0;
	private Context context;
	private NotificationManager notificationManager;
	/**
	 * Static and shared by all instances; it supplies the notification ids.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private MySharedPreferences mySharedPrefs;

	public MyNotifier(Context context) {
		this.context = context;
		mySharedPrefs = new MySharedPreferences(context);
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@SuppressLint("NewApi")
	public void notify(String title, String message,
			String k, String curl,String contenttype,String address) {
	
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_notification;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = message;
		// ARGB with full alpha; the LED stays on for 3000 ms.
		notification.ledARGB = 0xffffff00;
		notification.ledOnMS = 3000;
		RemoteViews contentView =new RemoteViews(context.getPackageName(), R.layout.notify_view);
		contentView.setImageViewResource(R.id.notify_imageView1,R.drawable.icon_notification);
		notification.tickerView = contentView;
		notification.contentView = contentView;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		MyLog.e("notify", "title === "+title);
		MyLog.e("notify", "message === "+message);
		MyLog.e("notify", "k === "+k);
		MyLog.e("notify", "curl === "+curl);
		MyLog.e("notify", "contenttype==="+contenttype);
		MyLog.e("notify", "address==="+address);
		LoginStatus = mySharedPrefs.getLoginState();
		Intent intent = new Intent();
		MyLog.e("notify", "MyApplication.isStart--------------"+ MyApplication.isStart);
		MyLog.e("notify", "MyApplication.isClickHome---------------"+ MyApplication.isClickHome);
		MyLog.e("notify", "loginstatus is ............" + LoginStatus);
		
		// An empty k, or any value not handled below, leaves the intent without a target class.
		if (!TextUtils.isEmpty(k)) {
			if (k.equals("100") || k.equals("200")
					|| k.equals("300")) {
				// When not logged in, every type first goes through WelcomeActivity with
				// message_need_login=true and the same extras.
				if (LoginStatus == 0) {
					intent.putExtra("message_need_login", true);
					// address and contenttype must not be null references; the text "null" marks a
					// missing value.
					if (address.equals("null")) {
						MyLog.e("poll", "....................address is null..................");
					}
					if (contenttype.equals("null")) {
						MyLog.e("poll", "....................contenttype is null..................");
					}
					// The web branch runs only when an address is given and contenttype is "1".
					// For example, k "200" with contenttype "1" opens the address under the fixed
					// title 活动促销 (promotions).
					if (!address.equals("null") && contenttype.equals("1")) {
						MyLog.e("notify", "run web.....");
						intent.putExtra("url", address);
						TS02Bean bean = new TS02Bean();
						String webtitle = title;
						// The given title is replaced by a fixed label for each type: bill notice,
						// promotions or system message.
						if (k.equals("100")) {
							webtitle = "账单通知";
						}
						if (k.equals("200")) {
							webtitle = "活动促销";
						}
						if (k.equals("300")) {
							webtitle = "系统消息";
						}
						bean.set_201103(webtitle);
						bean.set_201118(address);
						intent.putExtra("bean", bean);

					} else {

						// The content branch stamps the current time as 14 digits in
						// yyyyMMddHHmmss format.
						intent.putExtra("curl", curl);
						TS02Bean bean = new TS02Bean();
						bean.set_201103(title);
						bean.set_201105(k);
						bean.set_201104(message);

						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String strDate = sdf.format(date);
						MyLog.e("notify", "run android.....strDate...."
								+ strDate);
						bean.set_201109(strDate);
						intent.putExtra("bean", bean);
					}

					intent.setClass(context, WelcomeActivity.class);
				} else {
					if (!address.equals("null") && contenttype.equals("1")) {
						MyLog.e("notify", "run web.....");
						intent.putExtra("url", address);

						TS02Bean bean = new TS02Bean();
						String webtitle = title;
						if (k.equals("100")) {
							webtitle = "账单通知";
						}
						if (k.equals("200")) {
							webtitle = "活动促销";
						}
						if (k.equals("300")) {
							webtitle = "系统消息";
						}
						bean.set_201103(webtitle);
						bean.set_201105(k);
						bean.set_201118(address);
						// Putting the bean through a Bundle stores it under the same "bean" key as
						// putExtra does.
						Bundle extras = new Bundle();
						extras.putSerializable("bean", bean);
						intent.putExtras(extras);

						intent
								.setClass(context, MessageWebActivity.class);
					} else {
						MyLog.e("notify", "run android.....");
						intent.putExtra("curl", curl);
						TS02Bean bean = new TS02Bean();
						bean.set_201103(title);
						bean.set_201105(k);
						bean.set_201104(message);

						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String strDate = sdf.format(date);
						MyLog.e("notify", "run android.....strDate...."
								+ strDate);
						bean.set_201109(strDate);

						// 创建Bundle 对象
						Bundle extras = new Bundle();
						// 把可序列化的bean 对象添加到 bundle 中
						extras.putSerializable("bean", bean);
						intent.putExtras(extras);
						intent
								.setClass(context, MessageContentActivity.class);
					}

				}
			} else if (k.equals("400")) {
				if (LoginStatus == 0) {
					intent.putExtra("message_need_login", true);
					intent.setClass(context, WelcomeActivity.class);
				} else {
					intent.putExtra("rechargeResult", message);
					// The screen is chosen by whether the result text contains 成功 (success).
					if (message.contains("成功")) {
						intent.setClass(context,
								RechargeCardSuccessActivity.class);
					} else {
						// CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, which
						// is added below.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.setClass(context,
								RechargeCardFailActivity.class);
					}
				}
			} else if (k.equals("600")) {
				if (LoginStatus == 0) {
					intent.putExtra("message_need_login", true);
					intent.setClass(context, WelcomeActivity.class);
				} else {
					intent.setClass(context, MessageActivity.class);
				}
			}
		}

		// A unique data URI makes each intent different under Intent.filterEquals, so
		// FLAG_UPDATE_CURRENT cannot overwrite the extras of another pending notification.
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The request code falls in 0 to 99.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				new Random().nextInt(100), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title,
				message, contentIntent);
		notification.contentView.setImageViewResource(android.R.id.icon,
				R.drawable.ic_launcher);
		// A random id posts each notification separately; a repeated id would replace the earlier
		// one.
		int notifyId = random.nextInt();
		this.notificationManager.notify(notifyId, notification);
	}
}
