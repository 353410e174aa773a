/*
 * Listener that UPTSMSevice notifies about its binding state and about applet download, delete and
 * apply results, plus download progress, each keyed by aid and version.
 */
package com.unionpay.mobile.tsm.service;

public abstract interface IUPTSMCallback
{
  public abstract void onServiceConnected();

  public abstract void onServiceDisconnected();

  public abstract void onServiceConnectFailed();

  public abstract void downloadAppletResult(String aid, String appVersion, String result);

  public abstract void downloadAppletProgress(String aid, String appVersion, int rate);

  public abstract void deleteAppletResult(String aid, String appVersion, String result);

  public abstract void applyAppletResult(String aid, String appVersion, String result);
}
