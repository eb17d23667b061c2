package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide sync services: the JSON serializer of the sync payloads, and the one background
 * thread sync work runs on, so sync steps never overlap. The code reaches the single object both
 * as INSTANCE and as instance.
 */
public final class AppRegistry {

    public static final AppRegistry INSTANCE = new AppRegistry();
    public static final AppRegistry instance = INSTANCE;

    private final Gson serializer = new Gson();
    private ExecutorService syncExecutor;

    private AppRegistry() {
    }

    public Gson getSerializer() {
        return serializer;
    }

    public synchronized ExecutorService getSyncExecutor() {
        if (syncExecutor == null) {
            syncExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "sync");
                thread.setDaemon(true);
                return thread;
            });
        }
        return syncExecutor;
    }

    /**
     * The queued syncs are dropped and the running one interrupted and waited for (up to 30 s), so
     * none writes once this returns; the next sync gets a new thread.
     */
    public void stopSync() {
        ExecutorService stopped;
        synchronized (this) {
            stopped = syncExecutor;
            syncExecutor = null;
        }
        if (stopped != null) {
            stopped.shutdownNow();
            try {
                stopped.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public SyncServiceHelper getSyncHelper() {
        return AppDependencies.getInstance().getSyncServiceHelper();
    }
}
