package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * The sign-in flows (log in, enter or set the master password), started by action.
 */
public class LoginActivity extends PlainScreenActivity {

    @Override
    protected int getTitleResId() {
        return R.string.login_screen_title;
    }
}
