package cn.sysavex.wallet.client.framework.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.http.WalletGateWay;
import cn.sysavex.wallet.client.framework.api.http.model.CheckHeartBeatRq;
import cn.sysavex.wallet.client.framework.api.http.model.CheckSPDeviceAppSignatureRs;
import cn.sysavex.wallet.client.framework.api.http.model.GetMyAppListRs;
import cn.sysavex.wallet.client.framework.api.http.model.MobileAuthRq;
import cn.sysavex.wallet.client.framework.api.http.model.MobileAuthRs;
import cn.sysavex.wallet.client.framework.api.http.model.RequestCustomerIdbyMobileUIDRq;
import cn.sysavex.wallet.client.framework.api.http.model.RequestCustomerIdbyMobileUIDRs;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.util.Util;
import cn.sysavex.wallet.sp.dm.DMService;
import cn.sysavex.wallet.sp.http.CheckUpdateWalletRq;
import cn.sysavex.wallet.sp.http.CheckUpdateWalletRs;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.google.gson.JsonObject;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The wallet's account and server jobs. Calls with a listener run on a worker thread and answer on
 * the main thread; a job that needs a session answers onSessionTimeOut once the session is gone.
 */
public class WalletManager {
	private static final String WALLET_ID = "000001";
	private static final String WALLET_UPDATE_ACTION = "cn.sysavex.wallet.client.framework.WALLET_UPDATE_ACTION";
	private static final String EXTRA_UPDATE_RESULT = "cn.sysavex.wallet.client.framework.EXTRA_UPDATE_RESULT";
	private static final String SP_APP_INSTALL_ACTION = "cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION";
	private static final String EXTRA_SP_APP_ID = "cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID";
	private static final String EXTRA_SP_OP_RESULT = "cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT";
	/** Result code of login for an account that is not activated yet. */
	private static final int NEED_ACTIVATION = 1103;
	/** The installer's request code; no caller's onActivityResult uses it for anything else. */
	private static final int INSTALL_REQUEST_CODE = 0;

	private WApplication app;
	private String resetCustomerId;

	public WalletManager(WApplication app) {
		this.app = app;
	}

	WalletGateWay gateway() {
		return app.getNetworkManager().getWalletGateWay();
	}

	JsonObject send(String op, Object... kv) throws Exception {
		return ServerJob.request(app, op, kv);
	}

	static String str(JsonObject o, String name) {
		return ServerJob.str(o, name);
	}

	private String iccid() {
		return new DeviceInfo(app).getICCID();
	}

	/**
	 * Looks up the SIM's customer and wallet status and keeps them in the application. A known
	 * customer whose account is not activated and whose information the payment platform lacks
	 * (customerInfoExistYN "N") must activate it on the activation page; other not activated ones
	 * are activated with the default password later (PreLoginActivity.configSIM).
	 */
	public void preConditionStart(final LauncherListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return gateway().requestCustomerIdbyMobileUID(new RequestCustomerIdbyMobileUIDRq(iccid(), "ICCID"));
			}

			void ok(Object r) {
				RequestCustomerIdbyMobileUIDRs rs = (RequestCustomerIdbyMobileUIDRs) r;
				app.setWalletStatus(rs.getWalletStatus());
				app.setCustomerInfoExistYN(rs.getCustomerInfoExistYN());
				app.setSupportModelYn(rs.getSupportModelYn());
				app.setWelcomeImageUrls(rs.getWelcomeImageUrls());
				String status = rs.getWalletStatus();
				if ("21004".equals(status)) {
					l.onLocked();
				} else if (!"21001".equals(status) && !"21005".equals(status) && "N".equals(rs.getCustomerInfoExistYN())
						&& rs.getCustomerId() != null && rs.getCustomerId().length() > 0) {
					// a customer without payment account yet sets up his Wo account himself
					l.onNeedActivate(rs.getCustomerId(), rs.getCustomerInfoExistYN());
				} else {
					l.onCompleted();
				}
			}

			void fail(int code, String msg) {
				l.onFailed(code, msg);
			}
		}.start();
	}

	public void checkWalletUpdate(final WalletUpdateListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return gateway().send("checkUpdateWallet", new CheckUpdateWalletRq(WALLET_ID, versionName(),
						new DeviceInfo(app).getIMEI()), CheckUpdateWalletRs.class);
			}

			void ok(Object r) {
				CheckUpdateWalletRs rs = (CheckUpdateWalletRs) r;
				if (rs.getUpdateType() == 2) {
					l.onMandatoryUpdate(rs.getAppDownloadUrl(), rs.getAppversionDesc(), rs.getAppVersionName());
				} else if (rs.getUpdateType() == 1) {
					l.onOptionalUpdate(rs.getAppDownloadUrl(), rs.getAppversionDesc(), rs.getAppVersionName());
				} else {
					l.onNoUpdate();
				}
			}

			void fail(int code, String msg) {
				l.onFailed(code, msg);
			}
		}.start();
	}

	private String versionName() {
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "1.3.0";
		}
	}

	/** Logs in with the encoded password; the session cookie is kept for the next calls. */
	public void login(final String customerId, final String encPwd, final LoginListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return send("login", "customerId", customerId, "password", encPwd);
			}

			void ok(Object r) {
				JsonObject rs = (JsonObject) r;
				app.setWoAccountId(str(rs, "woAccountId"));
				app.setPhoneNo(str(rs, "phoneNo"));
				app.setUserProv(str(rs, "userProv"));
				app.setUserCity(str(rs, "userCity"));
				app.setIllegalUser("Y".equals(str(rs, "illegalUserYn")));
				app.setWalletStatus(str(rs, "walletStatus"));
				l.onFinished();
			}

			void fail(int code, String msg) {
				if (code == NEED_ACTIVATION) {
					l.onActivationNeeded();
				} else {
					l.onLoginFail(code, msg);
				}
			}
		}.start();
	}

	/** Activates the Wo account with the default login password (that of the first start). */
	public void activateWoAccount(String customerId, String existYN, WoAccountActivationListener l) {
		activateWoAccount(customerId, cn.sysavex.wallet.util.Utils.encode("111111"), existYN, null, l);
	}

	public void activateWoAccount(final String customerId, final String encLoginPwd, final String existYN,
			final String encPayPwd, final WoAccountActivationListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return send("activateWoAccount", "customerId", customerId, "loginPassword", encLoginPwd,
						"payPassword", encPayPwd, "customerInfoExistYN", existYN);
			}

			void ok(Object r) {
				app.setWalletStatus("21001");
				l.onSuccess();
			}

			void fail(int code, String msg) {
				l.onFail(code, msg);
			}
		}.start();
	}

	/**
	 * The wallet management applet on the SIM: ready when it gives the mobile id; missing (to be
	 * installed over the air) when the SE answers without it.
	 */
	public void provisioningWma(final WmaStateListener l) {
		new Thread(() -> {
			String mobileId = null;
			boolean locked = false;
			boolean connected = app.getSEManager().isSEConnected();
			if (connected) {
				try {
					mobileId = app.getSEManager().getMobileId();
				} catch (SException e) {
					locked = e.getInformation() != null && e.getInformation().errCode == -14;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			final String id = mobileId;
			final boolean isLocked = locked;
			Util.makeLooperThread(() -> {
				if (!connected) {
					l.onNoSE();
				} else if (isLocked) {
					l.onWmaLocked();
				} else {
					if (id != null) {
						app.setMobileId(id);
					}
					l.onWmaState(id != null);
				}
			});
		}).start();
	}

	public void checkMobileAuth(final AuthListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				return gateway().send("mobileAuth", new MobileAuthRq(app.getMobileId(),
						Locale.getDefault().getLanguage()), MobileAuthRs.class);
			}

			void ok(Object r) {
				l.onAuthSuccess();
			}

			void fail(int code, String msg) {
				l.onAuthFail();
			}
		}.start();
	}

	/** Fetches the customer's services (kept in the local store) and the inbox. */
	public void syncData(final String provinceCd, final SyncDataListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				GetMyAppListRs rs = gateway().send("getMyAppList", null, GetMyAppListRs.class);
				app.getSpServiceManager().replaceAll(rs.getServiceList());
				app.getInBoxManager().sync();
				app.newEventCount = app.getEventManager().countNewEvents(provinceCd == null ? app.getUserProv() : provinceCd);
				writeEticket();
				return rs;
			}

			void ok(Object r) {
				l.onFinishedSync();
			}

			void fail(int code, String msg) {
				l.onFailed(code, msg);
			}
		}.start();
	}

	/**
	 * Writes the e-ticket an SP app handed over while the wallet was not logged in
	 * (RemoteWalletService.writeServiceData, then the login), as ETicketDialogActivity does when
	 * logged in; HomeActivity shows the outcome: 01 written, 02 failed, 03 applet not on the SIM.
	 */
	private void writeEticket() {
		if (app.getEticket_aid() == null) {
			return;
		}
		final SEManager se = app.getSEManager();
		final String[] status = { "02" };
		se.getCrsManager().existInCRS(new getApplicationListener() {
			public void onExist() {
				if (app.getSpServiceManager().getDatabase().getSpAppById(app.getEticket_serviceId()) == null) {
					return;
				}
				se.openSEChannel(HexString.hexStringToBytes(app.getEticket_aid()));
				byte[] r = se.transceiveAPDU(HexString.hexStringToBytes(app.getEticket_apdu()));
				se.closeSEChannel();
				status[0] = r != null && HexString.bytesToHexString(r).endsWith("9000") ? "01" : "02";
				try {
					send("recordSpOrder", "woAccountId", app.getWoAccountId(), "serviceId", app.getEticket_serviceId(),
							"orderId", app.getEticket_orderId(), "resultYn", "01".equals(status[0]) ? "Y" : "N");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void notExist() {
				status[0] = "03";
			}

			public void noSE() {
			}
		}, app.getEticket_aid());
		app.setEticket_status(status[0]);
	}

	public void refreshData(SyncDataListener l) {
		syncData(app.getUserProv(), l);
	}

	public void syncInbox(final SyncDataListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				app.getInBoxManager().sync();
				return null;
			}

			void ok(Object r) {
				l.onFinishedSync();
			}

			void fail(int code, String msg) {
				l.onFailed(code, msg);
			}
		}.start();
	}

	public boolean checkSessionAvailability() {
		return app.getNetworkManager().getCookie() != null;
	}

	public void clearSessionId() {
		app.getNetworkManager().clearCookie();
	}

	/** Downloads the new wallet; WALLET_UPDATE_ACTION tells success or "fail", then the installer opens. */
	public void requestUpdateWallet(Context context, String url) throws DiskNotReadyException {
		download(context, url, new Intent(WALLET_UPDATE_ACTION), EXTRA_UPDATE_RESULT);
	}

	/** Downloads an SP app; SP_APP_INSTALL_ACTION (with the service id) tells success or "fail". */
	public void requestInstallUpdateApp(Context context, String url, String serviceId) throws DiskNotReadyException {
		download(context, url, new Intent(SP_APP_INSTALL_ACTION).putExtra(EXTRA_SP_APP_ID, serviceId), EXTRA_SP_OP_RESULT);
	}

	private void download(final Context context, String url, final Intent result, final String extra)
			throws DiskNotReadyException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new DiskNotReadyException();
		}
		final String name = Uri.parse(url).getLastPathSegment();
		new DMService(app, url, name, "", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				boolean ok = msg.arg1 == DMService.DOWNLOAD_COMPLETE;
				app.sendBroadcast(result.putExtra(extra, ok ? "success" : "fail"));
				if (ok) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(new File(app.getExternalFilesDir(null), name)),
							"application/vnd.android.package-archive");
					if (context instanceof Activity) { // its onActivityResult learns the installer is done
						((Activity) context).startActivityForResult(install, INSTALL_REQUEST_CODE);
					} else {
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}
				}
			}
		}).start();
	}

	/**
	 * Starts the installed SP app's activity (activityName: ".X" after the package, or a full name),
	 * also for a service the wallet does not record yet: the intro screens record it after the start.
	 */
	public void executeApp(SpService sp, String activityName) throws SpNotInstalledException, SpNotRegisteredException {
		String pkg = sp.getAppPackageName();
		try {
			app.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new SpNotInstalledException(pkg);
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkg, activityName.startsWith(".") ? pkg + activityName : activityName));
		intent.putExtra("AppID", sp.getServiceId());
		intent.putExtra("AID", sp.getAppletAid());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);
	}

	/** The e-ticket messages an SP app handed over (RemoteWalletService.writeServiceData). */
	public Map<String, Object> getEticketData() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("eticket_aid", app.getEticket_aid());
		m.put("eticket_serviceId", app.getEticket_serviceId());
		m.put("eticket_apdu", app.getEticket_apdu());
		m.put("eticket_successMsg", app.getEticket_successMsg());
		m.put("eticket_failMsg", app.getEticket_failMsg());
		m.put("eticket_orderId", app.getEticket_orderId());
		return m;
	}

	/** Blocking: "true" while the server keeps the session. */
	public String checkHeartBeat() {
		try {
			gateway().send("checkHeartBeat", new CheckHeartBeatRq(), JsonObject.class);
			return "true";
		} catch (Exception e) {
			return "false";
		}
	}

	/** Blocking: whether the SP app's signing certificate (SHA-1 hex) is the one registered for the service. */
	public Map<String, Object> checkSPDeviceAppSignature(String serviceId, String sha1Hex) {
		Map<String, Object> m = new HashMap<String, Object>();
		try {
			Map<String, String> rq = new HashMap<String, String>();
			rq.put("serviceId", serviceId);
			rq.put("signature", sha1Hex);
			CheckSPDeviceAppSignatureRs rs = gateway().send("checkSPDeviceAppSignature", rq,
					CheckSPDeviceAppSignatureRs.class);
			m.put("CHECKPERMISSIONRESULT", Boolean.TRUE);
			m.put("AID", rs.getAppletAid());
		} catch (Exception e) {
			m.put("CHECKPERMISSIONRESULT", Boolean.FALSE);
		}
		return m;
	}

	/**
	 * Blocking: name, phone and id of the SIM's customer (keys Name, PhoneNO, IDType, IDValue); on
	 * failure key Result holds the exception's simple name (NoNetworkException, ...) or the code.
	 */
	public Map<String, String> getUserBasicInfo(String iccid) {
		Map<String, String> m = new HashMap<String, String>();
		try {
			JsonObject rs = send("getUserBasicInfo", "iccid", iccid == null || iccid.length() == 0 ? iccid() : iccid);
			m.put("Name", str(rs, "name"));
			m.put("PhoneNO", str(rs, "phoneNo"));
			m.put("IDType", str(rs, "idType"));
			m.put("IDValue", str(rs, "idValue"));
		} catch (ResNotOKException e) {
			m.put("Result", String.valueOf(e.getCode()));
		} catch (Exception e) {
			m.put("Result", e.getClass().getSimpleName());
		}
		return m;
	}

	/** Blocking: the SIM's customer before login (errors under key Result, as for getUserBasicInfo). */
	public Map<String, String> requestCustomerInfoByMobileUID(String iccid) {
		Map<String, String> m = new HashMap<String, String>();
		try {
			RequestCustomerIdbyMobileUIDRs rs = gateway().requestCustomerIdbyMobileUID(
					new RequestCustomerIdbyMobileUIDRq(iccid, "ICCID"));
			m.put("CustomerId", rs.getCustomerId());
			m.put("WalletStatus", rs.getWalletStatus());
		} catch (ResNotOKException e) {
			m.put("Result", String.valueOf(e.getCode()));
		} catch (Exception e) {
			m.put("Result", e.getClass().getSimpleName());
		}
		return m;
	}

	public void checkWoAccountId(final String customerId, final CheckWoAccountIdListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return send("checkWoAccountId", "customerId", customerId);
			}

			void ok(Object r) {
				l.onSuccess();
			}

			void fail(int code, String msg) {
				l.onFail(code, msg);
			}
		}.start();
	}

	public void findPassword(final String customerId, final FindPasswordListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return send("findPassword", "customerId", customerId);
			}

			void ok(Object r) {
				resetCustomerId = customerId;
				l.onSuccess();
			}

			void fail(int code, String msg) {
				l.onFail(code, msg);
			}
		}.start();
	}

	/** Sets the new (encoded) password of the account findPassword was asked for. */
	public void resetPassword(final String encPwd, final ResetPasswordListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return send("resetWoPassword", "customerId", resetCustomerId, "password", encPwd);
			}

			void ok(Object r) {
				l.onSuccess();
			}

			void fail(int code, String msg) {
				l.onFail(code, msg);
			}
		}.start();
	}

	public void changePassword(final String oldPwd, final String newPwd, final ChangePasswordListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				return send("changePassword", "oldPassword", oldPwd, "newPassword", newPwd);
			}

			void ok(Object r) {
				l.onSuccess();
			}

			void fail(int code, String msg) {
				l.onFail(code, msg);
			}
		}.start();
	}

	public void sendFeedback(final String content, final SendFeebBackListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return send("sendFeedback", "content", content, "customerId", app.getPhoneNo());
			}

			void ok(Object r) {
				l.onSuccess();
			}

			void fail(int code, String msg) {
				l.onFail();
			}
		}.start();
	}

	public void getWoAccountTNC(final TncListener l) {
		new ServerJob(app, l, false) {
			Object work() throws Exception {
				return send("getWoAccountTNC");
			}

			void ok(Object r) {
				l.onSuccess(str((JsonObject) r, "tnc"));
			}

			void fail(int code, String msg) {
				l.onFail(msg);
			}
		}.start();
	}

	public void activateEcoupon(final String woId, final String serviceId, final String prov, final String city,
			final ActivationEcouponListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				return send("activateEcoupon", "woAccountId", woId, "serviceId", serviceId, "provinceCd", prov,
						"cityCd", city);
			}

			void ok(Object r) {
				l.onFinished();
			}

			void fail(int code, String msg) {
				l.onActivationFailed(code, msg);
			}
		}.start();
	}

	public void activateScanCodePay(final String woId, final String serviceId, final ActivationScanCodePayListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				return send("activateScanCodePay", "woAccountId", woId, "serviceId", serviceId);
			}

			void ok(Object r) {
				l.onFinished();
			}

			void fail(int code, String msg) {
				l.onActivationFailed(code, msg);
			}
		}.start();
	}

	/** Whether the server knows a service with this applet AID. */
	public void searchAid(final String aid, final SearchDataListener l) {
		new Thread(() -> {
			boolean found;
			try {
				found = send("viewAppInfoByAID", "aid", aid).get("service") != null;
			} catch (Exception e) {
				found = false;
			}
			final boolean f = found;
			Util.makeLooperThread(() -> {
				if (f) {
					l.onFound();
				} else {
					l.onNotFound();
				}
			});
		}).start();
	}

	/** Tells the server a service was opened ("01") or closed ("02") on the phone. */
	public void synServiceStateOperation(final String serviceId, final String operation,
			final SynServiceStateOperationListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				return send("synServiceStateOperation", "serviceId", serviceId, "operation", operation);
			}

			void ok(Object r) {
				l.onSuccess();
			}

			void fail(int code, String msg) {
				l.onFail(code, msg);
			}
		}.start();
	}

	/**
	 * The membership applet on the SIM: with the SE there, false (not on it yet), so the mini-app
	 * deploys it over the air before it authenticates the member; without the SE, onNoSE.
	 */
	public void provisioningMembership(final MembershipStateListener l) {
		new Thread(() -> {
			final boolean connected = app.getSEManager().isSEConnected();
			Util.makeLooperThread(() -> {
				if (connected) {
					l.onMembershipState(false);
				} else {
					l.onNoSE();
				}
			});
		}).start();
	}

	public void checkMobileAuthForMembership(AuthListener l) {
		checkMobileAuth(l);
	}

	public void checkMembershipCancel(final String appId, final String cardNo, final CheckDeletionListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				return send("checkMembershipCancel", "serviceId", appId, "cardNumber", cardNo);
			}

			void ok(Object r) {
				l.onDeletionOK();
			}

			void fail(int code, String msg) {
				l.onDeletionNotOK(code, msg);
			}
		}.start();
	}

	public void doMembershipUpdate(final String op, final String appId, final String recordNum, final String cardNo,
			final UpdateListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				return send("notifyMembershipStatus", "operation", op, "serviceId", appId, "recordNum", recordNum,
						"cardNumber", cardNo);
			}

			void ok(Object r) {
				l.onUpdateSuccess();
			}

			void fail(int code, String msg) {
				l.onUpdateFail();
			}
		}.start();
	}
}
