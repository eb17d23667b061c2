package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * Warns that data not yet synced is lost by the logout.
 */
public class UnsyncedLogoutActivity extends PlainScreenActivity {

    public static final String EXTRA_MODE = "extra_mode";

    public static final int MODE_LOGOUT = 1;

    @Override
    protected int getTitleResId() {
        return R.string.unsynced_logout_title;
    }
}
