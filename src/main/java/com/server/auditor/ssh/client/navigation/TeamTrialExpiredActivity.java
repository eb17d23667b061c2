/*
 * Shows a blocking screen after a team trial expires, with the team name in bold inside the
 * message, a billing button and a logout button. Everything is set up once in onCreate from secure
 * storage. The screen also observes the app-wide restart LiveData; when that value turns true, it
 * relaunches SplashScreenActivity and finishes itself. Back leaves the whole task.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.BuildConfig;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder;

import kotlin.text.Charsets;

public final class TeamTrialExpiredActivity extends TransparentStatusBarActivity {
    /**
     * Both dialog buttons go to onLogoutDialogClicked, which acts only for the positive index.
     */
    private static final void onLogoutClicked(final TeamTrialExpiredActivity teamTrialExpiredActivity, View view) {
        new ErrorDialogBuilder(new AlertDialog.Builder(teamTrialExpiredActivity)).getLogoutConfirmationBuilder().setPositiveButton(R.string.ok, (dialogInterface, i) -> onLogoutDialogClicked(teamTrialExpiredActivity, dialogInterface, i)).setNegativeButton(R.string.cancel, (dialogInterface, i) -> onLogoutDialogClicked(teamTrialExpiredActivity, dialogInterface, i)).create().show();
    }

    private static final void onLogoutDialogClicked(TeamTrialExpiredActivity teamTrialExpiredActivity, DialogInterface dialogInterface, int i) {
        // Only the positive button logs out
        if (i == -1) {
            LogoutHelper.logout(teamTrialExpiredActivity);
        }
        dialogInterface.dismiss();
    }

    private static final void onOpenBillingClicked(TeamTrialExpiredActivity teamTrialExpiredActivity, String teamOwner, View view) {
        // The URL template is filled with the build's account management base and the team owner
        // read in onCreate.
        String string = teamTrialExpiredActivity.getString(R.string.billing_address_with_email, BuildConfig.ACCOUNT_MANAGEMENT, teamOwner);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(string));
        // With no handler for the URL, it is shown in a dialog rather than started, since
        // startActivity would throw.
        if (intent.resolveActivity(teamTrialExpiredActivity.getPackageManager()) != null) {
            teamTrialExpiredActivity.startActivity(intent);
        } else {
            new AlertDialog.Builder(teamTrialExpiredActivity).setTitle(R.string.message_could_not_open_browser).setMessage(string).setPositiveButton(17039370, (DialogInterface.OnClickListener) null).show();
        }
    }

    /**
     * Only a true value restarts; false or null from the LiveData leaves the screen in place.
     */
    private static final void onAppRestartChanged(TeamTrialExpiredActivity teamTrialExpiredActivity, Boolean restart) {
        if (Boolean.TRUE.equals(restart)) {
            Intent intent = new Intent(teamTrialExpiredActivity, SplashScreenActivity.class);
            intent.setFlags(67108864);
            teamTrialExpiredActivity.startActivity(intent);
            teamTrialExpiredActivity.finish();
        }
    }

    // Leaves the app instead of going back to previous screens
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.team_trial_expired_activity_layout);
        ((MaterialButton) findViewById(R.id.logout_button)).setOnClickListener(view -> onLogoutClicked(this, view));
        // Both values are read once here, with an empty fallback array, and decoded as UTF-8. The
        // owner value is captured by the billing lambda below.
        final String teamName = new String(AppSettings.getInstance().getSecureStorage().read("7465616D5F696E666F5F6E616D65", new byte[0]), Charsets.UTF_8);
        final String teamOwner = new String(AppSettings.getInstance().getSecureStorage().read("7465616D5F696E666F5F6F776E6572", new byte[0]), Charsets.UTF_8);
        ((MaterialButton) findViewById(R.id.open_billing_button)).setOnClickListener(view -> onOpenBillingClicked(this, teamOwner, view));
        // The text is built as part1, a space, the team name, a space and part2, so the span below
        // can find the name at the end of the builder before part2 is added. For a team name
        // "Ops", the builder then ends in "Ops", so the span runs from length minus 3 to length.
        SpannableStringBuilder append = new SpannableStringBuilder(getString(R.string.team_trial_expired_message_part1)).append(" ").append(teamName);
        // Team name in bold
        append.setSpan(new StyleSpan(1), append.length() - teamName.length(), append.length(), 33);
        append.append(" ").append(getString(R.string.team_trial_expired_message_part2));
        ((AppCompatTextView) findViewById(R.id.message)).setText(append, TextView.BufferType.SPANNABLE);
        // Observed with this activity as owner, so updates arrive only while it is active and stop
        // once it is destroyed.
        AppSettings.getInstance().getAppRestartLiveData().observe(this, restart -> onAppRestartChanged(this, restart));
    }
}
