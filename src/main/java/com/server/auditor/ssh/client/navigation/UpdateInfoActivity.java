package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.widget.TextView;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * Tells that this version of the app is too old for the account's server (sync result 490).
 */
public class UpdateInfoActivity extends PlainScreenActivity {

    @Override
    protected int getTitleResId() {
        return R.string.update_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.screen_title)).append("\n" + getString(R.string.outdated_app_message));
        addButton(R.string.ok, this::finish);
    }
}
