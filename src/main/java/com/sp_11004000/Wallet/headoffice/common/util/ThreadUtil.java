/*
 * Runs tasks on one shared pool of five threads that is created when the class loads. shutdown
 * stops the pool with shutdownNow and nothing recreates it, so later run calls are rejected.
 */
package com.sp_11004000.Wallet.headoffice.common.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtil {

	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	private ThreadUtil() {
	}

	public static Future run(Callable callable) {
		return executor.submit(callable);
	}

	public static void run(Runnable runnable) {
		executor.execute(runnable);
	}

	public static void shutdown() {
		if (executor != null) {
			executor.shutdownNow();
		}
	}
}
