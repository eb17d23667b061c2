package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/**
 * Shown when the trial (or team trial) has ended: the plan chooser, where the free plan may be
 * chosen too; or, for a user who keeps Premium, the expired team trial's screen.
 */
public class TermiusTrialExpiredActivity extends TransparentStatusBarActivity {

    private static final String EXTRA_PREMIUM_TEAM_TRIAL = "premiumTeamTrialExpired";

    public static void start(Context context) {
        context.startActivity(new Intent(context, TermiusTrialExpiredActivity.class));
    }

    /**
     * The expired team trial of a user who keeps a Premium subscription.
     */
    public static void startPremiumTeamTrialExpired(Context context) {
        context.startActivity(new Intent(context, TermiusTrialExpiredActivity.class).putExtra(EXTRA_PREMIUM_TEAM_TRIAL, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.trial_expired_title);
        setContentView(R.layout.fetching_account_activity_layout);
        if (savedInstanceState == null) {
            boolean premiumTeamTrial = getIntent().getBooleanExtra(EXTRA_PREMIUM_TEAM_TRIAL, false);
            Fragment screen = premiumTeamTrial ? new TeamTrialForPremiumExpiredFragment() : new ChoosePlanFragment();
            screen.setArguments(premiumTeamTrial ? new Bundle() : new ChoosePlanFragmentArgs.Builder(true).build().toBundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, screen).commit();
        }
    }
}
