package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.aws.fragments.AwsImportFragment2;

/**
 * Imports hosts from a cloud provider: the intent action "action_aws" or "action_do" names it.
 * AWS opens its import form.
 */
public class CloudServersActivity extends PlainScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("action_aws".equals(getIntent().getAction())) {
            FrameLayout contentFrame = new FrameLayout(this);
            contentFrame.setId(R.id.content_frame);
            ((ViewGroup) findViewById(R.id.screen_items)).addView(contentFrame);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, AwsImportFragment2.newInstance(false))
                        .commit();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return "action_do".equals(getIntent().getAction()) ? R.string.import_digital_ocean_hosts : R.string.import_aws_hosts;
    }
}
