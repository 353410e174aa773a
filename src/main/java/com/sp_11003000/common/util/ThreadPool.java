/*
 * Runs submitted tasks on one shared pool of five threads, created when the class loads.
 */
package com.sp_11003000.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具。
 */
public final class ThreadPool {

    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
