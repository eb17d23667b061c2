package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.server.auditor.ssh.client.fragments.history.HistoryRecorder;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.navigation.SplashScreenActivity;
import com.server.auditor.ssh.client.pincode.PinCodeChecker;
import com.server.auditor.ssh.client.pincode.PinCodeUtils;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.utils.AppEventBus;

import java.nio.charset.StandardCharsets;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The Application the manifest names. It keeps the app context for the classes that reach it
 * statically, and the lock timer that runs while the main screen is away: when the app comes back
 * (any of its screens resumes) after the stored lock time, with a PIN or pattern set, the lock
 * screen opens over it.
 */
public class TermiusApplication extends Application implements GeneratedComponentManager<Object>,
        Application.ActivityLifecycleCallbacks {

    private static TermiusApplication instance;

    private static boolean lockScreenShown;

    private static final long LOCK_DUE = Long.MIN_VALUE;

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

    public static Resources getAppResources() {
        return getTermiusAppContext().getResources();
    }

    public static Context getAppContext() {
        return getTermiusAppContext();
    }

    /**
     * Tells the screens that watch the sign-in state.
     */
    public static void setLoggedIn(boolean loggedIn) {
        instance.getAppSettings().setLoggedIn(loggedIn);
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

    /**
     * Called by the lock screen when the PIN or pattern was entered right.
     */
    public static void onLockScreenUnlocked() {
        lockScreenShown = false;
        clearLockTimer();
    }

    /**
     * The lock time is stored in minutes, as text ("5" unless the user chose another).
     */
    private static boolean isLockDue() {
        if (lockTimerStartedAt == LOCK_DUE) {
            return true;
        }
        KeyValueStorage storage = AppSettings.getInstance().getSecureStorage();
        long lockTime = Long.parseLong(new String(storage.read("70696E5F636F64655F74696D65", "5".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        return SystemClock.elapsedRealtime() - lockTimerStartedAt >= lockTime * 60_000L;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The splash screen shows nothing of the app's data and moves on to the main screen,
        // which then gets the lock screen over it.
        if (lockScreenShown || lockTimerStartedAt == -1L || activity instanceof PinScreenActivity
                || activity instanceof SplashScreenActivity || !isLockTimerEnabled() || !isLockDue()) {
            return;
        }
        KeyValueStorage storage = AppSettings.getInstance().getKeyValueStorage();
        if (new PinCodeChecker().isPinSet(storage) || new PinCodeChecker().isPatternSet(storage)) {
            lockScreenShown = true;
            activity.startActivity(new Intent(activity, PinScreenActivity.class));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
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
        // A new process has had no unlock yet: its lock is due at once.
        lockScreenShown = false;
        lockTimerStartedAt = LOCK_DUE;
        registerActivityLifecycleCallbacks(this);
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
    }
}
