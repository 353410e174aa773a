/*
 * Wraps a remote TSM service in another package as one shared object. Callers get it from
 * getUPTSMService and then call initUPTSM, which stores the client IUPTSMCallback and either
 * starts and binds the service or reports onServiceConnectFailed when that package is absent. On
 * connection the remote interface is stored and handed the internal stub, which relays every
 * remote event to the client. The applet and market methods forward only while that interface is
 * set, and closeUPTSM clears it, notifies the client, closes, unbinds and stops the service.
 */
package com.unionpay.mobile.tsm.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.unionpay.mobile.tsm.connect.ITSMCallBack;
import com.unionpay.mobile.tsm.connect.ITSMService;

public class UPTSMSevice
{
  public static final String SERVICE_ACTION = "com.unionpay.mobile.tsm.unicom.TSMService";
  public static final String PAKAGE_NAME = "com.unionpay.mobile.tsm.unicom";
  private ITSMService tsmServiceInterface;
  private IUPTSMCallback upTSMCallback;
  /**
   * Set only by the first getUPTSMService call and ignored on later ones; it is used for every
   * start, bind, unbind and stop.
   */
  private static Context context;
  private static UPTSMSevice instance;
  /**
   * Binder stub given to the remote service on connect; each method passes its arguments unchanged
   * to the callback set by initUPTSM.
   */
  private ITSMCallBack itsmCallbackInterface = new ITSMCallBack.Stub()
  {
    public void downloadAppletResult(String aid, String version, String status) throws RemoteException {
      UPTSMSevice.this.upTSMCallback.downloadAppletResult(aid, version, status);
    }
    public void downloadAppletProgress(String aid, String version, int progress) throws RemoteException {
      UPTSMSevice.this.upTSMCallback.downloadAppletProgress(aid, version, progress);
    }
    public void deleteAppletResult(String aid, String version, String status) throws RemoteException {
      UPTSMSevice.this.upTSMCallback.deleteAppletResult(aid, version, status);
    }
    public void applyAppletResult(String aid, String version, String status) throws RemoteException {
      UPTSMSevice.this.upTSMCallback.applyAppletResult(aid, version, status);
    }
  };

  private ServiceConnection mConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName className, IBinder service) {
      try {
        // If registering the stub throws RemoteException, the interface stays set but the client
        // never gets onServiceConnected.
        UPTSMSevice.this.tsmServiceInterface = ITSMService.Stub.asInterface(service);

        UPTSMSevice.this.tsmServiceInterface.initUPTSM(UPTSMSevice.this.itsmCallbackInterface);
        UPTSMSevice.this.upTSMCallback.onServiceConnected();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    public void onServiceDisconnected(ComponentName className) {
      UPTSMSevice.this.upTSMCallback.onServiceDisconnected();
      // Clearing the interface turns the forwarding methods into no-ops until the binding connects
      // again.
      UPTSMSevice.this.tsmServiceInterface = null;
    }
  };

  public static synchronized UPTSMSevice getUPTSMService(Context cont)
  {
    if (instance == null) {
      instance = new UPTSMSevice();
      context = cont;
    }

    return instance;
  }

  public void initUPTSM(IUPTSMCallback callBack)
  {
    // A null callback makes the call do nothing; a later call with another callback replaces the
    // one the stub relays to.
    if (callBack != null) {
      this.upTSMCallback = callBack;

      if (!checkApkExist(context, PAKAGE_NAME)) {
        this.upTSMCallback.onServiceConnectFailed();
      } else {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(PAKAGE_NAME);
        // Because the service is started as well as bound, it keeps running after unbinding until
        // closeUPTSM stops it.
        context.startService(intent);
        context.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Like the other forwarding methods, returns silently when not connected; a RemoteException from
   * the remote side propagates to the caller.
   */
  public void enterAppletDetail(String aid, String version) throws RemoteException
  {
    if (this.tsmServiceInterface != null) {
      this.tsmServiceInterface.enterAppletDetail(aid, version);
    }
  }

  public void enterUnionPayMarket() throws RemoteException {
    if (this.tsmServiceInterface != null) {
      this.tsmServiceInterface.enterUnionPayMarket();
    }
  }

  public void downloadApplet(String aid, String version) throws RemoteException
  {
    if (this.tsmServiceInterface != null)
      this.tsmServiceInterface.downloadApplet(aid, version);
  }

  public void deleteApplet(String aid, String version) throws RemoteException
  {
    if (this.tsmServiceInterface != null)
      this.tsmServiceInterface.deleteApplet(aid, version);
  }

  public void applyApplet(String aid, String version) throws RemoteException
  {
    if (this.tsmServiceInterface != null)
      this.tsmServiceInterface.applyApplet(aid, version);
  }

  public void closeUPTSM() throws RemoteException
  {
    if (this.tsmServiceInterface != null) {
      // The field is nulled before the remote calls, so forwarding methods and a repeated
      // closeUPTSM do nothing from here on.
      ITSMService service = this.tsmServiceInterface;
      this.tsmServiceInterface = null;
      try {
        // The client is notified before the remote close. Any exception from these calls is
        // swallowed, and the binding is still released.
        this.upTSMCallback.onServiceDisconnected();
        service.closeUPTSM();
      }
      catch (Exception e)
      {
      }
      try {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(PAKAGE_NAME);
        context.unbindService(this.mConnection);
        context.stopService(intent);
      }
      catch (Exception e)
      {
      }
    }
  }

  public static boolean checkApkExist(Context context, String packageName)
  {
    if ((packageName == null) || ("".equals(packageName)))
      return false;
    try
    {
      // With GET_UNINSTALLED_PACKAGES a package uninstalled with its data
      // kept also counts as present.
      context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return false;
  }
}
