/*
 * Mutable record of one queued OTA request. JobManager.run reads its fields, and OtaTransaction
 * and BindingChecker clear waiting when the job ends. waiting starts true, so by default the
 * worker waits for the job to finish.
 */
package unnamed;

import java.util.Map;

public final class OtaJob {
    public String action;
    public String broadcastAction;
    public boolean waiting;
    public String mode;
    public Map params;
    public String registrationId;
    public String serviceId;
    public String serviceQualifier;
    public String serviceVersion;
    public String server;
    public String transactionId;

    /**
     * resAction becomes broadcastAction, the "Action" extra of the result broadcast, and param
     * becomes params.
     */
    public OtaJob(String action, String serviceId, String registrationId, String transactionId, String mode, String serviceQualifier, String serviceVersion, String server, String resAction, Map param) {
        this.action = action;
        this.serviceId = serviceId;
        this.registrationId = registrationId;
        this.transactionId = transactionId;
        this.mode = mode;
        this.waiting = true;
        this.serviceQualifier = serviceQualifier;
        this.serviceVersion = serviceVersion;
        this.params = param;
        this.server = server;
        this.broadcastAction = resAction;
    }
}
