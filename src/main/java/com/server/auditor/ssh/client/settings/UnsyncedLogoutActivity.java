/*
 * Builds its warning and buttons in code on the plain screen layout and listens to the sync
 * service helper, registering in onCreate and unregistering in onDestroy. Confirm shows a progress
 * dialog and starts the logout; the matching callback dismisses it and finishes with RESULT_OK.
 */
package com.server.auditor.ssh.client.settings;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder;

/**
 * Warns that data not yet synced is lost by the logout. Its confirm starts the sync service's
 * logout, with its progress, and closes with its result (the profile ends the session on the
 * service's answer); cancel keeps the account.
 */
public class UnsyncedLogoutActivity extends PlainScreenActivity implements SyncCallbackResultReceiver {

    public static final String EXTRA_MODE = "extra_mode";

    /**
     * It is also the default, so an intent without EXTRA_MODE shows the confirm button; any other
     * mode leaves only cancel.
     */
    public static final int MODE_LOGOUT = 1;

    private ProgressDialogBuilder progressDialog;

    @Override
    protected int getTitleResId() {
        return R.string.unsynced_logout_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView warning = new TextView(this);
        warning.setText(R.string.unsynced_logout_warning);
        ((LinearLayout) findViewById(R.id.screen_items)).addView(warning);
        if (getIntent().getIntExtra(EXTRA_MODE, MODE_LOGOUT) == MODE_LOGOUT) {
            addButton(R.string.unsynced_logout_confirm, this::logout);
        }
        addButton(R.string.cancel, this::finish);
        AppDependencies.getInstance().getSyncServiceHelper().addListener(this);
    }

    private void logout() {
        progressDialog = new ProgressDialogBuilder(getString(R.string.progressdialog_logout));
        progressDialog.show(this);
        AppDependencies.getInstance().getSyncServiceHelper().startExperimentalLogout();
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle data) {
        // progressDialog is set only by logout(), so callbacks arriving before this screen started
        // a logout, or tagged with another action, are ignored; resultCode is not checked.
        if (progressDialog != null && "action_logout".equals(data.getString("bundle_action", ""))) {
            progressDialog.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs the addListener in onCreate so the helper stops calling this activity once it is
        // destroyed.
        AppDependencies.getInstance().getSyncServiceHelper().removeListener(this);
        super.onDestroy();
    }
}
