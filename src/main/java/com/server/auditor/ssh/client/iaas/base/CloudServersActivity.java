/*
 * Hosts one of two cloud import forms inside the plain screen's item list, chosen by the intent
 * action: "action_aws" shows Ec2ImportFragment and "action_do" shows DigitalOceanImportFragment.
 * onCreate adds a content_frame container that the form, and later its result screen, occupies,
 * and getTitleResId picks the toolbar title from the same action.
 */
package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.aws.fragments.Ec2ImportFragment;
import com.server.auditor.ssh.client.iaas.digitalocean.fragments.DigitalOceanImportFragment;

/**
 * Imports hosts from a cloud provider: the intent action "action_aws" or "action_do" names it.
 * Each opens its provider's import form.
 */
public class CloudServersActivity extends PlainScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Any other action leaves the screen without a form, while getTitleResId still returns the
        // AWS title for it.
        if ("action_aws".equals(action) || "action_do".equals(action)) {
            FrameLayout contentFrame = new FrameLayout(this);
            contentFrame.setId(R.id.content_frame);
            ((ViewGroup) findViewById(R.id.screen_items)).addView(contentFrame);
            // Only the first creation adds the form; after recreation the fragment manager brings
            // back the fragment it had into the frame, which has the same id again.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, "action_aws".equals(action)
                                ? Ec2ImportFragment.newInstance(false) : new DigitalOceanImportFragment())
                        .commit();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return "action_do".equals(getIntent().getAction()) ? R.string.import_digital_ocean_hosts : R.string.import_aws_hosts;
    }
}
