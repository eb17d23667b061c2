package com.server.auditor.ssh.client.onboarding;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

/**
 * Shown over the main screen on a first run: hosts the welcome screen (its carousel, sign-up and
 * log-in), which sets the result.
 */
public class WelcomeActivity extends TransparentStatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.welcome_content, new WelcomeScreen())
                    .commitNow();
        }
    }
}
