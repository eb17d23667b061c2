package com.server.auditor.ssh.client.iaas.base;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * Imports hosts from a cloud provider: the intent action "action_aws" or "action_do" names it.
 */
public class CloudServersActivity extends PlainScreenActivity {

    @Override
    protected int getTitleResId() {
        return "action_do".equals(getIntent().getAction()) ? R.string.import_digital_ocean_hosts : R.string.import_aws_hosts;
    }
}
