/*
 * Polls the secure element connection for one OtaJob and releases that job once connect succeeds
 * or the attempts run out. JobManager schedules it every 3 s for OtaProxyInit. Clearing waiting
 * and dropping the job from the queue lets the worker go on.
 */
package unnamed;

import com.zenrevan.cortsm.otaproxy.service.StartService;

import java.util.TimerTask;

final class BindingChecker extends TimerTask {
    private int attempts;
    private OtaJob job;

    public BindingChecker(OtaJob job) {
        this.attempts = 0;
        this.job = job;
    }

    @Override
    public final void run() {
        Logger.info("SeManager", "CheckBinding TimerTask Run..");
        if (SeConnector.getSecureElement(StartService.getAppContext()).connect()) {
            Logger.info("SeManager", "CheckBinding Bound...");
            this.job.waiting = false;
            JobManager.getInstance();
            JobManager.removeJobByTransactionId(this.job.transactionId);
            cancel();
        } else if (this.attempts > 10) {
            Logger.info("SeManager", "CheckBinding Not Bound...");
            this.job.waiting = false;
            JobManager.getInstance();
            JobManager.removeJobByTransactionId(this.job.transactionId);
            cancel();
        } else {
            Logger.info("SeManager", "CheckBinding Count ++ ");
            this.attempts++;
        }
    }
}
