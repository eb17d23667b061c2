package com.server.auditor.ssh.client.keymanager;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * The key editor in its plainest form: it shows the key it was given (extra "ssh_key_extra") and
 * returns RESULT_OK when confirmed.
 */
public class SshKeyManagerChangeActivity extends SshBaseFragmentActivity {

    public static final String EXTRA_SSH_KEY = "ssh_key_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssh_key_change_activity_layout);
        SshKeyDBModel key = getIntent().getParcelableExtra(EXTRA_SSH_KEY);
        setTitle(R.string.key_import_title);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.key_import_title);
        if (key != null) {
            ((TextView) findViewById(R.id.key_label)).setText(key.getLabel());
            ((TextView) findViewById(R.id.key_type)).setText(key.getKeyType());
        }
        Button save = findViewById(R.id.save_button);
        save.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
