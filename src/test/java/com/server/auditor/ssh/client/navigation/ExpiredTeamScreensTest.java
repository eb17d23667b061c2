/*
 * Covers three screens of an ended team plan: a member's expired team trial, an expired team
 * subscription, and a Premium owner's expired trial with a suspended team. In each test, the
 * account's expired-screen type and team setup are arranged on the cloud server, then startAndSync
 * gives the intent the main screen opened, and the screen is built from it. When no app resolves
 * an action, the screens fall back to dialogs; the last test forces that path by making unresolved
 * starts fail.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/**
 * The screens of an ended team plan, each opened by the main screen from the account the sync
 * fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredTeamScreensTest extends PlanScreens {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anExpiredTeamTrialNamesTheTeamOpensBillingLogsOutAndBackLeavesTheApp() {
        CloudServer.Team team = server.createTeam("Ops", server.createAccount("boss@example.com"));
        server.addToTeam(team, account);
        // Sets the type that makes the main screen open the member's team-trial screen.
        account.expiredScreenType = "TRIAL_TEAM_MEMBER";
        TeamTrialExpiredActivity screen = Robolectric.buildActivity(TeamTrialExpiredActivity.class,
                startAndSync(TeamTrialExpiredActivity.class)).setup().get();
        // The surrounding spaces check that the team name appears as its own word in the message.
        assertTrue(text(screen, R.id.message).contains(" Ops "));

        screen.findViewById(R.id.open_billing_button).performClick();
        String address = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The billing address carries the team owner's email as its final query parameter.
        assertTrue(address, address.endsWith("?email=boss@example.com"));

        screen.findViewById(R.id.logout_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AppSettings.getInstance().isLoggedIn());

        // Back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anExpiredTeamSubscriptionOffersTheOwnerBillingAndAMemberToMailTheOwner() {
        // The account owns this team, so the screen shows the admin message and button.
        server.createTeam("Ops", account);
        account.expiredScreenType = "TEAM_SUBSCRIPTION_EXPIRED";
        ActivityController<TeamSubscriptionExpiredActivity> controller = Robolectric.buildActivity(TeamSubscriptionExpiredActivity.class,
                startAndSync(TeamSubscriptionExpiredActivity.class)).setup();
        TeamSubscriptionExpiredActivity screen = controller.get();
        assertEquals(screen.getString(R.string.team_subscription_expired_admin_message), text(screen, R.id.team_subscription_expired_message));
        assertEquals(screen.getString(R.string.team_subscription_expired_admin_button), text(screen, R.id.action_button));

        // The account is now a member of another team; the screen shows it when the user comes back.
        server.addToTeam(server.createTeam("Dev", server.createAccount("boss@example.com")), account);
        int[] code = new int[1];
        // The listener stores the sync's result code; a non-zero value tells the wait that the
        // profile fetch has ended.
        AppDependencies.getInstance().getSyncServiceHelper().addListener((result, data) -> code[0] = result);
        AppDependencies.getInstance().getSyncServiceHelper().getUserProfile();
        await(() -> code[0] != 0);
        // Pausing and resuming makes the screen show the newer profile: it now shows the member
        // message with the new team's name, and the button mails that team's owner.
        controller.pause().resume();
        assertEquals(screen.getString(R.string.team_subscription_expired_member_message, "Dev"), text(screen, R.id.team_subscription_expired_message));
        screen.findViewById(R.id.action_button).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:boss@example.com", mail.getDataString());
    }

    @Test
    public void aPremiumUsersExpiredTeamTrialListsTheSuspendedTeamAndMailsSupportOrCopiesItsAddress() {
        account.plan = "Premium";
        CloudServer.Team team = server.createTeam("Ops", account);
        server.addToTeam(team, server.createAccount("bob@example.com"));
        JsonObject group = new JsonObject();
        // Plain JSON content, which the screen reads as it is to list the group.
        group.addProperty("content", "{\"label\":\"Prod\"}");
        server.putSharedObject(team, "group_set", group);
        account.expiredScreenType = "SUBSCRIBED_TRIAL_TEAM_OWNER";
        TermiusTrialExpiredActivity screen = Robolectric.buildActivity(TermiusTrialExpiredActivity.class,
                startAndSync(TermiusTrialExpiredActivity.class)).setup().get();
        await(() -> texts(screen).contains("Prod") && texts(screen).contains("bob@example.com"));
        assertTrue(texts(screen).toString(), texts(screen).contains("Prod") && texts(screen).contains("bob@example.com"));

        String support = screen.getString(R.string.team_trial_expired_support_email);
        // By default the start succeeds, so the tap sends a mail with the support address as the
        // first recipient.
        screen.findViewById(R.id.get_more_time_button).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(support, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // From now on, a start that no activity resolves throws, so the next tap falls back to a
        // dialog whose positive button copies the address to the clipboard.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.get_more_time_button).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(support, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
