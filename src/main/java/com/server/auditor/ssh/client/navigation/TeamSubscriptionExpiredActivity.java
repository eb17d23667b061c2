/*
 * Shows a blocking screen after a team subscription expires, with a logout button and a message
 * and action button that differ for the team owner and for members. onCreate only inflates the
 * layout; onResume reads the owner flag from preferences and the team details from secure storage,
 * then passes them to setupMessage and setupButtons, so the screen is refilled on every resume.
 * The owner's button opens a billing page in a browser, a member's button composes an email to the
 * team owner, and logout asks for confirmation first. Back leaves the whole task.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.crystalnix.terminal.utils.logging.reporting.ExceptionLogger;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.BuildConfig;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder;

import kotlin.text.Charsets;

public final class TeamSubscriptionExpiredActivity extends TransparentStatusBarActivity {

    @Override
    protected int getStatusBarStyle() {
        return 1;
    }

    /**
     * Owners get a fixed admin message; members get a message formatted with the team name.
     */
    private final void setupMessage(boolean isTeamOwner, String teamName) {
        if (isTeamOwner) {
            ((TextView) findViewById(R.id.team_subscription_expired_message)).setText(
                    getString(
                            R.string.team_subscription_expired_admin_message
                    )
            );
        } else {
            ((TextView) findViewById(R.id.team_subscription_expired_message)).setText(
                    getString(
                            R.string.team_subscription_expired_member_message,
                            teamName
                    )
            );
        }
    }

    /**
     * Runs on every onResume, so each call replaces the earlier listeners. The owner branch
     * returns early so that the member text and listener below never overwrite it.
     */
    private final void setupButtons(final boolean isTeamOwner, final String teamOwner, String extraInfo, String teamName) {
        ((MaterialButton) findViewById(R.id.logout_button)).setOnClickListener(view -> onLogoutClicked(this, view));
        if (isTeamOwner) {
            ((MaterialButton) findViewById(R.id.action_button)).setText(R.string.team_subscription_expired_admin_button);
            ((MaterialButton) findViewById(R.id.action_button)).setOnClickListener(view -> onOpenBillingClicked(this, teamOwner, view));
            return;
        }
        ((MaterialButton) findViewById(R.id.action_button)).setText(R.string.team_subscription_expired_member_button);
        ((MaterialButton) findViewById(R.id.action_button)).setOnClickListener(view -> onContactOwnerClicked(teamOwner, this, view));
    }

    /**
     * Both dialog buttons route to onLogoutDialogClicked, which tells them apart by the button
     * index.
     */
    private static final void onLogoutClicked(final TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, View view) {
        new ErrorDialogBuilder(new AlertDialog.Builder(teamSubscriptionExpiredActivity)).getLogoutConfirmationBuilder().setPositiveButton(R.string.ok, (dialogInterface, i) -> onLogoutDialogClicked(teamSubscriptionExpiredActivity, dialogInterface, i)).setNegativeButton(R.string.cancel, (dialogInterface, i) -> onLogoutDialogClicked(teamSubscriptionExpiredActivity, dialogInterface, i)).create().show();
    }

    private static final void onLogoutDialogClicked(TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, DialogInterface dialogInterface, int i) {
        // Only the positive button logs out
        if (i == -1) {
            LogoutHelper.logout(teamSubscriptionExpiredActivity);
        }
        dialogInterface.dismiss();
    }

    private static final void onOpenBillingClicked(TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, String teamOwner, View view) {
        // The billing URL comes from a string resource template filled with the account management
        // base from build config and the team owner's address.
        String string = teamSubscriptionExpiredActivity.getString(R.string.billing_address_with_email, BuildConfig.ACCOUNT_MANAGEMENT, teamOwner);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(string));
        // resolveActivity returns null when no app can handle the URL. In that case the URL is
        // shown in a dialog so the user can still open it by hand, instead of calling
        // startActivity, which would throw.
        if (intent.resolveActivity(teamSubscriptionExpiredActivity.getPackageManager()) != null) {
            teamSubscriptionExpiredActivity.startActivity(intent);
        } else {
            new AlertDialog.Builder(teamSubscriptionExpiredActivity).setTitle(R.string.message_could_not_open_browser).setMessage(string).setPositiveButton(17039370, (DialogInterface.OnClickListener) null).show();
        }
    }

    private static final void onContactOwnerClicked(String teamOwner, TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, View view) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:" + teamOwner));
        // Here a missing mail app is handled by catching ActivityNotFoundException and reporting
        // it, so for the user the tap does nothing.
        try {
            teamSubscriptionExpiredActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ExceptionLogger.report(e);
        }
    }

    /**
     * Devices flagged as tablets by the isTablet resource keep free rotation; other devices get a
     * fixed requested orientation.
     */
    private final void lockOrientationOnPhones() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(1);
        }
    }

    // Leaves the app instead of going back to previous screens
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Called before super.onCreate and setContentView, so the fixed orientation is requested
        // before any layout is inflated.
        lockOrientationOnPhones();
        super.onCreate(bundle);
        setContentView(R.layout.team_subscription_expired_activity_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so changes to the owner flag or the
        // team details made while the screen was paused show when it returns.
        boolean isTeamOwner = AppSettings.getInstance().getPreferences().getBoolean("key_is_team_owner", false);
        // Each secure-storage read passes an empty byte array as the fallback and decodes the
        // returned bytes as UTF-8.
        String teamOwner = new String(AppSettings.getInstance().getSecureStorage().read("7465616D5F696E666F5F6F776E6572", new byte[0]), Charsets.UTF_8);
        String extraInfo = new String(AppSettings.getInstance().getSecureStorage().read("6170695F757365726E616D65", new byte[0]), Charsets.UTF_8);
        String teamName = new String(AppSettings.getInstance().getSecureStorage().read("7465616D5F696E666F5F6E616D65", new byte[0]), Charsets.UTF_8);
        setupMessage(isTeamOwner, teamName);
        setupButtons(isTeamOwner, teamOwner, extraInfo, teamName);
    }
}
