/*
 * Runs queued OtaJobs one at a time on a worker thread. addJob appends to a shared FIFO and starts
 * a worker if none is running. The worker peeks the head, hands it to the shared OtaTransaction
 * and starts it. The job stays at the head until BindingChecker, an OtaTransaction callback or the
 * worker itself removes it, and each removal wakes a waiting worker through notifyAll on the
 * queue. When the queue is empty the worker stops StartService and exits. jobQueue stays null
 * until getInstance, so getInstance must be called before the static methods.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrevan.cortsm.otaproxy.service.StartService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

public final class JobManager extends Thread {
    /**
     * Holds the jobs and also serves as the lock and monitor for every queue access and for the
     * running flag.
     */
    private static ArrayList jobQueue = null;
    /**
     * One transaction for all jobs. The worker writes its currentJob before each dispatch, and the
     * HTTP callbacks read it.
     */
    private static OtaTransaction transaction = null;
    private static JobManager instance = new JobManager();
    /**
     * A single daemon timer shared by every BindingChecker, so it does not keep the process alive
     * on its own.
     */
    private static final Timer bindingTimer = new Timer(true);
    private Thread thread;
    /**
     * Read and written under the jobQueue lock in addJob and at the end of run, so two workers are
     * not started at once.
     */
    private boolean running;

    private JobManager() {
        this.thread = null;
        this.running = false;
    }

    /**
     * Also creates the shared OtaTransaction, which registers itself with OtaHttpClient.
     */
    public static JobManager getInstance() {
        if (transaction == null) {
            transaction = new OtaTransaction(instance);
        }
        if (jobQueue == null) {
            jobQueue = new ArrayList();
        }
        return instance;
    }

    /**
     * Removes only when the head carries this id, so a stale or foreign id leaves the queue alone.
     * Only an actual removal notifies a waiting worker.
     */
    public static void removeJobByTransactionId(String transactionId) {
        if (!TextUtils.isEmpty(transactionId)) {
            synchronized (jobQueue) {
                if (jobQueue.size() > 0) {
                    OtaJob curJob = (OtaJob) jobQueue.get(0);
                    if (transactionId.equals(curJob.transactionId)) {
                        jobQueue.remove(0);
                        String TAG = "JobManager";
                        StringBuilder sb = new StringBuilder();
                        sb.append("Removed jobQueue size = ").append(jobQueue.size());
                        Logger.debug(TAG, sb.toString());
                        jobQueue.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * Removes the head without checking which job it is, and notifies even on an empty queue so a
     * waiting worker re-checks.
     */
    public static void removeHeadJob(boolean curJobFinish) {
        synchronized (jobQueue) {
            if (jobQueue.size() > 0) {
                jobQueue.remove(0);
                String TAG = "JobManager";
                StringBuilder sb = new StringBuilder();
                sb.append("Removed jobQueue size = ").append(jobQueue.size());
                Logger.debug(TAG, sb.toString());
            }
            jobQueue.notifyAll();
        }
    }

    public static boolean hasJobs() {
        boolean isExistJob = false;
        // Also called from run while the lock is already held, which is fine because Java monitors
        // are reentrant.
        synchronized (jobQueue) {
            if (jobQueue.isEmpty()) {
                isExistJob = false;
            } else {
                isExistJob = true;
            }
            String TAG = "JobManager";
            StringBuilder sb = new StringBuilder();
            sb.append("isExistJob = ").append(isExistJob);
            Logger.debug(TAG, sb.toString());
        }
        return isExistJob;
    }

    /**
     * Returns the head without removing it, or null when the queue is empty.
     */
    private static OtaJob peekJob() {
        OtaJob curJob;
        synchronized (jobQueue) {
            curJob = null;
            if (jobQueue.size() > 0) {
                curJob = (OtaJob) jobQueue.get(0);
            }
        }
        return curJob;
    }

    public final void addJob(OtaJob job) {
        // A generated id ensures the job can later be matched by removeJobByTransactionId.
        if (TextUtils.isEmpty(job.transactionId)) {
            job.transactionId = OtaUtils.generateTransactionId();
        }
        synchronized (jobQueue) {
            if (job != null) {
                boolean isDuplicate = false;
                String action = job.action;
                // only one SEActivation job may be queued at a time
                if (action.equals("SEActivation")) {
                    // Other actions are queued even when an identical job is already present.
                    int queueSize = jobQueue.size();
                    int index = 0;
                    while (index < queueSize) {
                        if (((OtaJob) jobQueue.get(index)).action.equals(action)) {
                            isDuplicate = true;
                            break;
                        }
                        index++;
                    }
                }
                if (isDuplicate) {
                    Logger.debug("JobManager", action + " already exist in jobQueue!");
                } else {
                    jobQueue.add(job);
                    String TAG = "JobManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("Add ").append(action).append(", jobQueue size = ").append(jobQueue.size());
                    Logger.debug(TAG, sb.toString());
                    TAG = "JobManager";
                    sb = new StringBuilder();
                    sb.append("isRun = ").append(this.running);
                    Logger.debug(TAG, sb.toString());
                    if (!this.running) {
                        this.running = true;
                        // A fresh Thread wraps this object, so run executes on that thread. The
                        // JobManager thread itself is never started.
                        this.thread = new Thread(this);
                        this.thread.start();
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        while (this.running) {
            OtaJob workingJob = peekJob();
            if (workingJob != null) {
                OtaTransaction localOtaTransaction = transaction;
                localOtaTransaction.currentJob = workingJob;
                // The transaction's registrationId holds the job's action here.
                // OtaTransaction.onResult may later replace it with the session key.
                localOtaTransaction.registrationId = localOtaTransaction.currentJob.action;
                String svcId = localOtaTransaction.currentJob.serviceId;
                String activationMode = localOtaTransaction.currentJob.mode;
                String regId = localOtaTransaction.currentJob.registrationId;
                String trId = localOtaTransaction.currentJob.transactionId;
                String svcQualifier = localOtaTransaction.currentJob.serviceQualifier;
                String svcVersion = localOtaTransaction.currentJob.serviceVersion;
                String serverUrl = localOtaTransaction.currentJob.server;
                String bCastAction = localOtaTransaction.currentJob.broadcastAction;
                // An empty server falls back to DeviceInfo.getSerialNumber.
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = DeviceInfo.getInstance().getSerialNumber();
                }
                Map requestParams = localOtaTransaction.currentJob.params;
                String TAG = "OtaManager";
                StringBuilder sb = new StringBuilder();
                sb.append("OtaManager action = ").append(localOtaTransaction.registrationId);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager mode = ").append(activationMode);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager registrationId = ").append(regId);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager transactionID = ").append(trId);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager serviceId = ").append(svcId);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager serviceQualifier = ").append(svcQualifier);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager serviceVersion = ").append(svcVersion);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager server = ").append(serverUrl);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager param = ").append(requestParams);
                Logger.debug(TAG, sb.toString());
                TAG = "OtaManager";
                sb = new StringBuilder();
                sb.append("OtaManager BroadcastAction = ").append(localOtaTransaction.currentJob.broadcastAction);
                Logger.debug(TAG, sb.toString());
                if ("OtaProxyInit".equals(localOtaTransaction.registrationId)) {
                    SeManager seMgr = new SeManager();
                    OtaJob job = localOtaTransaction.currentJob;
                    Logger.info("SeManager", "call prepareSeConnect..");
                    // Polls every 3 s starting at once. BindingChecker clears waiting and removes
                    // this job when it finishes.
                    bindingTimer.schedule(new BindingChecker(job), 0L, 3000L);
                } else if (TextUtils.isEmpty(serverUrl)) {
                    Logger.debug("OtaManager", "Server URL is Empty..");
                    localOtaTransaction.cleanup();
                } else {
                    try {
                        // An SEActivation job that carries a registration id pulls an existing
                        // activation. Every other case builds a new request from the job's fields.
                        if (localOtaTransaction.registrationId.equals("SEActivation") && !TextUtils.isEmpty(regId)) {
                            ActivationClient.pullActivation(regId, trId);
                        } else {
                            ActivationClient.sendRequest(localOtaTransaction.registrationId, svcId, activationMode, trId, svcQualifier, svcVersion, requestParams);
                        }
                        // Starts the HTTP exchange with a null body. Each response then arrives in
                        // OtaTransaction.onResult, which keeps the exchange going.
                        OtaHttpClient.setPath("?cmd=0");
                        OtaHttpClient.sendRequest(serverUrl, null);
                    } catch (OtaRuntimeException e) {
                        Logger.error("OtaManager", e.getMessage());
                        OtaUtils.notifyReceivedMessage(svcId, e.getErrorCode());
                        Broadcaster.getInstance(StartService.getAppContext());
                        Broadcaster.sendResultBroadcast(bCastAction, e.getErrorCode(), svcId, svcVersion, svcQualifier);
                        localOtaTransaction.cleanup();
                    } catch (Exception e2) {
                        // Other failures only clean up. No result is reported to the listener or
                        // broadcast.
                        localOtaTransaction.cleanup();
                        e2.printStackTrace();
                    }
                }
                Logger.info("JobManager", "Job isWait Check...");
                // A waiting job is finished elsewhere. Its removal notifies jobQueue and ends this
                // wait.
                if (workingJob.waiting) {
                    // wait until the job is finished and removed from the queue
                    try {
                        synchronized (jobQueue) {
                            Logger.info("JobManager", "Job Start Waiting..");
                            // Peeking again under the lock skips the wait when the job was removed
                            // before the lock was taken. That notification would otherwise be
                            // lost.
                            if (peekJob() == workingJob) {
                                // The wait lasts at most 4,200,000 ms, which is 70 minutes. If it
                                // times out with the job still at the head, the next pass
                                // dispatches that job again.
                                jobQueue.wait(4200000L);
                            }
                            Logger.info("JobManager", "Job End Waiting..");
                        }
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                } else {
                    Logger.info("JobManager", "Job Remove..");
                    // A job that no longer waits, such as one whose cleanup already ran, is
                    // removed here by its own id.
                    removeJobByTransactionId(workingJob.transactionId);
                }
            }
            // The loop exits and the service is stopped only once the queue is empty. The check
            // is under the queue lock, as addJob's, and this worker then returns: a job added
            // meanwhile has started a new worker.
            synchronized (jobQueue) {
                this.running = hasJobs();
            }
            if (!this.running) {
                Logger.debug("OtaManager", "DestroyService called");
                Context context = StartService.getAppContext();
                // The worker stops the service itself once no job remains, and logs whether
                // stopService reported success.
                Logger.verbose("OtaManager", "Service Destory : " + Boolean.toString(context.stopService(new Intent(context, StartService.class))));
                return;
            }
        }
    }
}
