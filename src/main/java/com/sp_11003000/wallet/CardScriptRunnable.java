package com.sp_11003000.wallet;

final class CardScriptRunnable implements Runnable {
    final MainActivity activity;
    private final String transactionId;
    private final String processData;

    CardScriptRunnable(MainActivity activity, String transactionId, String processData) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.processData = processData;
    }

    @Override
    public final void run() {
        // Holds the two script arguments and hands them to MainActivity.notifyScriptResult when run.
        this.activity.notifyScriptResult(this.transactionId, this.processData);
    }
}
