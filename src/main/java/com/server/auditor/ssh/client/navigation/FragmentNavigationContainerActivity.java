/*
 * Hosts many separate flows in one activity. The intent action picks which destination or graph
 * the NavController in main_content starts from, and the intent extras are passed on as arguments.
 * An optional extraTheme extra replaces the theme, and phones are held in portrait. With no action
 * or an unknown one, the graph set in the layout runs unchanged.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FragmentNavigationContainerActivity extends TransparentStatusBarActivity {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void lockPortraitOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(1);
        }
    }

    @Override
    public int getThemeResId() {
        // The intent's extraTheme int wins; without it, or with no intent, the parent's theme is
        // used.
        int themeResId = super.getThemeResId();
        Intent intent = getIntent();
        return intent != null ? intent.getIntExtra("extraTheme", themeResId) : themeResId;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        lockPortraitOnPhone();
        super.onCreate(bundle);
        // Must come before findNavController, which looks up the navigation host on main_content
        // inside this layout.
        setContentView(R.layout.fragment_container);
        String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();
        NavController navController = Navigation.findNavController(this, R.id.main_content);
        if (action != null) {
            switch (action) {
                case "createDefaultSharedGroupFeature":
                    // Every feature case takes the same two steps: it makes the target the start
                    // destination of the current graph, then navigates to it with the extras.
                    navController.getGraph().setStartDestination(R.id.createDefaultSharedGroupFragment);
                    navController.navigate(R.id.createDefaultSharedGroupFragment, extras);
                    return;
                case "singleSignOnFlow":
                    // Single sign-on inflates its own graph instead of using the one from the
                    // layout.
                    NavGraph navGraph = navController.getNavInflater().inflate(R.navigation.single_sign_on_flow);
                    // getInt returns 0 for an absent key, so extras without
                    // navigationStartDestination behave like 0.
                    Integer startDestinationType = extras == null ? null : Integer.valueOf(extras.getInt("navigationStartDestination"));
                    // Example: 0 starts at passphraseExplanation and 1 at singleSignOnSignIn; any
                    // other value, or null extras, starts at the single_sign_on_flow id.
                    navGraph.setStartDestination((startDestinationType != null && startDestinationType.intValue() == 0) ? R.id.passphraseExplanation : (startDestinationType != null && startDestinationType.intValue() == 1) ? R.id.singleSignOnSignIn : R.id.single_sign_on_flow);
                    // setGraph replaces the layout's graph and hands the extras to its start
                    // destination.
                    navController.setGraph(navGraph, extras);
                    return;
                case "teamTrialInviteMembersFeature":
                    navController.getGraph().setStartDestination(R.id.teamTrialExpiresInviteColleagues);
                    // This case alone navigates without passing the extras.
                    navController.navigate(R.id.teamTrialExpiresInviteColleagues);
                    return;
                case "teamTrialManagePlanFeature":
                    navController.getGraph().setStartDestination(R.id.teamTrialExpiresManagePlanFragment);
                    navController.navigate(R.id.teamTrialExpiresManagePlanFragment, extras);
                    return;
                case "multipleGroupSharingFeature":
                    navController.getGraph().setStartDestination(R.id.shareMultipleGroupsWithSearch);
                    navController.navigate(R.id.shareMultipleGroupsWithSearch, extras);
                    return;
                case "changePasswordFeature":
                    navController.getGraph().setStartDestination(R.id.change_password_flow);
                    navController.navigate(R.id.change_password_flow, extras);
                    return;
                case "snippetSharingFeature":
                    navController.getGraph().setStartDestination(R.id.shareSnippets);
                    navController.navigate(R.id.shareSnippets, extras);
                    return;
                case "teamSurveyFeature":
                    navController.getGraph().setStartDestination(R.id.teamSurveyFragment);
                    navController.navigate(R.id.teamSurveyFragment, extras);
                    return;
                case "changeEmailFeature":
                    navController.getGraph().setStartDestination(R.id.change_email_flow);
                    navController.navigate(R.id.change_email_flow, extras);
                    return;
                case "teamTrialShareGroupFeature":
                    navController.getGraph().setStartDestination(R.id.teamTrialExpiresShareGroupFragment);
                    navController.navigate(R.id.teamTrialExpiresShareGroupFragment, extras);
                    return;
                case "teamTrialViaSharingFeature":
                    navController.getGraph().setStartDestination(R.id.create_team_trial_flow);
                    navController.navigate(R.id.create_team_trial_flow, extras);
                    return;
                default:
                    return;
            }
        }
    }
}
