/*
 * Encrypts a log string with AESEncryptor and stores the ciphertext through SharedPreferencesLog
 * on its own thread, so the caller does not wait for either step. Any exception from either step
 * is dropped, and nothing is saved.
 */
package com.sp_11004000.Wallet;

import com.sp_11004000.Wallet.util.AESEncryptor;
import com.sp_11004000.Wallet.util.SharedPreferencesLog;

final class LogSaveThread extends Thread {
    private final String logContent;

    LogSaveThread(final MainActivity activity, final String logContent) {
        this.activity = activity;
        this.logContent = logContent;
    }

    @Override
    public final void run() {
        try {
            final String aesString = AESEncryptor.encrypt(logContent, "AES_KEY_PLACEHOLDER");
            SharedPreferencesLog.SaveLog(activity, aesString);
        } catch (Exception e) {
        }
    }

    private MainActivity activity;
}
