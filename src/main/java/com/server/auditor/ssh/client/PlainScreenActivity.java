package com.server.auditor.ssh.client;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen in its plainest form: the app theme and its title, over the items a subclass puts in.
 */
public abstract class PlainScreenActivity extends SshBaseFragmentActivity {

    protected abstract int getTitleResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titled_screen_layout);
        setTitle(getTitleResId());
        ((TextView) findViewById(R.id.screen_title)).setText(getTitleResId());
    }
}
