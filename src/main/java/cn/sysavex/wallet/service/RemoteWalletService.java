/*
 * Exposes the wallet's secure-element, account and applet-lifecycle operations to other apps
 * through a bound remote interface. onBind and several stub methods record the caller's uid and a
 * service id in the shared fields userID and ServiceID. Later calls that take no such arguments
 * reuse whatever the last call stored. The full check hashes the caller's first signing
 * certificate with SHA-1 and lets the wallet manager judge it against the service id; on success
 * it records the pid and may set the application's AID. The lighter check only looks up the
 * caller's pid. callOtaProxy runs an OTA request on a worker thread and blocks on otaLock until
 * the response listener stores a result string.
 */
package cn.sysavex.wallet.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.sysavex.wallet.SessionOutListener;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SettingManager;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.sp.aidl.ISysavexWalletService;
import cn.sysavex.wallet.util.Utils;

import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.wallet.core.se.util.HexString;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves every binding. userID, ServiceID and PID are plain instance fields written
 * from binder threads, so a value stored during one client's call is what the next call from any
 * client reads.
 */
public class RemoteWalletService extends Service {

    private static final String TAG = "RemoteWalletService";

    /**
     * Codes compared with the result strings clients pass in: "00" and "01" in
     * downloadAppletResult, "04" in deleteAppletResult.
     */
    private static final String DOWNLOAD_APPLET_RESULT_SUCCESS = "00";
    private static final String DOWNLOAD_APPLET_RESULT_FAIL = "01";
    private static final String DELETION_AUTH_SUCCESS = "03";
    private static final String DELETE_RESULT_SUCCESS = "04";
    /**
     * Marker strings returned in place of an SE response: SELECT_FAILED when a transceive command
     * is a SELECT carrying an AID, AUTHENTICATION_FAILED when the signature check rejects the
     * caller.
     */
    private static final String SELECT_FAILED = "SelectFailed";
    private static final String AUTHENTICATION_FAILED = "AuthenTicationFailed";
    private static final String PERMISSION_NAME = "cn.sysavex.wallet.WalLetPermiSiOn";
    private SysavexApplication application;
    private String otaResponse;
    private SPServiceManager spServiceManager;
    private SettingManager settingManager;
    /**
     * Pid of the last caller matched by getPid. It is reset to 0 on bind, set by
     * checkPermissionWithOutSignature (-1 when no running process matched) and by CheckSignature
     * on success, and here it is only written to the log.
     */
    private int PID = 0;// initialize PID value
    /**
     * Caller identity carried between calls. onBind seeds it from intent extras. getUserBasicInfo,
     * openSEChannel, openSEMultiChannel, isSEConnected and both transceive methods overwrite it
     * with Binder.getCallingUid() and their service id argument. The remaining methods only read
     * it, and 0 or "" makes them skip the pid lookup.
     */
    private int userID = 0;
    private String ServiceID = "";
    // remote service stub
    private final ISysavexWalletService.Stub walletService = new ISysavexWalletService.Stub() {

        // Clears the wallet manager's session id whenever a session-out event is delivered to this
        // listener.
        private SessionOutListener onSessionOutListener = new SessionOutListener() {

            @Override
            public void OnSessionOut() {
                application.getWalletManager().clearSessionId();
            }
        };

        // Forwards the request string to the SP service manager unchanged and returns its reply.
        // The pid lookup runs only when an earlier call stored userID and ServiceID, and its
        // result is only logged, so the request is forwarded in every case.
        public String transmit(String request) throws RemoteException {
            Log.e(TAG, "transmit  uid : " + userID + " , serviceID : is : "
                    + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            // Both operands are plain booleans, so the non-short-circuit & gives the same result
            // as && here.
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "transmit PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.d(TAG, "request>>>>" + request);
            String resutl = application.getSpServiceManager().transmit(request);
            Log.d(TAG, "result>>>>:" + resutl);
            return resutl;
        }

        // Records the binder caller as the current client and runs the signature check, whose
        // outcome is only logged. It then fetches user info for the ICCID, from the logged-in
        // account or, when logged out, through requestCustomerInfoByMobileUID. A null or empty
        // ICCID returns null, but only after the caller fields have already been overwritten.
        @Override
        public Map<String, String> getUserBasicInfo(String ICCID, int uid, String serviceId)
                throws RemoteException {
            Map<String, String> map = new HashMap<String, String>();
            Log.e(TAG, "ssss" + uid + ", serviceID : " + serviceId);
            // The uid argument is only logged. The stored uid comes from Binder.getCallingUid(),
            // the identity the binder driver reports for this transaction.
            userID = Binder.getCallingUid();
            ServiceID = serviceId;
            boolean result = checkPermission(userID, serviceId);
            Log.e(TAG, "getUserBasicInfo PID is :　" + PID
                    + " , Binder.getCallingPid is : " + Binder.getCallingPid()
                    + ", result is : " + result);
            Log.d(TAG, "getUserBasicInfo ICCID>>>>" + ICCID);
            if (TextUtils.isEmpty(ICCID)) {
                return null;
            }
            if (application.getLoginFlag()) {
                map = application.getWalletManager().getUserBasicInfo(ICCID);
            } else {
                map = application.getWalletManager().requestCustomerInfoByMobileUID(ICCID);
            }
            return map;
        }

        // Reads the card holder name from the SE for the given channel and AID when logged in,
        // otherwise null. The value itself never reaches the log, only whether it was null.
        public String getCardHolderName(int channel, String aid)
                throws RemoteException {
            Log.e(TAG, "getCardHolderName  uid : " + userID + " , serviceID : is : "
                    + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "getCardHolderName PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.d(TAG, "getCardHolderName>>>>type:" + channel + "aid>>>:" + aid);
            if (application.getLoginFlag()) {
                String cHName = application.getSEManager().getCardHolderName(channel,
                        aid);
                Log.d(TAG, "cardHolderName>>>:" + (cHName != null ? "<redacted>" : null));
                return cHName;
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
                return null;
            }
        }

        // Same gate and flow as getCardHolderName, returning the card number read from the SE, or
        // null when logged out.
        public String getCardNumber(int channel, String aid)
                throws RemoteException {
            Log.e(TAG, "getCardNumber  uid : " + userID + " , serviceID : is : "
                    + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "getCardNumber PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.d(TAG, "getCardNumber>>type:" + channel + "aid>>:" + aid);
            if (application.getLoginFlag()) {
                String cardNumber = application.getSEManager().getCardNumber(channel, aid);
                Log.d(TAG, "cardNumber>>>:" + (cardNumber != null ? "<redacted>" : null));
                return cardNumber;
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
                return null;
            }
        }

        // Same gate and flow as getCardHolderName, returning the expiration date read from the SE,
        // or null when logged out.
        public String getExpirationDate(int channel, String aid)
                throws RemoteException {
            Log.e(TAG, "getExpirationDate  uid : " + userID + " , serviceID : is : "
                    + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "getExpirationDate PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.d(TAG, "getExpirationDate>>>>type：" + channel + "aid:" + aid);
            if (application.getLoginFlag()) {
                String expirationDate = application.getSEManager()
                        .getExpirationDate(channel, aid);
                Log.d(TAG, "expirationDate>>>:" + (expirationDate != null ? "<redacted>" : null));
                return expirationDate;
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
                return null;
            }
        }

        // Opens a basic channel to the applet named by the hex AID. The order is SIM state first:
        // absent or unknown returns a fixed message before the caller fields are touched. Then the
        // caller is recorded and signature-checked, returning AUTHENTICATION_FAILED on refusal,
        // and only then is login checked. It returns the SE reply as hex, "wallet not login" when
        // logged out, or null if the SE manager throws NullPointerException.
        public String openSEChannel(String aid, int uid, String pkg)
                throws RemoteException {
            Log.d(TAG, "AID>>>>>" + aid + "UID>>>>> " + uid);
            Log.d(TAG, "openSEChannel>>>getCallerPID>>>:" + Binder.getCallingPid());
            TelephonyManager tm = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT
                    || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                Log.d(TAG,
                            "USIM does not exist >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                return "USIM does not exi";
            } else {
                userID = Binder.getCallingUid();
                ServiceID = pkg;
                boolean resultr = checkPermission(Binder.getCallingUid(), pkg);
                Log.e(TAG, "openSEChannel PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
                Log.d(TAG, "USIM exists >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + resultr);
                Log.d(TAG, "openSEChannel_aid>>>>" + aid);
                if (!resultr) {
                    return AUTHENTICATION_FAILED;
                }
                String returnValue = "";
                if (application.getLoginFlag()) {
                    // The AID travels as hex text. Example: "A000000003" becomes the five bytes A0
                    // 00 00 00 03 before being passed to the SE manager.
                    byte[] command_aid = HexString.hexStringToBytes(aid);
                    byte[] res = null;
                    try {
                        res = application.getSEManager()
                                .openSEChannel(command_aid);
                        returnValue = HexString.bytesToHexString(res);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        return null;
                    }
                    Log.d(TAG, "Channel>>>:" + returnValue);
                } else {
                    returnValue = "wallet not login";
                    Log.d(TAG, "Wallet not login>>>>>>>>>>");
                }
                return returnValue;
            }
        }

        // Follows the same order as openSEChannel, but a missing SIM and a logged-out wallet both
        // return null. When logged in, channelKey is passed to the SE manager and its string
        // result is returned unchanged.
        @Override
        public String openSEMultiChannel(String aid, String channelKey, int uid, String pkg) throws RemoteException {
            Log.d(TAG, "AID>>>>>" + aid + "UID>>>>>");
            Log.d(TAG, "channelKey>>>>>" + channelKey);
            Log.d(TAG, "openSEMultiChannel>>>getCallerPID>>>:" + Binder.getCallingPid());
            String returnValue = null;
            TelephonyManager tm = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT
                    || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                Log.d(TAG,
                        "USIM does not exist >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                return returnValue;
            }
            userID = Binder.getCallingUid();
            ServiceID = pkg;
            boolean resultr = checkPermission(Binder.getCallingUid(), pkg);
            Log.e(TAG, "openSEMultiChannel PID is :　" + PID
                    + " , Binder.getCallingPid is : "
                    + Binder.getCallingPid() + ", result is : " + resultr);
            Log.d(TAG, "USIM exists >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + resultr);
            Log.d(TAG, "openSEMultiChannel_aid>>>>" + aid + "channel key >>> " + channelKey);
            if (!resultr) {
                return AUTHENTICATION_FAILED;
            }
            if (application.getLoginFlag()) {
                byte[] command_aid = HexString.hexStringToBytes(aid);
                returnValue = application.getSEManager()
                        .openSEMultiChannel(command_aid, channelKey);
                Log.d(TAG, "Return Channel Key>>>:" + returnValue);
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
            }
            return returnValue;
        }

        // Records the caller but runs only the pid lookup, not the signature check, so no caller
        // is refused here. It answers "true" or "false" from the SE manager when logged in, and
        // null otherwise.
        public String isSEConnected(int uid, String pkg)
                throws RemoteException {
            userID = Binder.getCallingUid();
            ServiceID = pkg;
            Log.e(TAG, "isSEConnected  uid : " + userID + " , serviceID : is : "
                    + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "isSEConnected PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.e(TAG, "isSEConnected PID is :　" + PID
                    + " , Binder.getCallingPid is : " + Binder.getCallingPid());
            Log.d(TAG, "isSEConnected>>>>");
            if (application.getLoginFlag()) {
                boolean isConnected = application.getSEManager().isSEConnected();
                return isConnected ? "true" : "false";
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
                return null;
            }
        }

        // Closes the basic channel when logged in and returns "". null marks a logged-out wallet,
        // so callers can tell the two outcomes apart.
        @Override
        public String closeSEChannel() throws RemoteException {
            Log.e(TAG, "closeSEChannel  uid : " + userID + " , serviceID : is : "
                    + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "closeSEChannel PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.d(TAG, "closeSEChannel>>>>");
            if (application.getLoginFlag()) {
                application.getSEManager().closeSEChannel();
                return "";
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
                return null;
            }
        }

        // Same as closeSEChannel but closes only the channel identified by channelKey.
        @Override
        public String closeSEMultiChannel(String channelKey) throws RemoteException {
            Log.e(TAG, "closeSEMultiChannel  uid : " + userID + " , serviceID : is : " + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID, ServiceID);
                Log.e(TAG, "closeSEMultiChannel PID is :　" + PID
                        + " , Binder.getCallingPid is : " + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.d(TAG, "closeSEMultiChannel>>>> channelKey " + channelKey);
            if (application.getLoginFlag()) {
                application.getSEManager().closeSEMultiChannel(channelKey);
                return "";
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
                return null;
            }
        }

        // Sends one hex APDU on the basic channel. The first pid lookup is only logged; the later
        // signature check decides. A SELECT carrying an AID is answered with SELECT_FAILED and
        // never reaches the SE. Any other command is sent, and the response bytes are returned as
        // hex, or null when logged out.
        public String transceiveAPDU(String apdu, int uid, String serviceID)
                throws RemoteException {
            Log.e(TAG, "transceiveAPDU  uid : " + uid + " , serviceID : is : " + serviceID);
            userID = Binder.getCallingUid();
            ServiceID = serviceID;
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID, ServiceID);
                Log.e(TAG, "transceiveAPDU PID is :　" + PID
                        + " , Binder.getCallingPid is : " + Binder.getCallingPid() + ", result is : " + resultr);
            }
            // Rechecks with Binder.getCallingUid() rather than the stored userID, so this gate
            // judges the uid of the current transaction.
            if (!checkPermission(Binder.getCallingUid(), serviceID)) {
                return AUTHENTICATION_FAILED;
            }
            Log.d(TAG, "transceiveAPDU_apdu>>>>" + apdu);
            if (application.getLoginFlag()) {
                byte[] command_apdu = HexString.hexStringToBytes(apdu);
                // A non-null result means the command is a SELECT whose P1 is not 0x00 and whose
                // declared AID fits in the array. SELECTs with P1 0x00 return null here and are
                // sent on.
                byte[] aid = checkSelectAndGetAid(command_apdu);
                if (aid != null) {
                    return SELECT_FAILED;
                } else {
                    byte[] res = application.getSEManager().transceiveAPDU(command_apdu);
                    String returnRes = HexString.bytesToHexString(res);
                    Log.d(TAG, "transceiveAPDU_res>>>:" + returnRes);
                    return returnRes;
                }
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
                return null;
            }
        }

        // Same as transceiveAPDU, including the SELECT refusal, but the command goes to the
        // channel identified by channelKey.
        @Override
        public String transceiveMultiAPDU(String apdu, String channelKey, int uid, String serviceID) throws RemoteException {
            Log.e(TAG, "transceiveMultiAPDU  uid : " + uid + " , serviceID : is : " + serviceID);
            userID = Binder.getCallingUid();
            ServiceID = serviceID;
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID, ServiceID);
                Log.e(TAG, "transceiveMultiAPDU PID is :　" + PID
                        + " , Binder.getCallingPid is : " + Binder.getCallingPid() + ", result is : " + resultr);
            }
            if (!checkPermission(Binder.getCallingUid(), serviceID)) {
                return AUTHENTICATION_FAILED;
            }
            Log.d(TAG, "transceiveMultiAPDU_apdu>>>>" + apdu);
            if (application.getLoginFlag()) {
                byte[] command_apdu = HexString.hexStringToBytes(apdu);
                byte[] aid = checkSelectAndGetAid(command_apdu);
                if (aid != null) {
                    return SELECT_FAILED;
                } else {
                    byte[] res = application.getSEManager().transceiveMultiAPDU(command_apdu, channelKey);
                    String returnRes = HexString.bytesToHexString(res);
                    Log.d(TAG, "transceiveMultiAPDU_res>>>:" + returnRes);
                    return returnRes;
                }
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
                return null;
            }
        }

        // returns the AID of a SELECT command, or null if the command is not a SELECT
        private byte[] checkSelectAndGetAid(byte[] command) {
            byte[] aid = null;
            // Needs at least 6 bytes, INS 0xA4 and P1 other than 0x00. Lc at index 4 is read
            // unsigned, so 0x80 counts as 128, not -128.
            if (command != null && command.length >= 6 && command[1] == (byte) 0xA4
                    && command[2] != 0x00) {
                int aidLength = command[4] & 0xFF;
                // Example: 00 A4 04 00 05 A0 00 00 00 03 has aidLength 5 and length 10, and 10 >=
                // 10, so the five bytes from index 5 are copied. If Lc claims more bytes than the
                // array holds, null is returned and the command counts as not a SELECT.
                if (command.length >= aidLength + 5) {
                    aid = new byte[aidLength];
                    System.arraycopy(command, 5, aid, 0, aidLength);
                }
            }
            return aid;
        }

        // Stores the result string on the application as the authenticate result when logged in;
        // serviceID is only logged. It returns "" whether or not the wallet is logged in.
        public String setExternalAppResult(String serviceID, String result)
                throws RemoteException {
            Log.e(TAG, "setExternalAppResult  uid : " + userID
                    + " , serviceID : is : " + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "setExternalAppResult PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.e(TAG, "setExternalAppResult PID is :　" + PID
                    + " , Binder.getCallingPid is : " + Binder.getCallingPid());
            Log.d(TAG, "setExternalAppResult>>>>" + serviceID + result);
            if (application.getLoginFlag()) {
                application.setAuthenticateResult(result);
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
            }
            return "";
        }

        // Finds the SP service through searchMySpApp(serviceId, 14); an unknown id returns null.
        // Only result "04" acts: it deletes the service record, broadcasts the "applyAppletFromUP"
        // action and starts MainActivity with the intent Utils builds for the deleted service. It
        // returns null on every path.
        public String deleteAppletResult(String serviceId, String result) throws RemoteException {
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "deleteAppletResult PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            SpService spService = application.getSpServiceManager().searchMySpApp(serviceId, 14);
            if (spService == null) {
                return null;
            }
            // The managers are stored in fields only once a matching service has been found.
            spServiceManager = application.getSpServiceManager();
            settingManager = application.getSettingManager();
            String serviceIdentity = spService.getServiceId();
            if (result.equals(DELETE_RESULT_SUCCESS)) {
                spServiceManager.deleteSpservice(serviceIdentity);
                Intent intent_home = new Intent();
                intent_home.setAction("applyAppletFromUP");
                RemoteWalletService.this.sendBroadcast(intent_home);
                Intent intent1 = Utils.handleDeletedService(application, spServiceManager);
                intent1.setClass(RemoteWalletService.this, MainActivity.class);
                // NEW_TASK is required when starting an activity from a Service context, which has
                // no task of its own. SINGLE_TOP reuses MainActivity if it is already on top of
                // its task.
                intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                RemoteWalletService.this.startActivity(intent1);
            }
            return null;
        }

        public String downloadAppletProgress(String serviceId, int progress) throws RemoteException {
            return null;
        }

        // Applies an applet-apply outcome to the stored SP service. "02" removes the record and
        // returns "APPLY AUTH FAILED". Otherwise "00", "01" and "03" set subscription state 3, 2
        // and 18, and any other code keeps the current state. The record is then written and the
        // result is posted to the application's handler. Example: "01" for a found service stores
        // state 2 and returns the success notice.
        @Override
        public String applyAppletResult(String serviceId, String result)
                throws RemoteException {

            Log.e(TAG, "applyAppletResult  uid : " + userID
                    + " , serviceID : is : " + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "applyAppletResult PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            List<SpService> spList = null;
            // The list is fetched only so its size can be logged; it plays no part in the outcome.
            spList = application.getSpServiceManager().getMySpAppList(
                    "ALL",
                    (byte) 3);
            if (spList != null)
                Log.e(TAG, "spList size is : " + spList.size());
            SpService spService = null;
            spService = application.getSpServiceManager()
                    .searchMySpApp(serviceId, 14);

            // The "02" case is checked before the generic branch, so an auth failure deletes the
            // record instead of updating its state.
            if (result.equals("02") && spService != null) {
                // auth failed: drop the service record
                long remove_row = application.getSpServiceManager().remove(
                        spService.getServiceId());
                Log.e(TAG, "apply auth failed remove : " + remove_row);
                return "APPLY AUTH FAILED";
            }
            if (spService != null) {
                if (result.equals("00")) {
                    spService.setServiceSubscriptionState((short) 3);
                } else if (result.equals("01")) {
                    spService.setServiceSubscriptionState((short) 2);
                } else if (result.equals("03")) {
                    spService.setServiceSubscriptionState((short) 18);
                }
                // Both insert and update are called on the same record, and the row values they
                // return are only logged.
                long rowinsert = application.getSpServiceManager()
                        .getDatabase().insert(spService);
                long rowupdate = application.getSpServiceManager()
                        .getDatabase().update(spService);
                Log.d(TAG, "SPService>> rowinsert:" + rowinsert);
                Log.d(TAG, "SPService>> rowinsert:" + rowupdate);
                Handler asd_handler = application.getAsd_handler();
                // The message has what 0 and carries the result code and the stored service id in
                // its bundle. With no handler set, the state is still written but no message is
                // sent.
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                bundle.putString("serviceId", spService.getServiceId());
                msg.setData(bundle);
                if (asd_handler != null) {
                    asd_handler.sendMessage(msg);
                }
                return "NOTIFY UNICOMWALLET SUCCESSFULLY";
            }

            else {
                Log.e(TAG, "spList size is : no service found");
                return "NO SERVICE FOUND";
            }
        }

        // Reports login state as "true" or "false". The signature check runs only when caller
        // fields were recorded, and its outcome does not change the answer.
        @Override
        public String isLoginWallet() throws RemoteException {
            Log.e(TAG, "isLoginWallet  uid : " + userID + " , serviceID : is : "
                    + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermission(userID, ServiceID);
                Log.e(TAG, "isLoginWallet PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }

            if (application.getLoginFlag()) {
                Log.d(TAG, "Already Login>>>>>");
                return "true";
            } else {
                Log.d(TAG, "Not Login>>>>>");
                return "false";
            }
        }

        // Requires non-null AID and serviceId, then launches an activity to carry out the SP's
        // APDU. When logged in, all six values travel as intent extras. When logged out, they are
        // saved in the application's eticket fields and the no-login action starts with
        // CLEAR_TASK, which clears any existing task for that activity first. It returns "" once
        // the activity is launched.
        @Override
        public String writeServiceData(String AID, String serviceId,
                                       String apduCommand, String successMsg, String failMsg,
                                       String orderId) throws RemoteException {
            Log.d(TAG, ">>AID:" + AID + ">>serviceId:" + serviceId
                    + ">>apduCommand:" + apduCommand
                    + ">>successMsg:" + successMsg + ">>failMsg:" + failMsg + ">>orderId:" + orderId);
            if (AID == null) {
                return "AID is NULL";
            }
            if (serviceId == null) {
                return "serviceId is NULL";
            }
            if (application.getLoginFlag()) {
                Log.d(TAG, "Already Login>>>>");
                Intent intent_service = new Intent("cn.sysavex.wallet.ACTION_EXCUTE_BY_SP_LOGIN");
                intent_service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_service.putExtra("AID", AID);
                intent_service.putExtra("SERVICEID", serviceId);
                intent_service.putExtra("APDU", apduCommand);
                intent_service.putExtra("SUCCESS_MSG", successMsg);
                intent_service.putExtra("FAIL_MSG", failMsg);
                intent_service.putExtra("ORDERID", orderId);
                application.startActivity(intent_service);

            } else {
                Log.d(TAG, "Not Login>>>>");
                application.setEticket_aid(AID);
                application.setEticket_serviceId(serviceId);
                application.setEticket_apdu(apduCommand);
                application.setEticket_successMsg(successMsg);
                application.setEticket_failMsg(failMsg);
                application.setEticket_orderId(orderId);
                Intent intent_no_login = new Intent(
                        "cn.sysavex.wallet.ACTION_EXCUTE_BY_SP_NO_LOGIN");
                intent_no_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                application.startActivity(intent_no_login);
            }
            return "";
        }

        // Resolves spServiceId to a stored SP service, returning null if none is found. It then
        // runs the SSDInit OTA request with that service's id and version and blocks until the
        // listener answers. The pid lookup before it is only logged.
        @Override
        public String requestSSDinit(String microSDId, String type, String spServiceId, String appVersion) throws RemoteException {
            Log.e(TAG, "requestSSDinit  uid : " + userID + " , serviceID : is : "
                    + ServiceID + " .seven" + spServiceId);
            final boolean uidCheckResult = userID != 0;
            final boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "requestSSDinit resultr is: " + resultr + ", PID is : "
                        + PID + " , calliP : " + Binder.getCallingPid());
            }
            Log.e(TAG, "before searchMySpApp");
            SpService spService = application.getSpServiceManager().searchMySpApp(spServiceId, 14);
            if (spService == null) {
                return null;
            }
            Log.d(TAG, "requestSSDinit >>>>>>>>>>>serviceId:" + spService.getServiceId() + ">>serviceVersion:" + spService.getServiceVersion());
            return callOtaProxy(spService.getServiceId(), spService.getServiceVersion());
        }

        // Runs SSDInit for the given id directly, without looking up a stored service, and passes
        // "1" as the version.
        @Override
        public String requestMarketSSDinit(String spServiceId) throws RemoteException {
            Log.e(TAG, "requestMarketSSDinit  uid : " + userID + " , serviceID : is : "
                    + ServiceID);
            Log.d(TAG, "requestSSDinit >>>>>>>>>>>serviceId:" + spServiceId);
            return callOtaProxy(spServiceId, "1");
        }

        // When logged in, asks the wallet manager for a heartbeat and returns its string. On
        // "true" it also sets the application's touch-event flag. When logged out it returns null
        // without contacting the manager.
        @Override
        public String checkHeartBeat() throws RemoteException {
            Log.e(TAG, "checkHeartBeat userID : " + userID + " , ServiceID : "
                    + ServiceID);
            boolean uidCheckResult = userID != 0;
            boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "checkHeartBeat PID is :　" + PID
                        + " , Binder.getCallingPid is : "
                        + Binder.getCallingPid() + ", result is : " + resultr);
            }
            Log.d(TAG, "checkHearBeat>>>>");
            String result = null;
            if (application.getLoginFlag()) {
                result = application.getWalletManager().checkHeartBeat();
                Log.e(TAG, "result is ......" + result + "|||||||");
                if (result.equals("true")) {
                    Log.e(TAG, "result is true, and ready to excute startSession()");
                    application.setTouchEventFlag(true);
                    Log.e(TAG, "result is true, and excuted startSession");
                }
            } else {
                Log.d(TAG, "Wallet not login>>>>>>>>>>");
            }
            return result;
        }

        // Maps the download result code. "00" sets the application's authenticate result to "02"
        // when logged in and echoes "00". Every other code, "01" included, returns "01".
        @Override
        public String downloadAppletResult(String aid, String result)
                throws RemoteException {
            final boolean uidCheckResult = userID != 0;
            final boolean serviceIDCheckResult = !ServiceID.equals("");
            if (uidCheckResult & serviceIDCheckResult) {
                boolean resultr = checkPermissionWithOutSignature(userID,
                        ServiceID);
                Log.e(TAG, "downloadAppletResult resultr is: " + resultr
                        + ", PID is : " + PID + " , calliP : "
                        + Binder.getCallingPid());
            }

            if (result.equals(DOWNLOAD_APPLET_RESULT_SUCCESS)) {
                Log.d(TAG, "downloadAppletResult>>>>" + aid + result);
                if (application.getLoginFlag()) {
                    application.setAuthenticateResult("02");
                } else {
                    Log.d(TAG, "Wallet not login>>>>>>>>>>");
                }
                return DOWNLOAD_APPLET_RESULT_SUCCESS;
            } else if (DOWNLOAD_APPLET_RESULT_FAIL.equals(result)) {
                return DOWNLOAD_APPLET_RESULT_FAIL;
            } else {
                return DOWNLOAD_APPLET_RESULT_FAIL;
            }
        }

        public String initPID(int uid, String serviceID)
                throws RemoteException {
            return null;
        }

    };

    /**
     * Hand-off between callOtaProxy and the OTA listener: the listener writes otaResult and then
     * notifies otaLock. null means no answer has arrived yet.
     */
    public String otaResult = null;
    public final Object otaLock = new Object();

    public void setOtaResult(String otaresult) {
        otaResult = otaresult;
    }

    /**
     * notify wakes a single waiter. Because callOtaProxy is synchronized on the service, at most
     * one thread waits on otaLock at a time.
     */
    public void notifyOtaThread() {
        synchronized (otaLock) {
            otaLock.notify();
        }
    }

    /** One call at a time: the OTA listener and its result are shared. */
    public synchronized String callOtaProxy(final String serviceId, final String serviceVersion) {
        // Cleared before the request starts, so a result left over from the previous call cannot
        // end this wait immediately.
        otaResult = null;
        // The listener is installed through a static setter on every call. It routes each answer
        // into this instance's otaResult.
        OtaProxy.setListener(otaResponseListener);
        // The request runs on a new thread so the calling thread can wait. If the listener fires
        // before the wait begins, the while loop sees a non-null result and skips waiting, so no
        // notify is missed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                OtaProxy.excute(RemoteWalletService.this, "SSDInit", "", serviceId, serviceVersion, "0", null, "https://wallet.example:8643/ota/service/seram");
                Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:" + serviceId + ">>serviceVersion:" + serviceId + "URL:https://wallet.example:8643/ota/service/seram");
            }
        }).start();
        // block until the OTA listener reports a result
        synchronized (otaLock) {
            try {
                // The loop guards against spurious wakeups. There is no timeout, so the binder
                // thread stays blocked until the listener reports a result or the thread is
                // interrupted.
                while (otaResult == null) {
                    otaLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and returns null, so the caller receives no result.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        Log.d(TAG, "Ota Result >>>>>>>>>>>" + otaResult);
        return otaResult;
    }

    /**
     * Turns each OTA completion code into a result string and wakes callOtaProxy. The mapping is
     * -1 fail, 0 and 1 success, -2 network failure, -4 server error, -5 SE not open. Example: code
     * -3 falls to the default case and yields "RESULT_FAIL", so every code ends the wait.
     */
    private OtaResponseListener otaResponseListener = new OtaResponseListener() {

        @Override
        public void onReceivedMessage(String packageId, int code) {
            Log.d(TAG, "onReveivedMessage>>>>>>>>>" + packageId + ">>>> arg1 >>" + code);
            switch (code) {
                case -1:
                    setOtaResult("RESULT_FAIL");
                    notifyOtaThread();
                    break;
                case 0:
                case 1:
                    setOtaResult("RESULT_SUCCESS");
                    notifyOtaThread();
                    break;
                case -2:
                    setOtaResult("RESULT_FAIL_BY_NETWORK");
                    notifyOtaThread();
                    break;
                case -4:
                    setOtaResult("RESULT_SERVER_ERROR");
                    notifyOtaThread();
                    break;
                case -5:
                    setOtaResult("RESULT_FAIL_NOT_SE_OPEN");
                    notifyOtaThread();
                    break;
                default:
                    // any other final code ends the waiting call as a failure
                    setOtaResult("RESULT_FAIL");
                    notifyOtaThread();
                    break;
            }
        }

        // Provisioning status changes are only logged. They never set otaResult, so they never
        // wake the waiting call.
        @Override
        public void onChangedProvisioningStatus(String packageId, int code) {
            Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + packageId + "arg1:" + code);
            switch (code) {
                default:
                    break;
            }
        }
    };
    /**
     * Text copies of the last process matched by getPid: package count, first package name,
     * process name, pid and uid. getPid writes them only on a match.
     */
    String packagesL = null;
    String packages0 = null;
    String processName = null;
    String apid = null;
    String uuid = null;

    /**
     * Sets application, resets PID and seeds userID and ServiceID from the "uid" and "serviceId"
     * extras (-1 and "" when absent). It runs the signature check on those values but returns the
     * same stub whatever the outcome. Android calls onBind only for the first bind of a matching
     * intent and hands later clients the cached binder, so these seeds come from that first bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind>>>>>>>>>>>>>>>>>>>>");
        application = (SysavexApplication) getApplicationContext();
        PID = 0;
        String serviceId = intent.getStringExtra("serviceId");
        int uid = intent.getIntExtra("uid", -1);
        ServiceID = serviceId != null ? serviceId : "";
        userID = uid;
        boolean result = checkPermission(intent);
        Log.d(TAG, "onBind Result >>>>>>>>>>>>>>>>>>>>> : " + result);
        return walletService;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind>>>>>>>");
        super.onRebind(intent);
    }

    public void ss() {
    }

    /**
     * The default onUnbind returns false, so onRebind is not called when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind>>>>>>>");
        return super.onUnbind(intent);
    }

    /**
     * Takes uid and serviceId from extras supplied by the binding client. It maps the uid to its
     * first package's signatures, hashes the first signature with SHA-1 into hex and lets
     * CheckSignature decide. A missing uid (-1), no packages or no signatures all give false.
     */
    private boolean checkPermission(Intent intent) {
        boolean result = false;
        int callerUid = intent.getIntExtra("uid", -1);
        String serviceId = intent.getStringExtra("serviceId");
        Log.d(TAG, "service>>>>>>>>: " + serviceId);
        int thisUid = android.os.Process.myUid();
        Log.d(TAG, "callerUid::" + callerUid + ", thisUid::" + thisUid);
        if (callerUid != -1) {
            int pid = getPid(callerUid);
            Log.d(TAG, "callerPid1::" + pid);
            Signature[] callerSigs = getSignature(callerUid);
            if (callerSigs == null || callerSigs.length == 0) {
                return result;
            }
            String str = "";
            // compare the caller's signing certificate
            try {
                // Only the first certificate is hashed, so a package with several signers is
                // judged by its first one alone.
                str = HexString.bytesToHexString(MessageDigest.getInstance(
                        "SHA1").digest(callerSigs[0].toByteArray()));
                Log.d(TAG, "callerSigs>>str>>:" + str);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return result;
            }
            result = CheckSignature(pid, str, serviceId);
        }
        return result;
    }

    /**
     * Same check as the intent overload, but for a uid and service id supplied by a stub method.
     * The pid from getPid goes to CheckSignature, which stores it in PID only on success.
     */
    private boolean checkPermission(int uid, String service) {
        boolean result = false;
        int callerUid = uid;
        String serviceId = service;
        Log.d(TAG, "service2>>>>>>>>: " + serviceId);
        int thisUid = android.os.Process.myUid();
        Log.d(TAG, "callerUid2::" + callerUid + ", thisUid2::" + thisUid);
        if (callerUid != -1) {
            int pid = getPid(callerUid);
            Log.d(TAG, "callerPid12::" + pid);
            Signature[] callerSigs = getSignature(callerUid);
            if (callerSigs == null || callerSigs.length == 0) {
                return result;
            }
            String str = "";
            // compare the caller's signing certificate
            try {
                str = HexString.bytesToHexString(MessageDigest.getInstance(
                        "SHA1").digest(callerSigs[0].toByteArray()));
                Log.d(TAG, "callerSigs>>str2>>:" + str);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return result;
            }
            result = CheckSignature(pid, str, serviceId);
            Log.e(TAG, "checkPermission2 is PID is : " + PID);
        }
        return result;
    }

    /**
     * Does no signature work. For any uid other than -1 it looks up the caller pid, stores it in
     * PID (-1 if no running process matched) and returns true. A uid of -1 returns false.
     */
    private boolean checkPermissionWithOutSignature(int uid, String service) {
        boolean result = false;
        int callerUid = uid;
        String serviceId = service;
        Log.d(TAG, "service2>>>>>>>>: " + serviceId);
        int thisUid = android.os.Process.myUid();
        Log.d(TAG, "callerUid2::" + callerUid + ", thisUid2::" + thisUid);
        if (callerUid != -1) {
            int pid = getPid(callerUid);
            Log.d(TAG, "callerPid12::" + pid);
            PID = pid;
            Log.e(TAG, "checkPermission2 is PID is : " + PID);
            result = true;
        }
        return result;
    }

    /**
     * Uses only the first package that shares the uid. It returns null when the uid has no
     * packages or that package cannot be found. GET_SIGNATURES makes signatures hold the package's
     * signing certificates.
     */
    private Signature[] getSignature(int callerUid) {
        PackageManager pm = getPackageManager();
        String[] packages = pm.getPackagesForUid(callerUid);
        if (packages != null) {
            try {
                Log.d(TAG, "package size2:" + packages.length + ","
                        + packages[0]);
                return pm.getPackageInfo(packages[0],
                        PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "NameNotFoundException>>>>>>" + e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Finds the pid of the caller: the package name comes from the package manager,
     * the process name from the ActivityManager.
     */
    private int getPid(int callerUid) {
        PackageManager pm = getPackageManager();
        String[] packages = pm.getPackagesForUid(callerUid);
        // A uid with no packages skips the scan and gives -1.
        if (packages != null) {
            Log.d(TAG, "package size:" + packages.length + ","
                    + packages[0]);
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // 如果获取到的am为空就退出
            if (null == am) {
                return -1;
            }
            // 然后将ActivityManager中的进程名对比之后取出pid
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                // Matches a running process whose name equals the first package name, ignoring
                // case. A package that is not running, or runs under another process name, gives
                // -1. Example: package "com.a.b" and a running process "com.a.b" with pid 4321
                // return 4321.
                if (packages[0].equalsIgnoreCase(appProcess.processName)) {
                    // 传递值给临时变量
                    packagesL = new StringBuilder().append(packages.length).toString();
                    packages0 = packages[0];
                    processName = appProcess.processName;
                    apid = new StringBuilder().append(appProcess.pid).toString();
                    uuid = new StringBuilder().append(callerUid).toString();
                    return appProcess.pid;
                }
            }
        }
        return -1;
    }

    /**
     * Asks the wallet manager whether the SHA-1 hex is registered for the service id. On success
     * it records the pid in PID and, when the map carries an AID entry, stores that AID's bytes on
     * the application. On refusal nothing is changed. The map must hold a non-null Boolean under
     * CHECKPERMISSIONRESULT, because unboxing it needs a value.
     */
    private boolean CheckSignature(int pId, String callerSigs,
                                   String serviceId) {
        application = (SysavexApplication) getApplicationContext();
        Map<String, Object> resultMap = application.getWalletManager().checkSPDeviceAppSignature(serviceId, callerSigs);
        boolean checkSignatureResult = (Boolean) resultMap.get("CHECKPERMISSIONRESULT");
        Object aidObject = resultMap.get("AID");
        Log.d(TAG, "checkSignatureResult>>>" + resultMap.get("CHECKPERMISSIONRESULT"));
        if (checkSignatureResult) {
            //检查成功，修改全局pid，和设置aid
            PID = pId;
            if (aidObject != null) {
                String aID = aidObject.toString();
                if (aID == null) {
                    aID = "00000000000000000000000000000000";
                    Log.e(TAG, "aID set to 0x32  CheckSignature : " + aID);
                }
                Log.d(TAG, "aid>>>" + aID);
                if (aID != null) {
                    application.setAid(HexString.hexStringToBytes(aID));
                }
            } else {
                Log.e(TAG, "resultMap.get('AID') is NULL." + "CheckSignature");
            }
        }
        return checkSignatureResult;
    }

}
