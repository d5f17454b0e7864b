package com.selrelix.appsewing.Uitilitys;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background queue for the whole app: tasks added with addSerialTask run one after another,
 * in the order they were added (print jobs).
 */
public class ThreadPool {
    private static ThreadPool instantiation;
    private final ExecutorService serial = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPool getInstantiation() {
        if (instantiation == null) {
            instantiation = new ThreadPool();
        }
        return instantiation;
    }

    public void addSerialTask(Runnable task) {
        serial.execute(task);
    }
}
