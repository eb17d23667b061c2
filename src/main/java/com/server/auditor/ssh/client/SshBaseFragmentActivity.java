package com.server.auditor.ssh.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.lifecycle.LifecycleObserver;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.InAppNotificationRouterActivity;

/**
 * Base of the app's own full screens: the app theme the settings name (0 light, 1 dark), a hook
 * for hardware-keyboard hotkeys, and the screen's own lifecycle events (methods marked with
 * OnLifecycleEvent, called through the screen's generated lifecycle adapter); the in-app messages
 * open their screens over it.
 */
public abstract class SshBaseFragmentActivity extends InAppNotificationRouterActivity implements LifecycleObserver {

    protected SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences = AppSettings.getInstance().getPreferences();
        setTheme(appThemeResId());
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(this);
    }

    private int appThemeResId() {
        return AppSettings.getInstance().getThemeId() == 1 ? R.style.AppTheme_Dark : R.style.AppTheme_Light;
    }

    /**
     * A key-down that a subclass takes as a hotkey is not passed on to the views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && handleHotkeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Drops what the activity keeps for its lifetime; the main screen calls it while it is
     * destroyed.
     */
    protected void releaseResources() {
        sharedPreferences = null;
    }

    protected boolean handleHotkeyEvent(KeyEvent event) {
        return false;
    }

    protected void setContentLayout(int layoutResId) {
        setContentView(layoutResId);
    }
}
