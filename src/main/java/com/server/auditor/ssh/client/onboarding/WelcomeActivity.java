package com.server.auditor.ssh.client.onboarding;

import android.os.Bundle;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

/**
 * Shown over the main screen on a first run. Continuing marks onboarding done (pref
 * "onboarding") and returns RESULT_OK; closing it with back returns RESULT_CANCELED.
 */
public class WelcomeActivity extends PlainScreenActivity {

    static final String ONBOARDING_KEY = "onboarding";

    @Override
    protected int getTitleResId() {
        return R.string.welcome_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addButton(R.string.welcome_continue, () -> {
            AppSettings.getInstance().getPreferences().edit().putBoolean(ONBOARDING_KEY, true).apply();
            setResult(RESULT_OK);
            finish();
        });
    }
}
