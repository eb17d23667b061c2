package com.server.auditor.ssh.client.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

/**
 * Base of the full-screen flows: the app theme, drawn under a transparent status bar; the in-app
 * messages open their screens over it.
 */
public abstract class TransparentStatusBarActivity extends InAppNotificationRouterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | (getStatusBarStyle() == 1 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
    }

    /**
     * 1 draws the status bar's icons dark, for a light screen; 0 keeps them light.
     */
    protected int getStatusBarStyle() {
        return 0;
    }

    /**
     * Public because the framework's ContextThemeWrapper has a method of this name.
     */
    public int getThemeResId() {
        return AppSettings.getInstance().getThemeId() == 1 ? R.style.AppTheme_Dark : R.style.AppTheme_Light;
    }
}
