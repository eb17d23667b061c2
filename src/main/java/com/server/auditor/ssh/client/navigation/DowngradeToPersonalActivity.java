package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * Moving a team trial's owner to a personal account, in its plainest form: it shows its title.
 */
public class DowngradeToPersonalActivity extends TransparentStatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titled_screen_layout);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.downgrade_to_personal_title);
    }
}
