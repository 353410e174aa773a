/*
 * Static helpers used by the job and transaction code: listener callbacks, a connectivity check
 * and transaction ids.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.cortsm.otaproxy.service.StartService;

import java.util.Random;

/**
 * Static helpers that reach DeviceInfo's response listener and the application context.
 */
public abstract class OtaUtils {
    /**
     * Forwards the result code to DeviceInfo's listener; nothing is forwarded while none is set.
     */
    public static void notifyReceivedMessage(String serviceId, int result) {
        OtaResponseListener listener = DeviceInfo.getInstance().getResponseListener();
        if (listener != null) {
            listener.onReceivedMessage(serviceId, result);
        }
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) StartService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as not connected.
        return info != null ? info.isConnected() : false;
    }

    /**
     * Builds "OTA_" followed by the IMEI, or a random 0 to 9998 when the IMEI is empty, then the
     * current epoch millis with no separator. Random 42 at millis 5000 gives "OTA_425000".
     */
    public static String generateTransactionId() {
        StringBuilder sb = new StringBuilder();
        sb.append("OTA_");
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String imei = deviceInfo.getImei();
        if (TextUtils.isEmpty(imei)) {
            sb.append(new Random().nextInt(9999));
        } else {
            sb.append(imei);
        }
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    public static void notifyProvisioningStatus(String serviceId, int status) {
        OtaResponseListener listener = DeviceInfo.getInstance().getResponseListener();
        // Like notifyReceivedMessage, this does nothing while no listener is set.
        if (listener != null) {
            listener.onChangedProvisioningStatus(serviceId, status);
        }
    }
}
