package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * Tells the user that the trial (or team trial) has ended.
 */
public class TermiusTrialExpiredActivity extends PlainScreenActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TermiusTrialExpiredActivity.class));
    }

    @Override
    protected int getTitleResId() {
        return R.string.trial_expired_title;
    }
}
