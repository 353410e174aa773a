package com.sp_11003000.wallet;

final class CardScriptRunnable implements Runnable {
    final MainActivity activity;
    private final String scriptArg1;
    private final String scriptArg2;

    CardScriptRunnable(MainActivity activity, String scriptArg1, String scriptArg2) {
        this.activity = activity;
        this.scriptArg1 = scriptArg1;
        this.scriptArg2 = scriptArg2;
    }

    @Override
    public final void run() {
        // Holds the two script arguments and hands them to MainActivity.notifyScriptResult when run.
        this.activity.notifyScriptResult(this.scriptArg1, this.scriptArg2);
    }
}
