/*
 * Sends an Android broadcast with the result of an OTA job, using a context captured once through
 * getInstance. JobManager and OtaTransaction call getInstance just before each
 * sendResultBroadcast, so the static context is set before use.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class Broadcaster {
    private static Broadcaster instance = new Broadcaster();
    private static Context context = null;

    private Broadcaster() {
    }

    public static Broadcaster getInstance(Context con) {
        // Only the first non-null context is kept. Later calls return the same instance and ignore
        // their argument.
        if (context == null) {
            context = con;
        }
        return instance;
    }

    public static void sendResultBroadcast(String action, int resCode, String serviceId, String serviceVersion, String serviceQualifier) {
        // Nothing is broadcast unless DeviceInfo reports isSimulated. Otherwise only a debug line
        // is logged.
        if (DeviceInfo.getInstance().isSimulated()) {
            String message;
            String TAG = "Broadcaster";
            StringBuilder sb;
            int id = 0;
            // serviceId must parse as a decimal int because it travels as an int extra. A value
            // such as "A12" logs an error and nothing is sent.
            try {
                id = Integer.parseInt(serviceId);
            } catch (Exception e) {
                sb = new StringBuilder();
                sb.append("Error. Service ID : ").append(serviceId).append(" . Message: ").append(e.getMessage());
                message = sb.toString();
                Logger.error(TAG, message);
                return;
            }
            // An empty action means the caller asked for no broadcast.
            if (TextUtils.isEmpty(action)) {
                TAG = "Broadcaster";
                message = "Set broadcastAction = NULL, Do not send broadcast.";
                Logger.debug(TAG, message);
                return;
            }
            // The intent action is fixed. The caller's action travels in the "Action" extra, so
            // receivers filter on one action and read the extra.
            Intent intent = new Intent("com.zenrevan.gtec.otaproxy.RESPONSE");
            TAG = "Broadcaster";
            sb = new StringBuilder();
            sb.append("Action : ").append(action);
            message = sb.toString();
            Logger.debug(TAG, message);
            TAG = "Broadcaster";
            sb = new StringBuilder();
            sb.append("resultCode : ").append(resCode);
            message = sb.toString();
            Logger.debug(TAG, message);
            if (!TextUtils.isEmpty(action)) {
                intent.putExtra("Action", action);
            }
            intent.putExtra("ResultCode", resCode);
            intent.putExtra("ServiceId", id);
            // Empty version and qualifier strings are left out of the intent rather than sent as
            // empty extras.
            if (!TextUtils.isEmpty(serviceVersion)) {
                intent.putExtra("ServiceVersion", serviceVersion);
            }
            if (!TextUtils.isEmpty(serviceQualifier)) {
                intent.putExtra("ServiceQualifier", serviceQualifier);
            }
            // Uses the context stored by getInstance, so a non-null context must have been passed
            // there first.
            context.sendBroadcast(intent);
            return;
        }
        Logger.debug("Broadcaster", "isSendBroadcast = FALSE");
    }
}
