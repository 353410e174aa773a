/*
 * Receives each HTTP response for JobManager's current job and drives the script exchange to its
 * end. Script replies are encoded through the shared ScriptSession and posted to the next URL.
 * Empty or I/O-failure responses are resent with a doubling delay, and when the session signals
 * termination its code becomes a result. Each finished job notifies the listener, sends a
 * broadcast and removes the head job, which wakes the JobManager worker.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenrevan.cortsm.otaproxy.service.StartService;

import java.io.IOException;
import java.net.MalformedURLException;

public final class OtaTransaction implements ResultCallback {
    /**
     * Holds the last encoded request sent, not a server reply, so a failed exchange can resend it.
     * It is null before the first script reply, which matches the null body of the first request.
     */
    private String lastResponse;
    OtaHttpClient httpClient;
    private ScriptSession sessionState;
    ActivationClient serverClient;
    private JobManager jobManager;
    /**
     * Starts at 5000 ms and doubles after each retry. After 5 s and 10 s sleeps the delay is
     * 20000, and the next failure gives up. Any successful or terminal response resets it.
     */
    private int retryDelay;
    String registrationId;
    OtaJob currentJob;

    public OtaTransaction(JobManager jobMgr) {
        this.httpClient = null;
        this.sessionState = null;
        this.serverClient = null;
        this.jobManager = null;
        this.retryDelay = 5000;
        this.registrationId = null;
        this.currentJob = null;
        this.jobManager = jobMgr;
        this.sessionState = ScriptSession.getInstance();
        this.serverClient = ActivationClient.getInstance();
        // Registers this object as OtaHttpClient's result callback.
        this.httpClient = OtaHttpClient.init(this);
    }

    /**
     * Ends the exchange without touching the queue. Clearing waiting lets JobManager.run remove
     * the job. currentJob must already be set.
     */
    void cleanup() {
        this.sessionState.setEnabled(false);
        OtaHttpClient.release();
        this.currentJob.waiting = false;
    }

    /**
     * Reports -2, resets the delay and ends the session. removeHeadJob wakes the waiting worker.
     */
    private void reportSendFailure() {
        OtaUtils.notifyReceivedMessage(this.currentJob.serviceId, -2);
        Broadcaster.getInstance(StartService.getAppContext());
        Broadcaster.sendResultBroadcast(this.currentJob.broadcastAction, -2, this.currentJob.serviceId, this.currentJob.serviceVersion, this.currentJob.serviceQualifier);
        this.retryDelay = 5000;
        this.sessionState.setEnabled(false);
        OtaHttpClient.release();
        JobManager.removeHeadJob(true);
    }

    @Override
    public final void onResult(String response, String nextUrl) {
        String TAG = "OtaManager";
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        Logger.debug(TAG, sb.toString());
        TAG = "OtaManager";
        sb = new StringBuilder();
        sb.append("<<<<<<<<<<<<<<<From Server<<<<<<<<<<<<<<<<<");
        Logger.debug(TAG, sb.toString());
        TAG = "OtaManager";
        StringBuilder append = new StringBuilder().append("res = ");
        String str = response == null ? "null" : response;
        sb = append.append(str);
        Logger.debug(TAG, sb.toString());
        String request = null;
        if (TextUtils.isEmpty(response) || response.equals("IOEXCEPTION") || response.equals("EXCEPTION")) {
            // give up after the retry delay has grown past 10 s or when offline
            if (this.retryDelay > 10000 || !OtaUtils.isNetworkConnected()) {
                reportSendFailure();
                return;
            }
            request = this.lastResponse;
            try {
                // Sleeps on the thread that delivered the callback before resending.
                Thread.sleep((long) this.retryDelay);
                this.retryDelay *= 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (response.equals("SERVER_ERROR")) {
            // A server error ends the job with -4 and no retry.
            OtaUtils.notifyReceivedMessage(this.currentJob.serviceId, -4);
            Broadcaster.getInstance(StartService.getAppContext());
            Broadcaster.sendResultBroadcast(this.currentJob.broadcastAction, -4, this.currentJob.serviceId, this.currentJob.serviceVersion, this.currentJob.serviceQualifier);
            this.retryDelay = 5000;
            this.sessionState.setEnabled(false);
            OtaHttpClient.release();
            JobManager.removeHeadJob(true);
            return;
        } else if (!response.equals("ENDOFTRANSACTION")) {
            // A normal script reply is encoded into the next request, and the path comes from the
            // session state.
            OtaHttpClient.setPath(this.sessionState.getPath());
            request = ScriptSession.encodeScript(this.currentJob.serviceId, response);
            this.lastResponse = request;
            this.retryDelay = 5000;
        }
        TAG = "OtaManager";
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Termination Flag = ").append(Boolean.toString(this.sessionState.isEnabled()));
        Logger.debug(TAG, sb2.toString());
        // Until the session's termination flag is set, every response just posts the next request
        // and returns. The result code is only read once the flag is set.
        if (!this.sessionState.isEnabled()) {
            try {
                OtaHttpClient.sendRequest(nextUrl, request);
                return;
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
                reportSendFailure();
                return;
            } catch (IOException e3) {
                e3.printStackTrace();
                reportSendFailure();
                return;
            }
        }
        // Any code other than 5000 lets a non-empty session key replace registrationId before the
        // check below.
        if (!this.sessionState.getCode().equals("5000")) {
            if (TextUtils.isEmpty(this.sessionState.getSessionKey())) {
                this.registrationId = this.registrationId;
            } else {
                this.registrationId = this.sessionState.getSessionKey();
            }
        }
        if (!TextUtils.isEmpty(this.registrationId) && (this.registrationId.equals("ACTIVATE") || this.registrationId.equals("SEActivation"))) {
            if (this.sessionState.getCode().equals("4000")) {
                // commit writes regIdFlag synchronously before the result is reported.
                SharedPreferences.Editor editor = StartService.getAppContext().getSharedPreferences("OtaProxy", Context.MODE_PRIVATE).edit();
                editor.putBoolean("regIdFlag", true);
                editor.commit();
            }
        }
        this.sessionState.setEnabled(false);
        OtaHttpClient.release();
        // Maps session codes to results: 4000 gives 0, 9000 gives 1, 6000 gives -5, and anything
        // else gives -1.
        int resultCode = -1;
        if (this.sessionState.getCode().equals("4000")) {
            resultCode = 0;
        } else if (this.sessionState.getCode().equals("9000")) {
            resultCode = 1;
        } else if (this.sessionState.getCode().equals("6000")) {
            resultCode = -5;
        }
        OtaUtils.notifyProvisioningStatus(this.currentJob.serviceId, 3);
        OtaUtils.notifyReceivedMessage(this.currentJob.serviceId, resultCode);
        Broadcaster.getInstance(StartService.getAppContext());
        Broadcaster.sendResultBroadcast(this.currentJob.broadcastAction, resultCode, this.currentJob.serviceId, this.currentJob.serviceVersion, this.currentJob.serviceQualifier);
        JobManager.removeHeadJob(true);
    }
}
