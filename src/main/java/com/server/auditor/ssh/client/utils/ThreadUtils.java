package com.server.auditor.ssh.client.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Runs work on a shared background thread pool or on the main thread.
 */
public final class ThreadUtils {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "app-background");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    /**
     * Runs the task at once when called on the main thread, otherwise posts it to the main looper.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Hands the callback to the main looper; it gets true when it runs there, false at once when
     * the looper no longer takes work.
     */
    public static void runWithCallback(Consumer<Boolean> callback) {
        if (!new Handler(Looper.getMainLooper()).post(() -> callback.accept(true))) {
            callback.accept(false);
        }
    }
}
