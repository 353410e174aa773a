/*
 * Keeps one instance of each wallet manager for the whole process, along with the values that the
 * managers and screens pass through it. Each manager getter is synchronized on this application
 * and builds its manager on the first call, passing this application, so later calls from any
 * thread get the same object. The managers reach one another through these getters, as CRSManager
 * and EventManager do with SPServiceManager. The other getters and setters only store what callers
 * give them. Nothing here fills, checks or clears those values, so each reads null, false or 0
 * until some caller sets it.
 */
package cn.sysavex.wallet.client.framework;

import android.app.Application;

import cn.sysavex.wallet.client.framework.api.EventManager;
import cn.sysavex.wallet.client.framework.api.InBoxManager;
import cn.sysavex.wallet.client.framework.api.MerchantListManager;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SettingManager;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.NetworkManager;

import java.util.List;

/**
 * The wallet framework's Application: hands out the managers (made on first use) and holds what
 * the wallet server told about the user (status, account, province) and the e-ticket an SP app
 * asked to write.
 */
public class WApplication extends Application {
	/** Base url of the wallet server. */
	private static final String WALLET_URL = "https://wallet.example:8543/wallet/ci";

	/** Set when the SIM's Open Mobile API is missing: PreLoginActivity then stops with a notice. */
	public boolean isExistOpenMoblieApi = false;
	public int newEventCount = 0;
	public int newServiceCount = 0;

	/**
	 * Each stays null until its getter first runs, so read them only through the getters to keep
	 * construction to a single time.
	 */
	private NetworkManager networkManager;
	private WalletManager walletManager;
	private SPServiceManager spServiceManager;
	private SEManager seManager;
	private InBoxManager inBoxManager;
	private EventManager eventManager;
	private SettingManager settingManager;
	private MerchantListManager merchantListManager;

	private String walletStatus;
	private String customerInfoExistYN;
	private String supportModelYn;
	private List<String> welcomeImageUrls;
	private String mobileId;
	private String woAccountId;
	private String phoneNo;
	private String userProv;
	private String userCity;
	private boolean illegalUser;
	private byte[] aid;
	/**
	 * Each of these is set through its own setter, with nothing tying them together. Values from
	 * an earlier e-ticket therefore stay until a caller overwrites them.
	 */
	private String eticket_aid, eticket_serviceId, eticket_apdu, eticket_successMsg, eticket_failMsg,
			eticket_orderId, eticket_status;

	@Override
	public void onCreate() {
		super.onCreate();
		// This only probes whether the class can be loaded. When it can't, the flag turns true,
		// and nothing here turns it back.
		try {
			Class.forName("org.simalliance.openmobileapi.SEService");
		} catch (ClassNotFoundException e) {
			isExistOpenMoblieApi = true;
		}
	}

	/**
	 * Synchronized on the application, like every other manager getter, so two threads making the
	 * first call together cannot build two instances. Because all the getters share this one lock,
	 * a slow constructor delays each of the other getters too.
	 */
	public synchronized NetworkManager getNetworkManager() {
		if (networkManager == null) {
			networkManager = new NetworkManager(this, WALLET_URL);
		}
		return networkManager;
	}

	public synchronized WalletManager getWalletManager() {
		if (walletManager == null) {
			walletManager = new WalletManager(this);
		}
		return walletManager;
	}

	/**
	 * The SPServiceManager constructor opens the SpServiceDatabase, and InBoxManager and
	 * EventManager reach that same store through this getter.
	 */
	public synchronized SPServiceManager getSpServiceManager() {
		if (spServiceManager == null) {
			spServiceManager = new SPServiceManager(this);
		}
		return spServiceManager;
	}

	/**
	 * The first call also starts the SE connection, because the SEManager constructor calls
	 * openConnection. A failure there is only printed and never reaches the caller.
	 */
	public synchronized SEManager getSEManager() {
		if (seManager == null) {
			seManager = new SEManager(this);
		}
		return seManager;
	}

	public synchronized InBoxManager getInBoxManager() {
		if (inBoxManager == null) {
			inBoxManager = new InBoxManager(this);
		}
		return inBoxManager;
	}

	public synchronized EventManager getEventManager() {
		if (eventManager == null) {
			eventManager = new EventManager(this);
		}
		return eventManager;
	}

	/**
	 * SPServiceManager keeps the main card's service id through this manager.
	 */
	public synchronized SettingManager getSettingManager() {
		if (settingManager == null) {
			settingManager = new SettingManager(this);
		}
		return settingManager;
	}

	public synchronized MerchantListManager getMerchantListManager() {
		if (merchantListManager == null) {
			merchantListManager = new MerchantListManager(this);
		}
		return merchantListManager;
	}

	public String getWalletStatus() {
		return walletStatus;
	}

	public void setWalletStatus(String walletStatus) {
		this.walletStatus = walletStatus;
	}

	public String getCustomerInfoExistYN() {
		return customerInfoExistYN;
	}

	public void setCustomerInfoExistYN(String customerInfoExistYN) {
		this.customerInfoExistYN = customerInfoExistYN;
	}

	public String getSupportModelYn() {
		return supportModelYn;
	}

	public void setSupportModelYn(String supportModelYn) {
		this.supportModelYn = supportModelYn;
	}

	public List<String> getWelcomeImageUrls() {
		return welcomeImageUrls;
	}

	public void setWelcomeImageUrls(List<String> welcomeImageUrls) {
		this.welcomeImageUrls = welcomeImageUrls;
	}

	/**
	 * Null until set. SPServiceManager.getMembershipBalance puts this value into its request as it
	 * stands.
	 */
	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public String getWoAccountId() {
		return woAccountId;
	}

	public void setWoAccountId(String woAccountId) {
		this.woAccountId = woAccountId;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getUserProv() {
		return userProv;
	}

	public void setUserProv(String userProv) {
		this.userProv = userProv;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public boolean isIllegalUser() {
		return illegalUser;
	}

	public void setIllegalUser(boolean illegalUser) {
		this.illegalUser = illegalUser;
	}

	/** The applet AID the SP app in use may reach on the SIM. */
	public void setAid(byte[] aid) {
		this.aid = aid;
	}

	public String getEticket_aid() {
		return eticket_aid;
	}

	public void setEticket_aid(String eticket_aid) {
		this.eticket_aid = eticket_aid;
	}

	public String getEticket_serviceId() {
		return eticket_serviceId;
	}

	public void setEticket_serviceId(String eticket_serviceId) {
		this.eticket_serviceId = eticket_serviceId;
	}

	public String getEticket_apdu() {
		return eticket_apdu;
	}

	public void setEticket_apdu(String eticket_apdu) {
		this.eticket_apdu = eticket_apdu;
	}

	public String getEticket_successMsg() {
		return eticket_successMsg;
	}

	public void setEticket_successMsg(String eticket_successMsg) {
		this.eticket_successMsg = eticket_successMsg;
	}

	public String getEticket_failMsg() {
		return eticket_failMsg;
	}

	public void setEticket_failMsg(String eticket_failMsg) {
		this.eticket_failMsg = eticket_failMsg;
	}

	public String getEticket_orderId() {
		return eticket_orderId;
	}

	public void setEticket_orderId(String eticket_orderId) {
		this.eticket_orderId = eticket_orderId;
	}

	/** "01" written, "02" write failed, "03" applet missing; null while none is pending. */
	public String getEticket_status() {
		return eticket_status;
	}

	/**
	 * Stores any string; the codes listed on the getter are not checked here.
	 */
	public void setEticket_status(String eticket_status) {
		this.eticket_status = eticket_status;
	}
}
