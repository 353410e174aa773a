/*
 * Adds the update fields to the common ResultRs result. Each getter returns what the matching
 * setter last stored. Until they are set, updateType stays 0 and the three strings stay null.
 */
package cn.sysavex.wallet.sp.http;

import com.zenrevan.wallet.core.http.model.ResultRs;

/**
 * The update offer: updateType 0 none, 1 optional, 2 mandatory; where to download it.
 */
public class CheckUpdateWalletRs extends ResultRs {
	private int updateType;
	private String appDownloadUrl;
	private String appVersionName;
	private String appversionDesc;

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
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
}
