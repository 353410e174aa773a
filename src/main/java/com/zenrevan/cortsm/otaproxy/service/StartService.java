/*
 * Android service that receives the "FunctionCall" intents built by OtaProxy.excute and turns each
 * one into an OtaJob on the JobManager singleton. onCreate stores the application context in a
 * static field and connects the secure-element connector; onDestroy disconnects it. Every start
 * command first copies the telephony identifiers into the DeviceInfo singleton, then reads the
 * intent extras. It reports a network failure through both the listener and a broadcast, and
 * otherwise queues the job. The service stops itself through stopIfIdle whenever a command ends
 * with no jobs queued.
 */
package com.zenrevan.cortsm.otaproxy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenrevan.cortsm.otaproxy.OtaProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.DeviceInfo;
import unnamed.JobManager;
import unnamed.Logger;
import unnamed.OtaJob;
import unnamed.OtaUtils;
import unnamed.Broadcaster;
import unnamed.SeConnector;

public class StartService extends Service {

	/**
	 * Static so other classes can reach it through getAppContext; it stays null until the first
	 * onCreate.
	 */
	private static Context appContext;

	public static Context getAppContext() {
		return StartService.appContext;
	}

	/**
	 * @Method Name : extractParams
	 * @Method description : intent에서 params 번들을 추출하여 Map을 추출한다.
	 * @param intent
	 * @return
	 */
	private static Map extractParams(Intent intent) {

		// Returns null when the intent has no "Params" bundle, and drops keys whose values are
		// null or empty.
		Map paramMap = null;

		Bundle paramBun = intent.getBundleExtra("Params");

		if (paramBun != null) {

			final Set<String> paramKeys = paramBun.keySet();
			paramMap = new HashMap(paramKeys.size());

			for (String key : paramKeys) {
				String value = paramBun.getString(key);
				if (!TextUtils.isEmpty(value))
					paramMap.put(key, value);
			}
		}

		return paramMap;
	}

	/**
	 * 등록된 Job이 없으면 서비스를 종료시킨다.
	 * 
	 * @param startId
	 *            : onStartCommand에서 전달된 start ID
	 */
	private void stopIfIdle(int startId) {
		if (!JobManager.getInstance().hasJobs()) {
			// stopSelfResult stops only if startId is the latest start request, so a newer command
			// keeps the service alive.
			this.stopSelfResult(startId);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 앱 context 생성
		appContext = this.getApplicationContext();

		// The connect result is ignored here; onStartCommand calls connect again and acts on its
		// result.
		SeConnector.getInstance(appContext).connect();
	}

	@Override
	public void onDestroy() {

		Logger.verbose("StartService", "OTA Proxy onDestroy!!");

		SeConnector.getInstance(appContext).disconnect();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId) {

		super.onStartCommand(intent, flags, startId);

		DeviceInfo deviceInfo = DeviceInfo.getInstance();

		// Identifiers are re-read on every start command, and null or empty values become ""
		// before reaching DeviceInfo. These calls need the READ_PHONE_STATE permission.
		TelephonyManager telephonyManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();
		if (TextUtils.isEmpty(deviceID))
			deviceID = "";

		Logger.debug("StartService", "deviceID = " + deviceID);
		deviceInfo.setImei(deviceID);

		telephonyManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mobNo = null;

		if (TextUtils.isEmpty(telephonyManager.getLine1Number()))
			mobNo = "";
		else
			mobNo = telephonyManager.getLine1Number();

		Logger.debug("StartService", "MSISDN = " + mobNo);
		deviceInfo.setMsisdn(mobNo);

		String imsi = null;
		if (TextUtils.isEmpty(telephonyManager.getSubscriberId()))
			imsi = "";
		else
			imsi = telephonyManager.getSubscriberId();
		Logger.debug("StartService", "imsi = " + imsi);
		deviceInfo.setImsi(imsi);
		
		int phoneType = telephonyManager.getPhoneType();		
		String phoneTypeStr = null;
		
		// Only GSM and CDMA get a label; any other phone type, for example PHONE_TYPE_SIP, passes
		// null to setRegion.
		switch (phoneType) {
		
			case TelephonyManager.PHONE_TYPE_GSM: 
				phoneTypeStr = "GSM";  
				break;
				
			case TelephonyManager.PHONE_TYPE_CDMA: 
				phoneTypeStr = "CDMA";
				break;
				
			default: 
				phoneTypeStr = null; 
				break;
		}
		
		Logger.debug("StartService", "RADIO TYPE = " + phoneTypeStr);
		
		deviceInfo.setRegion(phoneTypeStr);

		String carrier = telephonyManager.getNetworkOperatorName();
		Logger.debug("StartService", "MNO = " + carrier);
		deviceInfo.setCarrier(carrier);

		final String intentAction = intent.getAction();
		Logger.verbose("StartService", "intentAction = " + intentAction);
		
		// Any non-empty action is accepted here, not just "FunctionCall"; an intent with no action
		// skips straight to stopIfIdle.
		if (!TextUtils.isEmpty(intentAction)) {

			String action = intent.getStringExtra("Action");


			String itemTID = intent.getStringExtra("TID");
			// A missing or empty TID is replaced by a generated transaction id, so every queued
			// job has one.
			if (TextUtils.isEmpty(itemTID))
				itemTID = OtaUtils.generateTransactionId();

			String itemServiceID = intent.getStringExtra("ServiceID");
			String itemServiceQualifier = intent
					.getStringExtra("ServiceQualifier");
			String itemServiceVersion = intent
					.getStringExtra("ServiceVersion");
			String itemServerURL = intent.getStringExtra("ServerUrl");
			String itemBroadcastAction = intent
					.getStringExtra("BroadcastAction");

			boolean acceptForce = intent.getBooleanExtra("RegisterForce",
					false);

			final Map paramMap = extractParams(intent);
			// The processing mode is always "pull" for jobs queued from this path.
			final String itemProcessingMode = "pull";

			Logger.debug("StartService", "onStartCommand act = " + action);
			Logger.debug("StartService", "onStartCommand tid = " + itemTID);
			Logger.debug("StartService", "onStartCommand mode = "
					+ itemProcessingMode);
			Logger.debug("StartService", "onStartCommand serviceID = "
					+ itemServiceID);
			Logger.debug("StartService", "onStartCommand serviceVersion = "
					+ itemServiceVersion);
			Logger.debug("StartService", "onStartCommand serviceQualifier = "
					+ itemServiceQualifier);
			Logger.debug("StartService", "onStartCommand serverUrl = "
					+ itemServerURL);
			Logger.debug("StartService", "onStartCommand registerForce = "
					+ acceptForce);
			Logger.debug("StartService", "onStartCommand broadcastAction = "
					+ itemBroadcastAction);
			Logger.debug("StartService", "onStartCommand paramMap = "
					+ paramMap);

			// The network check comes before the action check, so even an intent with no Action
			// extra reports RESULT_FAIL_BY_NETWORK by listener and broadcast when offline.
			if (OtaUtils.isNetworkConnected() == false) {

				Logger.debug("StartService",
						"Network is currently unavailable!");

				OtaUtils.notifyReceivedMessage(itemServiceID,
						OtaProxy.RESULT_FAIL_BY_NETWORK);

				Broadcaster.getInstance(this).sendResultBroadcast(itemBroadcastAction,
						OtaProxy.RESULT_FAIL_BY_NETWORK, itemServiceID,
						itemServiceVersion, itemServiceQualifier);

				stopIfIdle(startId);

				return START_NOT_STICKY;
			}

			// An empty Action extra ends the command with no notification or broadcast.
			if (TextUtils.isEmpty(action)) {

				stopIfIdle(startId);
				return START_NOT_STICKY;
			}

			if (!SeConnector.getInstance(appContext).connect()) {

				// When the secure element cannot connect, an "OtaProxyInit" job with all other
				// fields null is added before the requested job.
				JobManager.getInstance()
						.addJob(new OtaJob("OtaProxyInit",
										null, null, null, null, null,
										null, null, null, null));
			}

			// "SEActivation" only logs and falls through to stopIfIdle, so no job is queued for
			// it.
			if (action.equals("SEActivation")) {

				Logger.debug("StartService", "unsupported Store Reg ID");

			} else {

				JobManager.getInstance().addJob(new OtaJob(action,
						itemServiceID, null, itemTID,
						itemProcessingMode, itemServiceQualifier,
						itemServiceVersion, itemServerURL,
						itemBroadcastAction, paramMap));

				// This returns without calling stopIfIdle, because the job just added keeps the
				// service running.
				return START_NOT_STICKY;
			}
		}

		stopIfIdle(startId);

		// START_NOT_STICKY means the system does not recreate the service to redeliver this intent
		// if the process is killed.
		return START_NOT_STICKY;
	}
}
