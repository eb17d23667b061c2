package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.server.auditor.ssh.client.fragments.history.HistoryRecorder;
import com.server.auditor.ssh.client.pincode.PinCodeUtils;
import com.server.auditor.ssh.client.utils.AppEventBus;

import java.nio.charset.StandardCharsets;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The Application the manifest names. It keeps the app context for the classes that reach it
 * statically, and the lock timer that runs while the main screen is away.
 */
public class TermiusApplication extends Application implements GeneratedComponentManager<Object> {

    private static TermiusApplication instance;

    private static boolean lockScreenShown;

    private static long lockTimerStartedAt = -1L;

    private TermiusStorage termiusStorage;

    private AppSettings appSettings;

    private Object singletonComponent;

    static {
        // One recorder for the process: each session that connects goes into the history.
        AppEventBus.getInstance().register(new HistoryRecorder());
    }

    public static TermiusApplication getInstance() {
        return instance;
    }

    public static Context getTermiusAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return getTermiusAppContext();
    }

    public static boolean isLockScreenShown() {
        return lockScreenShown;
    }

    /**
     * The timer runs only while the app lock is on.
     */
    public static boolean isLockTimerEnabled() {
        byte[] stored = AppSettings.getInstance().getSecureStorage().read("6170705F6C6F636B6564", new byte[0]);
        return PinCodeUtils.decodeFlag(new String(stored, StandardCharsets.UTF_8), "6170705F6C6F636B6564", false);
    }

    public static void startLockTimer() {
        lockTimerStartedAt = SystemClock.elapsedRealtime();
    }

    public static void stopLockTimer() {
        lockTimerStartedAt = -1L;
    }

    public static void clearLockTimer() {
        stopLockTimer();
    }

    public static void onMainActivityPaused() {
        if (isLockTimerEnabled()) {
            startLockTimer();
        }
    }

    public static void markDeviceRooted() {
        AppSettings.getInstance().getPreferences().edit().putBoolean("device_rooted", true).apply();
    }

    /**
     * The app's services belong to the Application instance and are created on first use.
     */
    synchronized TermiusStorage getTermiusStorage() {
        if (termiusStorage == null) {
            termiusStorage = new TermiusStorage(new DefaultRepositoryProvider());
        }
        return termiusStorage;
    }

    synchronized AppSettings getAppSettings() {
        if (appSettings == null) {
            appSettings = new AppSettings(new DefaultRepositoryProvider().createLocalStorage(), getTermiusStorage());
        }
        return appSettings;
    }

    /**
     * The application's Hilt component, which the Hilt activity managers reach through the
     * Application.
     */
    @Override
    public synchronized Object generatedComponent() {
        if (singletonComponent == null) {
            singletonComponent = new HiltComponents.SingletonC(this);
        }
        return singletonComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
