/*
 * Eagerly created singleton that hands out three shared executors. The two background executors
 * are separate single threads, so disk work and uploads each run in submission order without
 * waiting on each other. mainThread runs tasks on the main looper.
 */
package com.valratra.im.uikit.internal.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Shared executors: one disk thread, one upload thread (uploads run one after another) and the main thread. */
public class ExecutorHelper {

    private static final ExecutorHelper INSTANCE = new ExecutorHelper();

    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor uploadExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The method reference turns Handler.post into an Executor. A task is therefore queued for a
     * later main-loop turn even when it is submitted from the main thread.
     */
    private final Executor mainThread = mainHandler::post;

    private ExecutorHelper() {
    }

    public static ExecutorHelper getInstance() {
        return INSTANCE;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor uploadExecutor() {
        return uploadExecutor;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
