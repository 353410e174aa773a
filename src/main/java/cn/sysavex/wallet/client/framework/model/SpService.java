/*
 * Serializable description of one service as the server sends it and the local store keeps it. It
 * is a plain bean with no logic, so every rule about its values lives in its callers. Flags are
 * strings ending in Yn or YN, while states and types are ints or a short that stay 0 until set.
 * MySpService wraps it with a status flag.
 */
package cn.sysavex.wallet.client.framework.model;

import java.io.Serializable;

/**
 * A service (card) of the wallet as the server describes it and the local store keeps it. serviceTmpltName is the class name of its home/servicedetail screen, appPackageName the SP package.
 */
public class SpService implements Serializable {
	/**
	 * Kept at 1, so added fields stay readable from stored copies; changing a field's type breaks
	 * reading older copies whatever this value is.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identifier string of the service as received; nothing here checks it for null or empty.
	 */
	private String serviceId;
	private String serviceName;
	/**
	 * The service's own version text, kept apart from appVersion and appVersionName of the SP app
	 * below.
	 */
	private String serviceVersion;
	/**
	 * The category id and its display name travel together; nothing keeps them consistent.
	 */
	private String serviceCategoryId;
	private String categoryName;
	/**
	 * Two description texts; neither is derived from the other.
	 */
	private String serviceDesc;
	private String serviceDesc2;
	private String serviceTmpltName;
	private String serviceProviderType;
	/**
	 * serviceType and serviceState are ints and stay 0 until set, so 0 cannot tell an unset value
	 * from one the server sent.
	 */
	private int serviceType;
	private int serviceState;
	/**
	 * A short, not an int: its setter takes a short, so an int value needs an explicit cast.
	 */
	private short serviceSubscriptionState;
	/**
	 * Flag stored as text, so null is possible besides the flag strings; comparing with the
	 * literal on the left avoids a null dereference.
	 */
	private String serviceAvailableYn;
	private String registrationNeedYn;
	private String spDeviceAppUseYn;
	/**
	 * URL kept as text and not validated here.
	 */
	private String spRegistrationUrl;
	private String spName;
	private String appPackageName;
	private String appVersion;
	/**
	 * Casing differs between fields: appVersionName and appversionDesc, with getters
	 * getAppVersionName and getAppversionDesc; the same spellings name the parameters of
	 * WalletUpdateListener's update callbacks.
	 */
	private String appVersionName;
	private String appversionDesc;
	private String appDownloadUrl;
	/**
	 * Text flag; nothing here turns it into the optional or mandatory choice of
	 * WalletUpdateListener.
	 */
	private String updateMandatoryYn;
	/**
	 * Stored as text and not validated here.
	 */
	private String appletAid;
	/**
	 * An int, 0 until set.
	 */
	private int appState;
	/**
	 * Three separate image URL strings; none is derived from another.
	 */
	private String appIconImageUrl;
	private String appDetailImageUrl;
	private String appMainImageUrl;
	private String helpUrl;
	private String callCenterTel;
	/**
	 * Marker flags kept as strings, so null is possible besides the flag values.
	 */
	private String isNewService;
	private String isPopular;
	private String isHotService;
	/**
	 * An int, not a Yn string like the other flags; 0 until set.
	 */
	private int merchantListExist;
	/**
	 * Upper-case YN suffix, unlike the Yn fields; the accessors are getEnableDeleteYN and
	 * setEnableDeleteYN.
	 */
	private String enableDeleteYN;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public String getServiceCategoryId() {
		return serviceCategoryId;
	}

	public void setServiceCategoryId(String serviceCategoryId) {
		this.serviceCategoryId = serviceCategoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}

	public String getServiceDesc2() {
		return serviceDesc2;
	}

	public void setServiceDesc2(String serviceDesc2) {
		this.serviceDesc2 = serviceDesc2;
	}

	public String getServiceTmpltName() {
		return serviceTmpltName;
	}

	public void setServiceTmpltName(String serviceTmpltName) {
		this.serviceTmpltName = serviceTmpltName;
	}

	public String getServiceProviderType() {
		return serviceProviderType;
	}

	public void setServiceProviderType(String serviceProviderType) {
		this.serviceProviderType = serviceProviderType;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getServiceState() {
		return serviceState;
	}

	public void setServiceState(int serviceState) {
		this.serviceState = serviceState;
	}

	public short getServiceSubscriptionState() {
		return serviceSubscriptionState;
	}

	public void setServiceSubscriptionState(short serviceSubscriptionState) {
		this.serviceSubscriptionState = serviceSubscriptionState;
	}

	public String getServiceAvailableYn() {
		return serviceAvailableYn;
	}

	public void setServiceAvailableYn(String serviceAvailableYn) {
		this.serviceAvailableYn = serviceAvailableYn;
	}

	public String getRegistrationNeedYn() {
		return registrationNeedYn;
	}

	public void setRegistrationNeedYn(String registrationNeedYn) {
		this.registrationNeedYn = registrationNeedYn;
	}

	public String getSpDeviceAppUseYn() {
		return spDeviceAppUseYn;
	}

	public void setSpDeviceAppUseYn(String spDeviceAppUseYn) {
		this.spDeviceAppUseYn = spDeviceAppUseYn;
	}

	public String getSpRegistrationUrl() {
		return spRegistrationUrl;
	}

	public void setSpRegistrationUrl(String spRegistrationUrl) {
		this.spRegistrationUrl = spRegistrationUrl;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getAppversionDesc() {
		return appversionDesc;
	}

	public void setAppversionDesc(String appversionDesc) {
		this.appversionDesc = appversionDesc;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getUpdateMandatoryYn() {
		return updateMandatoryYn;
	}

	public void setUpdateMandatoryYn(String updateMandatoryYn) {
		this.updateMandatoryYn = updateMandatoryYn;
	}

	public String getAppletAid() {
		return appletAid;
	}

	public void setAppletAid(String appletAid) {
		this.appletAid = appletAid;
	}

	public int getAppState() {
		return appState;
	}

	public void setAppState(int appState) {
		this.appState = appState;
	}

	public String getAppIconImageUrl() {
		return appIconImageUrl;
	}

	public void setAppIconImageUrl(String appIconImageUrl) {
		this.appIconImageUrl = appIconImageUrl;
	}

	public String getAppDetailImageUrl() {
		return appDetailImageUrl;
	}

	public void setAppDetailImageUrl(String appDetailImageUrl) {
		this.appDetailImageUrl = appDetailImageUrl;
	}

	public String getAppMainImageUrl() {
		return appMainImageUrl;
	}

	public void setAppMainImageUrl(String appMainImageUrl) {
		this.appMainImageUrl = appMainImageUrl;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public String getCallCenterTel() {
		return callCenterTel;
	}

	public void setCallCenterTel(String callCenterTel) {
		this.callCenterTel = callCenterTel;
	}

	public String getIsNewService() {
		return isNewService;
	}

	public void setIsNewService(String isNewService) {
		this.isNewService = isNewService;
	}

	public String getIsPopular() {
		return isPopular;
	}

	public void setIsPopular(String isPopular) {
		this.isPopular = isPopular;
	}

	public String getIsHotService() {
		return isHotService;
	}

	public void setIsHotService(String isHotService) {
		this.isHotService = isHotService;
	}

	public int getMerchantListExist() {
		return merchantListExist;
	}

	public void setMerchantListExist(int merchantListExist) {
		this.merchantListExist = merchantListExist;
	}

	public String getEnableDeleteYN() {
		return enableDeleteYN;
	}

	public void setEnableDeleteYN(String enableDeleteYN) {
		this.enableDeleteYN = enableDeleteYN;
	}
}
